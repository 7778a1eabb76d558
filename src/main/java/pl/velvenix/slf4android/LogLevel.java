/*
 * The Android log levels, each tied to its android.util.Log priority. A java.util.logging Level
 * maps to the nearest one at or below it: SEVERE to ERROR, WARNING to WARNING, INFO to INFO, CONFIG
 * and FINE to DEBUG, anything lower to VERBOSE. Each name starts with logcat's letter for the level.
 */
package pl.velvenix.slf4android;

import android.util.Log;

import java.util.logging.Level;

public enum LogLevel {
    VERBOSE(Log.VERBOSE),
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARNING(Log.WARN),
    ERROR(Log.ERROR);

    private final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }

    public static LogLevel fromLevel(Level level) {
        int value = level.intValue();
        if (value >= Level.SEVERE.intValue()) return ERROR;
        if (value >= Level.WARNING.intValue()) return WARNING;
        if (value >= Level.INFO.intValue()) return INFO;
        if (value >= Level.FINE.intValue()) return DEBUG;
        return VERBOSE;
    }

    /**
     * Returns the android.util.Log priority of this level.
     */
    public int getPriority() {
        return priority;
    }
}
