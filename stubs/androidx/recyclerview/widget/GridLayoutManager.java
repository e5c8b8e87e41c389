// Stand-in for androidx GridLayoutManager (stubs/): only carries the column count that
// RecyclerView.setLayoutManager applies.
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager {
    final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        this.spanCount = spanCount;
    }
}
