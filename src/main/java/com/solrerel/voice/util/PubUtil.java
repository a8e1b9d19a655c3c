package com.solrerel.voice.util;

import android.text.TextUtils;

import com.solrerel.voice.entity.ImageBean;

import unnamed.JsonUtil;

/** Shared conversions of server values. */
public final class PubUtil {

    private PubUtil() {
    }

    /**
     * An icon value is either a URL (starting with "http") or the JSON of an ImageBean; this gives
     * the URL, or "" when there is none.
     */
    public static String iconJson2Url(String icon) {
        if (TextUtils.isEmpty(icon)) return "";
        if (icon.startsWith("http")) return icon;
        try {
            ImageBean bean = JsonUtil.parseObject(icon, ImageBean.class);
            return bean != null && bean.getUrl() != null ? bean.getUrl() : "";
        } catch (Exception e) {
            return "";
        }
    }
}
