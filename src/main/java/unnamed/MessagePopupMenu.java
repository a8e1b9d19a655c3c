package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The long-press menu of a chat message: a dark rounded bar of text items shown at the touch point
 * over the message. A tap on an item closes the menu and reports the item's string resource id.
 */
public class MessagePopupMenu {

    public interface OnItemClickListener {
        void onItemClick(View view, int itemId, int position, int stringRes);
    }

    public final Builder builder;

    private MessagePopupMenu(Context context) {
        builder = new Builder(context);
    }

    public static MessagePopupMenu with(Context context) {
        return new MessagePopupMenu(context);
    }

    public static MessagePopupMenu create(Context context) {
        return new MessagePopupMenu(context);
    }

    public static class Builder {
        private final Context context;
        private View anchor;
        private final List<Integer> items = new ArrayList<>();
        private int x;
        private int y;
        private int padLeft, padTop, padRight, padBottom;
        private OnItemClickListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setAnchor(View anchor, int unused) {
            this.anchor = anchor;
            return this;
        }

        public Builder anchor(View anchor, int unused) {
            return setAnchor(anchor, unused);
        }

        public Builder setItems(List<Integer> stringResIds) {
            items.clear();
            items.addAll(stringResIds);
            return this;
        }

        public Builder items(List<Integer> stringResIds) {
            return setItems(stringResIds);
        }

        /** The touch point, in screen coordinates. */
        public Builder setLocation(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder location(int x, int y) {
            return setLocation(x, y);
        }

        public Builder location(float x, float y) {
            return setLocation((int) x, (int) y);
        }

        public Builder position(int x, int y) {
            return setLocation(x, y);
        }

        public Builder position(float x, float y) {
            return setLocation((int) x, (int) y);
        }

        public Builder setPadding(int left, int top, int right, int bottom) {
            padLeft = left;
            padTop = top;
            padRight = right;
            padBottom = bottom;
            return this;
        }

        public Builder padding(int left, int top, int right, int bottom) {
            return setPadding(left, top, right, bottom);
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder onItemClick(OnItemClickListener listener) {
            return setOnItemClickListener(listener);
        }

        public PopupWindow show() {
            LinearLayout bar = new LinearLayout(context);
            bar.setOrientation(LinearLayout.HORIZONTAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xEE333333);
            bg.setCornerRadius(12 * context.getResources().getDisplayMetrics().density);
            bar.setBackground(bg);
            PopupWindow window = new PopupWindow(bar, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setOutsideTouchable(true);
            for (int i = 0; i < items.size(); i++) {
                final int position = i;
                final int res = items.get(i);
                TextView item = new TextView(context);
                item.setId(View.generateViewId());
                item.setText(res);
                item.setTextColor(Color.WHITE);
                item.setTextSize(14);
                item.setPadding(padLeft, padTop, padRight, padBottom);
                item.setOnClickListener(v -> {
                    window.dismiss();
                    if (listener != null) {
                        listener.onItemClick(v, v.getId(), position, res);
                    }
                });
                bar.addView(item);
            }
            if (anchor == null || items.isEmpty()) {
                return window;
            }
            bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int left = Math.max(0, x - bar.getMeasuredWidth() / 2);
            int top = Math.max(0, y - bar.getMeasuredHeight() - padBottom);
            window.showAtLocation(anchor, Gravity.NO_GRAVITY, left, top);
            return window;
        }
    }
}
