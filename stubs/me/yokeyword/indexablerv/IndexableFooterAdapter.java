// Stand-in for IndexableRecyclerView's IndexableFooterAdapter (me.yokeyword.indexablerv): rows shown
// after the indexed content.
package me.yokeyword.indexablerv;

import android.view.View;

import java.util.List;

public abstract class IndexableFooterAdapter<T> extends AbstractHeaderFooterAdapter<T> {

    public interface OnItemFooterClickListener<T> {
        void onItemClick(View v, int currentPosition, T entity);
    }

    OnItemFooterClickListener<T> clickListener;

    public IndexableFooterAdapter(String index, String indexTitle, List<T> datas) {
        super(index, indexTitle, datas);
    }
}
