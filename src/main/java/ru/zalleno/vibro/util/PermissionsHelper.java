/*
 * Static checks and requests around two Android permissions. Reading phone state is a runtime
 * permission asked through the standard dialog. Notification policy access can only be granted by
 * the user from a system settings screen. The notification-policy methods check the Android
 * version first, because the APIs they use exist only from Android M.
 */
package ru.zalleno.vibro.util;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalleno.vibro.pro.R;

public abstract class PermissionsHelper {

    private static final Logger log = LoggerFactory.getLogger("PermissionsHelper");

    public static void requestPhoneStatePermission(AppCompatActivity activity, int requestCode) {
        if (!hasPhoneStatePermission(activity)) {
            // Skipped when already granted. Otherwise the answer arrives in the activity's
            // onRequestPermissionsResult with the same requestCode.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, requestCode);
        }
    }

    public static void openNotificationPolicySettings(Activity activity) {
        // open the Notification Policy Access settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isNotificationPolicyAccessGranted(activity)) {
            // Only reached on Android M and later while access is not yet granted; otherwise the
            // call does nothing.
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);

            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // startActivity throws when no activity handles the intent, so an error dialog is
                // shown instead.
                DialogUtils.showDialog(activity, activity.getString(R.string.error), activity.getString(R.string.ndn_not_found));
            }
        }
    }

    public static boolean hasPhoneStatePermission(Context context) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPermissionPermanentlyDenied(AppCompatActivity activity, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false; // permission is granted by default for targetSdkVersion < Android M
        }

        // The rationale flag is also false before the first request and once the permission is
        // granted. A true result therefore means denied for good only after a denial has been
        // seen.
        return !activity.shouldShowRequestPermissionRationale(permission);
    }

    public static boolean canUseNotificationPolicy(Context context) {
        // Below Android N this returns true without asking. On Android M it therefore differs from
        // isNotificationPolicyAccessGranted, which does check there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return true;
        }

        return isNotificationPolicyAccessGranted(context);
    }

    public static boolean isNotificationPolicyAccessGranted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true; // permission is granted by default for targetSdkVersion < Android M
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the live grant state on each call; nothing is cached.
        return notificationManager.isNotificationPolicyAccessGranted();
    }
}
