/*
 * Tests the database copy "vibro.db.sqlite" on external storage. A default-mode change on the
 * projects screen leaves a copy holding the new ring mode. Backup and restore report unwritable or
 * unreadable storage, a missing database or a missing copy by toast. Restore copies the saved file
 * back. The database also moves up from version 1 and refuses a downgrade.
 */
package ru.zalleno.vibro.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ru.zalleno.vibro.AppTestCase;
import ru.zalleno.vibro.activities.StartActivity;
import ru.zalleno.vibro.pro.R;

public class BackupRestoreTaskTest extends AppTestCase {

    private File backup;

    /**
     * Every test starts with mounted storage, an existing storage directory and no copy yet.
     */
    @Before
    public void mountedExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        backup = new File(Environment.getExternalStorageDirectory(), "vibro.db.sqlite");
    }

    private static int defaultRingMode(File database) {
        // The file is opened read-only, so checking it changes nothing. The cursor is closed by
        // try-with-resources and the database in finally, on return or on exception.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT ring_mode FROM default_mode", null)) {
            // This expects at least one row. On an empty table moveToFirst is false and getInt
            // fails.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            db.close();
        }
    }

    private static void setDefaultRingMode(int ringMode) {
        // The current default-mode row is read, changed and written back. idle() then lets the
        // backup that the update starts post its result.
        ContentValues mode = app().getDatabase().getDefaultMode();
        mode.put("ring_mode", ringMode);
        app().getDatabase().updateDefaultMode(mode);
        idle();
    }

    private static void run(BackupResult.Operation operation) {
        // A new task is made each time, since an AsyncTask can be executed only once.
        new BackupRestoreTask(app()).execute(operation);
        idle();
    }

    @Test
    public void aChangeOnTheProjectsScreenLeavesACopyOfTheDatabaseOnExternalStorage() {
        StartActivity activity = startScreen();
        activity.findViewById(R.id.defaultButton).performClick();
        idle();
        // Choosing silent and confirming saves the default mode. The copy then holds ring_mode 0.
        latestDialog().getCustomView().findViewById(R.id.silentButton).performClick();
        press(latestDialog(), DialogAction.POSITIVE);

        assertTrue(backup.exists());
        assertEquals(0, defaultRingMode(backup));
    }

    @Test
    public void backupReportsUnwritableStorageAndAMissingDatabase() {
        // With read-only storage, the backup that the update triggers fails, and no copy is
        // written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        setDefaultRingMode(1);
        assertEquals("Auto Backup error: Cannot write to external storage", ShadowToast.getTextOfLatestToast());
        assertFalse(backup.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is writable again, so deleting the database gives the second error instead.
        app().getDatabasePath("vibro.db").delete();
        run(BackupResult.Operation.BACKUP);
        assertEquals("Auto Backup error: The database file does not exist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreCopiesTheBackupOverTheDatabaseOrReportsWhyNot() {
        // No copy exists yet at this point, so restore reports that first.
        run(BackupResult.Operation.RESTORE);
        assertEquals("Auto Backup error: There is no backup file on external storage", ShadowToast.getTextOfLatestToast());

        // Storage is mounted here, so the copy holds 1. After the media is removed, the update to
        // 0 reaches only the live database, and restore cannot read the copy.
        setDefaultRingMode(1);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        setDefaultRingMode(0);
        assertEquals(0, defaultRingMode(app().getDatabasePath("vibro.db")));
        run(BackupResult.Operation.RESTORE);
        assertEquals("Auto Backup error: Cannot read from external storage", ShadowToast.getTextOfLatestToast());

        // Read-only storage is enough for restore, which only reads. The copy's 1 replaces the
        // live 0.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        run(BackupResult.Operation.RESTORE);
        assertEquals(1, defaultRingMode(app().getDatabasePath("vibro.db")));
    }

    @Test
    public void aVersionOneDatabaseGainsTheVolumeColumnsAndADowngradeIsRefused() {
        // Builds a version-1 database by hand, whose projects and default_mode tables have no
        // volume column, and puts it in place of vibro.db.
        File path = app().getDatabasePath("v1.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE projects (_id INTEGER PRIMARY KEY AUTOINCREMENT, project_name TEXT NOT NULL, project_order INTEGER NOT NULL, "
                + "time_start TEXT NOT NULL, time_end TEXT NOT NULL, days_of_week TEXT NOT NULL, ring_mode INTEGER NOT NULL, "
                + "wifi INTEGER NOT NULL, bluetooth INTEGER NOT NULL, enable INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE default_mode (_id INTEGER PRIMARY KEY AUTOINCREMENT, ring_mode INTEGER NOT NULL, "
                + "wifi INTEGER NOT NULL, bluetooth INTEGER NOT NULL, enable INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE info (_key TEXT NOT NULL, _value TEXT NOT NULL)");
        old.execSQL("INSERT INTO projects VALUES (1, 'Old', 1, '09:00', '10:00', '12345', 1, -1, -1, 1)");
        old.execSQL("INSERT INTO default_mode VALUES (1, 2, 1, 1, 1)");
        old.setVersion(1);
        old.close();
        app().getDatabasePath("vibro.db").delete();
        assertTrue(path.renameTo(app().getDatabasePath("vibro.db")));

        // Opening it through DatabaseManager runs the upgrade. The rows that already existed read
        // volume -1.
        DatabaseManager manager = new DatabaseManager(app());
        assertEquals("-1", manager.getProject("1").getAsString("volume"));
        assertEquals("-1", manager.getDefaultMode().getAsString("volume"));

        SQLiteDatabase newer = SQLiteDatabase.openDatabase(app().getDatabasePath("vibro.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // A stored version of 3 is above the helper's version of 2, as the message shows. Opening
        // it throws SQLiteException instead of downgrading.
        newer.setVersion(3);
        newer.close();
        try {
            new DatabaseHelper(app()).getWritableDatabase();
            fail();
        } catch (SQLiteException refused) {
            assertEquals("Can't downgrade database from version 3 to 2", refused.getMessage());
        }
    }
}
