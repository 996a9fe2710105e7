/*
 * Builds and migrates the SQLite schema for sticky notes, their screens, positions, attributes,
 * widgets and sort orders. A new install gets every table and both delete triggers in onCreate,
 * and is then seeded with a default screen and its sort row. An older database instead runs the
 * numbered upgrade steps that onUpgrade picks by comparing oldVersion. Each step that fills a new
 * table first reads existing ids into memory through a cursor and then inserts the rows inside one
 * transaction. The default screen's title is a string resource read once in the constructor.
 */
package me.ralratia.sticky.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import me.ralratia.sticky.R;

/**
 * SQLiteOpenHelper calls onCreate when the database file has no schema yet, and calls onUpgrade
 * when the stored version is below DB_VERSION.
 */
public class StickyDaoHelper extends SQLiteOpenHelper {

    /**
     * This is the id of the screen that initDb2 inserts, and upgradeDb1to2 links every
     * pre-existing sticky to it.
     */
    public static final int DEFAULT_SCREEN_ID = 1;
    public static final String DB_NAME = "me.ralratia.sticky.db";
    /**
     * Raising this value makes the helper call onUpgrade on existing databases, so it needs a
     * matching step there.
     */
    static final int DB_VERSION = 5;
    public static final String TAG = StickyDaoUtils.class.getName();
    /**
     * Each of these queries counts sqlite_master entries for one table name, giving 1 when the
     * table exists and 0 when it does not.
     */
    private static final String CHECK_DB_VER2 = "SELECT COUNT(*) FROM sqlite_master"
            + " WHERE type='table' AND name='Screens'";
    private static final String CHECK_DB_VER3 = "SELECT COUNT(*) FROM sqlite_master"
            + " WHERE type='table' AND name='Sort'";
    private static final String CHECK_DB_VER4 = "SELECT COUNT(*) FROM sqlite_master"
            + " WHERE type='table' AND name='ScreenSort'";
    private static final String CREATE_STICKY_TABLE = "CREATE TABLE IF NOT EXISTS 'Stickies' ("
            + "'id' INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL  UNIQUE , "
            + "'create_time' INTEGER, " + "'update_time' INTEGER, " + "'text' TEXT, "
            + "'title' TEXT)";
    private static final String CREATE_STICKY_SCREEN_REL_TABLE = "CREATE TABLE IF NOT EXISTS"
            + " 'Sticky_Screen_Rels' (" + "'sticky_id' INTEGER NOT NULL , "
            + "'screen_id' INTEGER NOT NULL , "
            + "PRIMARY KEY ('sticky_id', 'screen_id'))";
    /**
     * sticky_id is UNIQUE, so a sticky has at most one position row.
     */
    private static final String CREATE_POSITION_TABLE = "CREATE TABLE IF NOT EXISTS"
            + " 'Positions' (" + "'sticky_id' INTEGER NOT NULL UNIQUE , "
            + "'x' REAL NOT NULL  DEFAULT 0, " + "'y' REAL NOT NULL  DEFAULT 0, "
            + "'width' REAL NOT NULL  DEFAULT 10, " + "'height' REAL NOT NULL  DEFAULT 10)";
    private static final String CREATE_ATTR_TABLE = "CREATE TABLE IF NOT EXISTS"
            + " 'Attributes' (" + "'sticky_id' INTEGER NOT NULL , " + "'bg_color' INTEGER, "
            + "'bg_type' INTEGER, " + "'text_size' REAL, " + "'text_color' INTEGER, "
            + "'align' INTEGER NOT NULL DEFAULT 0, " + "'selection' INTEGER NOT NULL DEFAULT 0)";
    private static final String CREATE_WIDGET_TABLE = "CREATE TABLE IF NOT EXISTS"
            + " 'Widgets' (" + "'id' INTEGER NOT NULL , 'sticky_id' INTEGER," + " PRIMARY KEY"
            + " ('id'))";
    private static final String CREATE_SCREEN_TABLE = "CREATE TABLE IF NOT EXISTS"
            + " 'Screens' (" + "'id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
            + "'name' TEXT, " + "'create_time' DATETIME, " + "'update_time' DATETIME)";
    /**
     * sticky_id is UNIQUE, so each sticky has at most one sort row, and sort_order falls back to
     * 1000 when an insert leaves it out.
     */
    private static final String CREATE_SORT_TABLE = "CREATE TABLE IF NOT EXISTS 'Sort' ("
            + "'sticky_id' INTEGER NOT NULL UNIQUE , 'sort_order' INTEGER NOT NULL  "
            + "DEFAULT 1000)";
    private static final String CREATE_SCREEN_SORT_TABLE =
            "CREATE TABLE IF NOT EXISTS 'ScreenSort' (" +
                    "'screen_id' INTEGER NOT NULL UNIQUE , 'sort_order' INTEGER NOT NULL  "
                    + "DEFAULT 1000)";
    /**
     * A fresh CREATE_ATTR_TABLE already has both columns, so these run only on the upgrade path.
     * SQLite needs the non-null default to add a NOT NULL column to a table that already has rows.
     */
    private static final String ADD_COLUMNS_FOR_DB1_TO_DB2_1 =
            "ALTER TABLE 'Attributes' ADD COLUMN 'align' INTEGER NOT NULL DEFAULT 0";
    private static final String ADD_COLUMNS_FOR_DB1_TO_DB2_2= "ALTER TABLE 'Attributes'" +
            " ADD COLUMN 'selection' INTEGER NOT NULL DEFAULT 0;";
    /**
     * Deleting a sticky deletes its rows from the five dependent tables, so callers only need to
     * delete from Stickies. upgradeDb2to3 drops and re-creates this trigger after the Sort table
     * is added.
     */
    private static final String TRIGGER_DELETE_STICKY = "CREATE TRIGGER IF NOT EXISTS"
            + " trg_delete_sticky DELETE ON Stickies" + " BEGIN "
            + "DELETE FROM Attributes WHERE sticky_id=old.id; "
            + "DELETE FROM Positions WHERE sticky_id=old.id; "
            + "DELETE FROM Widgets WHERE sticky_id=old.id; "
            + "DELETE FROM Sticky_Screen_Rels WHERE sticky_id=old.id; "
            + "DELETE FROM Sort WHERE sticky_id=old.id; " + "END;";

