/*
 * Exercises the ring-volume ramp that runs during an incoming call. call() sets the shadow call
 * state and broadcasts PHONE_STATE_CHANGED so the app's receiver may start IncomingCallService. It
 * then feeds that start intent to one ServiceController, created on first use and reused after.
 * Later call states therefore reach the same instance and its fields. Setup grants
 * READ_PHONE_STATE, sets a normal ringer at volume 2 and a default-mode range of "2-4", and makes
 * "0" (the default mode) the current project.
 */
package ru.zalleno.vibro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import ru.zalleno.vibro.AppTestCase;
import ru.zalleno.vibro.util.PrefsHelper;

public class IncomingCallServiceTest extends AppTestCase {

    private AudioManager audio;
    private ServiceController<IncomingCallService> service;

    @Before
    public void ringingPhoneInTheDefaultMode() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
        // The volume field holds "low-high". Here the ramp should go from 2 to 4.
        volumeRange("2-4");
        PrefsHelper.setCurrentProjectId(app(), "0");
    }

    private static void volumeRange(String range) {
        ContentValues mode = app().getDatabase().getDefaultMode();
        mode.put("volume", range);
        app().getDatabase().updateDefaultMode(mode);
    }

    /** The phone's call state changes: PHONE_STATE reaches the receiver, which starts the service. */
    private void call(int state) {
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(state);
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();
        // This is null when the receiver started nothing. In that case the service field keeps its
        // old value, which is still null if no call has started a service yet.
        Intent intent = shadowOf(app()).getNextStartedService();
        if (intent != null) {
            // Reusing the controller keeps the same service object, so an IDLE or OFFHOOK state
            // can act on the ramp that RINGING began.
            service = service == null ? Robolectric.buildService(IncomingCallService.class, intent).create() : service.withIntent(intent);
            service.startCommand(0, 1);
        }
    }

    private int ringVolume() {
        return audio.getStreamVolume(AudioManager.STREAM_RING);
    }

    private void waitForVolume(int volume) throws InterruptedException {
        // The ramp advances in real time, so this polls up to 100 times at 100 ms, about ten
        // seconds, before asserting.
        for (int i = 0; i < 100 && ringVolume() != volume; i++) {
            Thread.sleep(100);
        }
        assertEquals(volume, ringVolume());
    }

    @Test
    public void ringingRaisesTheVolumeToTheTopOfTheRangeAndIdleRestoresIt() throws Exception {
        // Ringing raises the volume to 4, the top of "2-4". After IDLE and one second of
        // main-looper time, the volume is back at the pre-call 2 and the service has stopped
        // itself.
        call(TelephonyManager.CALL_STATE_RINGING);
        waitForVolume(4);

        call(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, ringVolume());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void offHookStopsTheRamp() throws Exception {
        // With "2-7", the test waits only for the first step to 3. After going off-hook it sleeps
        // 3.5 s and still reads 3, so the ramp halted instead of continuing toward 7.
        volumeRange("2-7");
        call(TelephonyManager.CALL_STATE_RINGING);
        waitForVolume(3);
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        Thread.sleep(3500);
        assertEquals(3, ringVolume());
    }

    /**
     * A service is started, but its timer field stays null, which shows no ramp was scheduled.
     */
    private void assertNoRamp() {
        call(TelephonyManager.CALL_STATE_RINGING);
        assertNotNull(service);
        assertNull(ReflectionHelpers.getField(service.get(), "timer"));
    }

    @Test
    public void noRampWithoutACurrentOrAStoredProjectOrARangeOrWhenTheUserChangedTheRinger() {
        PrefsHelper.setCurrentProjectId(app(), "-1");
        assertNoRamp();
        PrefsHelper.setCurrentProjectId(app(), "99");
        assertNoRamp();
        PrefsHelper.setCurrentProjectId(app(), "0");
        volumeRange("-1");
        assertNoRamp();
        volumeRange("3-3");
        assertNoRamp();
        volumeRange("2-4");
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertNoRamp();
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
        assertNoRamp();
        assertEquals(3, ringVolume());
    }

    @Test
    public void theReceiverStartsNothingWhileDisabledOrWithoutThePhoneStatePermission() {
        PrefsHelper.setAppEnabled(app(), false);
        call(TelephonyManager.CALL_STATE_RINGING);
        assertNull(service);

        PrefsHelper.setAppEnabled(app(), true);
        shadowOf(app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        call(TelephonyManager.CALL_STATE_RINGING);
        assertNull(service);
    }
}
