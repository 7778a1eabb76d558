/*
 * Stand-in for Google Play licensing's callback interface (the library is not served here): the
 * answers a licence check can give.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
