/*
 * SwipeRefreshLayout that builds its own list as its single child and sets the three colours of
 * the refresh spinner. Both constructors store the context before calling setupView, because the
 * list is created from it.
 */
package com.solrerel.voice.module.speaker.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrerel.voice.R;

public class ChatListView extends SwipeRefreshLayout {
	public ChatListView(Context context) {
		super(context);
		this.context = context;
		setupView();
	}

	public final void setupView() {
        this.listView = new ChatMessageList(this.context);
		addView(listView);
		setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary,
				R.color.colorPrimaryDark);
	}

	public Context context;

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setupView();
	}

    /**
     * A non-static inner class, so each instance needs an enclosing ChatListView.
     */
    public class ChatMessageList extends ListView {
		public ChatMessageList(Context context) {
			super(context);
		}
	}

	public ChatMessageList listView;
}
