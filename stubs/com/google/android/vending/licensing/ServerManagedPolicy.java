/*
 * Stand-in for Google Play licensing's server-managed policy (the library is not served here). It
 * keeps no answer: the stand-in LicenseChecker always refuses.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
