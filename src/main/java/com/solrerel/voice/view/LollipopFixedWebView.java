package com.solrerel.voice.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {
    public LollipopFixedWebView(Context context) {
        // Every constructor hands the wrapped context to super, since the WebView is built on it.
        super(createCompatContext(context));
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(createCompatContext(context), attrs);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(createCompatContext(context), attrs, defStyleAttr);
    }

    /**
     * 给 5.1 及以下环境包装一个使用默认 configuration 配置的 Context 环境
     *
     * @param context 上下文
     */
    public static Context createCompatContext(Context context) {
        // Only API 22 and lower are wrapped; newer versions get the caller's context unchanged.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Configuration configuration = new Configuration();
            // An empty Configuration sets no overrides, so the new context keeps default values.
            return context.createConfigurationContext(configuration);
        }
        return context;
    }
}
