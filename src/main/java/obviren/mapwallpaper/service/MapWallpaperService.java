/*
 * Hosts the map live wallpaper. One TileCache serves every engine, and each engine passes its
 * surface, offset and visibility events to its own MapWallpaperRenderer. When tile loading
 * completes, every live engine refreshes. A broadcast receiver handles zoom-in, zoom-out and
 * locate-me actions: the zoom actions step the stored zoom within the configured levels, and
 * locate-me boosts location on every engine.
 */
package obviren.mapwallpaper.service;

import android.app.WallpaperColors;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import obviren.mapwallpaper.R;
import obviren.mapwallpaper.model.TileLoader;

import java.util.ArrayList;

public class MapWallpaperService extends WallpaperService {

	private TileLoader mapModel;

	SharedPreferences prefs;

	/**
	 * Live engines, added in Engine.onCreate and removed in its onDestroy; the loader callback and
	 * the receiver iterate this list.
	 */
	private ArrayList<MapWallpaperEngine> engines = new ArrayList<>();
	ZoomReceiver zoomReceiver;

	public MapWallpaperService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// One cache for all engines; it is stopped in onDestroy.
		mapModel = new TileCache(getApplicationContext(), new TileLoader.Callback() {
			@Override
			public void onComplete() {
				for (MapWallpaperEngine engine : engines) {
					engine.refresh();
				}
			}
		});

		zoomReceiver = new ZoomReceiver();
		// One receiver instance is registered once for each of the three actions, and the single
		// unregisterReceiver in onDestroy removes all three registrations.
		registerReceiver(zoomReceiver, new IntentFilter("obviren.mapwallpaper.service" +
				".MapWallpaperService.ControlActionIn"));
		registerReceiver(zoomReceiver, new IntentFilter("obviren.mapwallpaper.service" +
				".MapWallpaperService.ControlActionOut"));
		registerReceiver(zoomReceiver, new IntentFilter("obviren.mapwallpaper.service" +
				".MapWallpaperService.ControlActionLocateMe"));
	}

	@Override
	public Engine onCreateEngine() {
		return new MapWallpaperEngine();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(zoomReceiver);

		mapModel.stop();
		super.onDestroy();
	}

	class ZoomReceiver extends BroadcastReceiver {
		final int minZoom;
		final int maxZoom;

		public ZoomReceiver() {
			// The zoom bounds are the first and last entries of zoom_levels, so the array must run
			// from lowest to highest.
			String[] levels = getResources().getStringArray(R.array.zoom_levels);
			String minZoomText = levels[0];
			String maxZoomText = levels[levels.length - 1];
			minZoom = Integer.parseInt(minZoomText);
			maxZoom = Integer.parseInt(maxZoomText);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 0 means no zoom change; locate-me leaves it at 0, so for that action only the boost
			// runs.
			int direction = 0;
			if (action != null) {
				if (action.equals("obviren.mapwallpaper.service.MapWallpaperService" +
						".ControlActionIn")) {
					direction = 1;
				} else if (action.equals("obviren.mapwallpaper.service.MapWallpaperService" +
						".ControlActionOut")) {
					direction = -1;
				} else if (action.equals("obviren.mapwallpaper.service.MapWallpaperService" +
						".ControlActionLocateMe")) {
					for (MapWallpaperEngine engine : engines) {
						engine.boostLocation();
					}
				}
			}

			if (direction != 0) {
				String key = getString(R.string.key_zoom);
				int oldZoom = Integer.parseInt(prefs.getString(key, getString(R.string
						.key_zoom_default_value)));
				int newZoom = oldZoom + direction;
				// A step outside the range is ignored: with levels 10 to 18 and a stored 18,
				// zooming in gives 19, so nothing is written or redrawn.
				if ((newZoom >= minZoom) && (newZoom <= maxZoom)) {
					SharedPreferences.Editor editor = prefs.edit();
					// Stored as a string, matching the renderer's Integer.parseInt.
					editor.putString(key, "" + newZoom);
					editor.apply();

					for (MapWallpaperEngine engine : engines) {
						if (engine.isVisible()) {
							// Visible engines redraw at once; hidden ones read the new zoom on
							// their next draw.
							engine.drawFrame();
						}
					}
				}
			}
		}
	}

	private class MapWallpaperEngine extends Engine {
		private MapWallpaperRenderer renderer;

		private void drawFrame() {
			renderer.drawFrame();
		}

		private void boostLocation() {
			renderer.boostLocation();
		}

		private void refresh() {
			renderer.refreshFrame();
		}

		@Override
		public WallpaperColors onComputeColors() {
			// Null until the renderer has reported colors.
			return renderer.colors;
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Each engine gets its own renderer over the shared cache and starts location here,
			// before any surface or visibility callback reaches the renderer.
			renderer = new MapWallpaperRenderer(MapWallpaperService.this.getApplicationContext(), this, mapModel);
			engines.add(this);
			renderer.startLocation();
		}

		@Override
		public void onDestroy() {
			renderer.stopLocation();
			engines.remove(this);
			super.onDestroy();
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
			renderer.setScroll(xOffset);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
			super.onSurfaceChanged(surfaceHolder, format, width, height);
			renderer.onSurfaceSized(width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			// The renderer stops updates and pending redraws before the surface is released.
			renderer.onSurfaceDestroyed();
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			renderer.onVisibilityChanged(visible);
		}
	}

}
