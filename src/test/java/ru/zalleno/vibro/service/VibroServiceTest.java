/*
 * Tests how projects are scheduled and applied. Setup deletes every project, grants notification
 * policy access, enables Wi-Fi and turns the Bluetooth adapter off, so a project's changes are
 * visible. add inserts a row and returns its id, and revalidate starts and runs the service. fire
 * finds the scheduled PendingIntent by request code, sends it as AlarmManager would, and expects
 * one service run. Results are read from AudioManager, the radios, the current-project pref and
 * the LogStore history.
 */
package ru.zalleno.vibro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Calendar;
import java.util.List;

import ru.zalleno.vibro.AppTestCase;
import ru.zalleno.vibro.LogStore;
import ru.zalleno.vibro.database.DatabaseManager;
import ru.zalleno.vibro.util.PrefsHelper;
import ru.zalleno.vibro.util.TimeUtils;

public class VibroServiceTest extends AppTestCase {

    private DatabaseManager db;
    private AudioManager audio;
    private AlarmManager alarms;

    /** A time range that does not hold now. */
    private static final String[] ELSEWHEN = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12
            ? new String[]{"23:00", "23:30"} : new String[]{"01:00", "01:30"};

    @Before
    public void phoneWithEmptySchedule() {
        db = app().getDatabase();
        for (ContentValues project : db.getAllProjects()) {
            db.deleteProject(project.getAsString("_id"));
        }
        audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_BLUETOOTH, 0, true, true));
        ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().disable();
    }

    /**
     * The volume is "low-high" or "-1". The id is returned as a string to match the pref and
     * fire().
     */
    private String add(String name, String start, String end, String days, int ringMode, String volume, int wifi, int bluetooth, int enable) {
        ContentValues project = new ContentValues();
        project.put("project_name", name);
        project.put("time_start", start);
        project.put("time_end", end);
        project.put("days_of_week", days);
        project.put("ring_mode", ringMode);
        project.put("volume", volume);
        project.put("wifi", wifi);
        project.put("bluetooth", bluetooth);
        project.put("enable", enable);
        return String.valueOf(db.insertProject(project));
    }

    private static void revalidate() {
        ServiceStarter.startVibroService(app());
        runVibroService();
    }

    /** Fires the project's alarm as AlarmManager would: its PendingIntent reaches AlarmEventReceiver. */
    private void fire(String projectId, int startEnd) throws Exception {
        // The request code is the project id for a start alarm and minus the id for an end alarm.
        // For example, project 5 gives 5 and -5. Each matching alarm is sent, and idle() lets the
        // receiver handle it.
        int requestCode = Integer.parseInt(projectId) * (startEnd == AlarmScheduler.START_ALARM ? 1 : -1);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                alarm.operation.send(app(), 0, new Intent());
            }
        }
        idle();
        assertEquals(1, runVibroService());
    }

    private static String latestEntry() {
        // The log is newest first with "\n\n" between entries, so element 0 is the newest entry.
        return LogStore.getLog(app()).split("\n\n")[0];
    }

    private static String otherDays() {
        // Removes today's day string from the seven-day list, giving a project that never runs
        // today.
        return "1234567".replace(TimeUtils.getCurrentDayString(), "");
    }

    @Test
    public void revalidateSetsEveryAlarmAndAppliesTheProjectActiveNow() {
        add("Later", ELSEWHEN[0], ELSEWHEN[1], "1234567", AudioManager.RINGER_MODE_VIBRATE, "-1", -1, -1, 1);
        String allDay = add("All day", "00:00", "00:00", "1234567", AudioManager.RINGER_MODE_NORMAL, "3-5", 0, 1, 1);
        revalidate();

        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(4, scheduled.size());
        long tomorrow = TimeUtils.parseTimeToMillis("00:00") + 86400000;
        for (ScheduledAlarm alarm : scheduled) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
            if (shadowOf(alarm.operation).getRequestCode() == Integer.parseInt(allDay)) {
                assertEquals(tomorrow, alarm.triggerAtTime);
            }
        }
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertFalse(((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(allDay, PrefsHelper.getCurrentProjectId(app()));
        String history = LogStore.getLog(app());
        assertTrue(history, history.contains("Schedule checked\nProject All day started"));
    }

    @Test
    public void revalidateWithNoActiveProjectAppliesTheDefaultModeOnlyWhenEnabled() {
        add("Wrong day", "00:00", "00:00", otherDays(), AudioManager.RINGER_MODE_SILENT, "-1", -1, -1, 1);
        add("Off", "00:00", "00:00", "1234567", AudioManager.RINGER_MODE_SILENT, "-1", -1, -1, 0);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        revalidate();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals("0", PrefsHelper.getCurrentProjectId(app()));
        assertTrue(latestEntry().contains("The default mode started"));

        ContentValues mode = db.getDefaultMode();
        mode.put("enable", 0);
        db.updateDefaultMode(mode);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        revalidate();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertTrue(latestEntry().contains("The default mode is not enabled"));
    }

    @Test
    public void aStartAlarmStartsTheProjectOrLogsWhyNot() throws Exception {
        String allDay = add("All day", "00:00", "00:00", "1234567", AudioManager.RINGER_MODE_VIBRATE, "-1", -1, -1, 1);
        String off = add("Off", "00:00", "00:00", "1234567", AudioManager.RINGER_MODE_SILENT, "-1", -1, -1, 0);
        String wrongDay = add("Wrong day", "00:00", "00:00", otherDays(), AudioManager.RINGER_MODE_SILENT, "-1", -1, -1, 1);
        String wrongTime = add("Wrong time", ELSEWHEN[0], ELSEWHEN[1], "1234567", AudioManager.RINGER_MODE_SILENT, "-1", -1, -1, 1);
        revalidate();
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        // Eight alarms for four projects is two per project, the disabled and wrong-day ones
        // included.
        fire(allDay, AlarmScheduler.START_ALARM);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertTrue(latestEntry().contains("Project All day started"));
        assertEquals(8, shadowOf(alarms).getScheduledAlarms().size());

        fire(off, AlarmScheduler.START_ALARM);
        assertTrue(latestEntry().contains("Project Off is not enabled"));
        fire(wrongDay, AlarmScheduler.START_ALARM);
        assertTrue(latestEntry().contains("Project Wrong day does not run on " + TimeUtils.getCurrentDayName(app())));
        // Start alarms that fail log their reason and leave both the ringer and the current
        // project as "All day" set them.
        fire(wrongTime, AlarmScheduler.START_ALARM);
        assertTrue(latestEntry().contains("Project Wrong time did not start: "));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(allDay, PrefsHelper.getCurrentProjectId(app()));
    }

    @Test
    public void anEndAlarmAppliesTheDefaultModeUnlessAnEnabledProjectStartsThen() throws Exception {
        String evening = add("Evening", "22:00", "00:00", "1234567", AudioManager.RINGER_MODE_VIBRATE, "-1", -1, -1, 1);
        revalidate();
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

        fire(evening, AlarmScheduler.END_ALARM);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertTrue(LogStore.getLog(app()).contains("Project Evening ended\nNo other project runs now\nThe default mode started"));

        // Night is added without revalidating, so it has no alarms and only Evening's two are
        // scheduled. It starts at 00:00, exactly when Evening ends, so the end alarm neither
        // applies the default mode nor Night's silent mode, and the ringer stays at vibrate.
        add("Night", "00:00", "07:00", "1234567", AudioManager.RINGER_MODE_SILENT, "-1", -1, -1, 1);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        fire(evening, AlarmScheduler.END_ALARM);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void silentModeNeedsDoNotDisturbAccess() {
        // Without notification policy access the silent project is not applied and the ringer
        // stays normal. After access is granted, revalidating sets silent.
        add("Quiet", "00:00", "00:00", "1234567", AudioManager.RINGER_MODE_SILENT, "-1", -1, -1, 1);
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(false);
        revalidate();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        revalidate();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void nothingRunsWhileTheAppIsDisabled() {
        // While the app is disabled, revalidating schedules nothing, changes nothing and writes no
        // history.
        add("All day", "00:00", "00:00", "1234567", AudioManager.RINGER_MODE_VIBRATE, "-1", -1, -1, 1);
        PrefsHelper.setAppEnabled(app(), false);
        revalidate();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals("", LogStore.getLog(app()));
    }

    @Test
    public void aRebootRevalidates() {
        add("All day", "00:00", "00:00", "1234567", AudioManager.RINGER_MODE_VIBRATE, "-1", -1, -1, 1);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(1, runVibroService());
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }
}
