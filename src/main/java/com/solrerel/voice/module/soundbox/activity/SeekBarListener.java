/*
 * Turns seek bar movement on the equalizer screen into signed band gains. A single instance is
 * attached to all ten bars, and for each change it subtracts CENTER_PROGRESS from the progress. It
 * then writes the result into the activity's eqParams slot for that bar, shows it in the bar's
 * label, and redraws the curve from the full array. Touch start and stop are ignored.
 */
package com.solrerel.voice.module.soundbox.activity;

import com.solrerel.voice.R;
import com.solrerel.voice.view.VerticalSeekBar;

public final class SeekBarListener implements VerticalSeekBar.SeekListener {
    /**
     * Holds the activity to reach its shared gain array and binding.
     */
    public final EqualizerActivity activity;

    public SeekBarListener(EqualizerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartTrackingTouch(VerticalSeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
        // Progress 5 gives a gain of -3, progress 8 gives 0, and progress 11 gives +3.
        int value = progress - EqualizerActivity.CENTER_PROGRESS;
        switch (seekBar.getId()) {
            case R.id.seek_bar_1:
                this.activity.getEqParams()[0] = value;
                this.activity.getBinding().tvEq1.setText(String.valueOf(value));
                break;
            // Bar ten maps to the last index, 9; the case order has no effect.
            case R.id.seek_bar_10:
                this.activity.getEqParams()[9] = value;
                this.activity.getBinding().tvEq10.setText(String.valueOf(value));
                break;
            case R.id.seek_bar_2:
                this.activity.getEqParams()[1] = value;
                this.activity.getBinding().tvEq2.setText(String.valueOf(value));
                break;
            case R.id.seek_bar_3:
                this.activity.getEqParams()[2] = value;
                this.activity.getBinding().tvEq3.setText(String.valueOf(value));
                break;
            case R.id.seek_bar_4:
                this.activity.getEqParams()[3] = value;
                this.activity.getBinding().tvEq4.setText(String.valueOf(value));
                break;
            case R.id.seek_bar_5:
                this.activity.getEqParams()[4] = value;
                this.activity.getBinding().tvEq5.setText(String.valueOf(value));
                break;
            case R.id.seek_bar_6:
                this.activity.getEqParams()[5] = value;
                this.activity.getBinding().tvEq6.setText(String.valueOf(value));
                break;
            case R.id.seek_bar_7:
                this.activity.getEqParams()[6] = value;
                this.activity.getBinding().tvEq7.setText(String.valueOf(value));
                break;
            case R.id.seek_bar_8:
                this.activity.getEqParams()[7] = value;
                this.activity.getBinding().tvEq8.setText(String.valueOf(value));
                break;
            case R.id.seek_bar_9:
                this.activity.getEqParams()[8] = value;
                this.activity.getBinding().tvEq9.setText(String.valueOf(value));
                break;
            // An unknown id leaves the array and labels unchanged, but the curve is still redrawn
            // below.
            default:
                break;
        }

        // Sends the whole array on every change, so the curve always shows all ten bands; bands
        // that have not reported yet stay at 0.
        this.activity.getBinding().eqCurve.setData(this.activity.getEqParams());
    }

    @Override
    public void onStopTrackingTouch(VerticalSeekBar seekBar) {
    }
}
