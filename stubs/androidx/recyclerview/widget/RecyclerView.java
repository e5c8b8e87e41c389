// Stand-in for androidx RecyclerView (stubs/): a GridView that shows the adapter's holders in a
// scrolling grid whose column count comes from the GridLayoutManager.
package androidx.recyclerview.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

public class RecyclerView extends GridView {
    private g_2<?> adapter;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(g_2<?> adapter) {
        this.adapter = adapter;
        Bridge<?> bridge = adapter != null ? new Bridge<>(adapter) : null;
        setRecyclerListener(bridge);
        super.setAdapter(bridge);
    }

    public void setLayoutManager(GridLayoutManager layoutManager) {
        setNumColumns(layoutManager.spanCount);
    }

    /** Scrolls so that the item at position is shown; a negative or unknown position is ignored. */
    public void f(int position) {
        if (adapter == null || position < 0 || position >= adapter.a()) {
            return;
        }
        setSelection(position);
    }

    /** The adapter: creates holders, binds them to positions and hears of recycled ones. */
    public abstract static class g_2<VH extends d0> {
        // The bridges of the views showing this adapter register here.
        private final DataSetObservable observable = new DataSetObservable();

        public g_2() {
        }

        /** Number of items. */
        public abstract int a();

        /** Creates a holder for a new item view. */
        public abstract VH b(ViewGroup parent, int viewType);

        /** Shows the item at position in the holder. */
        public abstract void b(VH holder, int position);

        /** Called when the holder's view is set aside for reuse. */
        public void d(VH holder) {
        }

        /** Everything changed: all shown items are rebound. */
        public final void c() {
            observable.notifyChanged();
        }

        /** One item changed; all shown items are rebound, and any position (even -1) is accepted. */
        public final void c(int position) {
            observable.notifyChanged();
        }
    }

    /** Holds one item view. */
    public abstract static class d0 {
        public final View itemView;
        int position = -1;

        public d0(View itemView) {
            this.itemView = itemView;
        }

        /** The position this holder was last bound to, or -1 once its view was recycled. */
        public final int f() {
            return position;
        }
    }

    // Presents a g_2 to the GridView; the holder is kept in its item view's tag.
    private static final class Bridge<VH extends d0> extends BaseAdapter
            implements AbsListView.RecyclerListener {
        private final g_2<VH> adapter;

        Bridge(g_2<VH> adapter) {
            this.adapter = adapter;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.observable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.observable.unregisterObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.a();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VH holder = convertView != null ? holderOf(convertView) : null;
            if (holder == null) {
                holder = adapter.b(parent, 0);
                holder.itemView.setTag(holder);
            }
            holder.position = position;
            adapter.b(holder, position);
            return holder.itemView;
        }

        @Override
        public void onMovedToScrapHeap(View view) {
            VH holder = holderOf(view);
            if (holder != null) {
                adapter.d(holder);
                holder.position = -1;
            }
        }

        @SuppressWarnings("unchecked")
        private VH holderOf(View view) {
            Object tag = view.getTag();
            return tag instanceof d0 ? (VH) tag : null;
        }
    }
}
