/*
 * Shows a chat message whose text is a JSON object with a "link" field as a web page inside a
 * square card, alongside the avatar, date, display name and send-status views. The constructor
 * picks the sender or receiver name view, and applyStyle sizes the name, date, avatar and card.
 * onBind then puts the card's size into the page URL, configures the WebView and its clients, and
 * sets send status, check-box mode and row visibility. Loading starts with about:blank, and the
 * real URL follows from onPageStarted. A flag shared by the client callbacks decides whether the
 * error icon and mask stay up when loading finishes.
 */
package net.evdenex.imui.msglist.messages;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;

import java.util.Locale;
import java.util.Objects;

import net.evdenex.imui.msglist.R;
import net.evdenex.imui.msglist.commons.models.IMessage;
import net.evdenex.imui.msglist.view.ChildClickableLinearLayout;
import net.evdenex.imui.msglist.view.RoundImageView;
import net.evdenex.imui.msglist.view.RoundTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class WebpageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE>
        implements MsgListAdapter.DefaultMessageViewHolder {
    /**
     * Fixed at construction; chooses which display-name view is used and whether the send-status
     * block in onBind runs.
     */
    private final boolean mIsSender;

    private final RoundImageView mAvatarIv;
    private final RoundTextView mDateTv;
    private final TextView mDisplayNameTv;
    private final ImageButton mResendIb;
    private final ProgressBar mSendingPb;
    private final TextView tvArrived;
    private final CheckBox checkBox;
    private final ChildClickableLinearLayout llMsgContainer;
    private final WebView mWebView;
    private final CardView mCardView;
    private final View vMask;
    private final ContentLoadingProgressBar mPbLoading;
    private final ImageView ivError;

    public WebpageViewHolder(View itemView, boolean isSender) {
        super(itemView);
        mIsSender = isSender;
        llMsgContainer = itemView.findViewById(R.id.ll_msg_container);
        mDateTv = itemView.findViewById(R.id.aurora_tv_msgitem_date);

        mAvatarIv = itemView.findViewById(R.id.aurora_iv_msgitem_avatar);
        // Sender and receiver layouts use different ids for the name view, so the holder must be
        // built with the flag that matches its layout.
        if (isSender) {
            mDisplayNameTv = itemView.findViewById(R.id.aurora_tv_msgitem_sender_display_name);
        }
        else {
            mDisplayNameTv = itemView.findViewById(R.id.aurora_tv_msgitem_receiver_display_name);
        }
        mResendIb = itemView.findViewById(R.id.aurora_ib_msgitem_resend);
        mSendingPb = itemView.findViewById(R.id.aurora_pb_msgitem_sending);
        tvArrived = itemView.findViewById(R.id.tv_has_arrived);
        checkBox = itemView.findViewById(R.id.checkBox);
        mCardView = itemView.findViewById(R.id.cv_web_view);
        mWebView = itemView.findViewById(R.id.web_view);
        vMask = itemView.findViewById(R.id.v_mask);
        mPbLoading = itemView.findViewById(R.id.pb_loading);
        ivError = itemView.findViewById(R.id.iv_error);
    }

    @Override
    public void applyStyle(MessageListStyle style) {
        // Hidden names use INVISIBLE, which keeps their space, and onBind only fills the name text
        // when the view is VISIBLE.
        if (mIsSender) {
            if (style.getShowSenderDisplayName()) {
                mDisplayNameTv.setVisibility(View.VISIBLE);
            }
            else {
                mDisplayNameTv.setVisibility(View.INVISIBLE);
            }
        }
        else {
            if (style.getShowReceiverDisplayName()) {
                mDisplayNameTv.setVisibility(View.VISIBLE);
            }
            else {
                mDisplayNameTv.setVisibility(View.INVISIBLE);
            }
        }
        mDisplayNameTv.setTextSize(style.getDisplayNameTextSize());
        mDisplayNameTv.setTextColor(style.getDisplayNameTextColor());
        mDisplayNameTv.setPadding(style.getDisplayNamePaddingLeft(), style.getDisplayNamePaddingTop(),
                style.getDisplayNamePaddingRight(), style.getDisplayNamePaddingBottom());

        mDateTv.setTextSize(style.getDateTextSize());
        mDateTv.setTextColor(style.getDateTextColor());
        mDateTv.setPadding(style.getDatePaddingLeft(), style.getDatePaddingTop(),
                style.getDatePaddingRight(), style.getDatePaddingBottom());
        mDateTv.setBgCornerRadius(style.getDateBgCornerRadius());
        mDateTv.setBgColor(style.getDateBgColor());

        ViewGroup.LayoutParams avatarParams = mAvatarIv.getLayoutParams();
        avatarParams.width = style.getAvatarWidth();
        avatarParams.height = style.getAvatarHeight();
        mAvatarIv.setLayoutParams(avatarParams);
        mAvatarIv.setBorderRadius(style.getAvatarRadius());

        // 设置卡片大小
        ViewGroup.LayoutParams cardViewParams = mCardView.getLayoutParams();
        // Both sides use the window width, giving a square card: a 1080 px window with a max
        // bubble width of 0.75 gives 810 by 810.
        cardViewParams.width = (int) (style.getWindowWidth() * style.getBubbleMaxWidth());
        cardViewParams.height = (int) (style.getWindowWidth()  * style.getBubbleMaxWidth());
        mCardView.setLayoutParams(cardViewParams);
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Override
    public void onBind(final MESSAGE message) {
        String time = message.getTimeString();
        mDateTv.setVisibility(View.VISIBLE);
        // Visibility is set back to VISIBLE first because the holder is reused, and a null or
        // empty time then hides the date again.
        if (time != null && !TextUtils.isEmpty(time)) {
            mDateTv.setText(time);
        }
        else {
            mDateTv.setVisibility(View.GONE);
        }
        if (mDisplayNameTv.getVisibility() == View.VISIBLE) {
            mDisplayNameTv.setText(message.getFromUser().getDisplayName());
        }
        // Without an image loader the default header image is shown in place of the user's avatar.
        if (mImageLoader != null) {
            mImageLoader.loadAvatarImage(mAvatarIv,
                    message.getFromUser().getAvatarFilePath());
        }
        else {
            mAvatarIv.setImageResource(R.drawable.user_header_default);
        }

        mAvatarIv.setOnClickListener(v -> {
            if (mAvatarClickListener != null) {
                mAvatarClickListener.onAvatarClick(message);
            }
        });

        // 加载页面
        String url;
        try {
            // 内容视图宽度
            ViewGroup.LayoutParams layoutParams = mCardView.getLayoutParams();
            // Text that is not JSON, or lacks a "link" field, throws JSONException and falls back
            // to about:blank.
            JSONObject jsonObject = new JSONObject(message.getText());
            String realUrl = jsonObject.getString("link");
            url = String.format(Locale.getDefault(), "%s%swide=%d&high=%d", realUrl,
                    (realUrl.contains("?") ? "&" : "?"), layoutParams.width, layoutParams.height);
        } catch (JSONException e) {
            e.printStackTrace();
            url = "about:blank";
        }

        // Settings are applied again on every bind; the wide viewport with overview mode fits the
        // page's width into the card.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(false);
        // 设置布局算法
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // 设置混合内容模式（是否允许加载https页面中的http数据）
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // 设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Copy the client below can capture, since url is assigned in two branches.
        String finalUrl = url;
        mWebView.setWebViewClient(new WebViewClient() {
            // 对状态的监听，连接是否成功需要通过状态来对比
            boolean loadError = false;

            // 页面加载结束
            @Override
            public void onPageFinished(WebView view, String url) {
                // loadError was reset when this page started and is set only by the resource-error
                // callback, so the mask and error icon remain only after a failed load.
                super.onPageFinished(view, url);
                mPbLoading.setVisibility(View.GONE);
                vMask.setVisibility(loadError ? View.VISIBLE : View.GONE);
                ivError.setVisibility(loadError ? View.VISIBLE : View.GONE);
            }

            // 页面开始加载
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // 空白页加载完成后再加载真实地址
                if (Objects.equals(url, "about:blank") && !Objects.equals(finalUrl, "about:blank")) {
                    // Only the blank page triggers the real load; when the link could not be
                    // parsed finalUrl is blank too, and the guard keeps blank from loading itself
                    // again and again.
                    mWebView.loadUrl(finalUrl);
                }
                super.onPageStarted(view, url, favicon);
                // Each page start clears the previous error and shows the mask and spinner until
                // onPageFinished hides them.
                loadError = false;
                ivError.setVisibility(View.GONE);
                vMask.setVisibility(View.VISIBLE);
                mPbLoading.setVisibility(View.VISIBLE);
            }

            // 页面出错
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Any certificate error cancels that load without asking the user.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 处理 HTTPS 证书验证失败
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // 跳转链接
                String url = request.getUrl().toString();
                // Links ending with this marker are handed whole to the link listener and never
                // loaded in this view.
                if (url.endsWith("vf_jump_webview")) {
                    if (onLinkClickListener != null) {
                        onLinkClickListener.onUrlLinkClick(url);
                    }
                    return true;
                }
                if (url.startsWith("exampleapp://web/jump")) {
                    String realUrl = url.replace("exampleapp://web/jump?url=", "");
                    if (onLinkClickListener != null) {
                        onLinkClickListener.onUrlLinkClick(realUrl);
                    }
                    return true;
                }
                // Other links load inside this same WebView, and returning true keeps the system
                // from handling them itself.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.e("WebpageViewHolder", "url: " + request.getUrl()
                        + ", isForMainFrame: " + request.isForMainFrame()
                        + ", errorCode: " + error.getErrorCode()
                        + ", description: " + error.getDescription());
                // Only error codes -2 and -8 mark the load as failed so onPageFinished keeps the
                // mask and error icon; any other error is only logged.
                if ((-2 == error.getErrorCode()) || (-8 == error.getErrorCode())) {
                    loadError = true;
                    mPbLoading.setVisibility(View.GONE);
                    vMask.setVisibility(View.VISIBLE);
                    ivError.setVisibility(View.VISIBLE);
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The user answers in a dialog that shows the origin: OK grants without
                // remembering the choice, while Cancel or dismissing the dialog denies.
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // 由用户确认是否同意请求权限
                new AlertDialog.Builder(itemView.getContext())
                        .setMessage(origin)
                        .setPositiveButton(android.R.string.ok,
                                (dialog, which) -> callback.invoke(origin, true, false))
                        .setNegativeButton(android.R.string.cancel,
                                (dialog, which) -> callback.invoke(origin, false, false))
                        .setOnCancelListener(dialog -> callback.invoke(origin, false, false))
                        .show();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Passing true animates the bar to the new value instead of jumping.
                mPbLoading.setProgress(newProgress, true);
            }
        });
        // Starts the two-step load; the real URL is requested from onPageStarted once this blank
        // page begins.
        mWebView.loadUrl("about:blank");
        // Touches on the page go to onItemTouchListener, which is called without a null check, so
        // it must be set before the page can be touched.
        mWebView.setOnTouchListener((view, motionEvent) -> onItemTouchListener.onTouch(view, motionEvent));
        // Tapping the error icon reloads the page, which runs onPageStarted again and clears the
        // error state.
        ivError.setOnClickListener(v -> mWebView.reload());
        onViewChangeToWindowListener = new MsgListAdapter.OnViewChangeToWindowListener() {
            @Override
            public void onDetachedFromRecyclerView() {
                // After destroy this WebView cannot load pages again, so this holder stops showing
                // pages once the adapter is detached.
                mWebView.destroy();
            }

            @Override
            public void onViewAttachedToWindow() {
                // Page processing is resumed when the row is attached to the window and paused
                // when it is detached.
                mWebView.onResume();
            }

            @Override
            public void onViewDetachedFromWindow() {
                mWebView.onPause();
            }
        };

        // 下面是设置发送状态栏和显示，点击事件等等
        if (mIsSender) {
            // Each handled status sets all three status views so no state from an earlier bind of
            // this holder remains; any other status leaves them as they were.
            switch (message.getMessageStatus()) {
                case SEND_FAILED:
                    mSendingPb.setVisibility(View.GONE);
                    mResendIb.setVisibility(View.VISIBLE);
                    tvArrived.setVisibility(View.GONE);
                    // Only the failed state attaches a resend click, and the listener stays on the
                    // button in later binds while the other cases hide the button.
                    mResendIb.setOnClickListener(view -> {
                        if (mMsgStatusViewClickListener != null) {
                            mMsgStatusViewClickListener.onStatusViewClick(message);
                        }
                    });
                    break;
                case SEND_GOING:
                    mSendingPb.setVisibility(View.VISIBLE);
                    mResendIb.setVisibility(View.GONE);
                    tvArrived.setVisibility(View.GONE);
                    break;
                case SEND_SUCCEED:
                    mSendingPb.setVisibility(View.GONE);
                    mResendIb.setVisibility(View.GONE);
                    tvArrived.setVisibility(View.GONE);
                    break;
                case SEND_ARRIVED:
                    mSendingPb.setVisibility(View.GONE);
                    mResendIb.setVisibility(View.GONE);
                    tvArrived.setVisibility(View.VISIBLE);
                    tvArrived.setText(R.string.has_been_arrived);
                    break;
                case SEND_LISTENED:
                    mSendingPb.setVisibility(View.GONE);
                    mResendIb.setVisibility(View.GONE);
                    tvArrived.setVisibility(View.VISIBLE);
                    tvArrived.setText(R.string.has_been_read);
                    break;
                default:
                    break;
            }
            // Target type 2 hides the arrived or read label whatever the status above set.
            if (message.getTargetType() == 2) {
                tvArrived.setVisibility(View.GONE);
            }
        }

        // 仅显示语音消息时隐藏此条消息
        ViewGroup.LayoutParams mainLayoutParams = itemView.getLayoutParams();
        // Height 0 together with GONE collapses the row; the else branch restores both because the
        // holder may have been collapsed on an earlier bind.
        if (mAdapter.isOnlyShowVoiceMessage()) {
            mainLayoutParams.height = 0;
            itemView.setVisibility(View.GONE);
        }
        else {
            mainLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setVisibility(View.VISIBLE);
        }

        checkBox.setVisibility(mAdapter.isShowCheckBox() ? View.VISIBLE : View.GONE);
        // In check-box mode the children stop taking clicks and a tap anywhere on the container
        // toggles the box; leaving the mode removes that container listener.
        if (mAdapter.isShowCheckBox()) {
            llMsgContainer.setChildClickable(false);
            llMsgContainer.setOnClickListener(view -> checkBox.toggle());
        }
        else {
            llMsgContainer.setChildClickable(true);
            llMsgContainer.setOnClickListener(null);
        }
    }
}
