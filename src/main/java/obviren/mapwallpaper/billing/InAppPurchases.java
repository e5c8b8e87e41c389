/*
 * Holds one eagerly built instance of c_2, created in the static initializer with the application
 * from AppContext.
 */
package obviren.mapwallpaper.billing;

import obviren.mapwallpaper.AppContext;

import f.c_2;

public final class InAppPurchases extends c_2 {

    public static final InAppPurchases INSTANCE;

    private InAppPurchases() {
        super(AppContext.getApp());
    }

    static {
        InAppPurchases purchases = new InAppPurchases();
        INSTANCE = purchases;
    }

}
