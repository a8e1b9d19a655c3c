/*
 * Shows and edits the account's WeChat link: binding through a WeChat open SDK auth request,
 * unbinding, and three notification switches (a main WeChat switch plus text and voice). Each
 * onResume reloads the third-party account info from the server, stores it in wechatId, nickName,
 * notFollowing and the three flags, and mirrors those fields into the views. Switch changes and
 * unbinding post to the server and change fields and views only in their success callbacks. A
 * failed switch change turns its view back. The view binding and the WeChat API object are built
 * lazily on first use, through getBinding and getWx_Api.
 */
package com.solrerel.voice.module.account;

import kotlin.collections.MapsKt;

import kotlin.Pair;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.compose.runtime.internal.StabilityInferred;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.databinding.ActivityWxAuthorizationBinding;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.view.IconKeySwitchItemView;
import com.solrerel.voice.view.IconKeyValueItemView;
import com.solrerel.voice.view.NavView;

import unnamed.ApiConfig;
import unnamed.HttpHelper;
import unnamed.JsonMap;
import unnamed.JsonUtil;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import unnamed.ToastUtil;

@StabilityInferred(parameters = 0)
public final class WxAuthorizationActivity extends BaseActivity {
    public static final WxAuthorizationActivity.Companion Companion = new WxAuthorizationActivity.Companion();
    public static final int $stable;
    /**
     * Server id of the bound WeChat account. It is sent as tId when unbinding and cleared to an
     * empty string after a successful unbind.
     */
    public String wechatId;
    /**
     * A non-empty nickName is what the code treats as "bound". It decides whether an item click
     * unbinds or binds, and whether the main notify switch is enabled.
     */
    public String nickName;
    /**
     * Last notify flags confirmed by the server. updateNotifySwitch sends these for the two
     * switches it does not change, so they must match the server.
     */
    public boolean allowWechatNotify;
    public boolean textNotify;
    public boolean voiceNotify;
    /**
     * Deferred until first getBinding call, so inflation uses the layout inflater only once the
     * activity is running, not during construction.
     */
    public final Lazy bindingLazy;
    public final Lazy wxApiLazy;
    /** True until the account info reports that the official account is followed. */
    public boolean notFollowing;

    static {
        $stable = 8;
    }

    /**
     * Starts notFollowing as true so that, before any fetch succeeds, turning a switch on still
     * prompts the user to follow.
     */
    public WxAuthorizationActivity() {
        WxAuthorizationActivity activity = this;
        bindingLazy = LazyKt.lazy(() -> createBinding(activity));
        wxApiLazy = LazyKt.lazy(() -> createWxApi(activity));
        notFollowing = true;
    }

    /**
     * Listener bridges map each switch to its type code in updateNotifySwitch: 1 main WeChat, 2
     * text, 3 voice.
     */
    public static final void onWechatNotifySwitched(WxAuthorizationActivity activity, IconKeySwitchItemView.ClickTarget target, boolean checked) {
        activity.updateNotifySwitch(checked, 1);
    }

    public static final void onTextNotifySwitched(WxAuthorizationActivity activity, IconKeySwitchItemView.ClickTarget target, boolean checked) {
        activity.updateNotifySwitch(checked, 2);
    }

    public static final void onVoiceNotifySwitched(WxAuthorizationActivity activity, IconKeySwitchItemView.ClickTarget target, boolean checked) {
        activity.updateNotifySwitch(checked, 3);
    }

    public static final ActivityWxAuthorizationBinding createBinding(WxAuthorizationActivity activity) {
        return ActivityWxAuthorizationBinding.inflate(activity.getLayoutInflater());
    }

    /**
     * Positive action of the follow prompt. It only opens the WeChat app and changes no state
     * here.
     */
    public static final void onFollowConfirmClick(WxAuthorizationActivity activity, View view) {
        activity.getWx_Api().openWXApp();
    }

    public static final void onUnbindConfirmClick(WxAuthorizationActivity activity, View view) {
        activity.unbindWx();
    }

    public static final void launch(Activity activity) {
        Companion.launch(activity);
    }

    public static final IWXAPI createWxApi(WxAuthorizationActivity activity) {
        return WXAPIFactory.createWXAPI(activity.context, "YOUR_WECHAT_APP_ID", true);
    }

    /**
     * Only the left icon closes the screen; other nav buttons are ignored.
     */
    public static final void onNavClick(WxAuthorizationActivity activity, NavView.NavButton button) {
        if (button == NavView.NavButton.LeftBtnIcon) {
            activity.finish();
        }
    }

    /**
     * Example: after unbindWx sets nickName to "", the next click goes to bindWx; with nickName
     * "Tom" it opens the unbind dialog instead.
     */
    public static final void onWechatItemClick(WxAuthorizationActivity activity, View view) {
        CharSequence name = activity.nickName;
        if (name != null && name.length() != 0) {
            activity.showUnbindDialog();
        } else {
            activity.bindWx();
        }
    }

