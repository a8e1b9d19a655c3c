/*
 * Shows a bottom dialog holding a DatePickerView and reports the user's pick. The constructor
 * builds the dialog once and then binds its views, so every setter can be called right away and
 * returns this for chaining. Items are only collected until showWithSelected or
 * showWithSelectedText runs; these push them into the picker, select a value, animate the picker
 * and show the dialog. Select sends the picker's current value to the listener, and the cancel
 * button and a dialog cancel each call listener.cancel.
 */
package com.solrerel.voice.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solrerel.voice.R;

import java.util.ArrayList;
import java.util.List;

public class CustomNumberPicker {
	public final Context context;
	public DatePickerView pickerView;
	public Dialog dialog;
	public final ArrayList items = new ArrayList();
	public TextView titleView;
	public TextView unitView;
	public TextView spaceView;
	public CustomNumberPicker.OnResultListener resultListener;

	public CustomNumberPicker(Context context) {
		this.context = context;
		this.initDialog();
		this.bindViews();
	}

	public final void playClickAnimation(View view) {
		// Alpha dips to 0 and the scale grows to 1.3, and both return to 1 over 200 ms.
		PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1.0F, 0.0F, 1.0F);
		PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0F, 1.3F, 1.0F);
		PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0F, 1.3F, 1.0F);
		ObjectAnimator star = ObjectAnimator.ofPropertyValuesHolder(view, pvhAlpha, pvhScaleX, pvhScaleY);
		star.setDuration(200L);
		star.start();
	}

	public final void updateScrollable() {
		// Scrolling is enabled only with two or more items.
		this.pickerView.setCanScroll(this.items.size() > 1);
	}

	public final void initDialog() {
		// The null check means the dialog is built at most once per instance.
		if (this.dialog == null) {
			this.dialog = new Dialog(this.context, R.style.BottomDialogTheme);
			this.dialog.setCancelable(true);
			// Feature 1 is Window.FEATURE_NO_TITLE; it has to be requested before setContentView.
			this.dialog.requestWindowFeature(1);
			this.dialog.setContentView(R.layout.custom_number_picker);
			this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface it) {
					CustomNumberPicker.this.onDialogCancel(it);
				}
			});

			Window window = this.dialog.getWindow();
			if (window != null) {
				window.setGravity(Gravity.BOTTOM);
				WindowManager.LayoutParams attributes = window.getAttributes();
				// -1 is the MATCH_PARENT value for the window width, and it is paired with bottom
				// gravity.
				attributes.width = -1;
			}
		}
	}

	public final void bindViews() {
		// Needs initDialog to have set the content view, since every lookup goes through the
		// dialog.
		this.titleView = (TextView) this.dialog.findViewById(R.id.tv_title);
		this.pickerView = (DatePickerView) this.dialog.findViewById(R.id.number_pv);
		this.unitView = (TextView) this.dialog.findViewById(R.id.tv_unit);
		this.spaceView = (TextView) this.dialog.findViewById(R.id.tv_space);
		TextView cancelView = (TextView) this.dialog.findViewById(R.id.tv_cancel);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View it) {
				CustomNumberPicker.this.onCancelClick(it);
			}
		});
		TextView selectView = (TextView) this.dialog.findViewById(R.id.tv_select);
		selectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View it) {
				CustomNumberPicker.this.onSelectClick(it);
			}
		});
	}

	public CustomNumberPicker setLoop(boolean isLoop) {
		this.pickerView.setIsLoop(isLoop);
		return this;
	}

	/**
	 * Runs when the dialog is cancelled, for example by back, since the dialog is cancelable. The
	 * dialog is already closing, so no dismiss is needed here.
	 */
	public final void onDialogCancel(DialogInterface it) {
		CustomNumberPicker.OnResultListener listener = this.resultListener;
		if (listener != null) {
			listener.cancel();
		}
	}

	public final void onCancelClick(View it) {
		CustomNumberPicker.OnResultListener listener = this.resultListener;
		if (listener != null) {
			listener.cancel();
		}

		// dismiss does not fire the OnCancelListener, so the listener hears cancel only once.
		this.dialog.dismiss();
	}

	public final void onSelectClick(View it) {
		CustomNumberPicker.OnResultListener listener = this.resultListener;
		if (listener != null) {
			// The value is whatever the picker shows at the moment of the tap, as a string.
			listener.onSelected(this.pickerView.getValue());
		}

		this.dialog.dismiss();
	}

	public CustomNumberPicker setItems(List items) {
		// Clearing first makes each call replace the list; a null argument leaves it empty.
		this.items.clear();
		if (items != null) {
			this.items.addAll(items);
		}

		return this;
	}

	public CustomNumberPicker setIntItems(int... items) {
		this.items.clear();
		if (items != null) {
			for (int item : items) {
				// Ints are stored as strings; for example, 5 and 10 become "5" and "10". That is
				// why showWithSelected converts its int the same way before selecting.
				this.items.add(String.valueOf(item));
			}
		}

		return this;
	}

	public CustomNumberPicker setTitle(String title) {
		this.titleView.setText(title);
		return this;
	}

	public CustomNumberPicker setUnit(String unit) {
		this.unitView.setText(unit);
		this.unitView.setVisibility(TextUtils.isEmpty(unit) ? View.GONE : View.VISIBLE);
		return this;
	}

	public CustomNumberPicker setOnResultListener(CustomNumberPicker.OnResultListener listener) {
		this.resultListener = listener;
		return this;
	}

	public CustomNumberPicker showWithSelected(int selected) {
		// setData comes first so the picker holds the current items when the selection is set.
		this.pickerView.setData(this.items);
		this.pickerView.setSelected(String.valueOf(selected));
		this.playClickAnimation(this.pickerView);
		this.updateScrollable();
		this.dialog.show();
		return this;
	}

	public CustomNumberPicker showWithSelectedText(String selectedText) {
		this.pickerView.setData(this.items);
		this.pickerView.setSelected(selectedText);
		this.playClickAnimation(this.pickerView);
		this.updateScrollable();
		this.dialog.show();
		return this;
	}

	public interface OnResultListener {
		void onSelected(String value);

		void cancel();
	}
}
