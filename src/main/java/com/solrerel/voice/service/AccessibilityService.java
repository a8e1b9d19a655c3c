package com.solrerel.voice.service;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.compose.runtime.internal.StabilityInferred;

import unnamed.LogUtil;
import unnamed.ToastUtil;

@StabilityInferred(parameters = 1)
public final class AccessibilityService extends android.accessibilityservice.AccessibilityService {
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        String pkg = event.getPackageName().toString();
        int type = event.getEventType();
        int action = event.getAction();
        // Every event is written to the log in full; the values read above change nothing.
        LogUtil.log("AAA", String.valueOf(event));
        AccessibilityNodeInfo ss = event.getSource();
    }

    @Override
    public void onInterrupt() {
        // The system calls this when it interrupts the service's feedback; the user only sees a
        // toast.
        ToastUtil.show(this, "超级瞄准意外中断");
    }

    @Override
    public void  onServiceConnected() {
        super.onServiceConnected();
        // Runs once the user has enabled the service in system settings.
        ToastUtil.show(this, "超级瞄准已部署");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ToastUtil.show(this, "超级瞄准已关闭");
    }
}
