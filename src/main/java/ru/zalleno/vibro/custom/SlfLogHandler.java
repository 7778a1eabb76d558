/*
 * java.util.logging handler that formats each record with slf4android's message converter and
 * forwards it to the Crashlytics log. close and flush do nothing, since nothing is buffered here.
 */
package ru.zalleno.vibro.custom;

import com.crashlytics.android.Crashlytics;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

import pl.velvenix.slf4android.AndroidLogRecord;
import pl.velvenix.slf4android.MessageConverter;

import ru.zalleno.vibro.AppConfig;

public class SlfLogHandler extends Handler {

    private MessageConverter formatter = new MessageConverter();

    @Override
    public void close() {
    }

    @Override
    public void flush() {
    }

    @Override
    public void publish(LogRecord record) {
        final AndroidLogRecord androidRecord = AndroidLogRecord.wrap(record);

        final StringBuilder builder = new StringBuilder();
        formatter.append(androidRecord, builder);

        final String loggerName = record.getLoggerName();

        // In debug builds the Android priority and logger name go as separate arguments. Otherwise
        // they are folded into one line such as "W/Name: text", using the first letter of the
        // level name.
        if (AppConfig.DEBUG) {
            int logLevel = androidRecord.getAndroidLevel().getPriority();
            Crashlytics.log(logLevel, loggerName, builder.toString());
        } else {
            Crashlytics.log(androidRecord.getAndroidLevel().name().substring(0, 1) + "/" + loggerName + ": " + builder.toString());
        }
    }
}
