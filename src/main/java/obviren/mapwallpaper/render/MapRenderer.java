/*
 * Draws one live-wallpaper frame onto a canvas: it fills the background, then draws either the map
 * around the current location or a centered status message. draw resolves a location through
 * findLocation and hands it to drawLocation. drawLocation restarts the tile loader when zoom or
 * sources change, then draws tiles from the center outward. It then recolors the line, badge and
 * text paints from the sampled tile colors and finishes with the marker and optional scale rings.
 * The width, height and anchor offset set in draw are read by every later drawing step, and
 * fadingIn reports whether the last frame still had tiles fading in.
 */
package obviren.mapwallpaper.render;

import android.app.WallpaperColors;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.location.Location;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.util.Pair;

import obviren.mapwallpaper.model.CachedBitmap;
import obviren.mapwallpaper.model.ColorIds;
import obviren.mapwallpaper.model.DimenIds;
import obviren.mapwallpaper.model.ResourceIds;
import obviren.mapwallpaper.model.TileKey;
import obviren.mapwallpaper.model.TileLoader;
import obviren.mapwallpaper.model.TileMath;
import obviren.mapwallpaper.model.WorldPoint;
import obviren.mapwallpaper.repository.LocationPrefs;
import obviren.mapwallpaper.tiles2.TileScaling;

import app.location.LocationProvider;
import app.permission.PermissionChecker;

import java.lang.reflect.Method;
import java.util.Arrays;

public class MapRenderer {
    private static final String TAG = MapRenderer.class.getSimpleName();

    /**
     * Chooses how drawMarker shows the accuracy circle: a radial fade, a flat half-transparent
     * disc, a ring with four inward ticks, or nothing.
     */
    public enum MarkerStyle {
        Gradient,
        Plain,
        Cross,
        None
    }

    /**
     * Supplies per-frame choices read on every draw, and receives the wallpaper colors sampled
     * from drawn tiles.
     */
    public interface Settings {
        MarkerStyle getStyle();
        int getZoom();
        String[] getSources();
        boolean isScaleBarEnabled();
        boolean isCentered();

        void onColorsChanged(WallpaperColors wallpaperColors);
    }


    private final Context context;
    private final TileLoader tileCache;
    private final LocationProvider locationProvider;
    private final Settings settings;

    private final Paint tilePaint = new Paint();
    private final Paint circlePaint = new Paint();
    private final TextPaint labelPaint = new TextPaint();
    private final Paint strokePaint = new Paint();

    /**
     * Distances in kilometres, index-aligned with SCALE_LABELS; drawScale turns each into a ring
     * radius.
     */
    private static final float[] SCALE_DISTANCES = {0.1f, 0.2f, 0.5f, 1f, 2f, 5f, 10f, 20f, 50f, 100f};
    private static final String[] SCALE_LABELS = {"100 m", "200 m", "500 m", "1 km", "2 km", "5 km", "10 km", "20 km", "50 km", "100 km"};
    private final TextPaint scaleTextPaint;
    private Paint.FontMetrics fontMetrics;
    private final Paint badgeFillPaint;

    private final Paint titlePaint = new Paint();

    private int width;
    private int height;
    /**
     * 0.5 on both axes gives a zero offset, so the location sits at the screen center; setAnchorX
     * moves it horizontally when centering is enabled.
     */
    private float anchorX = 0.5f;
    private float anchorY = 0.5f;

    /**
     * -1 and a null source array never match a real setting, so the first frame always starts the
     * tile loader.
     */
    private int zoomLevel = -1;
    private String[] tileSources;

    /**
     * Set during drawTiles when any drawn tile is younger than the 300 ms fade window.
     */
    private boolean fadingIn = false;

    public MapRenderer(Context context, TileLoader tileLoader, LocationProvider locationProvider, Settings settings) {
        this.context = context;
        tileCache = tileLoader;
        this.locationProvider = locationProvider;
        this.settings = settings;

        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);

        int serviceColorBadge = e.e.d.a.a(context, ColorIds.service_color_badge);

        strokePaint.setStrokeWidth(context.getResources().getDimension(DimenIds.scale_stroke_width));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(serviceColorBadge);

        scaleTextPaint = new TextPaint();
        float scaleTextSize = context.getResources().getDimension(DimenIds.scale_text_size);
        scaleTextPaint.setTextSize(scaleTextSize);
        scaleTextPaint.setColor(Color.WHITE);
        fontMetrics = scaleTextPaint.getFontMetrics();
        badgeFillPaint = new Paint();
        badgeFillPaint.setColor(serviceColorBadge);
        badgeFillPaint.setStyle(Paint.Style.FILL);