    /**
     * Sends the notify settings with the switch of the given type (1 WeChat, 2 text, 3 voice) changed.
     */
    public final void updateNotifySwitch(boolean sWitch, int type) {
        // The prompt is informational only. The request below is still sent whether or not the
        // user follows.
        if (sWitch && notFollowing) {
            showFollowDialog();
        }
        // Builds the full set of three flags, replacing only the one for this type. Example: type
        // 2, sWitch true, stored allow true, voice false sends allowWeChatNotify=1, textNotify=1,
        // voiceNotify=0.
        boolean allow;
        if (type == 1) {
            allow = sWitch;
        } else {
            allow = allowWechatNotify;
        }
        boolean text;
        if (type == 2) {
            text = sWitch;
        } else {
            text = textNotify;
        }
        boolean voice;
        if (type == 3) {
            voice = sWitch;
        } else {
            voice = voiceNotify;
        }
        String url = ApiConfig.apiAddress + "/app/account/v1/allowWeChatNotify";
        HttpHelper http = HttpHelper.getInstance();
        Pair allowParam = new Pair("allowWeChatNotify", allow ? "1" : "0");
        Pair textParam = new Pair("textNotify", text ? "1" : "0");
        // The callback writes these copies into the fields, so stored flags change only after the
        // server accepts them.
        boolean newAllow = allow;
        boolean newText = text;
        boolean newVoice = voice;
        http.request("", url, MapsKt.mapOf(allowParam, textParam, new Pair("voiceNotify", voice ? "1" : "0")), new DefaultNetCallback(this, true) {
            @Override
            public void onBusinessResult(int code, String msg, String extra, long time, String data) {
                allowWechatNotify = newAllow;
                textNotify = newText;
                voiceNotify = newVoice;
                // Text and voice rows are shown only while the main switch is on, matching the
                // rule applied in fetchAccountInfo.
                if (newAllow) {
                    getBinding().iksTextWxNotify.setVisibility(View.VISIBLE);
                    getBinding().iksVoiceWxNotify.setVisibility(View.VISIBLE);
                } else {
                    getBinding().iksTextWxNotify.setVisibility(View.GONE);
                    getBinding().iksVoiceWxNotify.setVisibility(View.GONE);
                }
            }

            @Override
            public void handleError(int code, String msg) {
                // The stored flags were never changed on this path, so only the view needs
                // restoring.
                super.handleError(code, msg);
                // Put the changed switch back to its previous state
                int switchType = type;
                if (switchType != 1) {
                    if (switchType != 2) {
                        if (switchType == 3) {
                            getBinding().iksVoiceWxNotify.setSwitchOpen(!sWitch);
                        }
                    } else {
                        getBinding().iksTextWxNotify.setSwitchOpen(!sWitch);
                    }
                } else {
                    getBinding().iksAllowWxNotify.setSwitchOpen(!sWitch);
                }
            }
        });
    }

    public final void showFollowDialog() {
        WxAuthorizationActivity activity = this;
        // Has no negative button, so the user can only confirm, which opens WeChat.
        new DialogIOSAlert(context).setTitleText(getString(R.string.str_warm_prompt_txt)).setMessageGravity(Gravity.CENTER)
                .setMessageText(getString(R.string.not_follow_wx_tips))
                .setPositiveButton(getString(R.string.common_confirm), view -> onFollowConfirmClick(activity, view)).showDialog();
    }

    public final void showUnbindDialog() {
        DialogIOSAlert alert = new DialogIOSAlert(context);
        alert.setTitleText(getString(R.string.do_you_want_unbind_wechat));
        // The message is formatted with the current nickName, shown as the account about to be
        // removed.
        alert.setMessageText(getString(R.string.unbind_wechat_dialog_message, nickName));
        alert.setNegativeButton(getString(R.string.common_cancel), null);
        WxAuthorizationActivity activity = this;
        // Unbinding happens only from this positive button; cancel has a null listener and leaves
        // everything as is.
        alert.setPositiveButton(getString(R.string.remove_binding), view -> onUnbindConfirmClick(activity, view));
        alert.showDialog();
    }

    public final void unbindWx() {
        String url = ApiConfig.apiAddress + "/app/account/v1/unBindWx";
        HttpHelper http = HttpHelper.getInstance();
        CharSequence id = this.wechatId;
        // A null or empty wechatId is sent as an empty tId rather than omitted.
        String tId = id != null && id.length() != 0 ? this.wechatId : "";
        http.request("", url, MapsKt.mapOf(new Pair("tId", tId)), new DefaultNetCallback(this, true) {
            @Override
            public void onBusinessResult(int code, String msg, String extra, long time, String data) {
                // Resets the screen to the unbound state. It disables and turns off the main
                // switch, and hides text and voice rows.
                getBinding().ikvBindWx.setValue(WxAuthorizationActivity.this.getString(R.string.not_bound));
                getBinding().iksAllowWxNotify.setEnable(false);
                getBinding().iksAllowWxNotify.setSwitchOpen(false);
                getBinding().iksTextWxNotify.setVisibility(View.GONE);
                getBinding().iksVoiceWxNotify.setVisibility(View.GONE);
                // Clearing both ids makes the next item click start bindWx instead of unbinding
                // again.
                wechatId = "";
                nickName = "";
            }
        });
    }

