/*
 * Keeps a text view acting as if it had focus: isFocused always returns true, so TextView
 * behaviour that depends on focus, such as a marquee set through ellipsize, runs even when another
 * view holds focus.
 */
package com.solrerel.voice.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AlwaysMarqueeTextView extends androidx.appcompat.widget.AppCompatTextView {

	public AlwaysMarqueeTextView(@NonNull Context context) {
		this(context, null);
	}

	public AlwaysMarqueeTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AlwaysMarqueeTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
