/*
 * Converts an NV21 camera frame into BGR24 bytes through the native AIUI.convertImage call,
 * applying an optional crop, scale, rotation and mirror held in instance fields. The setters only
 * store these settings, so they must be called before nv21ToBGR for a conversion to use them.
 * Invalid input is caught before the native call and reported as a JSON error string.
 */
package com.iflytek.aiui.utils;

import android.graphics.ImageFormat;
import android.graphics.Rect;

import com.iflytek.aiui.jni.AIUI;

/**
 * YUV图像转BGR24
 */
public class YUVUtils {

    private boolean mirror;
    /**
     * The default of 1.0 keeps the output the same size as the cropped area.
     */
    private float scale = 1.0f; //调整画面尺寸（缩放系数）
    private int rotate;
    private Rect rect;


    public String nv21ToBGR(byte[] src, int srcW, int srcH, byte[] dst) {
        if (src == null || dst == null) {
            return getErrorInfo("data is null");
        }

        //原图大小
        int bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21);
        // NV21 packs 12 bits per pixel, so a 640x480 frame needs 640*480*12/8 = 460800 bytes. A
        // shorter source array is rejected.
        int length = srcW * srcH * bitsPerPixel / 8;
        if (length > src.length) {
            return getErrorInfo("src length error");
        }

        //裁剪
        int x = 0, y = 0, w = srcW, h = srcH;
        if (rect != null) {
            x = rect.left;
            y = rect.top;
            // Width and height are clamped to the frame edges. For example, a rect from 100 to 800
            // on a 640-wide frame gives min(700, 540) = 540.
            w = Math.min(rect.right - x, srcW - x);
            h = Math.min(rect.bottom - rect.top, srcH - y);
        }

        //BGR 每像素3字节
        if (dst.length < w * h * 3) {
            // The destination must hold at least w*h*3 bytes for the cropped area.
            return getErrorInfo("dst length error");
        }

        //调用接口转换
        return AIUI.convertImage(src, srcW, srcH,
                dst, dst.length,
                x, y, w, h,
                scale, rotate, mirror);
    }


    /**
     * 设置剪裁尺寸
     */
    public void setClipRect(Rect rect) {
        this.rect = rect;
    }

    /**
     * 设置镜像
     */
    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    /**
     * @param rotate 旋转角度
     */
    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    /**
     * 设置缩放系数
     */
    public void setScale(float scale) {
        this.scale = scale;
    }


    /**
     * Errors use the same JSON shape with width and height set to 0.
     */
    private String getErrorInfo(String errorStr) {
        return String.format("{\"img_width\":%d,\"img_height\":%d,\"error\":\"%s\"}",
                0, 0, errorStr);
    }
}
