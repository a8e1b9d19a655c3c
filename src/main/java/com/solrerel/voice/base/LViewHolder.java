package com.solrerel.voice.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView holder that caches the child views it has looked up by id. The setters return
 * this, so calls on one row chain.
 */
public class LViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    /** The row view (itemView), under the names some adapters use. */
    public final View convertView;
    public final View rootView;

    public LViewHolder(View itemView) {
        super(itemView);
        convertView = itemView;
        rootView = itemView;
    }

    public static LViewHolder create(Context context, View itemView) {
        return new LViewHolder(itemView);
    }

    /** Inflates layoutId into parent without attaching it, as a RecyclerView row. */
    public static LViewHolder get(Context context, ViewGroup parent, int layoutId) {
        return new LViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    public static LViewHolder inflate(Context context, ViewGroup parent, int layoutId) {
        return get(context, parent, layoutId);
    }

    public static LViewHolder inflate2(Context context, ViewGroup parent, int layoutId) {
        return get(context, parent, layoutId);
    }

    public View findViewCached(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public View getView(int id) {
        return findViewCached(id);
    }

    public LViewHolder setViewText(int id, CharSequence text) {
        ((TextView) findViewCached(id)).setText(text);
        return this;
    }

    public LViewHolder setText(int id, CharSequence text) {
        return setViewText(id, text);
    }

    public LViewHolder setViewTextColor(int id, int color) {
        ((TextView) findViewCached(id)).setTextColor(color);
        return this;
    }

    public LViewHolder setViewTextResource(int id, int resId) {
        ((TextView) findViewCached(id)).setText(resId);
        return this;
    }

    public LViewHolder setTextRes(int id, int resId) {
        return setViewTextResource(id, resId);
    }

    public LViewHolder setViewVisibility(int id, int visibility) {
        findViewCached(id).setVisibility(visibility);
        return this;
    }

    public LViewHolder setVisible(int id, int visibility) {
        return setViewVisibility(id, visibility);
    }

    public LViewHolder setViewImageResource(int id, int resId) {
        ((ImageView) findViewCached(id)).setImageResource(resId);
        return this;
    }

    public LViewHolder setImageResource(int id, int resId) {
        return setViewImageResource(id, resId);
    }

    public LViewHolder setViewImageDrawable(int id, Drawable drawable) {
        ((ImageView) findViewCached(id)).setImageDrawable(drawable);
        return this;
    }

    public LViewHolder setViewBackgroundColor(int id, int color) {
        findViewCached(id).setBackgroundColor(color);
        return this;
    }

    public LViewHolder setViewBackgroundResource(int id, int resId) {
        findViewCached(id).setBackgroundResource(resId);
        return this;
    }

    public LViewHolder setViewOnClickListener(int id, View.OnClickListener listener) {
        findViewCached(id).setOnClickListener(listener);
        return this;
    }
}
