/*
 * Shows and edits the on/off state, mode, brightness and speed of the LED on the device whose
 * address arrives in the launching intent. On create it registers a data listener, then sends
 * query 221 from a background thread while a spinner shows for up to 10 seconds. A 221 reply fills
 * a four-slot value array and then updates the UI on the main thread. Each control change sends
 * command 220 with all four slots, only its own slot replaced, then stores the new value on
 * success or rolls the control back on failure. The listener is removed in onDestroy.
 */
package com.solrerel.voice.module.soundbox.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.SeekBar;

import androidx.compose.runtime.internal.StabilityInferred;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.databinding.ActivityLedSettingBinding;
import com.solrerel.voice.view.IconKeySwitchItemView;
import com.solrerel.voice.view.NavView;

import net.evdenex.app.telphone.core.BleManager;
import unnamed.BleCallback;
import unnamed.BleController;
import unnamed.BleDevice;
import unnamed.ByteUtils2;
import kotlin.Unit;
import kotlin.LazyKt;
import kotlin.concurrent.ThreadsKt;
import kotlin.Lazy;

@StabilityInferred(parameters = 0)
public final class LedSettingActivity extends BaseActivity {
    public static final LedSettingActivity.Companion companion = new LedSettingActivity.Companion();
    public static final int $stable = 8;
    /**
     * Each of these is created on first use through its getter, so inflating the layout and
     * reading the intent wait until the activity first needs them.
     */
    public final Lazy bindingLazy;
    public final Lazy devAddressLazy;
    public final Lazy channelLazy;
    public final Lazy ledValuesLazy;
    public final Lazy progressHudLazy;
    public final Lazy timeoutTaskLazy;
    public final Lazy adapterLazy;
    /**
     * Added to BleManager in onCreate and removed in onDestroy; it checks only the reply type and
     * length, not which device sent it.
     */
    public final BleCallback responseListener;

    public LedSettingActivity() {
        this.bindingLazy = LazyKt.lazy(() -> createBinding(this));
        this.devAddressLazy = LazyKt.lazy(() -> readDevAddress(this));
        this.channelLazy = LazyKt.lazy(() -> createChannel(this));
        this.ledValuesLazy = LazyKt.lazy(LedSettingActivity::createLedValues);
        this.progressHudLazy = LazyKt.lazy(() -> createProgressHud(this));
        this.timeoutTaskLazy = LazyKt.lazy(() -> createTimeoutTask(this));
        this.adapterLazy = LazyKt.lazy(() -> createAdapter(this));
        this.responseListener = new BleCallback() {
            public static final void applyState(LedSettingActivity activity, boolean isOpen, byte[] value) {
                // Runs on the main thread: it cancels the pending 10-second timeout so it cannot
                // fire later, then hides the spinner.
                activity.getBinding().getRoot().removeCallbacks(activity.getTimeoutTask());
                activity.getProgressHud().dismiss();
                activity.getBinding().openLedSwitch.setSwitchOpen(isOpen);
                activity.getAdapter().setSelectedMode(ByteUtils2.and(value[1], 255));
                // Sliders show the stored value minus 10, so a brightness byte of 60 gives
                // progress 50.
                activity.getBinding().sbLedBrightness.setProgress(ByteUtils2.and(value[2], 255) - 10);
                activity.getBinding().sbLedSpeed.setProgress(ByteUtils2.and(value[3], 255) - 10);
                // The parameter controls are hidden while the LED is off.
                activity.getBinding().ledParamsGroup.setVisibility(isOpen ? View.VISIBLE : View.GONE);
            }

            // Reply 221 carries the LED state: switch, mode and the two slider values (offset by 10)
            @Override
            public void onCommandData(BleDevice device, int type, int operateId, byte[] value) {
                // Shorter or null replies are dropped; the array is written on the callback thread
                // before the UI update is posted.
                if (type == 221 && value != null && value.length >= 4) {
                    LedSettingActivity.this.getLedValues()[0] = ByteUtils2.and(value[0], 255);
                    LedSettingActivity.this.getLedValues()[1] = ByteUtils2.and(value[1], 255);
                    LedSettingActivity.this.getLedValues()[2] = ByteUtils2.and(value[2], 255);
                    LedSettingActivity.this.getLedValues()[3] = ByteUtils2.and(value[3], 255);
                    // Only a first byte of exactly 1 counts as on; 0, 2 or any other value shows
                    // the switch off.
                    boolean isOpen = true;
                    if (ByteUtils2.and(value[0], 255) != 1) {
                        isOpen = false;
                    }

                    // The lambda needs a variable that is never reassigned, hence this copy.
                    boolean open = isOpen;
                    LedSettingActivity.this.runOnUiThread(() -> {
                        applyState(LedSettingActivity.this, open, value);
                    });
                }

            }
        };
    }

    public static final void onNavClick(LedSettingActivity activity, NavView.NavButton navBtn) {
        if (navBtn == NavView.NavButton.LeftBtnIcon) {
            activity.finish();
        }

    }

    public static final void onSwitchChanged(LedSettingActivity activity, IconKeySwitchItemView.ClickTarget clickTarget, boolean isChecked) {
        // Slot 0 gets 1 or 0 and the stored mode, brightness and speed go with it; if the send
        // fails, the switch is flipped back and the array is left alone.
        if (activity.getChannel().sendRawCommand(220, isChecked ? (byte)1 : (byte)0, (byte)activity.getLedValues()[1], (byte)activity.getLedValues()[2], (byte)activity.getLedValues()[3])) {
            activity.getLedValues()[0] = isChecked ? 1 : 0;
            activity.getBinding().ledParamsGroup.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        } else {
            activity.getBinding().openLedSwitch.setSwitchOpen(!isChecked);
        }

    }

