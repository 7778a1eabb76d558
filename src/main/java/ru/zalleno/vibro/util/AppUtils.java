/*
 * Static helpers that read the app's version name and turn hour and minute text fields into a
 * zero-padded "HH:MM" string, using a parse that falls back to 0.
 */
package ru.zalleno.vibro.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.EditText;

public class AppUtils {

    public static String getAppVersionName(Context context) {
        // Returned when the package lookup fails.
        String versionName = "0.0.0";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static String getTimeFromFields(EditText hoursView, EditText minutesView) {
        final String hoursStr = hoursView.getText().toString();
        final String minutesStr = minutesView.getText().toString();

        // Fields holding "7" and "5" give "07:05"; empty or non-numeric fields give "00".
        String fixedHoursStr = padTwoDigits(hoursStr);
        String fixedMinutesStr = padTwoDigits(minutesStr);
        return fixedHoursStr + ":" + fixedMinutesStr;
    }

    public static int parseIntSafe(String str) {
        int result = 0;

        try {
            // Any failure, including a null or non-numeric string, leaves 0. Surrounding spaces
            // are trimmed first, so " 12 " gives 12.
            result = Integer.parseInt(str.trim());
        } catch (Exception e) {
        }

        return result;
    }

    public static String padTwoDigits(String hourStr) {
        String fixedStr = String.valueOf(parseIntSafe(hourStr));

        // Parsing first drops leading zeros, so "007" becomes "7" and then "07". Values of three
        // or more digits are left as they are.
        if (fixedStr.length() == 1)
            fixedStr = "0" + fixedStr;

        return fixedStr;
    }
}
