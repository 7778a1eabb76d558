/*
 * Builds the backup agent and reads its BackupAgentHelper dispatcher by reflection. The checks are
 * that "prefs_backup" covers the default shared preferences and "database_backup" covers
 * "vibro.db" in the database directory, and that both files exist on disk.
 */
package ru.zalleno.vibro.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

import ru.zalleno.vibro.AppTestCase;
import ru.zalleno.vibro.util.PrefsHelper;

/**
 * Robolectric runs no native backup code, so this reads which files the agent's helpers are given.
 */
public class DatabaseBackupAgentTest extends AppTestCase {

    @Test
    public void theAgentBacksUpTheAppsPreferencesAndItsDatabase() {
        // Writing a preference makes sure the preferences file exists for the later existence
        // check.
        PrefsHelper.setAppEnabled(app(), false);
        DatabaseBackupAgent agent = Robolectric.setupBackupAgent(DatabaseBackupAgent.class);
        // mHelpers maps each registered helper name to its helper, which lets the keys below be
        // looked up.
        Map<String, Object> helpers = ReflectionHelpers.getField(ReflectionHelpers.getField(agent, "mDispatcher"), "mHelpers");

        String preferences = PreferenceManager.getDefaultSharedPreferencesName(app());
        assertArrayEquals(new String[]{preferences}, ReflectionHelpers.getField(helpers.get("prefs_backup"), "mPrefGroups"));
        assertTrue(app().getSharedPreferencesPath(preferences).exists());

        Object database = helpers.get("database_backup");
        assertArrayEquals(new String[]{"vibro.db"}, ReflectionHelpers.getField(database, "mFiles"));
        File filesDir = ReflectionHelpers.getField(database, "mFilesDir");
        // The file helper's base directory plus "vibro.db" must be the database path, so the
        // helper points at the databases directory.
        assertTrue(new File(filesDir, "vibro.db").equals(app().getDatabasePath("vibro.db")));
        assertTrue(app().getDatabasePath("vibro.db").exists());
    }
}
