package ru.zalleno.vibro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import b.a.b_2;
import b.a.c;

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

    private static final b_2 logger = c.a(IncomingCallReceiver.class.getSimpleName());

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!PermissionsHelper.hasPhoneStatePermission(context)) {
            logger.b("Don`t allow READ_PHONE_STATE permission - return");
            return;
        }

        if (!PrefsHelper.isAppEnabled(context)) {
            logger.b("Application not enabled - return");
            return;
        }

        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        logger.a("onReceive(): {}", telephonyManager.getCallState());

        Intent intentCall = new Intent(context, IncomingCallService.class);
        intentCall.putExtra("state", telephonyManager.getCallState());
        context.startService(intentCall);
    }
}