    public void bindListeners() {
        this.getBinding().titleBar.setOnNavListener((navBtn) -> {
            onNavClick(this, navBtn);
        });
        this.getBinding().rvLedModes.setAdapter(this.getAdapter());
        this.getBinding().openLedSwitch.setOnIKVItemListener((clickTarget, isChecked) -> {
            onSwitchChanged(this, clickTarget, isChecked);
        });
        this.getBinding().sbLedBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Sent only when the finger lifts, so one drag gives one command; progress 50 is sent
            // and stored as 60, and a failed send moves the thumb back to the last stored value.
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (LedSettingActivity.this.getChannel().sendRawCommand(220, (byte)LedSettingActivity.this.getLedValues()[0], (byte)LedSettingActivity.this.getLedValues()[1], (byte)(seekBar.getProgress() + 10), (byte)LedSettingActivity.this.getLedValues()[3])) {
                    LedSettingActivity.this.getLedValues()[2] = seekBar.getProgress() + 10;
                } else {
                    seekBar.setProgress(LedSettingActivity.this.getLedValues()[2] - 10);
                }
            }
        });
        this.getBinding().sbLedSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Same scheme as brightness, applied to slot 3.
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (LedSettingActivity.this.getChannel().sendRawCommand(220, (byte)LedSettingActivity.this.getLedValues()[0], (byte)LedSettingActivity.this.getLedValues()[1], (byte)LedSettingActivity.this.getLedValues()[2], (byte)(seekBar.getProgress() + 10))) {
                    LedSettingActivity.this.getLedValues()[3] = seekBar.getProgress() + 10;
                } else {
                    seekBar.setProgress(LedSettingActivity.this.getLedValues()[3] - 10);
                }
            }
        });
    }

    final BleController getChannel() {
        return (BleController)this.channelLazy.getValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the binding here inflates the layout through its lazy holder.
        this.setContentView(this.getBinding().getRoot());
        // The listener is added before the query goes out, so a quick reply is not missed.
        BleManager.getInstance(this.context).addDataListener(this.responseListener);
        this.bindListeners();
        this.startRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BleManager.getInstance(this.context).removeDataListener(this.responseListener);
    }

    private final String getDevAddress() {
        return (String)this.devAddressLazy.getValue();
    }

    public final LedModeAdapter getAdapter() {
        return (LedModeAdapter)this.adapterLazy.getValue();
    }

    public final Runnable getTimeoutTask() {
        return (Runnable)this.timeoutTaskLazy.getValue();
    }

    public final int[] getLedValues() {
        return (int[])this.ledValuesLazy.getValue();
    }

    public final KProgressHUD getProgressHud() {
        return (KProgressHUD)this.progressHudLazy.getValue();
    }

    public final ActivityLedSettingBinding getBinding() {
        return (ActivityLedSettingBinding)this.bindingLazy.getValue();
    }

    public void startRequest() {
        this.getProgressHud().show();
        // If no 221 reply arrives within 10 seconds, this task only hides the spinner; the
        // controls keep whatever they showed.
        this.getBinding().getRoot().postDelayed(this.getTimeoutTask(), 10000);
        // Starts at once on a new non-daemon thread, so the sends and 50 ms sleeps in requestState
        // stay off the main thread.
        ThreadsKt.thread(true, false, null, null, -1, () -> {
            return requestState(this);
        });
    }

    public static final ActivityLedSettingBinding createBinding(LedSettingActivity activity) {
        return ActivityLedSettingBinding.inflate(activity.getLayoutInflater());
    }

    public static final String readDevAddress(LedSettingActivity activity) {
        return activity.getIntent().getStringExtra("keyDevAddress");
    }

    public static final BleController createChannel(LedSettingActivity activity) {
        // BleManager looks up or creates the controller for the address taken from the intent.
        return BleManager.getInstance(activity.context).getOrCreateBleController(activity.getDevAddress());
    }

    public static final int[] createLedValues() {
        // Slots: 0 switch, 1 mode (1-based), 2 brightness, 3 speed; all stay zero until a reply or
        // a successful send fills them.
        return new int[4];
    }

    public static final KProgressHUD createProgressHud(LedSettingActivity activity) {
        // Cancellable, so the user can dismiss the spinner before a reply arrives or the timeout
        // fires.
        return KProgressHUD.create(activity.context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(true).setAnimationSpeed(2);
    }

    public static final Runnable createTimeoutTask(LedSettingActivity activity) {
        return () -> {
            dismissProgress(activity);
        };
    }

    public static final void dismissProgress(LedSettingActivity activity) {
        activity.getProgressHud().dismiss();
    }

    public static final LedModeAdapter createAdapter(LedSettingActivity activity) {
        return new LedModeAdapter(activity);
    }

    // Query the LED state, retrying up to three more times while sending fails
    public static final Unit requestState(LedSettingActivity activity) {
        int i = 0;

        // With every send failing, attempts at i equal to 0, 1 and 2 each sleep and go on; the
        // fourth attempt finds i at 3 and stops. That makes four sends and three 50 ms pauses, and
        // the first success ends the loop without sleeping.
        while(!activity.getChannel().sendRawCommand(221) && (i++ < 3)) {
            SystemClock.sleep(50);
        }

        // Returning Unit lets this method serve as the body of the Kotlin thread lambda.
        return Unit.INSTANCE;
    }

    public static final void start(Activity activity, String devAddress) {
        companion.start(activity, devAddress);
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * The address is stored under the same key that readDevAddress reads, which is where the
         * channel gets its device address.
         */
        public final void start(final Activity activity, final String devAddress) {
            Intent intent = new Intent(activity, LedSettingActivity.class);
            intent.putExtra("keyDevAddress", devAddress);
            activity.startActivity(intent);
        }
    }
}
