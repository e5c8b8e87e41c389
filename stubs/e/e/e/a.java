// Stand-in for androidx ColorUtils (stubs/, shrunk name e.e.e.a): blends two ARGB colours.
package e.e.e;

public final class a {
    private a() {
    }

    /**
     * Mixes each channel, alpha included, as c1 * (1 - ratio) + c2 * ratio, dropping the fraction;
     * ratio 0 gives color1 and 1 gives color2.
     */
    public static int a(int color1, int color2, float ratio) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int c1 = (color1 >>> shift) & 0xFF;
            int c2 = (color2 >>> shift) & 0xFF;
            int mixed = (int) (c1 * (1f - ratio) + c2 * ratio);
            result |= (mixed & 0xFF) << shift;
        }
        return result;
    }
}
