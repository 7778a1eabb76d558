/*
 * Raises the ring volume step by step while a call rings, then puts it back when the call ends.
 * IncomingCallReceiver starts it with a call state. Ringing looks up the current project from
 * preferences and the database, and may start a Timer whose VolumeTask raises STREAM_RING one step
 * every three seconds. Off-hook only cancels that timer. Idle cancels it, restores the volume kept
 * in savedVolume and stops the service one second later. The timer and savedVolume are the state
 * shared across these calls.
 */
package ru.zalleno.vibro.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalleno.vibro.App;
import ru.zalleno.vibro.database.DatabaseManager;
import ru.zalleno.vibro.util.PrefsHelper;
import ru.zalleno.vibro.util.TimeUtils;

/**
 * Service for gradual volume raise for ringing calls
 *
 * If user has changed his volume or ringer mode before the ramp starts,
 * service wont disturb him
 *
 * Volume raise handled by TimerTask
 *
 * @see VolumeTask
 */
public class IncomingCallService extends Service {

    private final static Logger logger = LoggerFactory.getLogger(IncomingCallService.class.getSimpleName());
    private DatabaseManager projectDb;
    private VolumeTask volumeTask;

    private Timer timer;
    /**
     * Start of the ramp's range, set only when a ramp begins; while it is null, restoreSavedVolume
     * leaves the volume alone.
     */
    private Integer savedVolume;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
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
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing or unknown state (-1 by default) matches no case, so that start does nothing.
        int state = intent.getIntExtra("state", -1);

        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                logger.info("Ringing");
                handleRinging();
                break;
            // Answering keeps whatever volume the ramp reached; it is put back only when the idle
            // state arrives later.
            case TelephonyManager.CALL_STATE_OFFHOOK:
                logger.info("Answer");
                cancelVolumeTask();
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                logger.info("Reject");
                stopAfterDelay();
                break;
        }
        return START_NOT_STICKY;
    }

    private void handleRinging() {
        String currentProjectId = PrefsHelper.getCurrentProjectId(this);
        logger.info("Project id: {}", currentProjectId);

        // "-1" means no project is active, "0" the default profile, and anything else a project id
        // in the database.
        if (currentProjectId.equals("-1")) {
            stopAfterDelay();
            return;
        }

        ContentValues project = null;

        if ("0".equals(currentProjectId)) {
            project = projectDb.getDefaultMode();
        } else {
            project = projectDb.getProject(currentProjectId);
        }
        logger.info("Project Values: {}", project);

        if (project == null || project.size() == 0) {
            ArrayList<ContentValues> allProjectsInfo = projectDb.getAllProjects();
            logger.error("Projects in DB: {}", allProjectsInfo.size());
            logger.error("Time now: {}", TimeUtils.formatDate(TimeUtils.currentTimeMillis(), "d MMMM yyyy - HH:mm"));
            for (ContentValues p : allProjectsInfo) {
                logger.error("Project: {}", p.toString());
            }
            stopAfterDelay();
            return;
        }

        // The default profile only has to be enabled; a regular project must also match today's
        // weekday and the current time range, as ProjectHelper.getState checks.
        boolean canApply = false;
        if ("0".equals(currentProjectId)) {
            canApply = ProjectHelper.isEnabled(project);
        } else {
            canApply = ProjectHelper.getState(project) == ProjectHelper.ProjectState.ACTUAL;
        }

        if (canApply) {
            String volumeString = project.getAsString("volume");
            int[] volumes = ProjectHelper.parseVolumeRange(volumeString);

            // if volume was designed to not change
            if (volumes.length == 0 || (volumes[0] == volumes[1])) {
            } else if (!ProjectHelper.isRingerModeMatching(this, project)) {
                logger.warn("User changed his ringing mode: {}", ProjectHelper.getCurrentVolume(this));
            } else if (volumes[0] !=
                    ProjectHelper.getCurrentVolume(this)) {
                // Check if user already adjusts volume himself
                logger.info("User changed current volume: {} - {}", volumes[0], ProjectHelper.getCurrentVolume(this));
            } else {
                // A ramp starts only when the range is not flat, the ringer mode still matches the
                // project and the volume still equals the start. Example "2-6" with volume 2:
                // ticks at 3, 6, 9 and 12 s raise it to 3, 4, 5 and 6, and later ticks change
                // nothing.
                savedVolume = volumes[0];
                timer = new Timer();
                volumeTask = new VolumeTask(volumes[0], volumes[1]);
                timer.schedule(volumeTask, 3000, 3000);
            }
        }
    }

    /**
     * Cancels the volume ramp, restores the saved volume
     * and stops the service after a short delay
     */
    private void stopAfterDelay() {
        // The Handler is bound to the thread calling onStartCommand, the main thread, so the stop
        // runs there one second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelVolumeTask();
                restoreSavedVolume();
                stopSelf();
            }
        }, 1000);
    }

    private void restoreSavedVolume() {
        if (savedVolume != null) {
            ProjectHelper.setVolume(this, savedVolume);
        }
    }

    private void cancelVolumeTask() {
        if (timer != null) {
            // A cancelled Timer cannot schedule again, which is why handleRinging builds a new one
            // for each ramp.
            timer.cancel();
        }
    }

    private class VolumeTask extends TimerTask {

        private int startVolume;
        private int targetVolume;
        private AudioManager audioManager;

        public VolumeTask(int start, int target) {
            this.startVolume = start;
            this.targetVolume = target;
            audioManager = (AudioManager) IncomingCallService.this.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public void run() {
            logger.info("Task: {}", TimeUtils.formatDate(TimeUtils.currentTimeMillis(), "HH:mm:s:SSS"));
            logger.info("Current Volume: {}", ProjectHelper.getCurrentVolume(IncomingCallService.this));

            // raise one step at a time until the target volume is reached
            if (ProjectHelper.getCurrentVolume(IncomingCallService.this) < targetVolume) {
                // Runs on the Timer's own thread. ADJUST_RAISE moves one step, and
                // FLAG_ALLOW_RINGER_MODES lets the raise change the ringer mode as well.
                audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_RAISE, AudioManager.FLAG_ALLOW_RINGER_MODES);
            }

            logger.info("New Volume: {}", ProjectHelper.getCurrentVolume(IncomingCallService.this));
        }

    }
}
