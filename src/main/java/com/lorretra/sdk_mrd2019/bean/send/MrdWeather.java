package com.lorretra.sdk_mrd2019.bean.send;

import com.lorretra.sdk_mrd2019.bean.MrdBean;

/**
 * 一天的天气：类型、白天与夜间温度（负数按 128 + |t| 编码）与空气指数（255 为未知）。
 */
public class MrdWeather extends MrdBean {
    public final int type;
    public final int dayTemp;
    public final int nightTemp;
    public final int aqi;

    public MrdWeather(int type, int dayTemp, int nightTemp, int aqi) {
        this.type = type;
        this.dayTemp = dayTemp;
        this.nightTemp = nightTemp;
        this.aqi = aqi;
    }
}
