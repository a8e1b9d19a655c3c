/*
 * A full-screen advertising page that closes itself after a countdown, or sooner on skip, back, or
 * a tapped link. onCreate records the show time, registers a back callback that cancels pending
 * countdown ticks before finishing, and configures and loads the WebView. When the page finishes
 * loading, the first tick is posted to CountDownHandler, which updates the skip label each second
 * through countDownSeconds and finishes at zero. The binding and handler are built lazily on first
 * access, so the getBinding call in onCreate is what inflates the layout.
 */
package com.solrerel.voice.module.welcome;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.runtime.internal.StabilityInferred;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.databinding.ActivityAdvertisingBinding;
import com.solrerel.voice.module.speaker.chat.WebActivity;
import com.solrerel.voice.util.ActivityStackManager;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.AppUtils;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.text.StringsKt;

@StabilityInferred(parameters = 0)
public final class AdvertisingActivity extends AppCompatActivity {
    public static final Companion Companion = new Companion();
    public static final int stabilityVersion = 8;
    /**
     * Built on first use by createHandler. It runs on the main looper and is shared by the
     * page-load callback, which starts ticking, and the back callback, which cancels pending
     * ticks.
     */
    public final Lazy handlerLazy;
    public final Lazy bindingLazy;
    /**
     * Message code shared with CountDownHandler; package-private so the handler can match and
     * re-post it.
     */
    static final int HANDLER_COUNT_DOWN_MESSAGE = 101;
    /**
     * Seconds left on the countdown, starting at 3. CountDownHandler decrements it and finishes
     * the activity when it reads 0.
     */
    public int countDownSeconds;

    public AdvertisingActivity() {
        this.handlerLazy = LazyKt.lazy(() -> createHandler(this));
        this.bindingLazy = LazyKt.lazy(() -> createBinding(this));
        this.countDownSeconds = 3;
    }

    public final ActivityAdvertisingBinding getBinding() {
        return (ActivityAdvertisingBinding) this.bindingLazy.getValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getBinding().getRoot());

        AppUtils.applyStatusBar(this, null, 0, 0, false, false, true);
        // Stores the current epoch milliseconds under keyShowAdvertisingTime in the global prefs
        // each time this screen is created.
        AppPrefs.getGlobalPrefs().putLong("keyShowAdvertisingTime", System.currentTimeMillis());

        // Skip, back and both link branches all go through this callback. Removing the pending
        // tick first keeps the handler from touching the screen or calling finish again after it
        // closes.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                AdvertisingActivity.this.getHandler().removeMessages(AdvertisingActivity.HANDLER_COUNT_DOWN_MESSAGE);
                AdvertisingActivity.this.finish();
            }
        });

        setupWebView();
    }

    private void setupWebView() {
        // Clearing the cache and history before loading makes the page load fresh each time.
        getBinding().webView.clearCache(true);
        getBinding().webView.clearHistory();

        WebSettings settings = getBinding().webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        String loadUrl = ActivityStackManager.getInstance().getAdvertisingUrl() + "?token=" + EvdenexIMApp.getInstance().token;
        getBinding().webView.loadUrl(loadUrl);

        getBinding().webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The countdown starts only after the page finishes loading, with the first tick
                // one second later. If the page never finishes, only back or skip closes the
                // screen.
                getHandler().sendEmptyMessageDelayed(HANDLER_COUNT_DOWN_MESSAGE, 1000L);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A null request becomes the string "null", which does not contain the advertising
                // path, so it takes the external-intent branch.
                String url = String.valueOf(request != null ? request.getUrl() : null);
                new StringBuilder().append("跳转：").append(url);

                // Advertising pages open in the in-app browser when logged in; other links go to an external app
                if (StringsKt.contains(url, "/admin/advertising", false)) {
                    // With a null or empty token the tap is consumed and nothing opens, so the ad
                    // and its countdown continue.
                    CharSequence token = EvdenexIMApp.getInstance().token;
                    if (token != null && token.length() != 0) {
                        WebActivity.startWithUrl(AdvertisingActivity.this, url, null);
                        getOnBackPressedDispatcher().onBackPressed();
                    }
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(String.valueOf(request != null ? request.getUrl() : null)));
                        // NEW_TASK starts the external handler in its own task. If no app can
                        // handle the URL, the exception is only printed and the ad stays open.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        getOnBackPressedDispatcher().onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returns true for every URL, so the WebView itself never navigates away from the
                // ad page.
                return true;
            }
        });

        // Sets the label to the starting value, 3, before the first tick arrives.
        getBinding().skipText.setText(getString(R.string.count_down_skip, countDownSeconds));
        getBinding().skipText.setOnClickListener(view -> onSkipClick(this, view));
    }

    /**
     * Skip goes through the back dispatcher so that it also cancels the pending countdown tick.
     */
    public static final void onSkipClick(AdvertisingActivity activity, View view) {
        activity.getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        getBinding().webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getBinding().webView.onResume();
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy, which releases its resources when the
        // activity goes away.
        getBinding().webView.destroy();
        super.onDestroy();
    }

    public final CountDownHandler getHandler() {
        return (CountDownHandler) this.handlerLazy.getValue();
    }

    public static final CountDownHandler createHandler(AdvertisingActivity activity) {
        return new CountDownHandler(activity, Looper.getMainLooper());
    }

    public static final ActivityAdvertisingBinding createBinding(AdvertisingActivity activity) {
        return ActivityAdvertisingBinding.inflate(activity.getLayoutInflater());
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * NEW_TASK lets callers start this activity from a non-Activity context, such as the
         * application.
         */
        public final void start(Context context) {
            Intent intent = new Intent(context, AdvertisingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
