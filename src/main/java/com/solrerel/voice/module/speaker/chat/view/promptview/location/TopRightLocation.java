/*
 * Moves x left by the full anchor-minus-view width, and y up by anchor height: base (100,300),
 * anchor 200x50, view 80 wide gives (-20,250).
 */
package com.solrerel.voice.module.speaker.chat.view.promptview.location;

import android.view.View;

/**
 * Description：靠右上方默认展示
 **/
public class TopRightLocation implements ICalculateLocation{

    @Override
    public int[] calculate(int[] relLocation, View v, View anchor) {
        int relPaddingW = anchor.getWidth() - v.getWidth();
        int[] resultArray = new int[2];
        resultArray[0] = relLocation[0] - relPaddingW;
        resultArray[1] = relLocation[1] - anchor.getHeight();
        return resultArray;
    }

}
