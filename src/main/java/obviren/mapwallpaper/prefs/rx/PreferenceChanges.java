package obviren.mapwallpaper.prefs.rx;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import obviren.mapwallpaper.AppContext;

import io.reactivex.Observable;

/**
 * Keys that change in the default shared preferences of AppContext.app.
 */
public final class PreferenceChanges {

    /**
     * The listener is registered on subscribe and unregistered on dispose; the cancellable holds
     * it strongly meanwhile, as the preferences keep only a weak reference.
     */
    public static Observable<String> observe() {
        return Observable.create(emitter -> {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.app);
            SharedPreferences.OnSharedPreferenceChangeListener listener = (p, key) -> {
                // A clear() reports a null key, which carries no name to emit.
                if (key != null)
                    emitter.onNext(key);
            };
            prefs.registerOnSharedPreferenceChangeListener(listener);
            emitter.setCancellable(() -> prefs.unregisterOnSharedPreferenceChangeListener(listener));
        });
    }
}
