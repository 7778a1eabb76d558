/*
 * The logging set-up of the process: a singleton that puts a LogcatHandler on the java.util.logging
 * root logger (where slf4j-jdk14 sends SLF4J's lines), can take it off again, and adds further
 * handlers there. fileLogHandler makes the handler for the app's own log file.
 */
package pl.velvenix.slf4android;

import android.content.Context;

import java.io.File;
import java.util.logging.Handler;
import java.util.logging.Logger;

public class LoggerConfiguration {

    private static LoggerConfiguration configuration;

    private final Logger rootLogger = Logger.getLogger("");
    private final LogcatHandler logcatHandler = new LogcatHandler(new SimpleRecordFormatter());

    private LoggerConfiguration() {
        rootLogger.addHandler(logcatHandler);
    }

    public static synchronized LoggerConfiguration configuration() {
        if (configuration == null) {
            configuration = new LoggerConfiguration();
        }
        return configuration;
    }

    /**
     * Makes a handler that writes to the file "app.log" in the app's files directory.
     */
    public static FileLogHandler fileLogHandler(Context context) {
        return new FileLogHandler(new File(context.getFilesDir(), "app.log"), new SimpleRecordFormatter());
    }

    public void removeRootLogcatHandler() {
        rootLogger.removeHandler(logcatHandler);
    }

    public void addHandlerToRootLogger(Handler handler) {
        rootLogger.addHandler(handler);
    }
}
