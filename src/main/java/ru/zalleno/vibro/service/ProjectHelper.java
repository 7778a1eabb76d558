/*
 * Static helpers that read project rows held in ContentValues and query or set the device's ring
 * stream, ringer mode and network adapters. Project checks read the keys "enable", "ring_mode",
 * "volume", "time_start", "time_end" and "days_of_week", and leave time and weekday matching to
 * TimeUtils. Volumes are stored as text ranges like "1-15", which parseVolumeRange splits into a
 * start and a target.
 */
package ru.zalleno.vibro.service;

import android.content.ContentValues;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalleno.vibro.util.AppUtils;
import ru.zalleno.vibro.util.TimeUtils;

public class ProjectHelper {
    private static final Logger logger = LoggerFactory.getLogger(ProjectHelper.class.getSimpleName());

    /**
     * Result of getState, checked in this order: NOT_ENABLED, then WRONG_WEEK_DAY, then
     * WRONG_TIME; ACTUAL only if all three pass.
     */
    enum ProjectState {
        ACTUAL, NOT_ENABLED, WRONG_TIME, WRONG_WEEK_DAY
    }

    public static int getCurrentVolume(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.getStreamVolume(AudioManager.STREAM_RING);
    }

    /**
     * @return {@link ProjectState}
     */
    public static ProjectState getState(ContentValues project) {
        String timeStart = project.getAsString("time_start");
        String timeEnd = project.getAsString("time_end");
        String daysOfWeek = project.getAsString("days_of_week");

        // The first failing check wins: a disabled project on the wrong day and at the wrong time
        // reports only NOT_ENABLED.
        return (!isEnabled(project)
                ? ProjectState.NOT_ENABLED
                : (!TimeUtils.isTodayIn(daysOfWeek)
                ? ProjectState.WRONG_WEEK_DAY
                :
                (!TimeUtils.isNowInRange(timeStart, timeEnd)
                        ? ProjectState.WRONG_TIME
                        : ProjectState.ACTUAL)));

    }


    /**
     * Sets volume for Ringtones / Notifications
     *
     * @param volume value to change the volume to
     */
    public static void setVolume(Context context, int volume) {
        AudioManager am =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Changes only STREAM_RING; FLAG_ALLOW_RINGER_MODES permits the ringer mode to change
        // along with the volume.
        am.setStreamVolume(AudioManager.STREAM_RING, volume, AudioManager.FLAG_ALLOW_RINGER_MODES);
    }


    public static void setVolumeFromRange(Context context, String range) {
        int[] volumeRange = parseVolumeRange(range);
        // Only the start of the range is applied; an empty parse leaves the volume unchanged.
        if (volumeRange.length != 0) {
            setVolume(context, volumeRange[0]);
        }
    }

    public static boolean isRingerModeMatching(Context context, ContentValues project) {
        // The stored Integer is unboxed before being compared with the int ringer mode.
        return project.getAsInteger("ring_mode") == getCurrentRingerMode(context);
    }


    /**
     * @param volumes example: 1-10
     * @return {1,10}
     */
    public static int[] parseVolumeRange(String volumes) {
        // Stays empty for "-1", which needs its own test because it also contains a dash, and for
        // text with no dash.
        int[] v = {};
        // -1 - means that currently volume in this project should not be changed
        if (!volumes.equals(String.valueOf(-1)) && volumes.contains("-")) {
            v = new int[2];
            // example: 1-15
            String start = volumes.substring(0, volumes.indexOf("-"));
            // Text is split at the first dash, so "1-15" gives start "1" and end "15".
            String end = volumes.substring(volumes.indexOf("-") + 1, volumes.length());
            v[0] = AppUtils.parseIntSafe(start);
            v[1] = AppUtils.parseIntSafe(end);
        }
        return v;
    }

    public static int getCurrentRingerMode(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.getRingerMode();
    }

    /**
     * Checks if passed project is enabled, its end time
     * has passed and its end falls on an actual week day
     */
    public static boolean isEndDue(ContentValues project) {
        String name = project.getAsString("project_name");
        String timeEnd = project.getAsString("time_end");
        String daysOfWeek = project.getAsString("days_of_week");

        // Conditions are tested in order and only the first failure is logged; true needs all
        // three to pass.
        if (!isEnabled(project)) {
            logger.warn("Not enabled For End: {}", name);
        } else if (!isTimePassed(timeEnd)) {
            logger.warn("Expired End Time: {}", timeEnd);
        } else if (!TimeUtils.containsDay(daysOfWeek, timeEnd)) {
            logger.warn("Not Actual WeekDay: {}", daysOfWeek);
        } else {
            return true;
        }

        return false;
    }

    /**
     * Checks if time has passed or not
     *
     * @return true if passed
     */
    public static boolean isTimePassed(String timeEnd) {
        long endTimeMillis = TimeUtils.parseTimeToMillis(timeEnd);
        // Uses the end time as parsed by TimeUtils, so the result is true only once the current
        // time is strictly later than it.
        return TimeUtils.currentTimeMillis() > endTimeMillis;
    }

    /**
     * Checks if content values are presented
     *
     * @return true if there was an entry
     */
    public static boolean isNotEmpty(ContentValues project) {
        return (project.size() != 0);
    }

    public static int getMaxVolume(Context context) {
        AudioManager am =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volume = am.getStreamMaxVolume(AudioManager.STREAM_RING);

        logger.info("Max Volume: {}", volume);

        // A reported maximum of 0 is replaced by a fixed 7.
        return (volume == 0 ? 7 : volume);
    }

    public static boolean isEnabled(ContentValues project) {
        return project.getAsInteger("enable") == 1;
    }

    public static boolean hasWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // True only means the device reports a Wi-Fi network type, not that Wi-Fi is on or
        // connected.
        return wifiInfo != null;
    }

    public static boolean hasBluetooth(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo bluetoothInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
        // As with hasWifi, a non-null NetworkInfo only shows that the device supports the type.
        return bluetoothInfo != null;
    }
}
