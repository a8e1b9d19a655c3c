package com.solrerel.voice.module.soundbox.activity;

import com.solrerel.voice.R;
import com.solrerel.voice.view.VerticalSeekBar;

/**
 * Shared by all ten bands. It maps each bar id to its slot in eqParams and to its label, then
 * redraws the curve.
 */
public final class SeekBarListener implements VerticalSeekBar.SeekListener {
    public final EqualizerActivity activity;

    public SeekBarListener(EqualizerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartTrackingTouch(VerticalSeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
        // progress 8 is the zero gain point
        int value = progress - 8;
        // Ids are matched by bar, not listed in order. seek_bar_10 writes index 9.
        switch (seekBar.getId()) {
            case R.id.seek_bar_1:
                EqualizerActivity.eqParamsOf(this.activity)[0] = value;
                EqualizerActivity.bindingOf(this.activity).tvEq1.setText(String.valueOf(value));
                break;
            case R.id.seek_bar_10:
                EqualizerActivity.eqParamsOf(this.activity)[9] = value;
                EqualizerActivity.bindingOf(this.activity).tvEq10.setText(String.valueOf(value));
                break;
            case R.id.seek_bar_2:
                EqualizerActivity.eqParamsOf(this.activity)[1] = value;
                EqualizerActivity.bindingOf(this.activity).tvEq2.setText(String.valueOf(value));
                break;
            case R.id.seek_bar_3:
                EqualizerActivity.eqParamsOf(this.activity)[2] = value;
                EqualizerActivity.bindingOf(this.activity).tvEq3.setText(String.valueOf(value));
                break;
            case R.id.seek_bar_4:
                EqualizerActivity.eqParamsOf(this.activity)[3] = value;
                EqualizerActivity.bindingOf(this.activity).tvEq4.setText(String.valueOf(value));
                break;
            case R.id.seek_bar_5:
                EqualizerActivity.eqParamsOf(this.activity)[4] = value;
                EqualizerActivity.bindingOf(this.activity).tvEq5.setText(String.valueOf(value));
                break;
            case R.id.seek_bar_6:
                EqualizerActivity.eqParamsOf(this.activity)[5] = value;
                EqualizerActivity.bindingOf(this.activity).tvEq6.setText(String.valueOf(value));
                break;
            case R.id.seek_bar_7:
                EqualizerActivity.eqParamsOf(this.activity)[6] = value;
                EqualizerActivity.bindingOf(this.activity).tvEq7.setText(String.valueOf(value));
                break;
            case R.id.seek_bar_8:
                EqualizerActivity.eqParamsOf(this.activity)[7] = value;
                EqualizerActivity.bindingOf(this.activity).tvEq8.setText(String.valueOf(value));
                break;
            case R.id.seek_bar_9:
                EqualizerActivity.eqParamsOf(this.activity)[8] = value;
                EqualizerActivity.bindingOf(this.activity).tvEq9.setText(String.valueOf(value));
                break;
            // An unknown id changes no band, but the curve below is still redrawn from the current
            // array.
            default:
                break;
        }

        // Redraws from the whole array after every change, so the curve always reflects all ten
        // bands.
        EqualizerActivity.bindingOf(this.activity).eqCurve.setData(EqualizerActivity.eqParamsOf(this.activity));
    }

    @Override
    public void onStopTrackingTouch(VerticalSeekBar seekBar) {
    }
}
