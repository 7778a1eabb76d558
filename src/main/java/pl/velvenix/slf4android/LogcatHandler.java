/*
 * A java.util.logging Handler that prints each accepted record to logcat. The priority comes from
 * the record's Android level and the tag is the logger name.
 */
package pl.velvenix.slf4android;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Writes log messages to android logcat.
 */
public class LogcatHandler extends Handler {

    private final RecordFormatter formatter;

    public LogcatHandler(RecordFormatter formatter) {
        this.formatter = formatter;
    }


    @Override
    public void close() { // empty
    }

    @Override
    public void flush() { // empty
    }

    @Override
    public void publish(LogRecord record) {
        // isLoggable applies this handler's level and filter, so records below them are dropped
        // before any formatting work.
        if(isLoggable(record)){
            AndroidLogRecord androidRecord = AndroidLogRecord.wrap(record);
            int priorityLevel = androidRecord.getAndroidLevel().getPriority();
            String loggerName = record.getLoggerName();
            // A RuntimeException thrown by the formatter or by println is logged under a fixed tag
            // and not rethrown, so a failed log call never reaches the code that logged.
            try{
                Log.println(priorityLevel, loggerName, formatter.format(androidRecord));
            }catch(RuntimeException runtime){
                Log.e("LogcatHandler", "Error logging message.", runtime);
            }
        }
    }

}
