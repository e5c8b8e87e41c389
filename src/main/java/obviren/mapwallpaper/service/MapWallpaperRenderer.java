/*
 * Drives one wallpaper engine's drawing and location tracking. A LocationProvider delivers fixes
 * that are saved to LocationPrefs and trigger a redraw, and a MapRenderer draws onto the engine's
 * surface with settings read live from shared preferences. Redraws are posted as drawTask on a
 * Handler bound to the creating thread's looper, and drawFrame reposts itself about 60 times a
 * second while the map fades in and the engine is visible. startLocation must run before any other
 * method, because it creates locationClient and mapRenderer.
 */
package obviren.mapwallpaper.service;

import android.app.WallpaperColors;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import obviren.mapwallpaper.R;
import obviren.mapwallpaper.model.TileLoader;
import obviren.mapwallpaper.render.MapRenderer;
import obviren.mapwallpaper.repository.LocationPrefs;
import obviren.mapwallpaper.repository.MapStylePrefs;

import app.location.LocationProvider;

class MapWallpaperRenderer {
	private static final String TAG = MapWallpaperRenderer.class.getSimpleName();

	// tile rendering
	private final Handler handler = new Handler();
	private final Runnable drawTask = new Runnable() {
		public void run() {
			drawFrame();
		}
	};

	private final Context context;

	private final WallpaperService.Engine engine;
	private final SharedPreferences prefs;
	private final TileLoader model;
	private LocationProvider locationClient;
	/**
	 * True while high-accuracy requests are active; the location listener uses it to decide when
	 * to end the boost.
	 */
	private boolean forceLocation;

	private MapRenderer mapRenderer;
	/**
	 * Last colors reported by MapRenderer, returned by the engine's onComputeColors; stays null
	 * until a report arrives on API 27 or newer.
	 */
	WallpaperColors colors;

	/**
	 * Last surface size passed to every draw; zero until onSurfaceSized runs.
	 */
	private int surfaceWidth;
	private int surfaceHeight;

