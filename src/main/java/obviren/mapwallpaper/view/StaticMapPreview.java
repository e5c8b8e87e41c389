/*
 * Shows one stored tile of a style as that style's preview. setStyle reads a tile for the style
 * from the tile database, decodes it and asks for a redraw. onDraw stretches that bitmap over the
 * whole view, or fills the view with grey while there is none.
 */
package obviren.mapwallpaper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import obviren.mapwallpaper.R;
import obviren.mapwallpaper.model.Style;
import obviren.mapwallpaper.model.TileDatabase;

/**
 * A style's preview in the style grid: any cached tile of that style, scaled to the view, or a
 * plain placeholder while the style has none.
 */
public class StaticMapPreview extends View {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect bounds = new Rect();
    private Bitmap bitmap;

    public StaticMapPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyle(Style style) {
        // The previous bitmap is freed first, so a style without a stored tile shows grey instead
        // of the last style's tile.
        recycle();
        TileDatabase database = new TileDatabase(getContext());
        try {
            byte[] tile = database.loadTile(style);
            if (tile != null)
                bitmap = BitmapFactory.decodeByteArray(tile, 0, tile.length);
        } finally {
            // A database is opened per call and closed even when loading throws.
            database.close();
        }
        invalidate();
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            // Clearing the field makes a second recycle a no-op and sends onDraw to the grey
            // branch.
            bitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            bounds.set(0, 0, getWidth(), getHeight());
            // A null source rect draws the whole bitmap scaled into bounds; the paint's filter
            // flag smooths that scaling.
            canvas.drawBitmap(bitmap, null, bounds, paint);
        } else
            canvas.drawColor(getContext().getColor(R.color.material_grey));
    }
}
