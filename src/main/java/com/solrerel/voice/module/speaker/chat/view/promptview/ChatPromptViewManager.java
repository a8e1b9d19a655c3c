/*
 * Supplies the popup content for a prompt-view helper, defaulting to two labels and the TOP_LEFT
 * location when the caller gives none. inflateView returns a new PromptView as the popup's view,
 * and bindData fills that view with the labels and forwards each tapped position to the inherited
 * onItemClickListener.
 */
package com.solrerel.voice.module.speaker.chat.view.promptview;

import android.app.Activity;
import android.view.View;

public class ChatPromptViewManager extends PromptViewHelper.PromptViewManager { //PopupWindow 管理者

    public ChatPromptViewManager(Activity activity, String[] gridItems, Location location) {
        super(activity, gridItems, location);
    }

    public ChatPromptViewManager(Activity activity) {
        this(activity, new String[]{"复制","转发"}, Location.TOP_LEFT);
    }

    public ChatPromptViewManager(Activity activity, Location location) {
        this(activity, new String[]{"复制","转发"}, location);
    }

    @Override
    public View inflateView() {
        return new PromptView(activity);
    }

    @Override
    public void bindData(View v, final  String[] array) {
        // Views of any other type are left as they are, with no labels or click handling bound.
        if (v instanceof PromptView) {
            PromptView promptView = (PromptView) v;
            promptView.setContentArray(array);
            promptView.setOnItemClickListener(new PromptView.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The listener is read when the tap happens, not when binding, so one set
                    // after bindData still receives clicks.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
        }
    }
}
