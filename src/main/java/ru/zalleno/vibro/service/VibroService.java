/*
 * Applies scheduled sound profiles: each project sets ringer mode, Wi-Fi, Bluetooth and ring
 * volume, and a default profile covers the time between projects. Requests arrive as intents and
 * are handled one at a time on IntentService's worker thread. requestCode 0 reschedules every
 * project's alarms and applies the first project that is due now, or the default. requestCode 1 is
 * an alarm from AlarmScheduler: it reschedules that project, then starts or ends it according to
 * the "startEnd" extra. The id of whatever was applied is stored in preferences, where
 * IncomingCallService and the next start read it back, and outcomes are written to LogStore.
 */
package ru.zalleno.vibro.service;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalleno.vibro.App;
import ru.zalleno.vibro.LogStore;
import ru.zalleno.vibro.database.DatabaseManager;
import ru.zalleno.vibro.pro.R;
import ru.zalleno.vibro.receivers.AlarmEventReceiver;
import ru.zalleno.vibro.receivers.RebootEventReceiver;
import ru.zalleno.vibro.service.ProjectHelper.ProjectState;
import ru.zalleno.vibro.util.PermissionsHelper;
import ru.zalleno.vibro.util.PrefsHelper;
import ru.zalleno.vibro.util.TimeUtils;

public class VibroService extends IntentService {

    private final static Logger logger = LoggerFactory.getLogger(VibroService.class.getSimpleName());
    /**
     * Set in onCreate, which runs before any onHandleIntent call.
     */
    private DatabaseManager projectDb;

    public VibroService() {
        super("VibroService");
    }

    /**
     * @return first found project (in arraylist) whose state is ACTUAL, or null.
     */
    private ContentValues findActiveProject(ArrayList<ContentValues> projects) {
        ContentValues activeProject = null;

        // List order decides between projects that are due at the same time.
        for (int i = 0; i < projects.size(); i++) {
            if (ProjectHelper.getState(projects.get(i)) == ProjectState.ACTUAL) {
                activeProject = projects.get(i);
                break;
            }
        }
        return activeProject;
    }

    /**
     * Sets ringer mode
     *
     * @param ringMode ring mode that application needs to set.
     */
    private void setRingMode(int ringMode) {
        AudioManager am = (AudioManager) this.getBaseContext()
                .getSystemService(Context.AUDIO_SERVICE);

        logger.info("Set Ring Mode: {}", ringMode);
        logger.info("Ring Mode Before: {}", am.getRingerMode());

        // Setting or leaving Silent mode requires the DND permission
        if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT ||
                ringMode == AudioManager.RINGER_MODE_SILENT) {
            // Both entering and leaving silent mode are refused without notification-policy
            // access; the method then returns with the ringer mode unchanged.
            if (!PermissionsHelper.canUseNotificationPolicy(this)) {
                logger.error(
                        "Trying To Set Ring Mode Silent But Have No DND Permission To Set. CanDoNotDisturb: {}",
                        PermissionsHelper.canUseNotificationPolicy(this));
                return;
            }
        }

        // Before Marshmallow, switch to Vibrate first when setting Silent
        if (ringMode == AudioManager.RINGER_MODE_SILENT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below Marshmallow, the mode passes through vibrate before silent is set.
            am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        }

        am.setRingerMode(ringMode);

        logger.info("Ring Mode After Set: {}", am.getRingerMode());

