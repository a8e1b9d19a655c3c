package com.solrerel.voice.module.power.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import com.evrovan.tts.TTSPlayer;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.entity.SecretaryBean;
import com.solrerel.voice.module.power.BleDeviceLink;

import net.evdenex.app.telphone.core.BleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.BleController;
import unnamed.DeviceHelper;
import unnamed.JsonUtil;
import unnamed.PreferenceProvider;

/** The about, instructions and secretary screens. */
@RunWith(RobolectricTestRunner.class)
public class PowerInfoScreensTest {

    @Test
    public void aboutDialsTheHotlineAndSharesTheQrCode() {
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        screen.findViewById(R.id.layout_hotline).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        screen.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("vf_download_qrcode.jpg"));
    }

    @Test
    public void instructionsLoadTheVideoInstructionsPage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InstructionsActivity.start(host, 103);
        Intent open = shadowOf(host).getNextStartedActivity();
        InstructionsActivity screen = Robolectric.buildActivity(InstructionsActivity.class, open).setup().get();
        WebView web = screen.findViewById(R.id.myWebView);
        assertEquals(ApiConfig.videoInstructionsUrl(), shadowOf(web).getLastLoadedUrl());
    }

    private static ViewRootForTest composeRoot(View view) {
        if (view instanceof ViewRootForTest) {
            return (ViewRootForTest) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewRootForTest found = composeRoot(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static SemanticsNode toggle(SemanticsNode node) {
        if (node.getConfig().contains(SemanticsProperties.INSTANCE.getToggleableState())) {
            return node;
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = toggle(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void secretarySwitchIsStoredWhereTheDeviceListAndTheBankReadIt() {
        EvdenexIMApp.getInstance().uid = "70001";
        BleDeviceLink.PowerBank link = new BleDeviceLink.PowerBank("C0:FF:EE:00:10:07", "Power bank");
        link.connect();
        BleController bank = BleManager.getInstance(link.context).getOrCreateBleController(link.address);
        SecretaryFunctionActivity screen = Robolectric.buildActivity(SecretaryFunctionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(DeviceHelper.isSecretaryEnabled());
        assertFalse(bank.hasSecretary());
        SemanticsNode root = composeRoot(screen.getWindow().getDecorView()).getSemanticsOwner().getUnmergedRootSemanticsNode();
        toggle(root).getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(DeviceHelper.isSecretaryEnabled());
        assertTrue(bank.hasSecretary());
    }

    private static SemanticsNode withText(SemanticsNode node, String text) {
        List<AnnotatedString> texts = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
        if (texts != null && texts.stream().anyMatch(t -> t.getText().equals(text))) {
            return node;
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = withText(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the node or its nearest clickable ancestor. */
    private static void tap(SemanticsNode node) {
        while (!node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) {
            node = node.getParent();
        }
        node.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The unmerged semantics of the view's composition, measured and laid out as a frame would (no frame is drawn here). */
    private static SemanticsNode root(View view) {
        ViewRootForTest compose = composeRoot(view);
        compose.measureAndLayoutForTest();
        return compose.getSemanticsOwner().getUnmergedRootSemanticsNode();
    }

    @Test
    public void secretaryKeepsItsPreSendTextAndVoiceAndPlaysTheTone() {
        EvdenexIMApp.getInstance().uid = "70002";
        List<Object> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(400, 0);
        });
        SecretaryFunctionActivity screen = Robolectric.buildActivity(SecretaryFunctionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View decor = screen.getWindow().getDecorView();
        tap(toggle(root(decor)));
        tap(withText(root(decor), "点击添加预设文字"));

        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        SemanticsNode field = root(dialog);
        while (!field.getConfig().contains(SemanticsActions.INSTANCE.getSetText())) {
            field = field.getChildren().get(0);
        }
        field.getConfig().get(SemanticsActions.INSTANCE.getSetText()).getAction()
                .invoke(new AnnotatedString("Busy, call later", List.of(), List.of()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(withText(root(dialog), screen.getString(R.string.common_confirm)));

        TTSPlayer.requested.clear();
        SemanticsNode text = withText(root(decor), "Busy, call later");
        List<SemanticsNode> textRow = text.getParent().getChildren();
        for (int i = 0; i < textRow.size() - 1; i++) {
            if (textRow.get(i).getId() == text.getId()) {
                tap(textRow.get(i + 1));                         // its speaker icon
            }
        }
        assertEquals(List.of("Busy, call later"), TTSPlayer.requested);

        SemanticsNode tone = withText(root(decor), screen.getString(R.string.tone_didi));
        tap(tone);
        List<SemanticsNode> row = tone.getParent().getChildren();
        for (int i = 0; i < row.size() - 1; i++) {
            if (row.get(i).getId() == tone.getId()) {
                tap(row.get(i + 1));                             // its play icon
            }
        }
        assertEquals(1, played.size());

        String json = PreferenceProvider.getInstance(screen).withUser("70002").getString("keySecretaryFunctionInfo", "");
        SecretaryBean stored = JsonUtil.fromJson(json, SecretaryBean.class);
        assertTrue(stored.getSecretary());
        assertEquals("Busy, call later", stored.getPreSendText());
        assertEquals("sec_tone/sec_didi.wav", stored.getPreSendVoice().getPath());
    }

    /** The custom voice: held on the dialog's record button and let go, kept with its size, confirmed and listed. */
    @Test
    public void aCustomVoiceHeldAndConfirmedIsKeptAndListed() throws Exception {
        EvdenexIMApp.getInstance().uid = "70003";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        com.solrerel.voice.net.LocalBackend.microphone();
        try {
            SecretaryFunctionActivity screen = Robolectric.buildActivity(SecretaryFunctionActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View decor = screen.getWindow().getDecorView();
            tap(toggle(root(decor)));
            List<SemanticsNode> rows = new ArrayList<>();
            lazyRows(root(decor), rows);
            rows.get(1).getConfig().get(SemanticsActions.INSTANCE.getScrollToIndex()).getAction().invoke(6);   // the voices' add item
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            tap(withText(root(decor), "点击添加自定义语音"));

            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            net.evdenex.imui.chatinput.record.RecordVoiceButton hold = recordButton(dialog);
            assertTrue(hold.getDrawable() != null);
            hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
            Thread.sleep(1500);
            hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
            java.io.File take = com.solrerel.voice.util.StorageUtils.getVoiceFile("temp_secretary_custom_record_voice");
            SemanticsNode kept = null;
            for (int i = 0; i < 50 && kept == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                kept = take.length() > 0 ? withText(root(dialog), "录音成功 " + take.length() / 1024 + " K") : null;
            }
            assertTrue("the take and its size shown", kept != null);

            tap(withText(root(dialog), screen.getString(R.string.common_confirm)));
            assertTrue(withText(root(decor), screen.getString(R.string.custom_voice)) != null);
            assertTrue(new java.io.File(com.solrerel.voice.util.StorageUtils.getVoicePath("secretary_custom_record_voice")).length() > 0);
        } finally {
            org.robolectric.shadows.ShadowAudioRecord.clearSource();
        }
    }

    /** The lazy rows (they scroll to an item), in the screen's order. */
    private static void lazyRows(SemanticsNode node, List<SemanticsNode> found) {
        if (node.getConfig().contains(SemanticsActions.INSTANCE.getScrollToIndex())) {
            found.add(node);
        }
        for (SemanticsNode child : node.getChildren()) {
            lazyRows(child, found);
        }
    }

    private static net.evdenex.imui.chatinput.record.RecordVoiceButton recordButton(View view) {
        if (view instanceof net.evdenex.imui.chatinput.record.RecordVoiceButton) {
            return (net.evdenex.imui.chatinput.record.RecordVoiceButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                net.evdenex.imui.chatinput.record.RecordVoiceButton found = recordButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