    /**
     * Deleting a screen removes that screen's ScreenSort row.
     */
    private static final String TRIGGER_DELETE_SCREEN = "CREATE TRIGGER IF NOT EXISTS"
            + " trg_delete_screen DELETE ON Screens" + " BEGIN "
            + "DELETE FROM ScreenSort WHERE screen_id=old.id; " + "END;";

    /**
     * Held because onCreate and onUpgrade receive only a database, not the Context needed to read
     * resources.
     */
    private final String mNoTitle;

    public StickyDaoHelper(final Context context) {
        super(context, DB_NAME, null, DB_VERSION);

        mNoTitle = context.getResources().getString(R.string.screen_notitle);
    }

    /**
     * Inserts a screen with id 1, using the current milliseconds for both timestamps, then closes
     * the database it was given, so the caller's handle is unusable afterwards.
     */
    public static void debug(SQLiteDatabase db) {
        long time = System.currentTimeMillis();
        db.execSQL("INSERT INTO Screens VALUES (1, 'No Title', + '" + time + "', '" + time
                   + "')");
                   
        db.close();
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // create tables
        db.execSQL(CREATE_STICKY_TABLE);
        db.execSQL(CREATE_POSITION_TABLE);
        db.execSQL(CREATE_WIDGET_TABLE);
        db.execSQL(CREATE_ATTR_TABLE);
        db.execSQL(CREATE_SCREEN_TABLE);
        db.execSQL(CREATE_STICKY_SCREEN_REL_TABLE);
        db.execSQL(CREATE_SCREEN_SORT_TABLE);
        db.execSQL(CREATE_SORT_TABLE);

        // create triggers
        db.execSQL(TRIGGER_DELETE_STICKY);
        db.execSQL(TRIGGER_DELETE_SCREEN);

        // add initial data
        initDb2(db);
        // The default screen gets ScreenSort order 1, so a new database starts with one screen and
        // its sort row.
        initDb4(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // The guards are separate ifs rather than else-ifs, so every later step also runs. For
        // example, oldVersion 3 runs upgradeDb3to4 and then upgradeDb4to5, and oldVersion 1 runs
        // all four in order.
        if (oldVersion < 2) {
            upgradeDb1to2(db);
        }
        if (oldVersion < 3) {
            upgradeDb2to3(db);
        }
        if (oldVersion < 4) {
            upgradeDb3to4(db);
        }
        if (oldVersion < 5) {
            upgradeDb4to5(db);
        }
    }

    private void initDb2(final SQLiteDatabase db) {
        final String now = String.valueOf(System.currentTimeMillis());
        // The values follow the column order id, name, create_time and update_time, and the
        // current milliseconds fill both times.
        db.execSQL("INSERT INTO Screens VALUES (" + DEFAULT_SCREEN_ID + ", '" + mNoTitle + "', '"
                + now + "', '" + now + "');");
    }

    private void initDb4(final SQLiteDatabase db) {
        db.execSQL("INSERT INTO ScreenSort VALUES (" + DEFAULT_SCREEN_ID + ", '1');");
    }

    private void upgradeDb1to2(final SQLiteDatabase db) {
        Cursor cursor;
        final ArrayList<Long> stickyIds = new ArrayList<Long>();

        // The ids are read before the schema changes. If the query throws, the failure is only
        // logged and the list stays empty or partial, so the linking loop below inserts fewer
        // rows.
        try {
            cursor = db.rawQuery("SELECT id FROM Stickies", null);
            for (boolean b = cursor.moveToFirst(); b; b = cursor.moveToNext()) {
                stickyIds.add(Long.valueOf(cursor.getLong(0)));
            }
            cursor.close();
        } catch (final SQLException e) {
            Log.e(TAG, "Failed Select");

        }

        // add columns for upgrading db version from 1 to 2
        db.execSQL(ADD_COLUMNS_FOR_DB1_TO_DB2_1);
        db.execSQL(ADD_COLUMNS_FOR_DB1_TO_DB2_2);

        // add table for screens
        db.execSQL(CREATE_SCREEN_TABLE);
        // add table for Sticky_Screen_Rels
        db.execSQL(CREATE_STICKY_SCREEN_REL_TABLE);

        // create trigger for deleting sticky
        db.execSQL(TRIGGER_DELETE_STICKY);

        // add default screen
        initDb2(db);

        // put every existing sticky on the default screen
        try {
            // All links are committed together; if the loop throws, endTransaction in finally
            // rolls back without a successful mark.
            db.beginTransaction();
            for (final Long id : stickyIds) {
                if (id == null) {
                    continue;
                }
                final ContentValues cv = new ContentValues();
                cv.put("sticky_id", id);
                cv.put("screen_id", DEFAULT_SCREEN_ID);
                // insert returns -1 instead of throwing when the composite primary key already
                // holds this pair.
                db.insert("Sticky_Screen_Rels", null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeDb2to3(final SQLiteDatabase db) {
        // Without IF EXISTS this throws when the trigger is missing, so it relies on upgradeDb1to2
        // or onCreate having created it.
        db.execSQL("DROP TRIGGER trg_delete_sticky");

        // add table for sort
        db.execSQL(CREATE_SORT_TABLE);

        // re-create trigger for deleting sticky
        db.execSQL(TRIGGER_DELETE_STICKY);

        // init table for sort
        Cursor cursor;
        // Maps each sticky id to its update_time, which becomes its initial sort_order. For
        // example, a sticky with update_time 5000 gets a Sort row with order 5000.
        final HashMap<Long, Long> stickyIds = new HashMap<Long, Long>();

        try {
            cursor = db.rawQuery("SELECT id, update_time FROM Stickies", null);
            for (boolean b = cursor.moveToFirst(); b; b = cursor.moveToNext()) {
                stickyIds.put(cursor.getLong(0), cursor.getLong(1));
            }
            cursor.close();
        } catch (final SQLException e) {
            Log.e(TAG, "Failed Select");

        }

        try {
            db.beginTransaction();
            for (final Long id : stickyIds.keySet()) {
                if (id == null) {
                    continue;
                }
                final ContentValues cv = new ContentValues();
                cv.put("sticky_id", id);
                cv.put("sort_order", stickyIds.get(id));
                // sticky_id is UNIQUE in Sort, so a sticky that already has a row gets -1 here and
                // keeps its old order.
                db.insert("Sort", null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeDb4to5(final SQLiteDatabase db) {
        // A count of 1 means Screens exists, and then the 2-to-3 step runs again. Its table and
        // trigger creation repeat harmlessly, and Sort inserts for stickies that already have rows
        // are rejected by the UNIQUE key.
        final Cursor cursor2 = db.rawQuery(CHECK_DB_VER2, null);
        cursor2.moveToFirst();
        final boolean dbVer2 = cursor2.getInt(0) == 1;

        if (dbVer2) {
            upgradeDb2to3(db);
        }
        cursor2.close();

        // When Sort exists, the 3-to-4 step runs again. ScreenSort gets rows only for screens that
        // lack one, because screen_id is UNIQUE.
        final Cursor cursor3 = db.rawQuery(CHECK_DB_VER3, null);
        cursor3.moveToFirst();
        final boolean dbVer3 = cursor3.getInt(0) == 1;

        if (dbVer3) {
            upgradeDb3to4(db);
        }
        cursor3.close();
    }

    /**
     * Adds ScreenSort and the screen delete trigger, then gives each existing screen a sort row
     * whose order is that screen's update_time.
     */
    private void upgradeDb3to4(final SQLiteDatabase db) {
        // create table
        db.execSQL(CREATE_SCREEN_SORT_TABLE);

        // create triggers
        db.execSQL(TRIGGER_DELETE_SCREEN);

        // init screen's sorting data
        Cursor cursor;
        final HashMap<Long, Long> screenIds = new HashMap<Long, Long>();

        // A failed select is only logged, which leaves the map empty or partial, so fewer sort
        // rows are inserted below.
        try {
            cursor = db.rawQuery("SELECT id, update_time FROM Screens", null);
            for (boolean b = cursor.moveToFirst(); b; b = cursor.moveToNext()) {
                screenIds.put(cursor.getLong(0), cursor.getLong(1));
            }
            cursor.close();
        } catch (final SQLException e) {
            Log.e(TAG, "Failed Select");

        }

        // The inserts share one transaction, so the ScreenSort rows are committed together or
        // rolled back together.
        try {
            db.beginTransaction();
            for (final Long id : screenIds.keySet()) {
                if (id == null) {
                    continue;
                }
                final ContentValues cv = new ContentValues();
                cv.put("screen_id", id);
                cv.put("sort_order", screenIds.get(id));
                db.insert("ScreenSort", null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
