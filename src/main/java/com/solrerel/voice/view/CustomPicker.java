/*
 * Shows a dialog holding a scrolling picker and returns one chosen item of type T through a
 * callback. The constructor builds the dialog and wires its buttons. The caller then chains
 * setCallback, setItems, setTitle and show. Shown labels come from the callback's toLabel, so the
 * callback must be set before setItems. On select, the picker's current string is mapped back to
 * its item by its position in values.
 */
package com.solrerel.voice.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solrerel.voice.R;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.IndexStore;

import java.util.ArrayList;
import java.util.List;

public class CustomPicker<T> {
    public final Context context;
    public Dialog dialog;
    public TextView titleView;
    public final ArrayList<T> items = new ArrayList<>();
    public final ArrayList<String> values = new ArrayList<>();
    public DatePickerView pickerView;
    public SelectionCallback callback;

    public CustomPicker(Context context) {
        this.context = context;
        initDialog();
        initViews();
    }

    public final void pulse(View view) {
        // Fades out and back in while growing 30% and shrinking back, all within 200 ms.
        PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f, 1.0f);
        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.3f, 1.0f);
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.3f, 1.0f);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view, holderAlpha, holderX, holderY);
        anim.setDuration(200L);
        anim.start();
    }

    public final void updateScrollState() {
        // With zero or one item, scrolling is turned off.
        pickerView.setCanScroll(items.size() > 1);
    }

    public final void initDialog() {
        // The null check means the dialog is built only once, even if this is called again.
        if (dialog == null) {
            View root = View.inflate(context, R.layout.custom_number_picker, null);
            dialog = new Dialog(context, R.style.BottomDialogTheme);
            dialog.setCancelable(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
            dialog.setOnCancelListener(this::onDialogCancel);
            // The root's bottom padding is the stored navigation bar height, or 0 if none is
            // stored.
            int softHeight = IndexStore.getInstance().getInt("keyNavigationBarHeight", 0);
            View mRootView = dialog.findViewById(R.id.root);
            mRootView.setPadding(0, 0, 0, softHeight);
            AppUtils.applyDialogStyle(dialog);
        }
    }

    public final void initViews() {
        // This needs the dialog from initDialog, which is why the constructor calls initDialog
        // first.
        titleView = dialog.findViewById(R.id.tv_title);
        pickerView = dialog.findViewById(R.id.number_pv);
        TextView cancelBtn = dialog.findViewById(R.id.tv_cancel);
        TextView selectBtn = dialog.findViewById(R.id.tv_select);
        cancelBtn.setOnClickListener(this::onCancelClick);
        selectBtn.setOnClickListener(this::onSelectClick);
    }

    /**
     * This runs on a system cancel. The dialog closes on its own, and a plain dismiss does not
     * reach here, so cancel fires only once.
     */
    public final void onDialogCancel(DialogInterface dialog) {
        if (callback != null) {
            callback.cancel();
        }
    }

    public final void onCancelClick(View v) {
        if (callback != null) {
            callback.cancel();
        }
        dialog.dismiss();
    }

    public final void onSelectClick(View v) {
        if (callback != null) {
            // indexOf returns the first match, so duplicate labels pick the earlier item: with
            // labels A, B, A, choosing A gives item 0. If there is no match, nothing is delivered,
            // but the dialog still closes.
            int index = values.indexOf(pickerView.getValue());
            if (index > -1) {
                callback.onSelected(items.get(index));
            }
        }
        dialog.dismiss();
    }

    public CustomPicker setItems(List<T> entries) {
        items.clear();
        values.clear();
        // A null list leaves both lists empty.
        if (null != entries) {
            items.addAll(entries);
            for (T item : entries) {
                // Without a callback, items is filled but values stays empty, and no choice can
                // match.
                if (null != callback) {
                    values.add(callback.toLabel(item));
                }
            }
        }
        return this;
    }

    public CustomPicker setCallback(SelectionCallback callback) {
        this.callback = callback;
        return this;
    }

    public CustomPicker setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public CustomPicker show() {
        pickerView.setData(values);
        if (callback != null) {
            // Preselects by label string, not by item.
            pickerView.setSelected(callback.getSelected());
        }
        pulse(pickerView);
        updateScrollState();
        dialog.show();
        return this;
    }

    public interface SelectionCallback {
        void onSelected(Object value);

        void cancel();

        String toLabel(Object item);

        String getSelected();
    }
}
