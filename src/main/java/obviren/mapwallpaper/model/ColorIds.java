package obviren.mapwallpaper.model;

import obviren.mapwallpaper.R;

/**
 * Colour resource ids that MapRenderer draws with.
 */
public final class ColorIds {

    public static final int material_grey = R.color.material_grey;
    public static final int service_color = R.color.service_color;
    public static final int service_color_badge = R.color.service_color_badge;
}
