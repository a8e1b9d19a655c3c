package com.solrerel.voice.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom sheet the picker dialogs share: a bar with cancel, title and confirm above a row of
 * wheels (DatePickerView), each optionally followed by a unit label.
 */
class PickerSheet {

    interface Actions {
        void onConfirm();

        void onCancel();
    }

    final Dialog dialog;
    final TextView title;
    final LinearLayout wheels;
    private boolean confirmed;

    PickerSheet(Context context, Actions actions) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = button(context, context.getString(android.R.string.cancel), 0xFF8A8A8A);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(0xFF333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        TextView ok = button(context, context.getString(android.R.string.ok), 0xFF1E88E5);
        bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(context, 48)));
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(context, 48)));
        root.addView(bar);
        wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER_VERTICAL);
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 200)));
        dialog.setContentView(root);
        cancel.setOnClickListener(v -> dialog.cancel());
        ok.setOnClickListener(v -> {
            confirmed = true;
            actions.onConfirm();
            dialog.dismiss();
        });
        dialog.setOnDismissListener(d -> {
            if (!confirmed) actions.onCancel();
            confirmed = false;
        });
    }

    private static int dp(Context c, float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, c.getResources().getDisplayMetrics());
    }

    private static TextView button(Context context, String text, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int p = dp(context, 16);
        tv.setPadding(p, 0, p, 0);
        return tv;
    }

    DatePickerView addWheel(String unit) {
        Context c = dialog.getContext();
        DatePickerView wheel = new DatePickerView(c);
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        if (unit != null && !unit.isEmpty()) {
            TextView u = new TextView(c);
            u.setText(unit);
            u.setTextColor(0xFF333333);
            wheels.addView(u);
        }
        return wheel;
    }

    void show() {
        dialog.show();
        Window w = dialog.getWindow();
        if (w != null) {
            w.setGravity(Gravity.BOTTOM);
            w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    static List<String> range(int from, int to) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) list.add(String.format(java.util.Locale.ROOT, "%02d", i));
        return list;
    }

    static int value(DatePickerView wheel) {
        String v = wheel.getValue();
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }
}
