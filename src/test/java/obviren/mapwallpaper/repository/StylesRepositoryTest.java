/*
 * Tests StylesRepository's streams by writing JSON to a temporary file and pointing the
 * firebase.database.json property at it, then idling the main looper so the data arrives. Tokens
 * are checked in TileSourceRegistry and TokenStore. Styles are checked through RxJava
 * TestObservers: a new subscription sees the earlier value at once and the file's value after
 * idling. Steps within a test build on state the previous step left in the singletons.
 */
package obviren.mapwallpaper.repository;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import obviren.mapwallpaper.model.Style;
import obviren.mapwallpaper.model.TileKey;
import obviren.mapwallpaper.model.TileMath;
import obviren.mapwallpaper.service.MapWallpaperService;
import obviren.mapwallpaper.tiles2.TileSource;
import obviren.mapwallpaper.tiles2.TileSourceRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;

import io.reactivex.observers.TestObserver;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
// a sandbox of its own: other tests leave the shared observables connected
@Config(instrumentedPackages = "obviren.mapwallpaper.repository")
public class StylesRepositoryTest {
    private static final Style TONER = new Style("stpng,toner", "Toner");
    private static final Style STREETS = new Style("mb,streets", "Streets");

    private static void serve(String json) throws Exception {
        File file = File.createTempFile("firebase", ".json");
        file.deleteOnExit();
        // Single quotes become double quotes, so the JSON can be written inside Java strings
        // without escapes.
        Files.writeString(file.toPath(), json.replace('\'', '"'));
        System.setProperty("firebase.database.json", file.getPath());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Clearing the property keeps this temporary file from leaking into later tests.
        System.clearProperty("firebase.database.json");
    }

    @Test
    public void tokensReachTileSourcesAndAreStored() throws Exception {
        serve("{'access':[{'id':'mb','value':'tok'},{'id':'mb1','value':'tok1'}]}");
        // mb starts with no token, so the suffix checked below can only come from the served file.
        TileSourceRegistry.setTokens(Collections.singletonMap("mb", null));
        TileSource mapbox = TileSourceRegistry.getSource("mb");
        TileKey key = TileMath.createTileKey(1, 1, 2, "mb", "streets", 1);
        // Creating the service and then idling lets the served tokens reach TileSourceRegistry and
        // TokenStore.
        ServiceController<MapWallpaperService> service = Robolectric.buildService(MapWallpaperService.class).create();
        idle();
        assertTrue(mapbox.getUrl(key).endsWith("?access_token=tok"));
        assertEquals(Map.of("mb", "tok", "mb1", "tok1"), TokenStore.instance.getTokens());
        service.destroy();

        serve("{'access':[{'id':'mb','value':'tok2'}]}");
        TestObserver<Map<String, String>> tokens = StylesRepository.INSTANCE.getAccessTokens().test();
        // A new subscriber gets the stored tokens at once, before the new file is read; after
        // idling it gets the served map, and TokenStore is overwritten with it.
        tokens.assertValuesOnly(Map.of("mb", "tok", "mb1", "tok1"));
        idle();
        tokens.assertValuesOnly(Map.of("mb", "tok", "mb1", "tok1"), Map.of("mb", "tok2"));
        assertEquals(Map.of("mb", "tok2"), TokenStore.instance.getTokens());
        tokens.dispose();
    }

    @Test
    public void stylesComeFromTheCacheFirstThenFromTheDatabase() throws Exception {
        // The entry with a numeric id and no name is left out, so Toner then Streets is the last
        // value.
        serve("{'styles':[{'id':'stpng,toner','name':'Toner'},{'id':'mb,streets','name':'Streets'},{'id':7}]}");
        TestObserver<Style[]> styles = StylesRepository.INSTANCE.getStyles().test();
        idle();
        List<Style[]> values = styles.values();
        assertArrayEquals(new Style[]{TONER, STREETS}, values.get(values.size() - 1));
        styles.dispose();

        serve("{'styles':[{'id':'stpng,toner','name':'Toner'}]}");
        // A new subscription first gets both styles left from the first step, then the one-style
        // list from the file once idle.
        styles = StylesRepository.INSTANCE.getStyles().test();
        assertEquals(1, styles.values().size());
        assertArrayEquals(new Style[]{TONER, STREETS}, styles.values().get(0));
        idle();
        assertEquals(2, styles.values().size());
        assertArrayEquals(new Style[]{TONER}, styles.values().get(1));
        styles.dispose();

        // With the same file, a third subscription gets a single value, the one-style list, even
        // after idling.
        styles = StylesRepository.INSTANCE.getStyles().test();
        idle();
        assertEquals(1, styles.values().size());
        assertArrayEquals(new Style[]{TONER}, styles.values().get(0));
        styles.dispose();
    }
}
