/*
 * The plain record layout, built from the package's converters:
 * "2026-12-18 10:41:36.120 I/LoggerName(thread): message".
 */
package pl.velvenix.slf4android;

import java.util.Locale;

class SimpleRecordFormatter implements RecordFormatter {

    private final Converter loggerName = new LoggerNameConverter();
    private final Converter threadName = new ThreadNameConverter();
    private final Converter message = new MessageConverter();

    @Override
    public String format(AndroidLogRecord record) {
        // "%tF %<tT.%<tL" gives date, time and three-digit milliseconds, and "%<" reuses the same
        // timestamp for all three fields. Locale.US keeps the digits ASCII whatever the default
        // locale is.
        StringBuilder output = new StringBuilder(String.format(Locale.US, "%tF %<tT.%<tL ", record.getTimestamp()));
        // The logcat letter is the first letter of the level's enum name, so WARNING gives 'W' and
        // ERROR gives 'E'.
        output.append(record.getAndroidLevel().name().charAt(0)).append('/');
        loggerName.append(record, output);
        output.append('(');
        threadName.append(record, output);
        output.append("): ");
        message.append(record, output);
        return output.toString();
    }
}
