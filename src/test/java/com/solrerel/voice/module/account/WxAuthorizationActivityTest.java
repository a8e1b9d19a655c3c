package com.solrerel.voice.module.account;

import static com.solrerel.voice.module.account.AccountTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.solrerel.voice.AppStart;
import com.solrerel.voice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;
import backend.Store;

/** The WeChat binding screen: the binding WeChat's sign-in answer made, its notify switches, unbinding. */
@RunWith(RobolectricTestRunner.class)
public class WxAuthorizationActivityTest {

    private Backend backend;
    private Store.Account account;

    @Before
    public void setUp() throws Exception {
        backend = AccountTestSupport.backend();
        account = backend.store.createAccount(null, null, "wx");
        AccountTestSupport.logIn(backend, account);
    }

    /** WeChat's sign-in answer reaching the server (its stand-in route): binds the account. */
    private void signInAnswer(String openid, String nickname) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.http.port() + "/wx/v1/oauth")
                .openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(("state=" + account.token + "&openid=" + openid + "&nickname=" + nickname)
                .getBytes(StandardCharsets.UTF_8));
        c.getInputStream().readAllBytes();
        c.disconnect();
    }

    private WxAuthorizationActivity open() throws Exception {
        WxAuthorizationActivity wx = Robolectric.buildActivity(WxAuthorizationActivity.class).setup().get();
        assertTrue(await(() -> wx.getBinding().ikvBindWx.isEnabled()));
        return wx;
    }

    @Test
    public void boundWeChatIsShownAndUnbindsAfterConfirming() throws Exception {
        signInAnswer("o-123", "Wei");
        WxAuthorizationActivity wx = open();
        assertEquals("Wei", wx.getBinding().ikvBindWx.getValue());
        assertTrue(wx.getBinding().iksAllowWxNotify.isEnabled());

        wx.getBinding().ikvBindWx.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        AppStart.clickText(confirm.getWindow().getDecorView(), wx.getString(R.string.remove_binding));
        assertTrue(await(() -> !backend.store.wechat.containsKey(account.uid)));
        assertTrue(await(() -> wx.getString(R.string.not_bound).equals(wx.getBinding().ikvBindWx.getValue())));
        assertFalse(wx.getBinding().iksAllowWxNotify.isEnabled());
    }

    @Test
    public void notifySwitchIsKeptByTheServerAndOpensTheTextAndVoiceSwitches() throws Exception {
        signInAnswer("o-456", "Li");
        WxAuthorizationActivity wx = open();
        assertEquals(View.GONE, wx.getBinding().iksTextWxNotify.getVisibility());

        wx.updateNotifySwitch(true, 1);
        assertTrue(await(() -> wx.getBinding().iksTextWxNotify.getVisibility() == View.VISIBLE));
        assertEquals(1, backend.store.wechat.get(account.uid).get("allowWechatNotify"));
        assertEquals(View.VISIBLE, wx.getBinding().iksVoiceWxNotify.getVisibility());
    }

    @Test
    public void unboundWithoutTheWeChatAppAsksToInstallIt() throws Exception {
        WxAuthorizationActivity wx = open();
        assertEquals(wx.getString(R.string.not_bound), wx.getBinding().ikvBindWx.getValue());
        wx.getBinding().ikvBindWx.performClick();
        assertEquals("未安装微信客户端，请安装后重试", ShadowToast.getTextOfLatestToast());
    }
}
