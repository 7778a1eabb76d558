/*
 * Plugs the app into Android's backup service with two helpers: one for the default shared
 * preferences file and one for the SQLite database file. Backup and restore passes each hold
 * DatabaseManager.LOCK. That serializes them with any other code synchronizing on the same object,
 * so the file is not read or replaced mid-pass.
 */
package ru.zalleno.vibro.database;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseBackupAgent extends BackupAgentHelper {

	private static final Logger LOG = LoggerFactory.getLogger("DatabaseBackupAgent");

	// Lets FileBackupHelper resolve "vibro.db" inside the databases directory
	@Override
	public File getFilesDir() {
		return getDatabasePath("vibro.db").getParentFile();
	}

	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState)
			throws IOException {
		synchronized (DatabaseManager.LOCK) {
			Log.e("Vibro", "BackupAgent onBackup CALLED!");
			super.onBackup(oldState, data, newState);
		}
	}

	@Override
	public void onCreate() {
		LOG.info("onCreate()");
		LOG.info("Database dir: " + getFilesDir());
		// The package name plus "_preferences" is the file name of the default shared preferences.
		SharedPreferencesBackupHelper prefs = new SharedPreferencesBackupHelper(
				this, getPackageName()+"_preferences");
		// Because getFilesDir is overridden, this name refers to the live database file rather
		// than a file under the files directory.
		FileBackupHelper db = new FileBackupHelper(this, "vibro.db");
		// These keys prefix each helper's entities in the backup set. Renaming them would stop
		// older backups from reaching the matching helper on restore.
		addHelper("prefs_backup", prefs);
		addHelper("database_backup", db);
	}

	@Override
	public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
		synchronized (DatabaseManager.LOCK) {
			Log.e("Vibro", "BackupAgent onRestore CALLED!");
			super.onRestore(data, appVersionCode, newState);
		}
	}
}
