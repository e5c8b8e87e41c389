/*
 * Reads the device's Settings.Secure ANDROID_ID and reports whether it equals one fixed string; a
 * null ID yields false.
 */
package obviren.mapwallpaper.repository;

import android.content.Context;
import android.provider.Settings;

public final class DeviceIdCheck {

	public static boolean matchesAndroidId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return "a3e5e6a3bfb2a108".equals(androidId);
	}
}
