/*
 * Item holder for the style grid that looks up its preview, title, lock marker and clickable area
 * once, so binding can reuse them. Equality and hashing depend on the root view alone.
 */
package obviren.mapwallpaper;

import android.view.View;
import android.widget.TextView;

import obviren.mapwallpaper.view.StaticMapPreview;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public final class StyleViewHolder extends RecyclerView.d0 {
    private final View view;
    private final StaticMapPreview preview;
    private final TextView title;
    private final View locked;
    private final View clickable;

    public final StaticMapPreview getPreview() {
        return preview;
    }

    public final TextView getTitle() {
        return title;
    }

    public final View getLocked() {
        return locked;
    }

    public final View getClickable() {
        return clickable;
    }

    /**
     * Looks up the children inside the given item view; the root itself is kept for equality and
     * toString.
     */
    public StyleViewHolder(View view) {
        super(view);
        this.view = view;
        this.preview = this.view.findViewById(R.id.styleImage);
        this.title = this.view.findViewById(R.id.styleTitle);
        this.locked = this.view.findViewById(R.id.locked);
        this.clickable = this.view.findViewById(R.id.clickable);
    }

    /**
     * Two holders are equal when they are the same object or wrap equal root views; an object of
     * any other type is never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof StyleViewHolder) {
                StyleViewHolder other = (StyleViewHolder) o;
                if (Objects.equals(this.view, other.view)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Agrees with equals by hashing only the root view, with 0 for a null view.
     */
    @Override
    public int hashCode() {
        return view != null ? view.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "StyleViewHolder(view=" + view + ")";
    }
}
