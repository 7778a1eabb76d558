/*
 * Wraps one writable connection to vibro.db with queries and edits for projects, the default mode
 * and the info key-value table. Reads come back as ContentValues through the static cursor
 * helpers, which close every cursor they are given. Each write to projects or default_mode then
 * starts a backup task when AppConfig.autoBackupEnabled is set, and notifies BackupManager.
 * setInfo only does the latter. The constructor opens the database, creating or upgrading it, and
 * records db_version.
 */
package ru.zalleno.vibro.database;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import ru.zalleno.vibro.App;
import ru.zalleno.vibro.AppConfig;

public class DatabaseManager {
    /**
     * DatabaseBackupAgent holds this object for the duration of system backup and restore passes.
     */
    public static final Object LOCK = new Object();
    private SQLiteDatabase db;
    private DatabaseHelper helper;
    private Context context;
    private BackupManager backupManager;

    public DatabaseManager(Context context) {
        this.context = context;
        helper = new DatabaseHelper(context);
        db = helper.getWritableDatabase();
        db.execSQL("PRAGMA foreign_keys=ON");

        backupManager = new BackupManager(context);

        setInfo("db_version", String.valueOf(2));
    }

    /**
     * Reading starts from the first row that hasRows moved to and runs to the end. A null or empty
     * cursor gives an empty list. The cursor ends up closed in every case, so callers must not use
     * it afterwards.
     */
    public static ArrayList<ContentValues> cursorToList(Cursor c) {
        ArrayList<ContentValues> table = new ArrayList<ContentValues>();
        if (hasRows(c)) {
            while (!c.isAfterLast()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, row);
                table.add(row);
                c.moveToNext();
            }
        }

        closeCursor(c);

        return table;
    }

    private void notifyBackupChanged() {
        backupManager.dataChanged();
    }

    /**
     * Copies only the first row and ignores the rest. A null or empty cursor yields empty values,
     * where getAsInteger returns null.
     */
    public static ContentValues cursorToValues(Cursor c) {
        ContentValues row = new ContentValues();
        if (hasRows(c)) {
            DatabaseUtils.cursorRowToContentValues(c, row);
        }

        closeCursor(c);

        return row;
    }

    /**
     * Closes an empty cursor as a side effect. A true result leaves the cursor on its first row.
     */
    public static boolean hasRows(Cursor c) {
        boolean result = false;
        if (c != null) {
            if (c.getCount() == 0) {
                c.close();
            } else {
                result = c.moveToFirst();
            }
        }

        return result;
    }

    /**
     * The cast needs context to be the App instance whenever auto backup is on; any other Context
     * throws ClassCastException here.
     */
    private void backupIfEnabled() {
        if (AppConfig.autoBackupEnabled) {
            new BackupRestoreTask((App) context).execute(BackupResult.Operation.BACKUP);
        }
    }

    public static void closeCursor(Cursor c) {
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }

    /**
     * Overwrites any project_order the caller put and modifies the passed ContentValues. Example:
     * with orders 1, 2, 3 the max is 3 and the new row gets 4. With no rows COALESCE gives 0, so
     * the first gets 1.
     */
    public long insertProject(ContentValues project) {
        String maxOrder = "COALESCE(MAX(project_order), 0) as project_order";
        Cursor cursor = db.query("projects", new String[]{maxOrder}, null, null, null, null, null);
        ContentValues max = cursorToValues(cursor);

        int newOrder = max.getAsInteger("project_order") + 1;
        project.put("project_order", newOrder);

        long id = db.insert("projects", null, project);

        backupIfEnabled();
        notifyBackupChanged();

        return id;
    }

    public ContentValues getDefaultMode() {
        return cursorToValues(db.query("default_mode", null, null, null, null, null, null, null));
    }

    public ContentValues getProject(String projectId) {
        return cursorToValues(db.query("projects", null, "_id = ?", new String[]{projectId}, null, null, null, null));
    }

    /**
     * Both arguments match as substrings, and only the first matching row is returned. For
     * example, daysOfWeek "12" matches both "1234567" and "12345".
     */
    public ContentValues findProjects(String timeStart, String daysOfWeek) {
        String condition = "time_start LIKE ? AND days_of_week LIKE ?";

        String[] conditionArgs = new String[]{"%" + timeStart + "%", "%" + daysOfWeek + "%"};

        return cursorToValues(db.query("projects", null, condition, conditionArgs, null, null, null, null));
    }

    public void updateProject(String id, ContentValues project) {
        db.update("projects", project, "_id = ?", new String[]{id});

        backupIfEnabled();
        notifyBackupChanged();
    }

    public ArrayList<ContentValues> getAllProjects() {
        return cursorToList(db.query("projects", null, null, null, null, null, null, null));
    }

    /**
     * With no where clause this updates every default_mode row. It inserts one only when the table
     * has none.
     */
    public void updateDefaultMode(ContentValues defaultMode) {
        if (db.update("default_mode", defaultMode, null, null) == 0) {
            db.insert("default_mode", null, defaultMode);
        }

        backupIfEnabled();
        notifyBackupChanged();
    }

    public void deleteProject(String id) {
        db.delete("projects", "_id = ?", new String[]{id});

        backupIfEnabled();
        notifyBackupChanged();
    }

    /**
     * Changes only this row's order; other projects keep their values.
     */
    public void updateProjectOrder(String id, String newOrder) {
        ContentValues project = new ContentValues(1);
        project.put("project_order", newOrder);

        db.update("projects", project, "_id = ?", new String[]{id});

        backupIfEnabled();
        notifyBackupChanged();
    }

    /**
     * Update first, keyed on _key, and add the key for an insert only when no row matched, so each
     * key holds one row. No auto backup task runs here.
     */
    public void setInfo(String key, String value) {
        ContentValues info = new ContentValues(2);
        info.put("_value", value);

        if (db.update("info", info, "_key = ?", new String[]{key}) == 0) {
            info.put("_key", key);
            db.insert("info", null, info);
        }

        notifyBackupChanged();
    }
}
