/*
 * Drives the styles screen under Robolectric with native graphics. Each test builds the activity
 * and idles the main looper so the RecyclerView binds its cells, then reads each StyleViewHolder
 * from the tag of each child. State lives in shared singletons and carries between the steps of a
 * test: MapStylePrefs holds the chosen style and the flag, and the purchases subject read from
 * InAppPurchases holds the current purchase list. The tests check titles, lock badges, selection,
 * what a click saves, billing log lines and a preview drawn from a cached tile.
 */
package obviren.mapwallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.g_2;

import io.reactivex.subjects.BehaviorSubject;

import obviren.mapwallpaper.billing.InAppPurchases;
import obviren.mapwallpaper.model.TileDatabase;
import obviren.mapwallpaper.repository.MapStylePrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StylesActivityTest {
    private StylesActivity activity;

    @Before
    public void setUp() throws Exception {
        // Set before any activity is built, so whatever reads this property sees the fixed JSON
        // file.
        System.setProperty("firebase.database.json", "stubs/database.json");
        // A BehaviorSubject replays its latest value to each new subscriber, so pushing an empty
        // list here keeps a purchase from an earlier test from unlocking Streets.
        purchases().onNext(Collections.emptyList());
    }

    // Only tests set a purchase, through the billing stand-in's subject.
    @SuppressWarnings("unchecked")
    private static BehaviorSubject<List<g_2>> purchases() throws Exception {
        // Reads the field named purchases, declared on f.c_2, off InAppPurchases.INSTANCE by
        // reflection; setAccessible lifts the access check so get works whatever the field's
        // modifier.
        Field field = f.c_2.class.getDeclaredField("purchases");
        field.setAccessible(true);
        return (BehaviorSubject<List<g_2>>) field.get(InAppPurchases.INSTANCE);
    }

    private List<StyleViewHolder> cells() {
        // Idling first runs pending main-thread posts, so the list has bound and laid out its
        // children before they are read; only attached children come back, in child index order.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.list);
        List<StyleViewHolder> cells = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            cells.add((StyleViewHolder) list.getChildAt(i).getTag());
        return cells;
    }

    private void open() {
        // setup() takes the activity through create, start, resume and visible, so the list is
        // attached before cells() reads it.
        activity = Robolectric.buildActivity(StylesActivity.class).setup().get();
    }

    @Test
    public void gridLocksPaidStylesAndSavesAFreeChoice() {
        // The saved id st,watercolor must mark the second cell, Watercolor, as the selected one.
        MapStylePrefs.instance.setMapStyle("st,watercolor");
        open();
        List<StyleViewHolder> cells = cells();
        String[] titles = new String[cells.size()];
        boolean[] locked = new boolean[cells.size()];
        boolean[] selected = new boolean[cells.size()];
        for (int i = 0; i < cells.size(); i++) {
            titles[i] = cells.get(i).getTitle().getText().toString();
            locked[i] = cells.get(i).getLocked().getVisibility() == View.VISIBLE;
            selected[i] = cells.get(i).getClickable().isSelected();
        }
        assertArrayEquals(new String[]{"Toner", "Watercolor", "Terrain", "Streets"}, titles);
        // With an empty purchase list only the fourth cell, Streets, shows its lock.
        assertArrayEquals(new boolean[]{false, false, false, true}, locked);
        assertArrayEquals(new boolean[]{false, true, false, false}, selected);

        // Clicking the unlocked third cell, Terrain, saves its id and finishes the screen.
        cells.get(2).getClickable().performClick();
        assertEquals("stpng,terrain", MapStylePrefs.instance.getMapStyle());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockedStyleGoesToBillingAndAPurchaseUnlocksIt() throws Exception {
        open();
        // A click on the locked cell starts billing instead of saving: it logs the mapbox pack and
        // BillingConnection lines, while the lock, the open screen and the false flag all stay as
        // they were.
        cells().get(3).getClickable().performClick();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("start_buying_mapbox_pack")));
        assertTrue(ShadowLog.getLogsForTag("BillingConnection").size() > 0);
        assertEquals(View.VISIBLE, cells().get(3).getLocked().getVisibility());
        assertFalse(activity.isFinishing());
        assertFalse(MapStylePrefs.instance.getFlag());

        // One emitted purchase drops the lock and sets the flag once cells() idles the looper; the
        // next click then saves mb,streets just like a free style.
        purchases().onNext(Collections.singletonList(new g_2("token")));
        assertEquals(View.GONE, cells().get(3).getLocked().getVisibility());
        assertTrue(MapStylePrefs.instance.getFlag());
        cells().get(3).getClickable().performClick();
        assertEquals("mb,streets", MapStylePrefs.instance.getMapStyle());
    }

    @Test
    public void previewShowsACachedTileOfTheStyle() {
        // An 8×8 red PNG is stored under Toner's id and its zoom 1 tile 0/0 key; Watercolor has no
        // cached tile, so its preview centre must stay material_grey.
        Bitmap tile = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        tile.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        tile.compress(Bitmap.CompressFormat.PNG, 100, png);
        new TileDatabase(RuntimeEnvironment.getApplication()).insertTile("stpng/toner/1/0/0.png", png.toByteArray(), "stpng,toner");
        open();
        int[] centre = new int[2];
        // Each preview is drawn into an offscreen bitmap of its own size and the centre pixel is
        // sampled; native graphics mode makes these pixels real.
        for (int i = 0; i < 2; i++) {
            View preview = cells().get(i).getPreview();
            Bitmap shown = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
            preview.draw(new Canvas(shown));
            centre[i] = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        }
        assertEquals(Color.RED, centre[0]);
        assertEquals(activity.getColor(R.color.material_grey), centre[1]);
    }
}
