/*
 * Shows and edits the sound settings of one Bluetooth device, whose address arrives as an intent
 * extra and selects the controller that every command goes through. On create the activity
 * registers a data listener, wires knobs, switches and two preset lists, fills the lists from
 * resources, shows a spinner and asks the device for its state on a background thread. Status
 * replies (command 12) are moved to the UI thread and written into the controls, while user
 * actions send command 11 with a setting id byte and a value byte. The same ids are used in both
 * directions, so each control and its status case must stay paired. Most collaborators are lazy
 * fields built from the activity on first use.
 */
package com.solrerel.voice.module.soundbox.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.base.LViewHolder;
import com.solrerel.voice.databinding.ActivitySoundBoxEqAdjustBinding;
import com.solrerel.voice.view.KnobView;
import com.solrerel.voice.view.NavView;

import java.util.ArrayList;
import java.util.List;

import net.evdenex.app.telphone.core.BleManager;
import unnamed.BleCallback;
import unnamed.BleController;
import unnamed.BleDevice;
import unnamed.ByteUtils;
import unnamed.DisplayUtils;
import kotlin.collections.ArraysKt;
import kotlin.Unit;
import kotlin.LazyKt;
import kotlin.concurrent.ThreadsKt;
import kotlin.Lazy;

/**
 * Single screen tied to one device address; the lazy fields below are created on first access, so
 * the intent, layout and controller are read only when first needed, which here begins in
 * onCreate.
 */
