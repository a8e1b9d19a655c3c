/*
 * Fragment counterpart of the scan screen, using the same analyzer and layout. It finds its
 * optional ViewfinderView inside the view returned by o().
 */
package com.king.wechat.qrcode.scanning;

import com.king.camera.scan.BaseCameraScanFragment;
import com.king.view.viewfinderview.ViewfinderView;

import java.util.List;

import unnamed.f6;
import unnamed.k35;
import unnamed.lf3;
import unnamed.wf3;

/**
 * 支持微信的扫码实现
 */
public abstract class WeChatCameraScanFragment extends BaseCameraScanFragment<List<String>> {
    public ViewfinderView e;//可编辑扫码区域、提示等

    @Override
    public f6 g() {
        return new k35();
    }

    @Override
    public int m() {
        return wf3.wechat_camera_scan;
    }

    @Override
    public void r() {
        final int vfId = z();
        // An id of -1 or 0 skips the lookup and leaves e null. The lookup must come before
        // super.r() so that e is ready during base setup.
        if (vfId != -1 && vfId != 0) {
            e = o().findViewById(vfId);
        }
        super.r();
    }

    /**
     * 获取显示扫码提示的ViewfinderView的id
     */
    public int z() {
        return lf3.viewfinderView;
    }
}
