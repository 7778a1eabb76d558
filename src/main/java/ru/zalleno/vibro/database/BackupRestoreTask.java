/*
 * Copies the app's SQLite database file to or from external storage on a background thread.
 * doInBackground hands the first Operation to runTask, which calls backup or restore. Each of
 * those checks storage state and file existence, then calls copyFile, and fills a BackupResult.
 * onPostExecute then routes status 1 to listener.onFinished and anything else to listener.onError,
 * or to a toast when no listener is set. Both directions resolve the same backup file name, so
 * backup and restore always pair up on one file.
 */
package ru.zalleno.vibro.database;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalleno.vibro.App;
import ru.zalleno.vibro.pro.R;

public class BackupRestoreTask extends AsyncTask<BackupResult.Operation, Integer, BackupResult> {
    private static final Logger LOG = LoggerFactory.getLogger("BackupRestoreExecutor");

    private final App app;
    private BackupListener listener;
    private String customPath;

    public BackupRestoreTask(App app) {
        this.app = app;
    }

    /**
     * A null customPath puts the file in the external storage root, otherwise in that directory.
     * The name is fixed, so each backup overwrites the previous one.
     */
    private File getBackupFile(String customPath) {
        if (customPath == null) {
            return new File(Environment.getExternalStorageDirectory(), "vibro.db.sqlite");
        } else {
            return new File(customPath, "vibro.db.sqlite");
        }
    }

    /**
     * Returns status 0 with a string resource id when storage is not mounted writable or the live
     * database is missing. Otherwise it copies the database over the backup file and returns
     * status 1 with the backup's absolute path in message.
     */
    private BackupResult backup() throws IOException {
        BackupResult result = new BackupResult();

        if (!isSdWritable()) {
            LOG.warn("CANT WRITE ON SD CARD");
            result.status = 0;
            result.messageId = R.string.cant_write_to_sd;
            return result;
        }

        File dbFile = getDatabaseFile();

        File backupDb = getBackupFile(customPath);

        if (!dbFile.exists()) {
            LOG.warn("RESULT_CODE_DATABASE_NOT_EXIST");
            result.status = 0;
            result.messageId = R.string.database_file_not_exist;
            return result;
        }

        copyFile(dbFile, backupDb);

        LOG.info("Database export complete successfully");

        result.status = 1;
        result.message = backupDb.getAbsolutePath();

        return result;
    }

    /**
     * FileOutputStream creates or truncates dst before the transfer. The finally block closes the
     * input even when opening dst or transferring throws, and closes the output only if it was
     * opened.
     */
    private void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            inChannel.close();
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    /**
     * Called on the main thread: onStart before the work, then one of onError or onFinished once
     * the work ends.
     */
    public interface BackupListener {
        public void onStart();

        public void onError(Integer message, String error);

        public void onFinished(BackupResult.Operation operation, String backupPath);
    }

    /**
     * Without a listener the toast text is the resource string followed directly by the error
     * text. That error text is empty unless an exception supplied it.
     */
    private void showError(Integer message, String error) {
        if (listener != null) {
            listener.onError(message, error);
        } else {
            Toast.makeText(app, "Auto Backup error: " + app.getString(message) + error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Success is reported only to a listener; with none, nothing is shown.
     */
    private void notifyResult(BackupResult.Operation operation, String path) {
        if (listener != null) {
            listener.onFinished(operation, path);
        }
    }

    /**
     * Mirrors backup in the other direction. Readable storage is enough, and the backup file must
     * exist; it is then copied over the live database file.
     */
    private BackupResult restore() throws IOException {
        BackupResult result = new BackupResult();

        if (!isSdReadable()) {
            LOG.warn("CANT READ FROM SD CARD");
            result.status = 0;
            result.messageId = R.string.cant_read_from_sd;
            return result;
        }

        File dbFile = getDatabaseFile();

        File backupDb = getBackupFile(customPath);

        if (!backupDb.exists()) {
            LOG.warn("RESULT_CODE_DATABASE_BACKUP_FILE_NOT_EXIST");
            result.status = 0;
            result.messageId = R.string.database_file_on_sd_not_exist;
            return result;
        }

        copyFile(backupDb, dbFile);

        LOG.info("Database import complete successfully");

        result.status = 1;
        result.message = backupDb.getAbsolutePath();

        return result;
    }

    private File getDatabaseFile() {
        return app.getDatabasePath("vibro.db");
    }

    private boolean isSdWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    /**
     * Readable covers both mounted states, so restore can still run from read-only storage where
     * backup would refuse.
     */
    private boolean isSdReadable() {
        return isSdWritable() || Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment
                .getExternalStorageState());
    }

    /**
     * Only the first argument is used, and any value other than BACKUP runs restore. An exception
     * from either path becomes status 0 with unknown_error and the exception text. On that path
     * operation stays null, which showResult does not read for failures.
     */
    protected BackupResult runTask(BackupResult.Operation... operation) {
        BackupResult.Operation op = operation[0];

        // Resolved here only for logging; backup and restore get the path through getDatabaseFile.
        File appDbFile = app.getDatabasePath("vibro.db");
        LOG.info("Database PATH: {}", appDbFile.toString());

        BackupResult result;
        try {
            if (op == BackupResult.Operation.BACKUP) {
                result = backup();
            } else {
                result = restore();
            }
        } catch (Exception e) {
            LOG.error("BACKUP ERROR: {}", e.getMessage());

            result = new BackupResult();
            result.status = 0;
            result.messageId = R.string.unknown_error;
            result.message = e.getMessage();
            return result;
        }

        result.operation = op;

        return result;
    }

    /**
     * Status 1 means success with the backup path in message; any other status is treated as an
     * error.
     */
    protected void showResult(BackupResult result) {
        if (result.status == 1) {
            notifyResult(result.operation, result.message);
        } else {
            showError(result.messageId, result.message);
        }
    }

    /**
     * Runs on the AsyncTask worker thread, so no UI calls happen inside runTask.
     */
    @Override
    protected BackupResult doInBackground(BackupResult.Operation... operation) {
        return runTask(operation);
    }

    @Override
    protected void onPostExecute(BackupResult result) {
        showResult(result);
    }

    /**
     * Runs on the main thread before doInBackground starts.
     */
    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStart();
        }
    }
}
