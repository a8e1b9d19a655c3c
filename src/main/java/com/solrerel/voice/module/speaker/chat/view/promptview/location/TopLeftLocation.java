/*
 * Keeps the base x and lifts y by the anchor's height, ignoring the view's size: base (100,300)
 * with a 50-high anchor gives (100,250).
 */
package com.solrerel.voice.module.speaker.chat.view.promptview.location;

import android.view.View;

/**
 * Description：左边显示
 */

public class TopLeftLocation implements ICalculateLocation{

    @Override
    public int[] calculate(int[] relLocation, View v, View anchor) {
        int[] resultArray = new int[2];
        resultArray[0] = relLocation[0];
        resultArray[1] = relLocation[1] - anchor.getHeight();
        return resultArray;
    }

}