    public final void bindWx() {
        // Without the WeChat app no auth request can be sent, so it shows a toast and stops.
        if (!getWx_Api().isWXAppInstalled()) {
            ToastUtil.show(context, "\u672a\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef\uff0c\u8bf7\u5b89\u88c5\u540e\u91cd\u8bd5");
            return;
        }
        // Registers the app id with the SDK before sending, then asks for the snsapi_userinfo
        // scope with a fixed state value.
        getWx_Api().registerApp("YOUR_WECHAT_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "vf_android_req";
        // The reply is not handled here; the new bound state appears when fetchAccountInfo runs
        // again on the next onResume.
        getWx_Api().sendReq(req);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // getBinding inflates the layout on this first call; initViews then wires listeners and
        // disables both items until data arrives.
        setContentView(getBinding().getRoot());
        initViews();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made while the user was away, for example
        // after returning from WeChat authorization.
        fetchAccountInfo();
    }

    public final ActivityWxAuthorizationBinding getBinding() {
        return (ActivityWxAuthorizationBinding) bindingLazy.getValue();
    }

    public final void fetchAccountInfo() {
        String url = ApiConfig.apiAddress + "/app/account/v1/getThirdAccountInfo";
        HttpHelper.getInstance().request("", url, null, new DefaultNetCallback(this, true) {
            @Override
            public void onBusinessResult(int code, String msg, String extra, long time, String data) {
                JsonMap info = JsonUtil.parseObject(data);
                wechatId = info.getString("tId");
                nickName = info.getString("nickName");
                // A followAccount of 0 means not following; any other value counts as following.
                // The notify flags are true only when exactly 1.
                notFollowing = info.getInt("followAccount") == 0;
                allowWechatNotify = info.getInt("allowWechatNotify") == 1;
                textNotify = info.getInt("textNotify") == 1;
                voiceNotify = info.getInt("voiceNotify") == 1;
                IconKeyValueItemView wechatItem = getBinding().ikvBindWx;
                CharSequence name = nickName;
                // An empty or missing nickName shows the "not bound" text instead.
                wechatItem.setValue(name != null && name.length() != 0
                        ? nickName
                        : WxAuthorizationActivity.this.getString(R.string.not_bound));
                getBinding().iksAllowWxNotify.setSwitchOpen(allowWechatNotify);
                getBinding().iksTextWxNotify.setSwitchOpen(textNotify);
                getBinding().iksVoiceWxNotify.setSwitchOpen(voiceNotify);
                IconKeySwitchItemView notifySwitch = getBinding().iksAllowWxNotify;
                CharSequence boundName = nickName;
                // The main notify switch can be used only while an account is bound.
                notifySwitch.setEnable(!(boundName == null || boundName.length() == 0));
                // Enabled only after the first successful fetch, so clicks before then cannot bind
                // or unbind based on empty data.
                getBinding().ikvBindWx.setEnable(true);
                if (allowWechatNotify) {
                    getBinding().iksTextWxNotify.setVisibility(View.VISIBLE);
                    getBinding().iksVoiceWxNotify.setVisibility(View.VISIBLE);
                } else {
                    getBinding().iksTextWxNotify.setVisibility(View.GONE);
                    getBinding().iksVoiceWxNotify.setVisibility(View.GONE);
                }
            }
        });
    }

    public final IWXAPI getWx_Api() {
        return (IWXAPI) wxApiLazy.getValue();
    }

    public void initData() {}

    public void initViews() {
        WxAuthorizationActivity activity = this;
        getBinding().NavView.setOnNavListener(button -> onNavClick(activity, button));
        // Both items stay disabled until fetchAccountInfo succeeds and enables them.
        getBinding().ikvBindWx.setEnable(false);
        getBinding().iksAllowWxNotify.setEnable(false);
        getBinding().ikvBindWx.setOnClickListener(view -> onWechatItemClick(activity, view));
        getBinding().iksAllowWxNotify.setOnIKVItemListener((target, checked) -> onWechatNotifySwitched(activity, target, checked));
        getBinding().iksTextWxNotify.setOnIKVItemListener((target, checked) -> onTextNotifySwitched(activity, target, checked));
        getBinding().iksVoiceWxNotify.setOnIKVItemListener((target, checked) -> onVoiceNotifySwitched(activity, target, checked));
    }

    public static final class Companion {
        /**
         * Starts this screen with a plain intent; it needs no extras because all data comes from
         * fetchAccountInfo.
         */
        public final void launch(Activity activity) {
            activity.startActivity(new Intent(activity, WxAuthorizationActivity.class));
        }

        public Companion() {}
    }
}
