/*
 * Full-screen web viewer whose start page is chosen by the integer "type" extra that start() puts
 * on the intent. initWebView builds the URL, configures the WebView and installs two clients: one
 * decides how each navigation is handled, the other feeds page titles into the nav bar and drives
 * the progress bar. The WebView follows the activity through onPause, onResume and onDestroy. The
 * back key walks the page history before it leaves the screen.
 */
package com.solrerel.voice.module.power.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.view.NavView;

import unnamed.ApiConfig;
import unnamed.Logger;
import com.solrerel.voice.util.NetworkUtils;
import unnamed.ToastUtil;

public class InstructionsActivity extends BaseSwipeBackActivity {


    public WebView webView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_use);
        initWebView();
    }

    @Override
    public void onDestroy() {
        //资源销毁.
        webView.destroy();
        // The WebView is torn down before the superclass finishes destroying the activity.
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听回退事件.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            // While there is page history, Back steps through it; returning true consumes the key
            // so the activity stays open.
            webView.goBack();
            return true;
        }
        // On the first page the key falls through to the default handling, which leaves the
        // screen.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    public void initWebView() {
        // -1 is the fallback when no extra was passed; like any unlisted type it matches no case,
        // so the URL stays empty.
        int type = getIntent().getIntExtra("type", -1);
        String url = "";
        switch (type){
            case 101:
                url = ApiConfig.availUrl();
                break;
            case 102:
                // Type 102 appends the app's current user id and token as query parameters.
                url = ApiConfig.getUserPageUrl()+"?userId="+EvdenexIMApp.getInstance().userId+"&token="+EvdenexIMApp.getInstance().token;
                break;
            case 103:
                url = ApiConfig.videoInstructionsUrl();
                break;
        }
        // 不把带 token 的地址写进日志
        Logger.log(type == 102 ? ApiConfig.getUserPageUrl() : url);

        NavView navView = findViewById(R.id.navView);
        navView.setNavTitle("");
        navView.setOnNavListener(this::onNavClick);
        // Tapping the bar itself, rather than one of its buttons, reloads the page, but only while
        // the network is connected.
        navView.setOnClickListener(this::onRetryClick);
        ProgressBar progressBar = findViewById(R.id.progressBar);

        webView = findViewById(R.id.myWebView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        // 开启DOM存储
        settings.setDomStorageEnabled(true);
        // 允许自适应屏幕
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 允许 file URL 访问文件及跨域
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        // 允许 HTTP 和 HTTPS 混合内容
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // 设置支持缩放
        settings.setBuiltInZoomControls(true);
        // 不显示缩放按钮
        settings.setDisplayZoomControls(false);

        // Every branch returns true, so the WebView never follows a link by itself; web links are
        // loaded explicitly, and other links are either handed to another app or dropped.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Logger.log("跳转："+url);
                String scheme = request.getUrl().getScheme();
                boolean isWebUrl = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
                // This matches ".pdf" anywhere in the URL, not only at the end, in all-lower or
                // all-upper case only, and only for http or https links.
                if (isWebUrl && ((url.lastIndexOf(".pdf") > -1) || (url.lastIndexOf(".PDF") > -1))) {
                    // 如果加载的是 pdf 文档，则用本地 pdf 预览页打开
                    url = "file:///android_asset/pdfviewer/pdf_viewer.html?" + url;
                    // The full original link becomes the query of the bundled viewer page; a link
                    // ending in /a.pdf is loaded as the asset viewer page followed by "?" and that
                    // whole link.
                    webView.loadUrl(url);
                    return true;
                }
                // Links with these two app schemes go to the system as an ACTION_VIEW intent in a
                // new task.
                if (url.startsWith("bytedance:") || url.startsWith("snssdk1128:")) {
                    try {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }catch (Exception e){
                        // Starting the intent throws when no installed app handles the scheme; the
                        // user then sees a toast asking them to install the client, and the page
                        // stays where it is.
                        ToastUtil.show(context,"未安装抖音客户端，请安装后重试");
                    }
                    return true;
                }
                if (!isWebUrl) {
                    // Any other non-web scheme is dropped without any action.
                    return true;
                }
                view.loadUrl(url);
                return true;
            }
        });
        //监听网页中的标题设置界面标题.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                String finalTitle = title;
                // A title containing the marker is cut to its last path segment with .pdf or .mp4
                // removed, e.g. "docs/guide.pdf" becomes "guide"; other titles are shown
                // unchanged.
                if (title.contains("media.example")) {
                    finalTitle = title.substring(title.lastIndexOf("/") + 1)
                            .replace(".pdf", "")
                            .replace(".PDF", "")
                            .replace(".mp4", "")
                            .replace(".MP4", "");
                }
                navView.setNavTitle(finalTitle);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar stays visible below 100 and is hidden once loading reaches 100.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                progressBar.setProgress(newProgress);
            }
        });
        webView.loadUrl(url);
    }

    private void onRetryClick(View view) {
        if (NetworkUtils.isConnected(this))
            webView.reload();
    }

    private void onNavClick(NavView.NavButton action) {
        if (action == NavView.NavButton.LeftBtnIcon)
            finish();
    }
    /**
     * The type travels as the "type" extra and is read back in initWebView; only 101, 102 and 103
     * select a page.
     */
    public static void start(Activity activity,int type) {
        Intent intent = new Intent(activity, InstructionsActivity.class);
        intent.putExtra("type",type);
        activity.startActivity(intent);
    }
}
