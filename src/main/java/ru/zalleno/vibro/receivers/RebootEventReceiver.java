package ru.zalleno.vibro.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import b.a.b_2;
import b.a.c;

import ru.zalleno.vibro.service.VibroService;

/**
 * Receiver class for the reboot event(intent)
 *
 * WakefulBroadcastReceiver acquire a PARTIAL WAKE LOCK
 * until the task is completed.
 *
 * A revalidate intent is passed to the Wakeful service, which completes it afterwards.
 *
 * @see WakefulBroadcastReceiver
 * @see ru.zalleno.vibro.service.VibroService
 */
public class RebootEventReceiver extends WakefulBroadcastReceiver {

    private final static b_2 logger = c.a(RebootEventReceiver.class.getSimpleName());

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.a("onReceive()");
        Intent revalidateIntent = new Intent(context, VibroService.class);
        revalidateIntent.putExtra("requestCode", 0); // 0 == Revalidate ALL
        startWakefulService(context, revalidateIntent);
        completeWakefulIntent(intent);
    }
}
