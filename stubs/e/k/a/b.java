// Stand-in for androidx Palette (stubs/, shrunk name e.k.a.b): finds a bitmap's dominant colour
// on an AsyncTask by counting pixels in coarse colour buckets.
package e.k.a;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public final class b {
    // 4 bits per channel: 4096 buckets.
    private static final int BITS = 4;

    private final e_2 dominant;

    private b(e_2 dominant) {
        this.dominant = dominant;
    }

    /** Starts a palette for the bitmap. */
    public static Builder a(Bitmap bitmap) {
        return new Builder(bitmap);
    }

    /** The colour shared by the most pixels, or null when the bitmap had no pixels. */
    public e_2 b() {
        return dominant;
    }

    // Counts pixels (alpha ignored) per bucket and averages the colours of the fullest bucket;
    // ties go to the lower bucket.
    static b generate(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0) {
            return new b(null);
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int buckets = 1 << (3 * BITS);
        int[] counts = new int[buckets];
        long[] red = new long[buckets];
        long[] green = new long[buckets];
        long[] blue = new long[buckets];
        for (int pixel : pixels) {
            int r = (pixel >> 16) & 0xFF;
            int g = (pixel >> 8) & 0xFF;
            int bl = pixel & 0xFF;
            int bucket = ((r >> (8 - BITS)) << (2 * BITS)) | ((g >> (8 - BITS)) << BITS) | (bl >> (8 - BITS));
            counts[bucket]++;
            red[bucket] += r;
            green[bucket] += g;
            blue[bucket] += bl;
        }
        int best = 0;
        for (int i = 1; i < buckets; i++) {
            if (counts[i] > counts[best]) {
                best = i;
            }
        }
        int n = counts[best];
        int rgb = 0xFF000000 | (int) (red[best] / n) << 16 | (int) (green[best] / n) << 8 | (int) (blue[best] / n);
        return new b(new e_2(rgb));
    }

    /** Builds a palette off the main thread. */
    public static final class Builder {
        private final Bitmap bitmap;

        Builder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /** Works out the palette on AsyncTask.THREAD_POOL_EXECUTOR and hands it to the listener. */
        public AsyncTask<Bitmap, Void, b> a(final d_2 listener) {
            return new AsyncTask<Bitmap, Void, b>() {
                @Override
                protected b doInBackground(Bitmap... bitmaps) {
                    return generate(bitmaps[0]);
                }

                @Override
                protected void onPostExecute(b palette) {
                    listener.a(palette);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
        }
    }

    /** Receives the finished palette on the main thread. */
    public interface d_2 {
        void a(b palette);
    }

    /** A colour of the palette. */
    public static final class e_2 {
        private final int rgb;

        e_2(int rgb) {
            this.rgb = rgb;
        }

        /** The opaque RGB colour. */
        public int d() {
            return rgb;
        }
    }
}
