package com.lorretra.sdk_mrd2019.bean.read;

import com.lorretra.sdk_mrd2019.bean.MrdBean;

/**
 * 当前表盘序号。
 */
public class DialIndexBean extends MrdBean {
    public int index;
}
