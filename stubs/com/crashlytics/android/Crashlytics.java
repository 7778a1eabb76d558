/*
 * Stand-in for the Crashlytics crash-reporting kit, which is not served here. It reports no crash;
 * log keeps each line in the device log (logcat) under the tag "Crashlytics" or the given tag.
 */
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

    public static void log(String msg) {
        Log.i("Crashlytics", msg);
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static class Builder {

        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
