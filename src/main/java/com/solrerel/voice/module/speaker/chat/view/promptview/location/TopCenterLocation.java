/*
 * Moves x left by half of anchor width minus view width, and y up by anchor height: base
 * (100,300), anchor 200x50, view 80 wide gives (40,250).
 */
package com.solrerel.voice.module.speaker.chat.view.promptview.location;

import android.view.View;

/**
 * Description：居中上显示
 */
public class TopCenterLocation implements ICalculateLocation{

    @Override
    public int[] calculate(int[] relLocation, View v, View anchor) {
        int relPaddingW = (anchor.getWidth() - v.getWidth())/2;
        int[] resultArray = new int[2];
        resultArray[0] = relLocation[0] - relPaddingW;
        resultArray[1] = relLocation[1] - anchor.getHeight();
        return resultArray;
    }

}
