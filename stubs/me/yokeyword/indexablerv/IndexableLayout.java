// Stand-in for IndexableRecyclerView's IndexableLayout (me.yokeyword.indexablerv), which the registry
// does not serve: a RecyclerView that shows header rows, then the adapter's items sorted by the
// pinyin of their index text and grouped under a title row per letter ("#" for the rest, last),
// then footer rows; an index bar of those letters on the right scrolls to a letter and shows it
// in an overlay while touched. A change of data made on another thread is laid out on the main
// thread, as the library's own handler does.
package me.yokeyword.indexablerv;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.icu.text.Transliterator;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class IndexableLayout extends FrameLayout {
    private static final int TYPE_TITLE = Integer.MAX_VALUE - 1;
    private static final int TYPE_CONTENT = Integer.MAX_VALUE - 2;
    private static Transliterator pinyin;

    private final RecyclerView recyclerView;
    private final LinearLayout indexBar;
    private final TextView overlay;
    private final List<IndexableHeaderAdapter<?>> headers = new ArrayList<>();
    private final List<IndexableFooterAdapter<?>> footers = new ArrayList<>();
    private final List<Row> rows = new ArrayList<>();
    private final InnerAdapter innerAdapter = new InnerAdapter();
    private IndexableAdapter<?> adapter;
    private boolean indexBarVisible = true;
    private boolean showAllLetter = true;
    private OnTouchListener indexBarTouchListener;

    /** One row of the list: a title, a content item, or a header/footer item. */
    private static final class Row {
        final int viewType;
        final String title;
        final Object item;
        final int originalPosition;
        final AbstractHeaderFooterAdapter<?> owner;

        Row(int viewType, String title, Object item, int originalPosition, AbstractHeaderFooterAdapter<?> owner) {
            this.viewType = viewType;
            this.title = title;
            this.item = item;
            this.originalPosition = originalPosition;
            this.owner = owner;
        }
    }

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(innerAdapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indexBar = new LinearLayout(context);
        indexBar.setOrientation(LinearLayout.VERTICAL);
        indexBar.setGravity(Gravity.CENTER);
        addView(indexBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        overlay = new TextView(context);
        overlay.setTextSize(36);
        overlay.setTextColor(Color.WHITE);
        overlay.setGravity(Gravity.CENTER);
        overlay.setVisibility(GONE);
        int size = (int) (72 * context.getResources().getDisplayMetrics().density);
        addView(overlay, new LayoutParams(size, size, Gravity.CENTER));
        setOverlayStyle_MaterialDesign(Color.GRAY);
        indexBar.setOnTouchListener(this::onIndexBarTouch);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> adapter) {
        this.adapter = adapter;
        adapter.observer = this::rebuildOnMain;
        rebuild();
    }

    public <T> void addHeaderAdapter(IndexableHeaderAdapter<T> header) {
        headers.add(header);
        header.observer = this::rebuildOnMain;
        rebuild();
    }

    public <T> void addFooterAdapter(IndexableFooterAdapter<T> footer) {
        footers.add(footer);
        footer.observer = this::rebuildOnMain;
        rebuild();
    }

    public void setOverlayStyle_MaterialDesign(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(color);
        overlay.setBackground(background);
    }

    public void setIndexBarVisibility(boolean visible) {
        indexBarVisible = visible;
        indexBar.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Sees each touch of the index bar first; returning true consumes it. */
    public void setIndexBarTouchListener(OnTouchListener listener) {
        this.indexBarTouchListener = listener;
    }

    /** With true (the default) the index bar lists A-Z and #; with false only the letters in use. */
    public void showAllLetter(boolean showAll) {
        this.showAllLetter = showAll;
        rebuild();
    }

    /** The letter an index text sorts under: A-Z by its pinyin, else "#". */
    static String indexOf(String text) {
        String spelled = spell(text);
        if (!spelled.isEmpty()) {
            char c = Character.toUpperCase(spelled.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }

    static String spell(String text) {
        if (text == null) {
            return "";
        }
        synchronized (IndexableLayout.class) {
            if (pinyin == null) {
                pinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            return pinyin.transliterate(text.trim()).toUpperCase(Locale.ROOT);
        }
    }

    private void rebuildOnMain() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            rebuild();
        } else {
            new Handler(Looper.getMainLooper()).post(this::rebuild);
        }
    }

    private void rebuild() {
        // the library applies new data on the main thread, whichever thread set it
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            post(this::rebuild);
            return;
        }
        rows.clear();
        for (IndexableHeaderAdapter<?> header : headers) {
            addFixedRows(header);
        }
        List<String> letters = new ArrayList<>();
        if (adapter != null) {
            List<Object[]> sorted = new ArrayList<>();
            List<? extends IndexableEntity> items = adapter.getItems();
            for (int i = 0; i < items.size(); i++) {
                IndexableEntity entity = items.get(i);
                String spelled = spell(entity.getFieldIndexBy());
                entity.setFieldPinyinIndexBy(spelled);
                sorted.add(new Object[]{indexOf(entity.getFieldIndexBy()), spelled, i, entity});
            }
            Collections.sort(sorted, (a, b) -> {
                String la = (String) a[0];
                String lb = (String) b[0];
                if (!la.equals(lb)) {
                    if (la.equals("#")) {
                        return 1;
                    }
                    if (lb.equals("#")) {
                        return -1;
                    }
                    return la.compareTo(lb);
                }
                return ((String) a[1]).compareTo((String) b[1]);
            });
            String current = null;
            for (Object[] entry : sorted) {
                String letter = (String) entry[0];
                if (!letter.equals(current)) {
                    current = letter;
                    letters.add(letter);
                    rows.add(new Row(TYPE_TITLE, letter, null, -1, null));
                }
                rows.add(new Row(TYPE_CONTENT, letter, entry[3], (Integer) entry[2], null));
            }
        }
        for (IndexableFooterAdapter<?> footer : footers) {
            addFixedRows(footer);
        }
        buildIndexBar(letters);
        innerAdapter.notifyDataSetChanged();
    }

    private void addFixedRows(AbstractHeaderFooterAdapter<?> owner) {
        if (owner.indexTitle != null) {
            rows.add(new Row(TYPE_TITLE, owner.indexTitle, null, -1, null));
        }
        for (int i = 0; i < owner.datas.size(); i++) {
            rows.add(new Row(owner.getItemViewType(), owner.index, owner.datas.get(i), i, owner));
        }
    }

    private void buildIndexBar(List<String> letters) {
        indexBar.removeAllViews();
        List<String> shown = new ArrayList<>();
        for (IndexableHeaderAdapter<?> header : headers) {
            if (header.index != null && !shown.contains(header.index)) {
                shown.add(header.index);
            }
        }
        if (showAllLetter) {
            for (char c = 'A'; c <= 'Z'; c++) {
                shown.add(String.valueOf(c));
            }
            shown.add("#");
        } else {
            shown.addAll(letters);
        }
        for (String letter : shown) {
            TextView view = new TextView(getContext());
            view.setText(letter);
            view.setTextSize(11);
            view.setGravity(Gravity.CENTER);
            int pad = (int) (4 * getResources().getDisplayMetrics().density);
            view.setPadding(pad, 0, pad, 0);
            indexBar.addView(view);
        }
        indexBar.setVisibility(indexBarVisible && !shown.isEmpty() ? VISIBLE : GONE);
    }

    private boolean onIndexBarTouch(View v, MotionEvent event) {
        if (indexBarTouchListener != null && indexBarTouchListener.onTouch(v, event)) {
            return true;
        }
        int count = indexBar.getChildCount();
        if (count == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            overlay.setVisibility(GONE);
            return true;
        }
        View first = indexBar.getChildAt(0);
        int top = first.getTop();
        int height = Math.max(1, indexBar.getChildAt(count - 1).getBottom() - top);
        int i = (int) ((event.getY() - top) * count / height);
        i = Math.max(0, Math.min(count - 1, i));
        String letter = ((TextView) indexBar.getChildAt(i)).getText().toString();
        overlay.setText(letter);
        overlay.setVisibility(VISIBLE);
        scrollToIndex(letter);
        return true;
    }

    private void scrollToIndex(String letter) {
        for (int p = 0; p < rows.size(); p++) {
            if (letter.equals(rows.get(p).title)) {
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (lm instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) lm).scrollToPositionWithOffset(p, 0);
                } else {
                    recyclerView.scrollToPosition(p);
                }
                return;
            }
        }
    }

    private AbstractHeaderFooterAdapter<?> ownerOfType(int viewType) {
        for (AbstractHeaderFooterAdapter<?> a : headers) {
            if (a.getItemViewType() == viewType) {
                return a;
            }
        }
        for (AbstractHeaderFooterAdapter<?> a : footers) {
            if (a.getItemViewType() == viewType) {
                return a;
            }
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private final class InnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).viewType;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_TITLE) {
                return adapter.onCreateTitleViewHolder(parent);
            }
            if (viewType == TYPE_CONTENT) {
                return adapter.onCreateContentViewHolder(parent);
            }
            return ownerOfType(viewType).onCreateContentViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Row row = rows.get(position);
            View itemView = holder.itemView;
            // the row's own listener goes on first: one the app sets on the row's root while binding it wins
            if (row.viewType == TYPE_TITLE) {
                itemView.setOnClickListener(v -> {
                    if (adapter.titleClickListener != null) {
                        adapter.titleClickListener.onItemClick(v, holder.getBindingAdapterPosition(), row.title);
                    }
                });
                adapter.onBindTitleViewHolder(holder, row.title);
            } else if (row.viewType == TYPE_CONTENT) {
                itemView.setOnClickListener(v -> {
                    if (adapter.contentClickListener != null) {
                        ((IndexableAdapter.OnItemContentClickListener) adapter.contentClickListener)
                                .onItemClick(v, row.originalPosition, holder.getBindingAdapterPosition(), row.item);
                    }
                });
                ((IndexableAdapter) adapter).onBindContentViewHolder(holder, (IndexableEntity) row.item);
            } else {
                AbstractHeaderFooterAdapter owner = row.owner;
                itemView.setOnClickListener(v -> {
                    if (owner instanceof IndexableHeaderAdapter && ((IndexableHeaderAdapter) owner).clickListener != null) {
                        ((IndexableHeaderAdapter) owner).clickListener.onItemClick(v, row.originalPosition, row.item);
                    } else if (owner instanceof IndexableFooterAdapter && ((IndexableFooterAdapter) owner).clickListener != null) {
                        ((IndexableFooterAdapter) owner).clickListener.onItemClick(v, row.originalPosition, row.item);
                    }
                });
                owner.onBindContentViewHolder(holder, row.item);
            }
        }
    }
}
