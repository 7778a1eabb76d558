package ru.zalleno.vibro.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalleno.vibro.receivers.AlarmEventReceiver;
import ru.zalleno.vibro.util.TimeUtils;

public class AlarmScheduler {

    public final static int START_ALARM = 0;
    public final static int END_ALARM = 1;
    private static final Logger logger = LoggerFactory.getLogger("AlarmsManager");

    /**
     * @param requestCode request code of the PendingIntent, identifies the alarm
     * @param projectId   projectId, used as argument in AlarmEventReceiver
     * @param startEnd    START_ALARM or END_ALARM
     */
    private static PendingIntent createPendingIntent(Context context, int requestCode, Integer projectId, int startEnd) {
        Intent intent = new Intent(context, AlarmEventReceiver.class);
        intent.putExtra("requestCode", 1);
        intent.putExtra("projectID", projectId.toString());
        intent.putExtra("startEnd", startEnd);

        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void scheduleAlarm(Context context, long millis, int requestCode, Integer projectId, int startEnd) {
        logger.info("Setting Alarm to: {}", TimeUtils.formatDate(millis, "d MMMM yyyy - HH:mm"));

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = createPendingIntent(context, requestCode, projectId, startEnd);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, pi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, millis, pi);
        } else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, millis, pi);
        }
    }

    /**
     * Sets the start and end alarms of a project
     */
    static void scheduleProjectAlarms(Context context, ContentValues project) {

        Integer projectID = project.getAsInteger("_id");

        long startTimeMillis = TimeUtils.parseTimeToMillis(project.getAsString("time_start"));
        long endTimeMillis = TimeUtils.parseTimeToMillis(project.getAsString("time_end"));

        // if we set an alarm on time that already passed, AlarmManager calls back immediately
        // to avoid immediate callbacks, we need to add one more day to
        // time of scheduled alarms
        if (TimeUtils.isInPast(startTimeMillis)) {
            startTimeMillis += AlarmManager.INTERVAL_DAY;
        }

        if (TimeUtils.isInPast(endTimeMillis)) {
            endTimeMillis += AlarmManager.INTERVAL_DAY;
        }

        scheduleAlarm(context, startTimeMillis, projectID, projectID, START_ALARM);
        scheduleAlarm(context, endTimeMillis, projectID * -1, projectID, END_ALARM);
    }

    /**
     * Reschedules the alarms of all projects
     */
    static void scheduleAll(Context context, ArrayList<ContentValues> projects) {
        for (ContentValues project : projects) {
            cancelAlarms(context, project);
            scheduleProjectAlarms(context, project);
        }
    }

    /**
     * Deletes both alarms associated with project
     */
    public static void cancelAlarms(Context context, ContentValues project) {
        Integer projectID = project.getAsInteger("_id");
        logger.info("Delete alarm for: {}", projectID);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(createPendingIntent(context, projectID, projectID, START_ALARM));
        alarmMgr.cancel(createPendingIntent(context, projectID * -1, projectID, END_ALARM));
    }

    /**
     * Deletes the alarms of all given projects
     */
    public static void cancelAll(Context context, ArrayList<ContentValues> projects) {
        for (ContentValues project : projects) {
            cancelAlarms(context, project);
        }
    }

}
