package net.evdenex.imui.msglist.commons;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row that binds one item of type DATA.
 */
public abstract class ViewHolder<DATA> extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void onBind(DATA data);
}
