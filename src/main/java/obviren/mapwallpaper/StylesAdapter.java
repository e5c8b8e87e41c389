/*
 * Binds an array of styles to the grid holders and tracks the selected index and whether paid
 * styles are unlocked. updateStyles sets the array and finds the saved id, and setUnlocked stores
 * the unlock state in MapStylePrefs. Clicking an unlocked item moves the selection and reports its
 * id through onSelect; clicking a locked item calls onBuy.
 */
package obviren.mapwallpaper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import obviren.mapwallpaper.model.Style;
import obviren.mapwallpaper.repository.MapStylePrefs;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class StylesAdapter extends RecyclerView.g_2<StyleViewHolder> {
    private final Function1<String, Unit> onSelect;
    private final Function0<Unit> onBuy;
    /**
     * Index into styles of the current choice, or -1 when nothing matches.
     */
    private int selectedIx;

    public final int getSelectedIx() {
        return this.selectedIx;
    }

    private boolean unlocked;

    private void setSelectedIx(int selectedIx) {
        this.selectedIx = selectedIx;
    }

    public final Style[] getStyles() {
        return this.styles;
    }

    private Style[] styles;

    /**
     * Item count: the number of styles, or 0 before updateStyles has set an array.
     */
    @Override
    public int a() {
        Style[] styles = this.styles;
        return styles != null ? styles.length : 0;
    }

    @Override
    public void d(StyleViewHolder holder) {
        holder.getPreview().recycle();
    }

    /**
     * Binds one style's preview, name, lock visibility, selected state and click listener; a null
     * array or a null entry leaves the holder unchanged.
     */
    @Override
    public void b(final StyleViewHolder holder, int position) {
        Style[] styles = this.styles;
        if (styles != null) {
            Style style = styles[position];
            if (style != null) {
                holder.getPreview().setStyle(style);
                holder.getTitle().setText(style.getName());
                // Paid styles show a lock until unlocked.
                boolean showLock = style.isPaid() && !this.unlocked;
                holder.getLocked().setVisibility(showLock ? View.VISIBLE : View.GONE);
                holder.getClickable().setSelected(position == this.selectedIx);
                holder.getClickable().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        // showLock is the value computed at bind time and is not re-read on click.
                        if (showLock) {
                            StylesAdapter.this.getOnBuy().invoke();
                        } else {
                            // Example: when the selection moves from 0 to the index given by
                            // holder.f, say 2, the code calls c(0) then c(2), and onSelect
                            // receives the id at index 2.
                            int old = StylesAdapter.this.getSelectedIx();
                            StylesAdapter.this.setSelectedIx(holder.f());
                            StylesAdapter.this.c(old);
                            StylesAdapter.this.c(StylesAdapter.this.getSelectedIx());
                            Style[] currentStyles = StylesAdapter.this.getStyles();
                            if (currentStyles != null) {
                                String id = currentStyles[StylesAdapter.this.getSelectedIx()].getId();
                                StylesAdapter.this.getOnSelect().invoke(id);
                            }
                        }
                    }
                });
            }
        }
    }

    public final void setUnlocked(boolean unlocked) {
        // Only a real change is saved and followed by c(), so setting the same value again does
        // nothing.
        if (unlocked != this.unlocked) {
            this.unlocked = unlocked;
            MapStylePrefs.instance.setFlag(unlocked);
            c();
        }
    }

    /**
     * Example: ids [a, b, c] with selectedStyle b give selectedIx 1, and the first matching id
     * wins. s must not be null because its length is read directly.
     */
    public final void updateStyles(Style[] s, String selectedStyle) {
        this.styles = s;
        // -1 when the selected style is not in the list
        this.selectedIx = -1;
        for (int index = 0; index < s.length; ++index) {
            if (Objects.equals(s[index].getId(), selectedStyle)) {
                this.selectedIx = index;
                break;
            }
        }

        c();
    }

    /**
     * Inflates style_item using the parent for layout params without attaching it.
     */
    @Override
    public StyleViewHolder b(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.style_item, parent, false);
        return new StyleViewHolder(view);
    }

    public final Function0<Unit> getOnBuy() {
        return this.onBuy;
    }

    public final Function1<String, Unit> getOnSelect() {
        return this.onSelect;
    }

    /**
     * Starts with no selection and with the unlock state read from MapStylePrefs; the cast narrows
     * onSelect so it can be stored as Function1<String, Unit>.
     */
    @SuppressWarnings("unchecked")
    public StylesAdapter(Function1<? super String, Unit> onSelect, Function0<Unit> onBuying) {
        super();
        this.onSelect = (Function1<String, Unit>) onSelect;
        this.onBuy = onBuying;
        this.selectedIx = -1;
        this.unlocked = MapStylePrefs.instance.getFlag();
    }
}