@StabilityInferred(parameters = 0)
public final class SoundBoxEqAdjustActivity extends BaseActivity {
   public final Lazy bindingLazy = LazyKt.lazy(() -> createBinding(this));
   /**
    * Read from the "keyDevAddress" extra that Launcher.start puts in the intent; it is null if the
    * activity was started without that extra.
    */
   public final Lazy devAddressLazy = LazyKt.lazy(() -> readDevAddress(this));
   /**
    * False until the right nav icon is tapped; it only chooses which rows are visible and which
    * right icon is shown, never what is sent to the device.
    */
   public boolean isMicMode;
   /**
    * Resolved through BleManager using the device address, so the first command also forces the
    * intent extra to be read.
    */
   public final Lazy serviceLazy = LazyKt.lazy(() -> createService(this));
   public final Lazy micAdapterLazy = LazyKt.lazy(() -> createMicAdapter(this));
   public final Lazy musicAdapterLazy = LazyKt.lazy(() -> createMusicAdapter(this));
   public final Lazy progressHudLazy = LazyKt.lazy(() -> createProgressHud(this));
   /**
    * One Runnable instance is kept so that removeCallbacks in applyStatus cancels exactly the
    * object loadEffects posted; a fresh lambda each time would not match it.
    */
   public final Lazy hideHudTaskLazy = LazyKt.lazy(() -> createHideHudTask(this));
   /**
    * Knobs send their value only when the finger lifts, not on each progress step, so setProgress
    * calls made by applyStatus never send anything back to the device.
    */
   public final KnobView.OnKnobChangeListener knobListener = new KnobView.OnKnobChangeListener() {
      @Override
      public void onProgressChanged(KnobView knob, int value, boolean byUser) {
      }

      @Override
      public void onTouchStart(KnobView knob) {
         // Stops the scroll view from taking over drags while a knob is being turned.
         SoundBoxEqAdjustActivity.this.getBinding().scrollView.requestDisallowInterceptTouchEvent(true);
      }

      @Override
      public void onTouchEnd(KnobView knob) {
         // Hands touch handling back to the scroll view first, even when knob is null.
         SoundBoxEqAdjustActivity.this.getBinding().scrollView.requestDisallowInterceptTouchEvent(false);
         if (knob == null) {
            return;
         }
         int id = knob.getId();
         int progress = knob.getProgress();
         // The second byte names the setting and matches the status case that updates the same
         // control, e.g. knob_mic_high sends id 11 and status id 11 sets knobMicHigh; the (byte)
         // cast keeps only the low 8 bits of progress.
         switch (id) {
            case R.id.knob_mic_high:
               SoundBoxEqAdjustActivity.this.getService().sendRawCommand(11, (byte) 11, (byte) progress);
               break;
            case R.id.knob_mic_low:
               SoundBoxEqAdjustActivity.this.getService().sendRawCommand(11, (byte) 10, (byte) progress);
               break;
            case R.id.knob_reverberation:
               SoundBoxEqAdjustActivity.this.getService().sendRawCommand(11, (byte) 4, (byte) progress);
               break;
            case R.id.knob_volume_0:
               SoundBoxEqAdjustActivity.this.getService().sendRawCommand(11, (byte) 3, (byte) progress);
               break;
            case R.id.knob_volume_1:
               SoundBoxEqAdjustActivity.this.getService().sendRawCommand(11, (byte) 1, (byte) progress);
               break;
            case R.id.knob_volume_2:
               SoundBoxEqAdjustActivity.this.getService().sendRawCommand(11, (byte) 2, (byte) progress);
               break;
            default:
               break;
         }
      }
   };
   /**
    * Only command 12 replies with data are handled; every other command and any null payload is
    * ignored.
    */
   public final BleCallback deviceCallback = new BleCallback() {
      @Override
      public void onCommandData(BleDevice dev, int cmd, int resultCode, byte[] data) {
         if (cmd == 12) {
            if (data == null) {
               return;
            }

            SoundBoxEqAdjustActivity activity = SoundBoxEqAdjustActivity.this;
            // The reply is handed to the UI thread because applyStatus changes views and adapters.
            activity.runOnUiThread(() -> applyStatus(activity, data));
         }

      }

      // First byte selects the setting; status 0 carries the full state
      public static final void applyStatus(SoundBoxEqAdjustActivity activity, byte[] data) {
         // Any reply ends the loading state: the 10 second fallback is cancelled and the spinner
         // closed, even when the payload is too short to apply.
         activity.getBinding().getRoot().removeCallbacks(activity.getHideHudTask());
         activity.getProgressHud().dismiss();
         // Every single-setting case reads data[1], so fewer than two bytes cannot be applied.
         if (data.length < 2) {
            return;
         }
         switch (ByteUtils.toUnsigned(data[0], 255)) {
            case 0:
               // Full state needs bytes 0 to 8; a shorter status 0 is dropped without changing any
               // control.
               if (data.length < 9) {
                  break;
               }
               activity.getBinding().knobVolume1.setProgress(ByteUtils.toUnsigned(data[1], 255));
               activity.getBinding().knobVolume2.setProgress(ByteUtils.toUnsigned(data[2], 255));
               activity.getBinding().knobVolume0.setProgress(ByteUtils.toUnsigned(data[3], 255));
               activity.getBinding().knobReverberation.setProgress(ByteUtils.toUnsigned(data[4], 255));
               activity.getMicAdapter().setSelectedPosition(ByteUtils.toUnsigned(data[5], 255));
               activity.getMusicAdapter().setSelectedPosition(ByteUtils.toUnsigned(data[6], 255));
               activity.getBinding().switch1.setChecked(ByteUtils.toUnsigned(data[7], 255) == 1);
               activity.getBinding().switch2.setChecked(ByteUtils.toUnsigned(data[8], 255) == 1);
               // At least 12 bytes marks the extended layout, which hides volume 1, shows the mic
               // low, mic high and music dodge controls, and reads bytes 9 to 11 into them.
               if (data.length > 11) {
                  activity.getBinding().layoutVolume1.setVisibility(View.GONE);
                  activity.getBinding().layoutMicLow.setVisibility(View.VISIBLE);
                  activity.getBinding().layoutMicHigh.setVisibility(View.VISIBLE);
                  activity.getBinding().tvSwitchLabelMusicDodge.setVisibility(View.VISIBLE);
                  activity.getBinding().switchMusicDodge.setVisibility(View.VISIBLE);
                  // addItems skips names already present, so repeated full-status replies do not
                  // grow the mic list; setItem rewrites positions 0 and 5 of the music list loaded
                  // in loadEffects.
                  activity.getMicAdapter().addItems(activity.getString(R.string.pop_reverb),
                          activity.getString(R.string.electric),
                          activity.getString(R.string.shout_wheat));
                  activity.getMusicAdapter().setItem(0, activity.getString(R.string.balance));
                  activity.getMusicAdapter().setItem(5, activity.getString(R.string.vocals));
                  activity.getBinding().switchMusicDodge.setChecked(ByteUtils.toUnsigned(data[9], 255) == 1);
                  activity.getBinding().knobMicLow.setProgress(ByteUtils.toUnsigned(data[10], 255));
                  activity.getBinding().knobMicHigh.setProgress(ByteUtils.toUnsigned(data[11], 255));
               }

               // Posted so the height check runs after the visibility changes above have been laid
               // out.
               activity.getBinding().layoutRoot.post(() -> adjustHeightToScreen(activity));
               break;
            // Single-setting replies: byte 0 is the id and byte 1 the new value, with 1 meaning on
            // for switches.
            case 1:
               activity.getBinding().knobVolume1.setProgress(ByteUtils.toUnsigned(data[1], 255));
               break;
            case 2:
               activity.getBinding().knobVolume2.setProgress(ByteUtils.toUnsigned(data[1], 255));
               break;
            case 3:
               activity.getBinding().knobVolume0.setProgress(ByteUtils.toUnsigned(data[1], 255));
               break;
            case 4:
               activity.getBinding().knobReverberation.setProgress(ByteUtils.toUnsigned(data[1], 255));
               break;
            case 5:
               activity.getMicAdapter().setSelectedPosition(ByteUtils.toUnsigned(data[1], 255));
               break;
            case 6:
               activity.getMusicAdapter().setSelectedPosition(ByteUtils.toUnsigned(data[1], 255));
               break;
            case 7:
               activity.getBinding().switch1.setChecked(ByteUtils.toUnsigned(data[1], 255) == 1);
               break;
            case 8:
               activity.getBinding().switch2.setChecked(ByteUtils.toUnsigned(data[1], 255) == 1);
               break;
            case 9:
               activity.getBinding().switchMusicDodge.setChecked(ByteUtils.toUnsigned(data[1], 255) == 1);
               break;
            case 10:
               activity.getBinding().knobMicLow.setProgress(ByteUtils.toUnsigned(data[1], 255));
               break;
            case 11:
               activity.getBinding().knobMicHigh.setProgress(ByteUtils.toUnsigned(data[1], 255));
               break;
            default:
               break;
         }

      }

      public static final void adjustHeightToScreen(SoundBoxEqAdjustActivity activity) {
         int h = activity.getResources().getDisplayMetrics().heightPixels;
         // When the content is shorter than the screen, the lower section is stretched to fill the
         // rest: a 2000 px screen with a 700 px upper section and a 100 px space gives layoutCl02
         // a minimum of 1200 px. Taller content is left alone.
         if (activity.getBinding().layoutRoot.getHeight() < h) {
            activity.getBinding().layoutCl02.setMinHeight(h - activity.getBinding().layoutCl01.getHeight() - activity.getBinding().space.getHeight());
         }

      }
   };
   /**
    * Stateless helper shared by all callers; the static start method forwards to it.
    */
   public static final Launcher launcher = new Launcher();

