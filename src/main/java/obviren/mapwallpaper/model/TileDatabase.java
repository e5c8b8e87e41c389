/*
 * Stores tile images and an ordered style list in an SQLite file under the app cache directory.
 * Table a holds each tile under a text key, tagged with a style id and indexed on that id; table b
 * holds styles keyed by their list position. Each method opens the helper's database on demand, so
 * callers need no separate open step.
 */
package obviren.mapwallpaper.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class TileDatabase extends SQLiteOpenHelper {

    /**
     * Both tables use a column literally named a as primary key; the code writes that name
     * directly instead of using a constant.
     */
    private static final String KEY_TABLE_NAME = "a";
    private static final String KEY_COL_IMAGE = "b";
    private static final String KEY_COL_STYLE = "c";
    private static final String STYLE_TABLE_NAME = "b";
    private static final String STYLE_COL_ID = "b";
    private static final String STYLE_COL_NAME = "c";
    private static final String STYLE_TABLE_CREATE =
        "CREATE TABLE " + STYLE_TABLE_NAME + " (" +
            "a INTEGER PRIMARY KEY, " +
            STYLE_COL_ID + " TEXT NOT NULL, " +
            STYLE_COL_NAME + " TEXT NOT NULL" +
            ");";
    private static final String KEY_TABLE_CREATE =
        "CREATE TABLE " + KEY_TABLE_NAME + " (" +
            "a TEXT PRIMARY KEY, " +
            KEY_COL_IMAGE + " BLOB NOT NULL, " +
            KEY_COL_STYLE + " TEXT NOT NULL" +
            ");";
    private static final String KEY_TABLE_CREATE_INDEX =
        "CREATE INDEX d ON " + KEY_TABLE_NAME + "(" + KEY_COL_STYLE + ");";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing files with their stored older
     * version.
     */
    private static final int DB_VERSION = 2;

    public TileDatabase(Context context) {
        // The absolute path puts the database file, named a, in the cache directory instead of the
        // default databases directory.
        super(context, new File(context.getCacheDir(), "a").getAbsolutePath(), null, DB_VERSION);
    }

    public void insertTile(String tileKey, byte[] tile, String style) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("a", tileKey);
        values.put(KEY_COL_IMAGE, tile);
        values.put(KEY_COL_STYLE, style);
        // insertOrThrow throws an SQLException if the key already exists or a NOT NULL column
        // receives null, so the same tile key cannot be inserted twice.
        db.insertOrThrow(KEY_TABLE_NAME, null, values);
    }

    public void replaceAll(Style[] styles) {
        SQLiteDatabase db = getWritableDatabase();
        // All rows are deleted and rewritten in one transaction; if any insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back, keeping the previous
        // list.
        try {
            db.beginTransaction();
            db.delete(STYLE_TABLE_NAME, null, null);
            int i = 0;
            for (Style style : styles) {
                ContentValues values = new ContentValues();
                // The array position becomes the primary key, and loadAll sorts on it, so styles
                // come back in this order.
                values.put("a", i);
                values.put(STYLE_COL_ID, style.getId());
                values.put(STYLE_COL_NAME, style.getName());
                db.insertOrThrow(STYLE_TABLE_NAME, null, values);
                i++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(KEY_TABLE_CREATE);
        db.execSQL(KEY_TABLE_CREATE_INDEX);
        db.execSQL(STYLE_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            // A version 1 file loses all cached tiles, and the current schema is then created in
            // full.
            db.execSQL("DROP TABLE a");
            db.execSQL(KEY_TABLE_CREATE);
            db.execSQL(KEY_TABLE_CREATE_INDEX);
            db.execSQL(STYLE_TABLE_CREATE);
        }
    }

    public byte[] loadTile(Style style) {
        byte[] value = null;
        SQLiteDatabase db = getReadableDatabase();
        // This matches the style column only, with limit 1 and no ordering, so it returns the
        // image of some tile of that style, or null if there is none.
        Cursor cursor = db.query(KEY_TABLE_NAME, new String[]{KEY_COL_IMAGE}, KEY_COL_STYLE + "=?", new String[]{style.getId()}, null, null, null, "1");
        if (cursor.moveToFirst()) {
            value = cursor.getBlob(0);
        }
        cursor.close();
        return value;
    }

    public Style[] loadAll() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(STYLE_TABLE_NAME, new String[]{STYLE_COL_ID, STYLE_COL_NAME}, null, null, null, null, "a");
        // getCount sizes the array up front, so an empty table yields an empty array, not null.
        Style[] styles = new Style[cursor.getCount()];
        int index = 0;
        while (cursor.moveToNext()) {
            styles[index] = new Style(cursor.getString(0), cursor.getString(1));
            index++;
        }
        cursor.close();
        return styles;
    }

    public byte[] loadTileByKey(String key) {
        byte[] value = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(KEY_TABLE_NAME, new String[]{KEY_COL_IMAGE}, "a=?", new String[]{key}, null, null, null);
        if (cursor.moveToFirst()) {
            value = cursor.getBlob(0);
        }
        cursor.close();
        return value;
    }
}
