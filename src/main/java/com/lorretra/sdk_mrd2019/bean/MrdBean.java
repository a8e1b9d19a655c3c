package com.lorretra.sdk_mrd2019.bean;

import java.io.Serializable;

/**
 * Base of the beans the band's data is read into and sent from.
 */
public class MrdBean implements Serializable {
}
