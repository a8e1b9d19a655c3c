package com.lorretra.sdk_mrd2019.bean.read;

import com.lorretra.sdk_mrd2019.bean.MrdBean;

/**
 * 运动目标（步数）。
 */
public class GetSportTargetBean extends MrdBean {
    public int mainTarget;
    public int targetType;
}
