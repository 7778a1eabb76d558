/*
 * A java.util.logging Handler that appends each accepted record, formatted, as one line to a file.
 * The file starts over when the next line would take it past its size limit.
 */
package pl.velvenix.slf4android;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class FileLogHandler extends Handler {

    private final File file;
    private long fileSizeLimit = 512 * 1024;

    FileLogHandler(File file, RecordFormatter formatter) {
        this.file = file;
        setFormatter(new FormatterAdapter(formatter));
    }

    public void setFileSizeLimit(long bytes) {
        this.fileSizeLimit = bytes;
    }

    public String getFilePath() {
        return file.getAbsolutePath();
    }

    @Override
    public synchronized void publish(LogRecord record) {
        if (!isLoggable(record)) {
            return;
        }
        byte[] line = (getFormatter().format(record) + "\n").getBytes();
        try (FileOutputStream output = new FileOutputStream(file, file.length() + line.length <= fileSizeLimit)) {
            output.write(line);
        } catch (IOException e) {
            reportError(null, e, ErrorManager.WRITE_FAILURE);
        }
    }

    @Override
    public void flush() { // empty: every record is written at once
    }

    @Override
    public void close() { // empty: the file is open only while a record is written
    }
}
