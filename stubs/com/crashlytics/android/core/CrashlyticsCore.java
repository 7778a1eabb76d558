/*
 * Stand-in for the Crashlytics core kit, which is not served here: it only lets the app build the
 * kit it hands to Fabric.
 */
package com.crashlytics.android.core;

public class CrashlyticsCore {

    public static class Builder {

        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
