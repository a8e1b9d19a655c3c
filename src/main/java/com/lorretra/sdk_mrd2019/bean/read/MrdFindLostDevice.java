package com.lorretra.sdk_mrd2019.bean.read;

import com.lorretra.sdk_mrd2019.bean.MrdBean;

/**
 * 手环查找手机。
 */
public class MrdFindLostDevice extends MrdBean {
    private boolean findApp;

    public boolean isFindApp() { return findApp; }
    public void setFindApp(boolean findApp) { this.findApp = findApp; }
}
