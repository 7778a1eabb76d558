/*
 * Stand-in for a Google Analytics tracker, an analytics service not served here: it reports nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {

    public void enableExceptionReporting(boolean enable) {
    }
}
