package com.solrerel.voice.module.soundbox.view;

import com.solrerel.voice.R;

/**
 * Attribute arrays of the sound box views: each entry's position is the index the view reads it
 * at (obtainStyledAttributes(attrs, Styleable.X) then getX(index, ...)). Declared in
 * res/values/attrs_soundbox.xml.
 */
public final class Styleable {

    private Styleable() {
    }

    public static final int[] RecordButton = {
            R.attr.rb0_icon,
            R.attr.rb1_middleColor,
            R.attr.rb2_outerColor,
            R.attr.rb3_ringColor,
            R.attr.rb4_ringWidth
    };

    public static final int[] RadioRuleView = {
            R.attr.rrv0_cursorColor,
            R.attr.rrv1_stepCount,
            R.attr.rrv2_lineColor,
            R.attr.rrv3_textSize,
            R.attr.rrv4_stepLength,
            R.attr.rrv5_padding,
            R.attr.rrv6_maxScale,
            R.attr.rrv7_minScale,
            R.attr.rrv8_tickColor
    };
}
