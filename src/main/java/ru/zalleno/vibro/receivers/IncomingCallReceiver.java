/*
 * Filters phone-state broadcasts and hands the current call state to IncomingCallService, which
 * does the volume work. Nothing is forwarded unless the phone-state permission is granted and the
 * app is switched on in preferences.
 */
package ru.zalleno.vibro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalleno.vibro.util.PermissionsHelper;
import ru.zalleno.vibro.util.PrefsHelper;
import ru.zalleno.vibro.service.IncomingCallService;

/**
 * Receiver class for TelephonyManager's events(intents)
 *
 * Only requires READ_PHONE_STATE permission.
 * Every call state is passed to IncomingCallService.
 *
 * @see ru.zalleno.vibro.service.IncomingCallService
 */
public class IncomingCallReceiver extends BroadcastReceiver {

    private static final Logger logger = LoggerFactory.getLogger(IncomingCallReceiver.class.getSimpleName());

    @Override
    public void onReceive(Context context, Intent intent) {

        // Checked first, since reading the call state below needs this permission.
        if (!PermissionsHelper.hasPhoneStatePermission(context)) {
            logger.warn("Don`t allow READ_PHONE_STATE permission - return");
            return;
        }

        if (!PrefsHelper.isAppEnabled(context)) {
            logger.warn("Application not enabled - return");
            return;
        }

        // The state sent on is read from TelephonyManager at this moment rather than from the
        // broadcast's extras; the service switches on it as the int extra "state".
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        logger.info("onReceive(): {}", telephonyManager.getCallState());

        Intent intentCall = new Intent(context, IncomingCallService.class);
        intentCall.putExtra("state", telephonyManager.getCallState());
        context.startService(intentCall);
    }
}