        // isVolumeFixed exists from Lollipop on, hence the version check; a fixed volume means
        // volume changes have no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            logger.info("Is Volume Fixed Param: {}", am.isVolumeFixed());
        }
    }

    /**
     * Sets volume for Ringtones / Notifications
     */
    private void applyVolume(int ringerMode, ContentValues project) {
        // Volume is set only when the requested mode is normal; in vibrate or silent the stream is
        // left alone.
        if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            ProjectHelper.setVolumeFromRange(this, project.getAsString("volume"));
        }
    }

    /**
     * Starts project
     *
     * @see AlarmEventReceiver
     */
    private void startProject(ContentValues project) {
        LogStore.log(TimeUtils.formatDate(TimeUtils.currentTimeMillis(), "d MMM HH:mm:ss"));

        // Read before activateProject overwrites the stored id, so the previous project can be
        // logged as ended; "-1" and "0" are not above zero and so log no end.
        int activeProjectId = Integer.parseInt(PrefsHelper.getCurrentProjectId(this));
        String name = project.getAsString("project_name");
        ProjectState state = activateProject(project);

        switch (state) {
            case ACTUAL:
                if (activeProjectId > 0) {
                    ContentValues lastProject = projectDb.getProject(String.valueOf(activeProjectId));
                    String lastProjectName = lastProject.getAsString("project_name");
                    if (lastProjectName != null) {
                        LogStore.log(MessageFormat.format(getString(R.string.project_end), lastProjectName));
                    }
                }
                LogStore.log(this, MessageFormat.format(getString(R.string.project_start), name));
                break;
            case NOT_ENABLED: {
                LogStore.log(this, MessageFormat.format(getString(R.string.project_not_enabled), name));
                break;
            }
            case WRONG_WEEK_DAY: {
                String currentDayName = TimeUtils.getCurrentDayName(this);
                LogStore.log(this, MessageFormat.format(getString(R.string.project_weekday_error), name, currentDayName));
                break;
            }
            case WRONG_TIME: {
                // trying to start not in range of time
                String timeStart = project.getAsString("time_start");
                // These are the stored text times, logged as they are next to the current HH:mm.
                String timeEnd = project.getAsString("time_end");
                String currentTime = TimeUtils.formatDate(TimeUtils.currentTimeMillis(), "HH:mm");
                LogStore.log(this, MessageFormat.format(getString(R.string.project_time_error), name, currentTime, timeStart, timeEnd));
                break;
            }
        }
    }

    /**
     * Activates project, this includes:
     * - Setting ringer mode
     * - Setting Wi-fi state
     * - Setting Bluetooth State
     * - Setting volume if needed
     *
     * And saves project.id in shared preferences
     *
     * @return project state
     */
    private ProjectState activateProject(ContentValues project) {
        ProjectState state = ProjectHelper.getState(project);
        logger.info("Start Project: {}", project);
        // Only an ACTUAL project is applied and recorded; for other states the device and the
        // stored id stay as they were.
        if (state == ProjectState.ACTUAL) {
            int ringMode = project.getAsInteger("ring_mode");
            int wifi = project.getAsInteger("wifi");
            int bluetooth = project.getAsInteger("bluetooth");

            // Order matters only for volume: applyVolume is given the mode just requested, not the
            // mode read back from the device.
            setRingMode(ringMode);
            setWifi(wifi);
            setBluetooth(bluetooth);
            applyVolume(ringMode, project);

            // This id is what IncomingCallService looks up when a call rings.
            PrefsHelper.setCurrentProjectId(this, project.getAsString("_id"));
        }
        return state;
    }

    /**
     * Enables/disables wifi if needed
     *
     * @param state Wi-fi profile state
     */
    private void setWifi(int state) {
        if (ProjectHelper.hasWifi(this)) {
            WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

            // -1 leaves Wi-Fi as it is; 1 turns it on and any other non-negative value turns it
            // off.
            if (state > -1) {
                wifiManager.setWifiEnabled(state == 1);
            }
        }
    }

    /**
     * Activates default profile
     */
    private boolean applyDefaultProfile() {
        ContentValues defaultProject = projectDb.getDefaultMode();
        boolean isDefaultEnabled = defaultProject.getAsInteger("enable") == 1;
        // When the default is disabled, nothing is changed and the stored id is left as it was, so
        // callers only log that the default is unavailable.
        if (isDefaultEnabled) {
            int ringMode = defaultProject.getAsInteger("ring_mode");
            int wifi = defaultProject.getAsInteger("wifi");
            int bluetooth = defaultProject.getAsInteger("bluetooth");

            setRingMode(ringMode);
            setWifi(wifi);
            setBluetooth(bluetooth);
            applyVolume(ringMode, defaultProject);

            // "0" marks the default profile for IncomingCallService and for startProject's
            // previous-project check.
            PrefsHelper.setCurrentProjectId(this, "0");
        }
        return isDefaultEnabled;
    }

    /**
     * Enables/disables bluetooth if needed
     *
     * @param state Bluetooth profile state
     */
    private void setBluetooth(int state) {

        if (ProjectHelper.hasBluetooth(this)) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Same encoding as setWifi: -1 means unchanged, 1 enables and other values disable.
            if (state > -1) {
                if (state == 1) {
                    adapter.enable();
                } else {
                    adapter.disable();
                }
            }
        }
    }

    /**
     * Finishes project and resets to default
     *
     * @see AlarmEventReceiver
     */
    private void endProject(ContentValues project) {
        logger.info("End Ring Mode {}", project);

        String timeEnd = project.getAsString("time_end");
        String name = project.getAsString("project_name");

        // If the end is not due, for example because the project was disabled or today is not one
        // of its days, the alarm leaves the device as it is.
        if (ProjectHelper.isEndDue(project)) {

            // default profile is not applied when another enabled project
            // starts at the end time of this one
            if (!isNextProjectActive(timeEnd)) {
                LogStore.log(TimeUtils.formatDate(TimeUtils.currentTimeMillis(), "d MMM HH:mm:ss"));
                LogStore.log(MessageFormat.format(getString(R.string.project_end), name));
                LogStore.log(getString(R.string.project_ne_or_na));

                // Falls back to the default profile; if that is disabled, the ended project's
                // settings stay on the device.
                if (applyDefaultProfile()) {
                    LogStore.log(this, getString(R.string.project_default_started));
                } else {
                    LogStore.log(this, getString(R.string.project_default_na));
                }
            }
        }
    }

    /**
     * Reschedules all alarms and starts the
     * correct actual project(if available) or default profile.
     */
    public void revalidateAll() {
        ArrayList<ContentValues> projects = projectDb.getAllProjects();

        // Alarms are rebuilt before a profile is chosen, so every project gets fresh start and end
        // alarms even if none is due now.
        AlarmScheduler.scheduleAll(this, projects);

        ContentValues activeProject = findActiveProject(projects);

        LogStore.log(TimeUtils.formatDate(TimeUtils.currentTimeMillis(), "d MMM HH:mm:ss"));
        LogStore.log(getString(R.string.revalidate));

        if (activeProject != null) {
            // The state is not checked again because findActiveProject returns only an ACTUAL
            // project.
            activateProject(activeProject);

            String name = activeProject.getAsString("project_name");
            LogStore.log(this, MessageFormat.format(getString(R.string.project_start), name));
        } else {
            if (applyDefaultProfile()) {
                LogStore.log(this, getString(R.string.project_default_started));
            } else {
                LogStore.log(this, getString(R.string.project_default_na));
            }
        }
    }

    /**
     * This method is called every time intent from AlarmManager comes
     */
    public void handleAlarmEvent(Intent intent) {
        // AlarmScheduler stores the id as a string extra, so it is passed to getProject unchanged;
        // the event is handled only when a non-empty row comes back.
        ContentValues project = projectDb.getProject(intent.getStringExtra("projectID"));
        if (ProjectHelper.isNotEmpty(project)) {
            // The alarm that fired is one-shot, so both alarms are set again right away;
            // scheduleProjectAlarms adds a day to any time that TimeUtils reports as past.
            AlarmScheduler.cancelAlarms(this, project);
            AlarmScheduler.scheduleProjectAlarms(this, project);

            String name = project.getAsString("project_name");

            // -1 is the default for a missing extra and falls through to the empty default case.
            switch (intent.getIntExtra("startEnd", -1)) {
                case AlarmScheduler.START_ALARM:
                    logger.info("Start project: {}", name);
                    startProject(project);
                    break;
                case AlarmScheduler.END_ALARM:
                    logger.info("End project: {}", name);
                    endProject(project);
                    break;
                default:
            }
        }
    }

    /**
     * Check if there is next project in DB and if it is enabled
     *
     * @param timeEnd end time of current running project
     */
    public boolean isNextProjectActive(String timeEnd) {
        // select next project that match with parameters
        ContentValues nextProject =
                projectDb.findProjects(timeEnd, TimeUtils.getCurrentDayString());

        // findProjects is passed this end time and today's day string; an empty result means there
        // is no follow-on project.
        if (nextProject.size() == 0) {
            logger.info("Next Project doesn't exist");
        } else if (nextProject.getAsInteger("enable") == 0) {
            logger.info("Next Project not enabled");
        } else {
            logger.info("Next Project: {}", nextProject.getAsString("project_name"));
            // A true result makes endProject skip the default profile.
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger.info("onCreate()");
        projectDb = ((App) getApplication()).getDatabase();
    }

    @Override
    public void onDestroy() {
        logger.info("onDestroy()");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        logger.info("onHandleIntent()");

        if (intent != null) {
            // When the app is switched off in preferences, the intent is consumed without any
            // change.
            if (PrefsHelper.isAppEnabled(this)) {
                // 0 == Revalidate All; 1 == Alarm Event
                switch (intent.getIntExtra("requestCode", -1)) {
                    case 0:
                        revalidateAll();
                        break;
                    case 1:
                        logger.info("ALARM_EVENT: {}", intent.getIntExtra("startEnd", -1));
                        handleAlarmEvent(intent);
                        break;
                }
            }
            // Both calls run for every intent, whatever its code or the app's state, so a wake
            // lock taken by either receiver is released; an intent started with plain
            // startService, as ServiceStarter does, carries no wake-lock id.
            AlarmEventReceiver.completeWakefulIntent(intent);
            RebootEventReceiver.completeWakefulIntent(intent);
        }

    }
}
