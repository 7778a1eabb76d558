/*
 * Stand-in for Google Play licensing's checker (the library is not served here). There is no
 * licence server, so every check is refused: dontAllow comes back on the main thread, as a
 * server's answer would come later, never at once. Nothing makes it allow.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    // the reason the app's own error map names NOT_LICENSED
    private static final int NOT_LICENSED = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(NOT_LICENSED);
            }
        });
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
