/*
 * Checks TileDatabase on Robolectric's SQLite. One test round-trips style lists; the other stores
 * tile bytes by key and looks them up by key or by style id. Each test gets its own database
 * object, and close() releases it afterwards.
 */
package obviren.mapwallpaper.model;

import static org.junit.Assert.*;

import android.database.SQLException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TileDatabaseTest {
    private final TileDatabase db = new TileDatabase(RuntimeEnvironment.getApplication());

    @After
    public void close() {
        db.close();
    }

    @Test
    public void stylesRoundTripInOrder() {
        assertEquals(0, db.loadAll().length);
        // The ids are not in sorted order, so getting the same array back shows loadAll keeps
        // insertion order; the next replaceAll drops the earlier rows.
        Style[] three = {new Style("tf,b", "Zeta"), new Style("mb,a", "Alpha"), new Style("st,c", "Mid")};
        db.replaceAll(three);
        assertArrayEquals(three, db.loadAll());
        Style[] one = {new Style("stpng,toner", "Toner")};
        db.replaceAll(one);
        assertArrayEquals(one, db.loadAll());
        // A null element throws and leaves the previous list whole, so a failed replace changes
        // nothing.
        assertThrows(NullPointerException.class, () -> db.replaceAll(new Style[]{three[0], null}));
        assertArrayEquals(one, db.loadAll());
        db.replaceAll(new Style[0]);
        assertEquals(0, db.loadAll().length);
    }

    @Test
    public void tileLookups() {
        byte[] a = {1, 2, 3};
        byte[] b = {4, 5};
        db.insertTile("st/toner/1/0/0.jpg", a, "st,toner");
        db.insertTile("mb/dark/1/0/0.png", b, "mb,dark");
        assertArrayEquals(a, db.loadTileByKey("st/toner/1/0/0.jpg"));
        assertArrayEquals(b, db.loadTileByKey("mb/dark/1/0/0.png"));
        assertNull(db.loadTileByKey("st/toner/1/0/1.jpg"));
        // loadTile matches the Style's id against the id passed as insertTile's third argument and
        // ignores the name; a name equal to a stored id finds nothing.
        assertArrayEquals(b, db.loadTile(new Style("mb,dark", "Dark")));
        assertArrayEquals(a, db.loadTile(new Style("st,toner", "other name")));
        assertNull(db.loadTile(new Style("tf,x", "st,toner")));
        // A second insert under an existing key throws SQLException and keeps the first bytes.
        assertThrows(SQLException.class, () -> db.insertTile("st/toner/1/0/0.jpg", b, "st,toner"));
        assertArrayEquals(a, db.loadTileByKey("st/toner/1/0/0.jpg"));
    }
}
