package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class, which SDK 35 lacks; an
 * empty one lets WallpaperManager load under Robolectric.
 */
public final class WallpaperDescription {
}
