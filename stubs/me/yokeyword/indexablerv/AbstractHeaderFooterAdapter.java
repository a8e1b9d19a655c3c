// Stand-in for IndexableRecyclerView's header/footer adapter base (me.yokeyword.indexablerv):
// fixed rows shown before or after the indexed content, under an optional title row.
package me.yokeyword.indexablerv;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractHeaderFooterAdapter<T> {
    final String index;
    final String indexTitle;
    final List<T> datas = new ArrayList<>();
    Runnable observer;

    public AbstractHeaderFooterAdapter(String index, String indexTitle, List<T> datas) {
        this.index = index;
        this.indexTitle = indexTitle;
        if (datas != null) {
            this.datas.addAll(datas);
        }
    }

    /** The view type of these rows; distinct from the other header and footer adapters. */
    public abstract int getItemViewType();

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    public void notifyDataSetChanged() {
        if (observer != null) {
            observer.run();
        }
    }
}
