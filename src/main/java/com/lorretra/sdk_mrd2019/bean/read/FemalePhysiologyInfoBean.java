package com.lorretra.sdk_mrd2019.bean.read;

import com.lorretra.sdk_mrd2019.bean.MrdBean;

/**
 * 女性生理信息：末次经期日期（设备上的字节，数字按十六进制书写），经期天数与周期天数。
 */
public class FemalePhysiologyInfoBean extends MrdBean {
    public int year;
    public int month;
    public int day;
    public int dayOfMenstrual;
    public int dayOfMenstrualPeriod;
    public boolean pregnancy;
}
