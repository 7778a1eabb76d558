/*
 * Lets a RecordFormatter serve where java.util.logging expects a Formatter, by wrapping each
 * record into an AndroidLogRecord before formatting it.
 */
package pl.velvenix.slf4android;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Adapts {@link RecordFormatter} to Java's {@link Formatter}
 */
class FormatterAdapter extends Formatter {
    private final RecordFormatter converter;

    public FormatterAdapter(RecordFormatter converter) {
        this.converter = converter;
    }

    @Override
    public String format(LogRecord record) {
        // wrap returns the same instance for records that are already Android records, so there is
        // no copying in the common path.
        return converter.format(AndroidLogRecord.wrap(record));
    }
}
