/*
 * Shows a one-time prompt to rate the app in the market, only after a location fix has been
 * recorded and at least three days have passed since install. Any exception along the way is
 * logged and the prompt is skipped.
 */
package obviren.mapwallpaper.repository;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import obviren.mapwallpaper.R;

import java.io.File;

public final class RateDialog {

	public static void showRateDialogIfDue(final Activity activity) {
		try {
			long now = System.currentTimeMillis();

			final String packageName = activity.getPackageName();

			String sourceDir = activity.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
			// The APK file's modification time stands for the install time; lastModified returns 0
			// if the file can't be read, which makes the duration equal to now and passes the
			// three-day check.
			long appInstall = new File(sourceDir).lastModified();
			long durationSinceInstall = now - appInstall;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			if (!prefs.getBoolean("rateAlreadyAsked", false)) {
				if (MapStylePrefs.instance.isAtLeast()) {
					// ask only once, at least three days after install
					if (durationSinceInstall >= DateUtils.DAY_IN_MILLIS * 3) {
						// The flag is saved before the dialog is built, so the prompt never
						// repeats, even if the user cancels or showing the dialog fails.
						prefs.edit().putBoolean("rateAlreadyAsked", true).apply();
						AlertDialog.Builder b = new AlertDialog.Builder(activity);
						b.setTitle(R.string.market);
						b.setMessage(R.string.please_rate);
						b.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									Uri uri = Uri.parse("market://details?id=" + packageName);
									Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
									activity.startActivity(goToMarket);
								} catch (Throwable t) {
									t.printStackTrace();
								}
							}
						});
						b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						b.create().show();
					}
				}
			}
		} catch (Throwable t) {
			// Covers failures such as getApplicationInfo throwing NameNotFoundException.
			t.printStackTrace();
		}
	}
}
