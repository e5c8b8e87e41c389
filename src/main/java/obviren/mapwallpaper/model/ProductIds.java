/*
 * Hands out one shared array; edits by any caller persist.
 */
package obviren.mapwallpaper.model;

public final class ProductIds {

    private static final String[] productIds = new String[]{"mb", "mb1"};

    public static final String[] getProductIds() {
        return productIds;
    }
}
