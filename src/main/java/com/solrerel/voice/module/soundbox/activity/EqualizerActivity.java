/*
 * Lets the user shape a ten-band custom equalizer preset and save it under a name. Each of the ten
 * seek bars reports to one shared SeekBarListener, which keeps the signed gains in the eqParams
 * array, the labels and the curve view up to date. Reset puts every bar back at CENTER_PROGRESS.
 * Save opens a name dialog, rejects empty or already-used names, and puts the raw progress values
 * at the front of the current user's "keyCustomEQList" before finishing with RESULT_OK. The
 * binding, gain array, optional starting preset and listener are lazy and are built on first
 * access. onCreate then sets the layout, attaches listeners and restores the starting preset, if
 * one was passed through Companion.createIntent.
 */
package com.solrerel.voice.module.soundbox.activity;

import kotlin.LazyKt;

import kotlin.Lazy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.core.content.ContextCompat;

import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.databinding.ActivityEqualizerBinding;
import com.solrerel.voice.entity.SoundEffectBean;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.view.NavView;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import unnamed.ToastUtil;

@StabilityInferred(
        parameters = 0
)
public final class EqualizerActivity extends BaseActivity {
    public static final EqualizerActivity.Companion companion = new EqualizerActivity.Companion();
    /**
     * Read by SeekBarListener to turn a bar's progress into the signed gain that is shown and
     * drawn.
     */
    public static final int CENTER_PROGRESS;
    /**
     * Each Lazy is created on first getter call and then reused, so all callers share one binding,
     * one gain array and one listener.
     */
    public final Lazy bindingLazy;
    public final Lazy eqParamsLazy;
    public final Lazy soundEffectLazy;
    public final Lazy seekListenerLazy;

    static {
        // Seek bar progress that maps to a gain of 0.
        CENTER_PROGRESS = 8;
    }

    /**
     * Only registers factories; nothing is inflated or read from the intent until a getter is
     * called, which first happens in onCreate.
     */
    public EqualizerActivity() {
        EqualizerActivity activity = this;
        this.bindingLazy = LazyKt.lazy(() -> createBinding(activity));
        this.eqParamsLazy = LazyKt.lazy(() -> createEqParams());
        this.soundEffectLazy = LazyKt.lazy(() -> readSoundEffect(activity));
        this.seekListenerLazy = LazyKt.lazy(() -> createSeekListener(activity));
    }

    public static final void onNavClick(EqualizerActivity activity, NavView.NavButton button) {
        if (button == NavView.NavButton.LeftBtnIcon) {
            activity.finish();
        }
    }

    /**
     * Moves all ten bars back to a gain of 0.
     */
    public static final void onResetClick(EqualizerActivity activity, View v) {
        activity.getBinding().seekBar1.setProgress(CENTER_PROGRESS);
        activity.getBinding().seekBar2.setProgress(CENTER_PROGRESS);
        activity.getBinding().seekBar3.setProgress(CENTER_PROGRESS);
        activity.getBinding().seekBar4.setProgress(CENTER_PROGRESS);
        activity.getBinding().seekBar5.setProgress(CENTER_PROGRESS);
        activity.getBinding().seekBar6.setProgress(CENTER_PROGRESS);
        activity.getBinding().seekBar7.setProgress(CENTER_PROGRESS);
        activity.getBinding().seekBar8.setProgress(CENTER_PROGRESS);
        activity.getBinding().seekBar9.setProgress(CENTER_PROGRESS);
        activity.getBinding().seekBar10.setProgress(CENTER_PROGRESS);
    }

    public static final void onAddClick(EqualizerActivity activity, View v) {
        activity.showSaveDialog();
    }

    public static final ActivityEqualizerBinding createBinding(EqualizerActivity activity) {
        return ActivityEqualizerBinding.inflate(activity.getLayoutInflater());
    }

    /**
     * Starts as ten zeros, a flat curve, and is changed only through the listener's callbacks.
     */
    public static final int[] createEqParams() {
        return new int[10];
    }

    public static final SeekBarListener createSeekListener(EqualizerActivity activity) {
        return new SeekBarListener(activity);
    }

    public static final SoundEffectBean readSoundEffect(EqualizerActivity activity) {
        // Returns null when the screen was opened without the extra, and restoreProgress then
        // leaves the bars as the layout sets them.
        return (SoundEffectBean) activity.getIntent().getSerializableExtra("keySoundEffect");
    }

