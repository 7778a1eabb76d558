/*
 * Stand-in for Google Play licensing's obfuscator (the library is not served here). There is no
 * licence server and no stored answer, so there is nothing for it to obfuscate.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
