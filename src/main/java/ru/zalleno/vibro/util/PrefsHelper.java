/*
 * Static wrappers over the app's default SharedPreferences for an on/off switch and the selected
 * project id, plus the generic boolean and string get and put helpers they are built on.
 */
package ru.zalleno.vibro.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrefsHelper {

    public static boolean isAppEnabled(Context context) {
        // The switch reads as on until something writes false.
        return getBoolean2(context, "app_enable", true);
    }

    public static void setAppEnabled(Context context, boolean enable) {
        putBoolean2(context, "app_enable", enable);
    }

    public static String getCurrentProjectId(Context context) {
        // The id is stored as text, and "-1" comes back when none was ever set.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("currentProjectId", "-1");
    }

    public static void setCurrentProjectId(Context context, String projectId) {
        putString(context, "currentProjectId", projectId);
    }

    public static boolean getBoolean2(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean2(Context context, String key, boolean value) {
        // commit writes synchronously before returning; its success flag is ignored.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }
}
