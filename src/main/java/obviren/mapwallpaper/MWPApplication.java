/*
 * Publishes the Application instance to AppContext when the process starts.
 */
package obviren.mapwallpaper;

import android.app.Application;

public final class MWPApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.setApp(this);
    }
}
