/*
 * Builds a bottom sheet whose body is a vertical list of text rows, one per string, with a title
 * view and a cancel button. createContentView receives the data object and inflates the layout,
 * caches the three views in fields and fills the rows. Row clicks and the cancel click are
 * forwarded to the single listener field, which each click reads at that moment, so it can be set
 * before or after the views exist. setShowTitle, setCancelVisible and the two add methods rely on
 * the cached fields, so they need createView to have run first.
 */
package com.solrerel.voice.popwin;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrerel.voice.R;

import java.util.List;

import unnamed.BasePushDialog;

public class ListBottomPushMenu extends BasePushDialog {
    public LinearLayout itemContainer;
    public View titleView;
    public View cancelView;

    public BottomPushMenuListener listener;

    public ListBottomPushMenu(Context ctx) {
        super(ctx, null);
    }

    public ListBottomPushMenu(Context ctx, List dataList) {
        super(ctx, dataList);
    }

    @Override
    public View createContentView(Object data) {
        // The unchecked cast assumes the data is a list of strings or null; null leaves the
        // container empty.
        return createView((List<String>) data);
    }

    public View createView(List<String> dataList) {
        View contentView = View.inflate(context, R.layout.bottom_push_list_menu, null);
        // These fields are set only here; until this runs they are null.
        itemContainer = contentView.findViewById(R.id.Container_items);
        titleView = contentView.findViewById(R.id.tv_title);
        cancelView = contentView.findViewById(R.id.Btn_cancel);

        addListItems(dataList);

        // Cancel notifies the listener, if one is set, and then always dismisses; row clicks do
        // not dismiss by themselves.
        contentView.findViewById(R.id.Btn_cancel).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        });

        return contentView;
    }

    public LinearLayout getItemContainer() {
        return itemContainer;
    }

    public void addListItems(List<String> dataList) {
        // A null or empty list returns before clearing, so rows already shown stay in place.
        if (dataList == null || dataList.isEmpty()) {
            return;
        }

        // Otherwise existing rows are removed first, so a second call replaces the list instead of
        // appending to it.
        itemContainer.removeAllViews();
        int i = 0;
        for (final String item : dataList) {
            View itemView = View.inflate(context, R.layout.view_bp_list_item, null);
            ((TextView) itemView.findViewById(R.id.TextView_value)).setText(item);
            itemContainer.addView(itemView);
            // The index is copied into a final local for the lambda; a click on the third row (i =
            // 2) reports position 2.
            final int position = i;
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });
            i++;
        }
    }

    /**
     * Same as addListItems but for an array, with the same empty-input and replace behaviour.
     */
    public void addArrayItems(String[] arrayItems) {
        if (arrayItems == null || arrayItems.length == 0) {
            return;
        }
        itemContainer.removeAllViews();
        int i = 0;
        for (final String item : arrayItems) {
            View itemView = View.inflate(context, R.layout.view_bp_list_item, null);
            ((TextView) itemView.findViewById(R.id.TextView_value)).setText(item);
            itemContainer.addView(itemView);
            final int position = i;
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });
            i++;
        }
    }

    public void setShowTitle(boolean show) {
        titleView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setCancelVisible(boolean visible) {
        cancelView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnBottomPushMenuListener(BottomPushMenuListener listener) {
        this.listener = listener;
    }

    public interface BottomPushMenuListener {
        void onCancel();

        void onItemClick(int position);
    }

}
