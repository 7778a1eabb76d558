package ru.zalleno.vibro.custom;

import com.crashlytics.android.Crashlytics;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

import pl.velvenix.slf4android.n;
import pl.velvenix.slf4android.w;

import ru.zalleno.vibro.AppConfig;

public class SlfLogHandler extends Handler {

    private w formatter = new w();

    @Override
    public void close() {
    }

    @Override
    public void flush() {
    }

    @Override
    public void publish(LogRecord record) {
        final n level = n.a(record);

        final StringBuilder builder = new StringBuilder();
        formatter.a(level, builder);

        final String methodInfo = record.getLoggerName();

        if (AppConfig.DEBUG) {
            int logLevel = level.b().a();
            Crashlytics.log(logLevel, methodInfo, builder.toString());
        } else {
            Crashlytics.log(level.b().name().substring(0, 1) + "/" + methodInfo + ": " + builder.toString());
        }
    }
}
