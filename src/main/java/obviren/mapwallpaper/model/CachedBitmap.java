/*
 * Pairs a bitmap with the wall-clock time it was wrapped and a pinned flag that starts false and
 * can be changed later.
 */
package obviren.mapwallpaper.model;

import android.graphics.Bitmap;

public class CachedBitmap {

    private final long createdTime;
    private final Bitmap bitmap;
    private boolean pinned;

    public CachedBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Set once here and never updated, so this value measures time since creation, not since
        // last access.
        this.createdTime = System.currentTimeMillis();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public boolean isPinned() {
        return pinned;
    }
}
