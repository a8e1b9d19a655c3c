package com.solrerel.voice.module.power.view;

import com.solrerel.voice.R;

/**
 * Attribute array of SetChargeTimeView: each entry's position is the index the view compares
 * against. Declared in res/values/attrs_power.xml.
 */
public final class Styleable {

    private Styleable() {
    }

    public static final int[] SetChargeTimeView = {
            R.attr.sct0_circleColor,
            R.attr.sct1_circleRadius,
            R.attr.sct2_textColor,
            R.attr.sct3_shadowWidth,
            R.attr.sct4_segmentCount
    };
}
