// Stand-in for IndexableRecyclerView's IndexableAdapter (me.yokeyword.indexablerv): the content of
// an IndexableLayout, which sorts the items by index text and shows a title row per index letter.
package me.yokeyword.indexablerv;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class IndexableAdapter<T extends IndexableEntity> {

    public interface OnItemContentClickListener<T> {
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }

    public interface OnItemTitleClickListener {
        void onItemClick(View v, int currentPosition, String indexTitle);
    }

    private List<T> datas = new ArrayList<>();
    OnItemContentClickListener<T> contentClickListener;
    OnItemTitleClickListener titleClickListener;
    Runnable observer;

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    /** Keeps the list itself, as the library does: changes the caller makes to it show on the next notify. */
    public void setDatas(List<T> datas) {
        this.datas = datas != null ? datas : new ArrayList<>();
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return datas;
    }

    public void setOnItemContentClickListener(OnItemContentClickListener<T> listener) {
        this.contentClickListener = listener;
    }

    public void notifyDataSetChanged() {
        if (observer != null) {
            observer.run();
        }
    }
}
