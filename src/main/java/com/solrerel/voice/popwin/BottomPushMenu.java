/*
 * Shows a pop-up menu that lists items in a scrollable container with a title and a cancel button,
 * and reports choices to a BottomPushMenuListener. buildView inflates the layout, keeps references
 * to the container, scroll view and title, then fills rows through addItem. Each row is either a
 * view built by the listener or a default row showing the listener's label, and every row click
 * goes to listener.onItemClick. show() queues a height check that caps the list at 60% of the
 * screen height.
 */
package com.solrerel.voice.popwin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.solrerel.voice.R;

import java.util.List;

import unnamed.BasePushDialog;
import unnamed.DisplayUtil;

/**
 * from bottom show list dialog
 */
public class BottomPushMenu<T> extends BasePushDialog {

    public LinearLayout container;
    public TextView title;
    public BottomPushMenuListener listener;
    public NestedScrollView scrollView;
    /**
     * Set only once the scroll view has been capped, so later show() calls skip the height check.
     */
    public boolean heightCapped = false;

    public BottomPushMenu(Context context) {
        super(context, null);
    }

    @Override
    public View createContentView(Object data) {
        // Unchecked cast: data must be a List of T or null.
        return buildView((List<T>) data);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (null != listener) {
            listener.onCancel();
        }
    }

    @Override
    public void show() {
        if (!heightCapped) {
            // cap the list at 60% of the screen height
            int maxHeight = (int) (DisplayUtil.getScreenHeight(context) * 0.6);
            // Posting runs the check after the container is laid out, since getHeight() is 0
            // before layout. container is set by buildView, so buildView must already have run.
            container.post(() -> applyMaxHeight(maxHeight));
        }
        super.show();
    }

    public final void addItem(int position, Object entity) {
        if (listener != null) {
            // A non-null view from the listener takes the place of the default row, and the early
            // return skips building that row.
            View customView = listener.createItemView(position, entity);
            if (customView != null) {
                customView.setOnClickListener(v ->
                        onCustomItemClick(position, entity, v));
                container.addView(customView);
                return;
            }
        }

        View itemView = View.inflate(context, R.layout.view_bp_list_item, null);
        TextView tv = itemView.findViewById(R.id.TextView_value);
        // Without a listener the default row keeps whatever text the layout gives it.
        if (null != listener) {
            tv.setText(listener.getItemLabel(entity));
        }
        itemView.setOnClickListener(v ->
                onDefaultItemClick(position, entity, v));
        container.addView(itemView);
    }

    public View buildView(List<T> list) {
        View pushView = View.inflate(context, R.layout.bottom_push_list_menu, null);
        scrollView = pushView.findViewById(R.id.scroll_view);
        container = pushView.findViewById(R.id.Container_items);
        title = pushView.findViewById(R.id.tv_title);
        populateList(list);
        pushView.findViewById(R.id.Btn_cancel).setOnClickListener(v ->
                onCancelClick(v));
        return pushView;
    }

    public LinearLayout getContainer() {
        return this.container;
    }

    public final void onCustomItemClick(int position, Object entity, View v) {
        if (null != listener) {
            listener.onItemClick(position, entity);
        }
    }

    public final void onDefaultItemClick(int position, Object entity, View v) {
        if (null != listener) {
            listener.onItemClick(position, entity);
        }
    }

    public final void onCancelClick(View view) {
        if (null != listener) {
            listener.onCancel();
        }
        close();
    }

    public final void applyMaxHeight(int maxHeight) {
        // Compares the full height of the rows with the cap. For example, a 2000 px screen gives a
        // cap of 1200: rows 1500 px tall get capped, while rows 1000 px tall leave heightCapped
        // false so the check runs again on the next show().
        int currentHeight = container.getHeight();
        if (currentHeight > maxHeight) {
            // The dialog is closed, resized and reopened with super.show(), which skips this
            // class's check, so it does not loop.
            close();
            ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
            lp.height = maxHeight;
            scrollView.setLayoutParams(lp);
            heightCapped = true;
            super.show();
        }
    }

    public void showTitle(String titleStr) {
        if (null != title) {
            title.setVisibility(View.VISIBLE);
            title.setText(titleStr);
        }
    }

    public void onActivityReady(Activity activity) {
        show();
    }

    public void populateList(List<T> list) {
        // A null or empty input returns early and leaves the existing rows in place rather than
        // clearing them.
        if (null == list || list.isEmpty()) {
            return;
        }
        // Clearing first makes each call replace the rows instead of adding to them. Positions
        // count from 0 in list order.
        container.removeAllViews();
        int index = 0;
        for (T entity : list) {
            addItem(index, entity);
            index++;
        }
    }

    public void setOnBottomPushMenuListener(BottomPushMenu.BottomPushMenuListener listener) {
        this.listener = listener;
    }

    public void populateArray(T[] entities) {
        // Same rules as populateList, applied to an array.
        if (null == entities || entities.length == 0) {
            return;
        }
        container.removeAllViews();
        int index = 0;
        for (T entity : entities) {
            addItem(index, entity);
            index++;
        }
    }

    /**
     * Only onItemClick must be overridden. By default the label is empty, and a null
     * createItemView means the default row is used.
     */
    public static abstract class BottomPushMenuListener<T> {

        public String getItemLabel(T t) {
            return "";
        }

        public View createItemView(int position, T t) {
            return null;
        }

        public void onCancel() {
        }

        public abstract void onItemClick(int position, T t);

    }

}