   public final ActivitySoundBoxEqAdjustBinding getBinding() {
      return (ActivitySoundBoxEqAdjustBinding) this.bindingLazy.getValue();
   }

   private final BleController getService() {
      return (BleController) this.serviceLazy.getValue();
   }

   private final String getDevAddress() {
      return (String) this.devAddressLazy.getValue();
   }

   public final PresetAdapter getMicAdapter() {
      return (PresetAdapter) this.micAdapterLazy.getValue();
   }

   public final PresetAdapter getMusicAdapter() {
      return (PresetAdapter) this.musicAdapterLazy.getValue();
   }

   private final Runnable getHideHudTask() {
      return (Runnable) this.hideHudTaskLazy.getValue();
   }

   private final KProgressHUD getProgressHud() {
      return (KProgressHUD) this.progressHudLazy.getValue();
   }

   public void loadEffects() {
      String[] micEffects = this.getResources().getStringArray(R.array.sound_box_mic_sound_effect);
      // The resource arrays replace any current items; a full status reply may later add or rename
      // entries.
      this.getMicAdapter().setData(ArraysKt.toMutableList(micEffects));
      String[] musicEffects = this.getResources().getStringArray(R.array.sound_box_music_sound_effect);
      this.getMusicAdapter().setData(ArraysKt.toMutableList(musicEffects));
      // The spinner is dismissed by the first status reply or by the hide task after 10 seconds,
      // whichever comes first.
      this.getProgressHud().show();
      this.getBinding().getRoot().postDelayed(this.getHideHudTask(), 10000L);
      // The request runs on a new, started, non-daemon thread because requestStatus can sleep
      // between attempts.
      ThreadsKt.thread(true, false, null, null, -1, () -> requestStatus(this));
   }

