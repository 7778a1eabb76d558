/*
 * Stand-in for Fabric, the host of the crash-reporting kits, which is not served here. It starts
 * nothing: the kits' stand-ins work without it.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
