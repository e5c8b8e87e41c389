/*
 * Quick Settings tile whose tap broadcasts the locate-me action that MapWallpaperService's
 * receiver turns into a location boost.
 */
package obviren.mapwallpaper.quicksettings;

import android.content.Intent;
import android.service.quicksettings.TileService;

public final class LocationTileService extends TileService {

	@Override
	public void onClick() {
		sendBroadcast(new Intent("obviren.mapwallpaper.service.MapWallpaperService.ControlActionLocateMe"));
	}
}
