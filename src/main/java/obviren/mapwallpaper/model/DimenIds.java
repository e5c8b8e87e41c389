package obviren.mapwallpaper.model;

import obviren.mapwallpaper.R;

/**
 * Dimension resource ids that MapRenderer sizes the marker and the scale rings with.
 */
public final class DimenIds {

    public static final int min_marker_radius = R.dimen.min_marker_radius;
    public static final int min_scale_radius = R.dimen.min_scale_radius;
    public static final int scale_badge_radius = R.dimen.scale_badge_radius;
    public static final int scale_stroke_width = R.dimen.scale_stroke_width;
    public static final int scale_text_size = R.dimen.scale_text_size;
}