    private final void showSaveDialog() {
        View contentView = View.inflate(this.context, R.layout.view_common_edit_text, null);
        EditText input = contentView.findViewById(R.id.edit_text);
        // Limits preset names to 10 characters.
        input.setFilters(new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(10)});
        input.setHint(R.string.please_enter_name);
        DialogIOSAlert dialog = new DialogIOSAlert(this.context);
        dialog.setCancelable(true);
        dialog.setTitleText(this.getString(R.string.custom_eq));
        dialog.setCustomContentView(contentView);
        dialog.setButtonTextColor(ContextCompat.getColor(this.context, R.color.colorPrimaryDark));
        dialog.setNegativeButton(this.getString(R.string.common_cancel), null);
        EqualizerActivity activity = this;
        // The false flag together with the explicit dismiss in onSaveClick keeps the dialog open
        // after a rejected name, so the user can correct it.
        dialog.setPositiveButtonAutoDismiss(this.getString(R.string.common_save), false, v -> onSaveClick(input, activity, dialog, v));
        dialog.showDialog();
    }

    public static final void onSaveClick(EditText input, EqualizerActivity activity, DialogIOSAlert dialog, View v) {
        String name = input.getText().toString();
        // Only a fully empty name is refused; since the text is not trimmed, a name of spaces is
        // accepted.
        if (name.length() == 0) {
            ToastUtil.show(activity.context, R.string.please_enter_name);
            return;
        }
        // A null list means no custom preset has been saved yet, so there is nothing to check for
        // duplicates.
        List<SoundEffectBean> eqList = AppPrefs.getCurrentUserPrefs().getList("keyCustomEQList", SoundEffectBean.class);
        if (eqList == null) {
            eqList = new ArrayList<>();
        } else {
            for (SoundEffectBean bean : eqList) {
                // Uses exact, case-sensitive matching, so "Rock" and "rock" can both be saved.
                if (name.equals(bean.getName())) {
                    ToastUtil.show(activity.context, R.string.eq_name_already_exists);
                    return;
                }
            }
        }
        SoundEffectBean effect = new SoundEffectBean();
        effect.setName(name);
        // Stores raw progress, not signed gains: a bar showing +3 is saved as 11. This is the form
        // restoreProgress feeds straight back into setProgress.
        effect.setEqParams(CollectionsKt.arrayListOf(new Integer[]{activity.getBinding().seekBar1.getProgress(), activity.getBinding().seekBar2.getProgress(),
                activity.getBinding().seekBar3.getProgress(), activity.getBinding().seekBar4.getProgress(), activity.getBinding().seekBar5.getProgress(),
                activity.getBinding().seekBar6.getProgress(), activity.getBinding().seekBar7.getProgress(), activity.getBinding().seekBar8.getProgress(),
                activity.getBinding().seekBar9.getProgress(), activity.getBinding().seekBar10.getProgress()}));
        // Inserting at index 0 puts the newest preset first in the stored list.
        eqList.add(0, effect);
        AppPrefs.getCurrentUserPrefs().putList("keyCustomEQList", eqList);
        // RESULT_OK tells the caller a preset was added; the dialog is dismissed only after a save
        // succeeds.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        dialog.dismiss();
    }

    public final ActivityEqualizerBinding getBinding() {
        return (ActivityEqualizerBinding) this.bindingLazy.getValue();
    }

    public final int[] getEqParams() {
        return (int[]) this.eqParamsLazy.getValue();
    }

    public final SeekBarListener getSeekListener() {
        return (SeekBarListener) this.seekListenerLazy.getValue();
    }

    public final SoundEffectBean getSoundEffect() {
        return (SoundEffectBean) this.soundEffectLazy.getValue();
    }

    public void restoreProgress() {
        if (this.getSoundEffect() != null) {
            SoundEffectBean soundEffect = this.getSoundEffect();
            // The list is expected to hold at least ten values, since indices 0 to 9 are read
            // without a size check.
            ArrayList<Integer> eqParams = soundEffect.getEqParams();
            if (eqParams == null) {
                return;
            }

            this.getBinding().seekBar1.setProgress(eqParams.get(0).intValue());
            this.getBinding().seekBar2.setProgress(eqParams.get(1).intValue());
            this.getBinding().seekBar3.setProgress(eqParams.get(2).intValue());
            this.getBinding().seekBar4.setProgress(eqParams.get(3).intValue());
            this.getBinding().seekBar5.setProgress(eqParams.get(4).intValue());
            this.getBinding().seekBar6.setProgress(eqParams.get(5).intValue());
            this.getBinding().seekBar7.setProgress(eqParams.get(6).intValue());
            this.getBinding().seekBar8.setProgress(eqParams.get(7).intValue());
            this.getBinding().seekBar9.setProgress(eqParams.get(8).intValue());
            this.getBinding().seekBar10.setProgress(eqParams.get(9).intValue());
        }
    }

    /**
     * One listener instance serves all ten bars and tells them apart by view id.
     */
    public void bindListeners() {
        EqualizerActivity activity = this;
        this.getBinding().NavView.setOnNavListener(button -> onNavClick(activity, button));
        this.getBinding().seekBar1.setOnSeekBarChangeListener(this.getSeekListener());
        this.getBinding().seekBar2.setOnSeekBarChangeListener(this.getSeekListener());
        this.getBinding().seekBar3.setOnSeekBarChangeListener(this.getSeekListener());
        this.getBinding().seekBar4.setOnSeekBarChangeListener(this.getSeekListener());
        this.getBinding().seekBar5.setOnSeekBarChangeListener(this.getSeekListener());
        this.getBinding().seekBar6.setOnSeekBarChangeListener(this.getSeekListener());
        this.getBinding().seekBar7.setOnSeekBarChangeListener(this.getSeekListener());
        this.getBinding().seekBar8.setOnSeekBarChangeListener(this.getSeekListener());
        this.getBinding().seekBar9.setOnSeekBarChangeListener(this.getSeekListener());
        this.getBinding().seekBar10.setOnSeekBarChangeListener(this.getSeekListener());
        this.getBinding().btnReset.setOnClickListener(v -> onResetClick(activity, v));
        this.getBinding().btnSave.setSelected(true);
        this.getBinding().btnSave.setOnClickListener(v -> onAddClick(activity, v));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first getBinding call here is what inflates the layout.
        this.setContentView(this.getBinding().getRoot());
        this.bindListeners();
        // Runs after the listeners are attached, so if setProgress notifies the SeekListener, the
        // labels, eqParams and curve follow the restored values.
        this.restoreProgress();
    }

    public static final class Companion {
        /**
         * Passes the optional starting preset under the extra key that readSoundEffect reads back.
         */
        public final Intent createIntent(Activity activity, SoundEffectBean soundEffect) {
            Intent intent = new Intent(activity, EqualizerActivity.class);
            intent.putExtra("keySoundEffect", soundEffect);
            return intent;
        }

        public Companion() {
        }
    }
}
