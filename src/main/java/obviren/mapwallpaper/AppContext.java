/*
 * Static holder for the Application, stored by MWPApplication.onCreate and read as AppContext.app
 * elsewhere.
 */
package obviren.mapwallpaper;

import android.app.Application;

public final class AppContext {
    public static Application app;

    public static final Application getApp() {
        return app;
    }

    public static final void setApp(Application app) {
        AppContext.app = app;
    }
}
