package com.solrerel.voice.module.speaker.chat.view.promptview.location;

import android.view.View;

/**
 * Description：计算位置
 **/
public interface ICalculateLocation {

    /***
     * @param relLocation 作为基准位置的坐标
     * @param v 需要显示的view
     * @param anchor 锚地view
     */
    int[] calculate(int[] relLocation,View v,View anchor);

}