   // Requests the current state, retrying up to three times
   public static final Unit requestStatus(SoundBoxEqAdjustActivity activity) {
      int repeat = 0;
      // Sends command 12 with id 0 (full state) until the controller reports success. At most four
      // sends happen: failures at repeat 0, 1 and 2 each sleep 50 ms, and a failure at repeat 3
      // ends the loop.
      while (!activity.getService().sendRawCommand(12, (byte) 0)) {
         int next = repeat + 1;
         if (repeat >= 3) {
            break;
         }

         SystemClock.sleep(50L);
         repeat = next;
      }

      // Returns Unit so the method can serve directly as the Kotlin thread body.
      return Unit.INSTANCE;
   }

   public void bindListeners() {
      this.getBinding().navView.setOnNavListener(nb -> onNavClick(this, nb));
      this.getBinding().navView.setLeftIconColor(Color.BLACK);
      // Each list gets its own adapter instance, created here on first access.
      this.getBinding().rvMicSoundEffect.setAdapter(this.getMicAdapter());
      this.getBinding().rvMusicSoundEffect.setAdapter(this.getMusicAdapter());
      // All six knobs share one listener, which tells them apart by view id.
      this.getBinding().knobVolume0.setOnKnobChangeListener(this.knobListener);
      this.getBinding().knobVolume1.setOnKnobChangeListener(this.knobListener);
      this.getBinding().knobVolume2.setOnKnobChangeListener(this.knobListener);
      this.getBinding().knobReverberation.setOnKnobChangeListener(this.knobListener);
      this.getBinding().knobMicLow.setOnKnobChangeListener(this.knobListener);
      this.getBinding().knobMicHigh.setOnKnobChangeListener(this.knobListener);
      this.getBinding().switch1.setOnCheckedChangeListener((v, isChecked) -> onSwitch1Changed(this, v, isChecked));
      this.getBinding().switch2.setOnCheckedChangeListener((v, isChecked) -> onSwitch2Changed(this, v, isChecked));
      this.getBinding().switchMusicDodge.setOnCheckedChangeListener((v, isChecked) -> onMusicDodgeChanged(this, v, isChecked));
   }

   public static final void onNavClick(SoundBoxEqAdjustActivity activity, NavView.NavButton nb) {
      // The left icon closes the screen; the right icon flips between the speaker and mic views.
      if (nb == NavView.NavButton.LeftBtnIcon) {
         activity.finish();
      } else if (nb == NavView.NavButton.RightBtnIcon) {
         activity.isMicMode = !activity.isMicMode;
         if (activity.isMicMode) {
            activity.getBinding().navView.setRightIcon(R.drawable.ic_eq_mic);
            activity.getBinding().layoutMicLevel.setVisibility(View.VISIBLE);
            activity.getBinding().layoutMicTone.setVisibility(View.VISIBLE);
            // Reverberation uses INVISIBLE so it keeps its space, while the mic rows use GONE and
            // take up none.
            activity.getBinding().layoutReverberation.setVisibility(View.INVISIBLE);
         } else {
            activity.getBinding().navView.setRightIcon(R.drawable.ic_eq_speaker);
            activity.getBinding().layoutMicLevel.setVisibility(View.GONE);
            activity.getBinding().layoutMicTone.setVisibility(View.GONE);
            activity.getBinding().layoutReverberation.setVisibility(View.VISIBLE);
         }
      }

   }

