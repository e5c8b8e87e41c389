/*
 * Samples colors from a map tile bitmap for the renderer's background and paints. loadTile decides
 * whether a new tile differs from the last sampled one by source, style or density, and samples
 * only then. Sampling starts an asynchronous e.k.a.b task whose callback stores the result and
 * swatch color. On API 27 and above it also computes WallpaperColors synchronously and passes them
 * to the abstract onColorsChanged. The getters return whatever the latest sampling produced, so
 * values can lag until the task completes.
 */
package obviren.mapwallpaper.render;

import android.app.WallpaperColors;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

import obviren.mapwallpaper.model.TileKey;

import java.util.Objects;

public abstract class TileColorSampler {
    private TileKey tileKey;
    private e.k.a.b palette;
    private WallpaperColors colors;
    private AsyncTask<Bitmap, Void, e.k.a.b> paletteTask;
    private Integer swatchColor;

    /**
     * The previous task is cancelled without interrupting it, and the new task replaces it.
     * swatchColor is only overwritten when the callback yields a non-null swatch, so an older
     * color remains otherwise.
     */
    private final void extractColors(final TileKey tileKey, Bitmap bitmap) {
        this.tileKey = tileKey;
        if (this.paletteTask != null) {
            this.paletteTask.cancel(false);
        }
        this.paletteTask = e.k.a.b.a(bitmap).a(new e.k.a.b.d_2() {
            @Override
            public final void a(e.k.a.b it) {
                TileColorSampler.this.palette = it;
                if (it != null) {
                    e.k.a.b.e_2 swatch = it.b();
                    if (swatch != null) {
                        TileColorSampler.this.swatchColor = swatch.d();
                    }
                }
            }
        });

        // WallpaperColors.fromBitmap exists only from API 27, so on older devices
        // getWallpaperColors stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            this.colors = WallpaperColors.fromBitmap(bitmap);
            if (this.colors != null) {
                onColorsChanged(this.colors);
            }
        }
    }

    public final Integer getSwatchColor() {
        return this.swatchColor;
    }

    /**
     * Called synchronously from loadTile on the drawing thread whenever new colors are computed.
     */
    public abstract void onColorsChanged(WallpaperColors colors);

    /**
     * Sets the tile and the bitmap corresponding to the tile.
     *
     * @param tileKey The tile.
     * @param bitmap  The corresponding bitmap.
     */
    public final void loadTile(TileKey tileKey, Bitmap bitmap) {
        // The first call always samples because no key is stored yet. Later tiles with the same
        // source, style and density are ignored, so panning to new tiles does not resample.
        if (
                !Objects.equals(tileKey.getSource(), this.tileKey != null ? this.tileKey.getSource() : null) ||
                        !Objects.equals(tileKey.getStyle(), this.tileKey != null ? this.tileKey.getStyle() : null) ||
                        this.tileKey == null || tileKey.getDensity() != this.tileKey.getDensity()) {
            extractColors(tileKey, bitmap);
        }
    }

    public final WallpaperColors getWallpaperColors() {
        return this.colors;
    }
}
