package com.lorretra.sdk_mrd2019.bean.read;

import com.lorretra.sdk_mrd2019.bean.MrdBean;

/**
 * 血压校准：开关与参考的高压/低压。
 */
public class BpCalibrationBean extends MrdBean {
    public boolean isEnable;
    public int hp;
    public int lp;
}
