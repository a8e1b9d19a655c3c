/*
 * Shows AdjustItem entries as a four-column grid of images and tracks one selected entry. setItems
 * copies entries into an internal list, replaceItem swaps them one at a time, and the inner
 * adapter draws each cell from that list. Selection changes in code through selectItem or when a
 * cell is tapped. Both paths clear the flag on the previous selectedItem, set it on the new one
 * and refresh the adapter. A tap also reports the position and item to the registered listener.
 */
package com.solrerel.voice.module.soundbox.activity.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.solrerel.voice.R;

import java.util.ArrayList;
import java.util.List;

public class AdjustItemGridView extends GridView {

    /**
     * Kept so the adapter can inflate cell layouts with it.
     */
    public Context context;
    public ItemAdapter itemAdapter;
    /**
     * Raw list shared by the grid methods and the adapter; each element is cast to AdjustItem when
     * read.
     */
    public List items;
    /**
     * Entry whose selected flag is set, or null before any selection; its flag is cleared whenever
     * another entry takes its place.
     */
    public AdjustItem selectedItem;
    public AdjustItemGridView.OnAdjustItemListener listener;

    public AdjustItemGridView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public AdjustItemGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public AdjustItemGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * Every constructor calls this, so the adapter and an empty list exist before any setter can
     * run.
     */
    public final void initView() {
        itemAdapter = new ItemAdapter();
        items = new ArrayList();
        setAdapter(itemAdapter);
        // Set after the super constructor, so it replaces any column count given in XML
        // attributes.
        setNumColumns(4);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list. The check compares ids,
     * not objects, so a different entry with the same id as the current one returns early without
     * any change or redraw.
     */
    public void selectItem(int position) {
        AdjustItem item = (AdjustItem) items.get(position);
        if (selectedItem != null) {
            if (selectedItem.id == item.id) {
                return;
            }
            selectedItem.setSelected(false);
        }
        selectedItem = item;
        item.setSelected(true);
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * The list size stays the same; only the object at position changes before the redraw.
     */
    public void replaceItem(int position, AdjustItem item) {
        items.set(position, item);
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * A null argument leaves the current entries untouched. Otherwise the references are copied,
     * so later changes to the caller's list are not seen; selectedItem is not reset.
     */
    public void setItems(List items) {
        if (items == null) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        itemAdapter.notifyDataSetChanged();
    }

    public void setOnAdjustItemListener(AdjustItemGridView.OnAdjustItemListener listener) {
        this.listener = listener;
    }

    public class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // Inflated with a null parent, so the inflater applies no layout params from the
                // cell root.
                convertView = LayoutInflater.from(context).inflate(R.layout.view_soundbox_adjust_item, null);
                viewHolder = new ViewHolder();
                viewHolder.rootView = convertView.findViewById(R.id.rootView);
                viewHolder.itemImage = (ImageView) convertView.findViewById(R.id.ImageView_item);
                viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.SelectIcon);
                // The holder is stored on the view tag so recycled cells skip the findViewById
                // lookups.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            AdjustItem item = (AdjustItem) items.get(position);
            // A null entry skips binding, so a recycled cell keeps its previous image, background
            // and click handler.
            if (item != null) {
                viewHolder.itemImage.setImageDrawable(item.getDrawable());
                if (AdjustItem.isSelected(item)) {
                    viewHolder.rootView.setBackground(getResources()
                            .getDrawable(R.drawable.soundbox_adjust_item_selected_bg));
                    viewHolder.selectIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.rootView.setBackground(null);
                    viewHolder.selectIcon.setVisibility(View.GONE);
                }
                // A new handler is set on every bind so it captures this cell's current position.
                viewHolder.rootView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps change the selection only when a listener is registered; with none,
                        // a tap does nothing.
                        if (listener != null) {
                            if (selectedItem == null) {
                                selectedItem = (AdjustItem) items.get(position);
                            } else {
                                selectedItem.setSelected(false);
                                selectedItem = (AdjustItem) items.get(position);
                            }
                            selectedItem.setSelected(true);
                            itemAdapter.notifyDataSetChanged();
                            // The listener runs after the redraw has been requested, with the same
                            // position the cell was bound to.
                            listener.onAdjust(position, (AdjustItem) items.get(position));
                        }
                    }
                });
            }

            return convertView;
        }

        public class ViewHolder {

            public View rootView;
            public ImageView itemImage;
            public ImageView selectIcon;
        }
    }

    public interface OnAdjustItemListener {

        /**
         * tag receives the grid position of the tapped cell.
         */
        void onAdjust(int tag, AdjustItem item);
    }

    /**
     * id is the value selectItem compares, and selected decides whether a cell gets the
     * highlighted background and the visible check icon.
     */
    public static class AdjustItem {

        public int id;
        public String name;
        public boolean selected = false;
        public Drawable drawable;

        /**
         * These static accessors take the item as an argument, so a null item raises
         * NullPointerException.
         */
        public static boolean isSelected(AdjustItem item) {
            return item.selected;
        }

        public static int getId(AdjustItem item) {
            return item.id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public Drawable getDrawable() {
            return drawable;
        }

    }
}
