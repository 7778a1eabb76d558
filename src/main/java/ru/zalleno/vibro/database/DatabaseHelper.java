/*
 * Creates and migrates the SQLite schema of vibro.db, currently at version 2. On first creation it
 * builds the projects, default_mode and info tables. It then seeds one default mode row and three
 * sample schedules whose names come from string resources. Opening a version 1 database adds the
 * volume columns. Opening a newer one shows a toast and throws, so the open fails.
 */
package ru.zalleno.vibro.database;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.AudioManager;

import ru.zalleno.vibro.AppConfig;
import ru.zalleno.vibro.pro.R;
import ru.zalleno.vibro.util.ToastUtils;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The seed inserts below use positional VALUES, so they depend on this exact column order. IF
     * NOT EXISTS keeps a rerun from failing on tables that already exist.
     */
    private static final String[] SCHEMA_SQL = {
            "CREATE TABLE IF NOT EXISTS projects (" +
                    "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    "project_name TEXT NOT NULL, " +
                    "project_order INTEGER NOT NULL, " +
                    "time_start TEXT NOT NULL, " +
                    "time_end TEXT NOT NULL, " +
                    "days_of_week TEXT NOT NULL, " +
                    "ring_mode INTEGER NOT NULL, " +
                    "volume TEXT NOT NULL, " +
                    "wifi INTEGER NOT NULL, " +
                    "bluetooth INTEGER NOT NULL, " +
                    "enable INTEGER NOT NULL" +
                    ");",
            "CREATE TABLE IF NOT EXISTS default_mode (" +
                    "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    "ring_mode INTEGER NOT NULL, " +
                    "volume TEXT NOT NULL, " +
                    "wifi INTEGER NOT NULL, " +
                    "bluetooth INTEGER NOT NULL, " +
                    "enable INTEGER NOT NULL" +
                    ");",
            "CREATE TABLE IF NOT EXISTS info (" +
                    "_key TEXT NOT NULL, " +
                    "_value  TEXT NOT NULL" +
                    ");"};

    private Context context;

    public DatabaseHelper(Context context) {
        // Version 2 makes SQLiteOpenHelper call onUpgrade for databases created at version 1.
        // DatabaseManager writes the same number into the info table, so the two values go
        // together.
        super(context, "vibro.db", null, 2);
        this.context = context;
    }

    private void createTables(SQLiteDatabase db) {
        for (String sql : SCHEMA_SQL) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AppConfig.log("Create Database");
        createTables(db);

        // Seeding happens only when projects is empty, which keeps sample rows from being added
        // twice.
        long nr = DatabaseUtils.queryNumEntries(db, "projects");
        if (nr == 0) {
            db.delete("default_mode", null, null); // Delete all records
            // Values follow column order: id 1, normal ringer mode, volume -1, wifi 1, bluetooth
            // 1, enable 1.
            db.execSQL("INSERT INTO default_mode VALUES (1, " +
                    AudioManager.RINGER_MODE_NORMAL + ", -1, 1, 1, 1);");

            // Each row gives id, name, order, start, end, days, ringer mode, volume, wifi,
            // bluetooth and enable. The orders 1 to 3 let insertProject continue at MAX plus 1,
            // which is 4.
            db.execSQL("INSERT INTO projects VALUES (1, '" + context.getString(R.string.evening) +
                    "', 1, '22:00', '00:00', '1234567', " +
                    AudioManager.RINGER_MODE_VIBRATE + ", -1, -1, -1, 1);");

            db.execSQL("INSERT INTO projects VALUES (2, '" + context.getString(R.string.night) +
                    "', 2, '00:00', '07:00', '1234567', " +
                    AudioManager.RINGER_MODE_SILENT + ", -1, 0, 0, 1);");

            db.execSQL("INSERT INTO projects VALUES (3, '" + context.getString(R.string.work) +
                    "', 3, '08:00', '17:00', '12345', " +
                    AudioManager.RINGER_MODE_VIBRATE + ", -1, -1, -1, 1);");
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String msg = "Can't downgrade database. Uninstall app and install it from Google Play again";
        ToastUtils.showLongToast(context, msg);
        // Throwing makes getWritableDatabase fail instead of returning a database whose newer
        // schema this code does not know.
        throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppConfig.log("onUpgrade");
        // Steps are guarded by oldVersion, so a version 1 database gets both columns. SQLite needs
        // a non-null default to add a NOT NULL column, and the default -1 also fills existing
        // rows.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE default_mode ADD COLUMN volume TEXT NOT NULL DEFAULT -1;");
            db.execSQL("ALTER TABLE projects ADD COLUMN volume TEXT NOT NULL DEFAULT -1;");
        }
    }
}
