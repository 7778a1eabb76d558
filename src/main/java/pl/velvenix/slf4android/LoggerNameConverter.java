/*
 * Appends the record's logger name to the output.
 */
package pl.velvenix.slf4android;

/**
 * Appenders logger name.
 */
class LoggerNameConverter implements Converter {

    @Override
    public void append(AndroidLogRecord record, StringBuilder output) {
        output.append(record.getLoggerName());
    }

}
