/*
 * Screen that sets up camera scanning with the k35 analyzer and the wechat_camera_scan layout.
 * Before the base class initialises, it looks up an optional ViewfinderView.
 */
package com.king.wechat.qrcode.scanning;

import com.king.camera.scan.BaseCameraScanActivity;
import com.king.view.viewfinderview.ViewfinderView;

import java.util.List;

import unnamed.f6;
import unnamed.k35;
import unnamed.lf3;
import unnamed.wf3;

/**
 * 支持微信的CameraScan扫码界面实现
 */
public abstract class WeChatCameraScanActivity extends BaseCameraScanActivity<List<String>> {
    public ViewfinderView d;//可编辑扫码区域、提示等

    @Override
    public f6 M() {
        return new k35();
    }

    @Override
    public int Q() {
        return wf3.wechat_camera_scan;
    }

    @Override
    public void T() {
        final int vfId = a0();
        // An id of -1 or 0 means there is no viewfinder, and d stays null. The lookup runs before
        // super.T() so d is already set during base initialisation.
        if (vfId != -1 && vfId != 0) {
            d = findViewById(vfId);
        }
        super.T();
    }

    /**
     * 获取显示扫码提示的ViewfinderView的id
     */
    public int a0() {
        return lf3.viewfinderView;
    }
}