   public static final void onSwitch1Changed(SoundBoxEqAdjustActivity activity, CompoundButton buttonView, boolean isChecked) {
      // isPressed is true only while the user touches the switch, so setChecked from applyStatus
      // does not echo a command to the device; id 7 pairs with status case 7.
      if (buttonView.isPressed()) {
         activity.getService().sendRawCommand(11, (byte) 7, isChecked ? (byte) 1 : (byte) 0);
      }

   }

   public static final void onSwitch2Changed(SoundBoxEqAdjustActivity activity, CompoundButton buttonView, boolean isChecked) {
      if (buttonView.isPressed()) {
         // Same press check; id 8 pairs with status case 8.
         activity.getService().sendRawCommand(11, (byte) 8, isChecked ? (byte) 1 : (byte) 0);
      }

   }

   public static final void onMusicDodgeChanged(SoundBoxEqAdjustActivity activity, CompoundButton buttonView, boolean isChecked) {
      if (buttonView.isPressed()) {
         // Same press check; id 9 pairs with the music dodge status case 9.
         activity.getService().sendRawCommand(11, (byte) 9, isChecked ? (byte) 1 : (byte) 0);
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(this.getBinding().getRoot());
      WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(this.getWindow(), this.getWindow().getDecorView());
      // Asks for dark status bar icons.
      insetsController.setAppearanceLightStatusBars(true);
      // The listener is registered before loadEffects sends the first request, so the status reply
      // is not missed.
      BleManager.getInstance(this.context).addDataListener(this.deviceCallback);
      this.bindListeners();
      this.loadEffects();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Removing the listener stops replies from reaching this activity after it is destroyed.
      BleManager.getInstance(this.context).removeDataListener(this.deviceCallback);
   }

   public static final ActivitySoundBoxEqAdjustBinding createBinding(SoundBoxEqAdjustActivity activity) {
      return ActivitySoundBoxEqAdjustBinding.inflate(activity.getLayoutInflater());
   }

   public static final String readDevAddress(SoundBoxEqAdjustActivity activity) {
      return activity.getIntent().getStringExtra("keyDevAddress");
   }

   public static final BleController createService(SoundBoxEqAdjustActivity activity) {
      return BleManager.getInstance(activity.context).getOrCreateBleController(activity.getDevAddress());
   }

   public static final PresetAdapter createMicAdapter(SoundBoxEqAdjustActivity activity) {
      // 5 and 6 are the setting ids this adapter sends in selectPreset, and status cases 5 and 6
      // use the same ids to set its selection.
      return activity.new PresetAdapter(5);
   }

   public static final PresetAdapter createMusicAdapter(SoundBoxEqAdjustActivity activity) {
      return activity.new PresetAdapter(6);
   }

   public static final KProgressHUD createProgressHud(SoundBoxEqAdjustActivity activity) {
      // Cancellable, so the user can close the spinner before any reply arrives.
      return KProgressHUD.create(activity.context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(true).setAnimationSpeed(2);
   }

   public static final Runnable createHideHudTask(SoundBoxEqAdjustActivity activity) {
      return () -> hideHud(activity);
   }

   public static final void hideHud(SoundBoxEqAdjustActivity activity) {
      activity.getProgressHud().dismiss();
   }

   public static final void start(Activity activity, String devAddress) {
      launcher.start(activity, devAddress);
   }

   public final class PresetAdapter extends RecyclerView.Adapter<LViewHolder> {
      public final int effectType;
      public final ArrayList<String> items;
      public final Lazy itemWidthLazy;
      /**
       * -1 means no item is marked; the index is zero-based while the device uses one-based
       * positions.
       */
      public int selectedIndex;

      public PresetAdapter(int effectType) {
         this.effectType = effectType;
         this.items = new ArrayList<>();
         this.selectedIndex = -1;
         // Width is computed once per adapter, from the screen size at first bind.
         this.itemWidthLazy = LazyKt.lazy(() -> computeItemWidth(SoundBoxEqAdjustActivity.this));
      }

      private final int getItemWidth() {
         return ((Number) this.itemWidthLazy.getValue()).intValue();
      }

      // Four items share the screen width minus the side margins
      public static final int computeItemWidth(SoundBoxEqAdjustActivity activity) {
         // For example, a 1080 px screen with a margin of 186 px gives (1080 - 186) / 4 = 223 px,
         // as integer division drops the half pixel.
         return (DisplayUtils.getScreenWidth(activity.context) - DisplayUtils.dp2px(activity.context, 62.0F)) / 4;
      }

      @Override
      public LViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         return LViewHolder.inflate(SoundBoxEqAdjustActivity.this.context, parent, R.layout.recycle_item_sb_preset_eq);
      }

      @Override
      public void onBindViewHolder(LViewHolder holder, int position) {
         this.bindItem(holder, position);
      }

      public void bindItem(LViewHolder holder, int index) {
         ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
         // The width is set on every bind, so each item takes a quarter of the usable width
         // regardless of the width in the item layout.
         layoutParams.width = this.getItemWidth();
         holder.setViewText(R.id.text1, this.items.get(index));
         TextView textView = (TextView) holder.findViewCached(R.id.text1);
         // Only the item at selectedIndex is marked selected; all others are cleared, so recycled
         // views do not keep an old state.
         textView.setSelected(this.selectedIndex == index);
         textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The position is read at click time rather than captured at bind, so it stays
               // right after items are added.
               SoundBoxEqAdjustActivity.PresetAdapter.this.selectPreset(holder.getAbsoluteAdapterPosition());
            }
         });
      }

      @Override
      public int getItemCount() {
         return this.items.size();
      }

      public final void setData(List<String> data) {
         // Null or empty input leaves the list empty, and the whole list is redrawn either way.
         this.items.clear();
         if (data != null) {
            if (!data.isEmpty()) {
               this.items.addAll(data);
            }

         }
         this.notifyDataSetChanged();
      }

      public final void addItems(String... data) {
         for (String it : data) {
            if (!this.items.contains(it)) {
               this.items.add(it);
            }
         }

         this.notifyDataSetChanged();
      }

      public final void setItem(int index, String data) {
         this.items.set(index, data);
         this.notifyDataSetChanged();
      }

      public final void setSelectedPosition(int position) {
         // Device positions are one-based: a reported 3 selects index 2, and 0 gives -1, which
         // clears the mark.
         this.selectedIndex = position - 1;
         this.notifyDataSetChanged();
      }

      public final void selectPreset(int index) {
         // Tapping the item that is already selected sends nothing.
         if (this.selectedIndex == index) {
            return;
         }
         // Sends index + 1, the inverse of setSelectedPosition; the mark moves only if the
         // controller reports that the send succeeded.
         boolean success = SoundBoxEqAdjustActivity.this.getService().sendRawCommand(11, (byte) this.effectType, (byte) (index + 1));
         if (success) {
            this.selectedIndex = index;
            this.notifyDataSetChanged();
         }
      }
   }

   public static final class Launcher {
      public Launcher() {
      }

      public final void start(Activity activity, String devAddress) {
         Intent intent = new Intent(activity, SoundBoxEqAdjustActivity.class);
         // Stores the address under the same key that readDevAddress reads.
         intent.putExtra("keyDevAddress", devAddress);
         activity.startActivity(intent);
      }
   }
}
