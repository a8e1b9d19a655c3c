/*
 * A ListView that ignores the height limit from its parent when it measures, so it grows to fit
 * its rows instead of scrolling within a fixed height.
 */
package com.solrerel.voice.module.speaker.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NoScrollListView extends ListView {

	public NoScrollListView(Context context) {
		super(context);
	}

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onMeasure(int widthSpec, int heightSpec) {
		// Measure at full content height instead of the parent's height
		heightSpec = MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST);
		// Only the height spec is replaced; the width spec passes through unchanged.
		super.onMeasure(widthSpec, heightSpec);
	}
}