	MapWallpaperRenderer(Context context, WallpaperService.Engine engine, TileLoader tileLoader) {
		this.context = context;
		this.engine = engine;
		this.model = tileLoader;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	private void startFastLocation() {
		// priority 100: high accuracy
		locationClient.configureLocationRequest(10_000, 100);
		forceLocation = true;
	}

	private void stopFastLocation() {
		// priority 102: balanced power and accuracy
		locationClient.configureLocationRequest(10_000, 102);
		forceLocation = false;
	}

	private boolean isPerspectiveScrollEnabled() {
		String key = context.getString(R.string.key_perspective_scroll);
		return prefs.getBoolean(key, context.getResources().getBoolean(R.bool.key_perspective_scroll_default_value));
	}

	void drawFrame() {
		mapRenderer.clearFading();
		try {
			SurfaceHolder sh = engine.getSurfaceHolder();
			// lockCanvas returns null when the surface is not ready; the frame is then skipped,
			// but the rescheduling below still runs.
			Canvas canvas = sh.lockCanvas();
			if (canvas != null) {
				try {
					mapRenderer.draw(canvas, surfaceWidth, surfaceHeight);
				} finally {
					// In finally, so the canvas is posted and unlocked even when draw throws.
					sh.unlockCanvasAndPost(canvas);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "drawFrame", e);
		}
		// Reschedule the next redraw
		handler.removeCallbacks(drawTask);
		// Any pending drawTask was just removed, so at most one stays queued; 1000 / 60 is integer
		// division, giving a 16 ms delay.
		if (mapRenderer.isFadingIn() && engine.isVisible()) {
			handler.postDelayed(drawTask, 1000 / 60);
		}
	}

	void setScroll(float xOffset) {
		mapRenderer.setAnchorX(xOffset);
		// With perspective scroll off, the new anchor is kept but only the next redraw shows it.
		if (isPerspectiveScrollEnabled()) {
			handler.removeCallbacks(drawTask);
			handler.post(drawTask);
		}
	}

	void onSurfaceSized(int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;

		drawFrame();
	}

	void onVisibilityChanged(boolean visible) {
		if (visible) {
			// Becoming visible resets any boost to balanced priority before updates resume, then
			// redraws.
			stopFastLocation();

			locationClient.enableUpdates();
			drawFrame();
		} else {
			// Hiding stops location updates and cancels pending redraws, so no fade loop keeps
			// running offscreen.
			locationClient.disableUpdates();
			model.start();
			handler.removeCallbacks(drawTask);
		}
	}

	void boostLocation() {
		// A hidden engine is not boosted; otherwise updates are disabled, switched to high
		// accuracy and re-enabled.
		if (engine.isVisible()) {
			locationClient.disableUpdates();
			startFastLocation();
			locationClient.enableUpdates();
		}
	}

	void startLocation() {
		locationClient = new LocationProvider(context, new com.google.android.gms.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// Every fix marks that a location was received, which RateDialog needs before
				// prompting, and stores the fix for later loads.
				MapStylePrefs.instance.setAtLeast();
				LocationPrefs.instance.saveLocation(MapWallpaperRenderer.this.context, location);

				// Update the wallpaper
				if (engine.isVisible()) {
					handler.removeCallbacks(drawTask);
					handler.post(drawTask);
				}

				Log.d(TAG,
						"onLocationChanged: forceRequest=" + forceLocation + ", getProvider=" + location.getProvider() + ", hasAltitude=" + location.hasAltitude()
						+ ", hasSpeed=" + location.hasSpeed());
				// a boosted fix that has a speed ends the boosted requests
				if (forceLocation && location.hasSpeed()) {
					locationClient.disableUpdates();
					stopFastLocation();
					locationClient.enableUpdates();
				}
			}
		});
		// The provider starts in balanced mode with forceLocation false before it connects.
		stopFastLocation();
		locationClient.connect();

		mapRenderer = new MapRenderer(context, model, locationClient, new MapRenderer.Settings() {
			@Override
			public MapRenderer.MarkerStyle getStyle() {
				String key = context.getString(R.string.key_marker_style);
				String defaultValue = context.getString(R.string.key_marker_style_default_value);
				String value = prefs.getString(key, defaultValue);
				// The stored value is an index into MarkerStyle: "0" picks the first style, a
				// non-numeric value throws NumberFormatException and an out-of-range index throws
				// ArrayIndexOutOfBoundsException.
				return MapRenderer.MarkerStyle.values()[Integer.valueOf(value)];
			}

			@Override
			public void onColorsChanged(WallpaperColors colors) {
				// WallpaperColors and notifyColorsChanged exist only from API 27, so older devices
				// ignore the report.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
					MapWallpaperRenderer.this.colors = colors;
					engine.notifyColorsChanged();
				}
			}

			@Override
			public int getZoom() {
				String keyZoom = context.getString(R.string.key_zoom);
				// Zoom is stored as a string, the form MapWallpaperService's zoom receiver writes.
				return Integer.parseInt(prefs.getString(keyZoom, context.getString(R.string.key_zoom_default_value)));
			}

			@Override
			public String[] getSources() {
				String[] sources = MapStylePrefs.instance.getMapStyle().split(",");
				// Exactly two comma-separated names are required: "mb,st" passes, while "mb" or
				// "a,b,c" fall back to the resource default.
				if (sources.length != 2) {
					sources = context.getString(R.string.key_map_style_default_value).split(",");
				}
				return sources;
			}

			@Override
			public boolean isCentered() {
				// The map is centered only outside the preview and with perspective scroll on.
				return !engine.isPreview() && isPerspectiveScrollEnabled();
			}

			@Override
			public boolean isScaleBarEnabled() {
				String key = context.getString(R.string.key_scale_indicator);
				return prefs.getBoolean(key, context.getResources().getBoolean(R.bool.key_scale_indicator_default_value));
			}
		});
	}

	void stopLocation() {
		locationClient.disconnect();
		handler.removeCallbacks(drawTask);
	}

	void onSurfaceDestroyed() {
		locationClient.disableUpdates();
		model.start();
		handler.removeCallbacks(drawTask);
	}

	void refreshFrame() {
		// Called when tile loading completes; a hidden engine skips it and redraws when it becomes
		// visible again.
		if (engine.isVisible()) {
			handler.removeCallbacks(drawTask);
			handler.post(drawTask);
		}
	}
}
