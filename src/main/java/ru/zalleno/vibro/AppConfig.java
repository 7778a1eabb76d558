/*
 * Logcat wrapper whose output is switched off by the constant enabled flag. Only info, log (at
 * debug level) and error are exposed, and null messages are ignored.
 */
package ru.zalleno.vibro;

import android.util.Log;

public class AppConfig {

    static public final Boolean enabled = false;

    // Build switch: SlfLogHandler hands crash reporting the logcat priority and tag instead of one line
    static public final boolean DEBUG = false;

    // DatabaseManager copies the database to external storage after each change
    static public final Boolean autoBackupEnabled = true;

    private static void log(Object message, LogLevel level) {
        // enabled is the constant false, so nothing is ever written while it stays that way.
        if(enabled && message != null) {
            switch (level) {
                case INFO:
                    // All levels share the tag "Vibro ", including its trailing space.
                    Log.i("Vibro ", message.toString());
                    break;
                case WARNING:
                    Log.w("Vibro ", message.toString());
                    break;
                case ERROR:
                    Log.e("Vibro ", message.toString());
                    break;
                case DEBUG:
                    Log.d("Vibro ", message.toString());
                    break;
            }
        }
    }

    public static void info(Object message) {
        log(message, LogLevel.INFO);
    }

    public static void log(Object message) {
        log(message, LogLevel.DEBUG);
    }

    public static void error(Object message) {
        log(message, LogLevel.ERROR);
    }

    private enum LogLevel {
        INFO,
        WARNING,
        ERROR,
        DEBUG,
    }
}