        titlePaint.setTextSize(scaleTextSize * 2);
    }

    public void setAnchorX(float value) {
        anchorX = value;
    }

    /**
     * Receives the colors sampled from drawn tiles and forwards them to the settings callback.
     */
    private final TileColorSampler colorListener = new TileColorSampler() {

        @Override
        public void onColorsChanged(WallpaperColors colors) {
            settings.onColorsChanged(colors);
        }
    };


    /**
     * Returns the raw accuracy radius in pixels even when nothing is drawn, so drawScale can keep
     * its rings outside it. The marker is skipped when that radius reaches half the shorter screen
     * side. A smaller radius is raised to the minimum marker size only for drawing. (w2 - x, h2 -
     * y) is the location's screen position after the anchor offset.
     */
    private float drawMarker(Canvas canvas, Location location, int zoom, float x, float y, boolean locationHasChanged, int scaledTileSize) {
        int w2 = width / 2;
        int h2 = height / 2;
        MarkerStyle markerStyle = settings.getStyle();
        float accuracyRadius = TileMath.metersToPixels(location.getLatitude(), location.getLongitude(), zoom,
                location.getAccuracy(), scaledTileSize);
        if (accuracyRadius < Math.min(w2, h2)) {
            float radius = Math.max(accuracyRadius, context.getResources().getDimension(DimenIds.min_marker_radius));
            float x3 = w2 - x;
            float y3 = h2 - y;
            if (markerStyle == MarkerStyle.Cross) {
                canvas.drawCircle(x3, y3, radius, strokePaint);
                float r = radius / 3;
                canvas.drawLine(x3 - radius, y3, x3 - radius + r, y3, strokePaint);
                canvas.drawLine(x3 + radius, y3, x3 + radius - r, y3, strokePaint);
                canvas.drawLine(x3, y3 - radius, x3, y3 - radius + r, strokePaint);
                canvas.drawLine(x3, y3 + radius, x3, y3 + radius - r, strokePaint);
            } else if (markerStyle != MarkerStyle.None) {
                // Full opacity while a fresh location is available, half otherwise; Plain halves
                // it again, giving 127 or 63.
                int alpha = locationHasChanged ? 255 : 127;
                if (markerStyle == MarkerStyle.Plain) {
                    alpha = alpha / 2;
                }
                int serviceColor = e.e.d.a.a(context, ColorIds.service_color);
                int color = Color.argb(alpha, Color.red(serviceColor), Color.green(serviceColor), Color.blue(serviceColor));
                circlePaint.setColor(color);

                // circlePaint is reused across frames, so a gradient left from an earlier Gradient
                // frame must be cleared.
                if (markerStyle != MarkerStyle.Gradient) {
                    circlePaint.setShader(null);
                }
                if (markerStyle == MarkerStyle.Gradient) {
                    int colorEdge = Color.argb(0, Color.red(color),
                            Color.green(color),
                            Color.blue(color));
                    RadialGradient gradient = new RadialGradient(x3, y3, radius, color, colorEdge, Shader.TileMode.CLAMP);
                    circlePaint.setShader(gradient);
                }
                canvas.drawCircle(x3, y3, radius, circlePaint);
            }
        }
        return accuracyRadius;
    }

    /**
     * r1 is the pixel length of 1 km at this latitude and zoom. A ring is drawn only if it lies
     * outside the marker (or the minimum scale radius) and within the larger screen side. For
     * example, with r1 = 200 px, the 0.5 km ring has radius 100 px and is skipped if the minimum
     * radius is 120 px.
     */
    private void drawScale(Canvas canvas, Location location, int zoom, float x, float y, float markerRadius, int scaledTileSize) {
        int w2 = width / 2;
        int h2 = height / 2;
        float x3 = w2 - x;
        float y3 = h2 - y;
        float r1 = TileMath.metersToPixels(location.getLatitude(), location.getLongitude(), zoom,
                1000, scaledTileSize);
        float radius = Math.max(context.getResources().getDimension(DimenIds.min_scale_radius), markerRadius);
        float maxRadius = Math.max(width, height);
        float labelradius = context.getResources().getDimension(DimenIds.scale_badge_radius);
        int n = 0;
        for (float scaleDistance : SCALE_DISTANCES) {
            float scaleRadius = r1 * scaleDistance;
            if (scaleRadius > radius && scaleRadius <= maxRadius) {
                canvas.drawCircle(x3, y3, scaleRadius, strokePaint);
                String label = " " + SCALE_LABELS[n] + " ";
                float labelW = scaleTextPaint.measureText(label);
                float labelH = fontMetrics.bottom - fontMetrics.top;
                float labelX = x3 - labelW / 2;
                float labelY = y3 + labelH / 2;
                RectF labelRect = new RectF(0, 0, labelW, labelH);
                // Each ring gets four copies of its label, placed right, left, below and above the
                // center on the ring.
                drawLabel(canvas, label, labelRect, labelX + scaleRadius, labelY, labelradius);
                drawLabel(canvas, label, labelRect, labelX - scaleRadius, labelY, labelradius);
                drawLabel(canvas, label, labelRect, labelX, labelY + scaleRadius, labelradius);
                drawLabel(canvas, label, labelRect, labelX, labelY - scaleRadius, labelradius);
            }
            // n advances even for skipped rings, keeping SCALE_LABELS aligned with
            // SCALE_DISTANCES.
            n++;
        }
    }

    /**
     * Converts the screen rectangle, shifted by the anchor offset, into world tile coordinates
     * around the location. It then draws every tile that covers that rectangle. Expects
     * tileSources to hold at least two entries.
     */
    private void drawTiles(Canvas canvas, Location location, int zoom, float x, float y, int scaling, int scaledTileSize) {
        int w2 = width / 2;
        int h2 = height / 2;
        WorldPoint origin = TileMath.latLonToWorld(location.getLatitude(), location.getLongitude(), zoom);
        WorldPoint topLeft = new WorldPoint(origin.getX() + (x - w2) / scaledTileSize,
                origin.getY() + (y - h2) / scaledTileSize);
        WorldPoint bottomRight = new WorldPoint(origin.getX() + (x + w2) / scaledTileSize,
                origin.getY() + (y + h2) / scaledTileSize);
        WorldPoint tileOffset = TileMath.worldToTileOffset(topLeft, scaledTileSize);
        Point topLeftXY = topLeft.toPoint();
        Point bottomRightXY = bottomRight.toPoint();
        // Inclusive range: a view spanning tile columns 3 to 5 needs 3 columns.
        int columns = bottomRightXY.x - topLeftXY.x + 1;
        int rows = bottomRightXY.y - topLeftXY.y + 1;
        // Reset before the loop so the flag reflects only this frame's tiles.
        fadingIn = false;
        tileCache.setPrefetchRadius(columns * rows);
        long now = System.currentTimeMillis();
        int row0 = rows / 2;
        // rows and columns are visited from the center outwards
        for (int z = 0; z < rows; z++) {
            // Alternates below and above the middle: for rows = 4, row0 = 2 and z = 0..3 gives
            // rows 2, 1, 3, 0, and columns follow the same pattern.
            int row = z % 2 == 0 ? row0 + z / 2 : row0 - 1 - z / 2;
            int col0 = columns / 2;
            for (int i = 0; i < columns; i++) {
                int col = i % 2 == 0 ? col0 + i / 2 : col0 - 1 - i / 2;
                int tileX = topLeftXY.x + col;
                int tileY = topLeftXY.y + row;
                // A tile may still be missing from the cache; it is then simply not drawn this
                // frame.
                TileKey tileKey = TileMath.createTileKey(tileX, tileY, zoom, tileSources[0], tileSources[1], scaling);
                CachedBitmap tile = tileCache.loadTile(tileKey);

                if (tile != null) {
                    long delta = now - tile.getCreatedTime();
                    // Linear fade over 300 ms: a tile created 150 ms ago draws at alpha 127.
                    long alpha = delta >= 300 ? 255 : 255 * delta / 300;
                    tilePaint.setAlpha((int) alpha);

                    // The column index is relative to the top-left tile, so subtracting the
                    // top-left tile's pixel offset aligns tiles with the screen edge.
                    double left = (col * scaledTileSize - tileOffset.getX());
                    double top = (row * scaledTileSize - tileOffset.getY());

                    canvas.drawBitmap(tile.getBitmap(), (float) left, (float) top, tilePaint);
                    if (alpha < 255) {
                        fadingIn = true;
                    }
                    // The center tile is offered first, so it is the one sampled when the source,
                    // style or density changes.
                    colorListener.loadTile(tileKey, tile.getBitmap());
                }
            }
        }
        tileCache.setMaxConcurrent(columns * rows);
    }

    /**
     * t is the label's bottom edge. The rounded badge is placed above it, and the text baseline is
     * lifted by the font's bottom extent so descenders stay inside the badge.
     */
    private void drawLabel(Canvas canvas, String text, RectF labelRect, float l, float t, float labelradius) {
        labelRect.offsetTo(l, t - labelRect.height());
        canvas.drawRoundRect(labelRect, labelradius, labelradius, badgeFillPaint);
        canvas.drawText(text, l, t - fontMetrics.bottom, scaleTextPaint);
    }

    /**
     * The offset (x, y) is applied only when centering is on; otherwise the location stays at the
     * screen center.
     */
    private void drawLocation(Canvas canvas, Location location, boolean locationHasChanged) {
        float x = 0;
        float y = 0;
        if (settings.isCentered()) {
            x = (anchorX - 0.5f) * width;
            y = (anchorY - 0.5f) * height;
        }
        int zoom = settings.getZoom();
        String[] tileSources = settings.getSources();
        // Arrays.equals compares contents, so a new but identical source array does not restart
        // loading.
        if (zoom != zoomLevel || !Arrays.equals(tileSources, this.tileSources)) {
            tileCache.start();
        }
        zoomLevel = zoom;
        this.tileSources = tileSources;

        float density = context.getResources().getDisplayMetrics().density;
        // Tile pixel size follows display density and the first source; all later steps use this
        // scaled size.
        int scaling = TileScaling.scaleFor(density, tileSources[0]);
        int tileSize = TileScaling.TILE_SIZE * scaling;

        drawTiles(canvas, location, zoom, x, y, scaling, tileSize);

        // Stays null until the sampler has produced colors, in which case the paints keep their
        // current colors.
        WallpaperColors colors = colorListener.getWallpaperColors();
        if (colors != null) {
            int serviceColorLine = e.e.e.a.a(colors.getPrimaryColor().toArgb(), 0x808080, 0.5f);
            strokePaint.setColor(serviceColorLine);
            badgeFillPaint.setColor(serviceColorLine);
            try {
                // getColorHints is looked up reflectively; if that fails, the error is logged and
                // the text keeps its previous color.
                Method m = WallpaperColors.class.getMethod("getColorHints");
                //noinspection ConstantConditions
                int hints = (int) m.invoke(colors);
                // Black text when the colors support dark text, white otherwise.
                int color = (hints & WallpaperColors.HINT_SUPPORTS_DARK_TEXT) != 0 ? Color.BLACK : Color.WHITE;
                scaleTextPaint.setColor(color);
            } catch (Exception e) {
                Log.e(TAG, "getColorHints", e);
            }

        }

        // The marker goes over the tiles, and its returned radius sets the inner limit for the
        // scale rings.
        float markerRadius = drawMarker(canvas, location, zoom, x, y, locationHasChanged, tileSize);

        if (settings.isScaleBarEnabled()) {
            drawScale(canvas, location, zoom, x, y, markerRadius, tileSize);
        }
    }

    /**
     * Prefers the provider's last fix, then the stored one. The text is non-null exactly when no
     * location is returned: a waiting message, or a permission message when permission is missing.
     */
    private Pair<Location, String> findLocation() {
        Location location = null;
        String text = null;
        int textResId = 0;
        if (PermissionChecker.hasLocationPermission(context)) {
            location = locationProvider.getLastLocation();
            if (location == null) {
                location = LocationPrefs.instance.getLastLocation(context);
            }
            if (location == null) {
                textResId = ResourceIds.waiting_for_location;
            }
        } else {
            textResId = ResourceIds.location_permission_is_disabled;
        }
        if (textResId != 0) {
            text = context.getString(textResId);
        }
        return new Pair<>(location, text);
    }

    /**
     * Must run before the helpers because it sets the width and height they read. The background
     * uses the sampled swatch color once one exists, otherwise a grey resource color.
     */
    public void draw(Canvas canvas, int w, int h) {
        width = w;
        height = h;

        Integer swatchColor = colorListener.getSwatchColor();
        canvas.drawColor(swatchColor != null ? swatchColor : e.e.d.a.a(context, ColorIds.material_grey));

        boolean locationHasChanged = locationProvider.isLocationAvailable();
        Pair<Location, String> p = findLocation();
        Location location = p.first;
        if (location != null) {
            drawLocation(canvas, location, locationHasChanged);
        } else {
            String label = p.second;
            // Integer division scales text to the screen: a 1920 px height gives size 64 and a top
            // margin of 384 px.
            labelPaint.setTextSize(height / 30);
            canvas.save();
            canvas.translate(0, height / 5); // margin top
            StaticLayout staticLayout = new StaticLayout(label, labelPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            staticLayout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Lets a caller keep redrawing until every visible tile has reached full opacity.
     */
    public boolean isFadingIn() {
        return fadingIn;
    }

    /**
     * Clears the flag between frames; drawTiles sets it again if tiles are still fading.
     */
    public void clearFading() {
        fadingIn = false;
    }
}
