/*
 * Static helpers that show centred toasts from a string resource or from raw text. The short-named
 * methods fix gravity to centre and length to short, while the WithGravity variants take both as
 * arguments.
 */
package ru.zalleno.vibro.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, int stringResId) {
        showToastWithGravity(context, stringResId, Gravity.CENTER, Toast.LENGTH_SHORT);
    }

    public static void showToastWithGravity(Context context, int stringResId, int gravity, int duration) {
        final Toast toast = Toast.makeText(context, stringResId, duration);
        // Offsets are zero, so the toast sits exactly at the gravity position.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void showToastText(Context context, String message) {
        showToastTextWithGravity(context, message, Gravity.CENTER, Toast.LENGTH_SHORT);
    }

    public static void showToastTextWithGravity(Context context, String message, int gravity, int duration) {
        final Toast toast = Toast.makeText(context, message, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void showLongToast(Context context, String message) {
        // Same as showToastText but stays up for the long duration.
        showToastTextWithGravity(context, message, Gravity.CENTER, Toast.LENGTH_LONG);
    }
}
