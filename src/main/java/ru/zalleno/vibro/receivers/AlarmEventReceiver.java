package ru.zalleno.vibro.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import b.a.b_2;
import b.a.c;

import ru.zalleno.vibro.service.VibroService;

/**
 * Receiver class for AlarmManager's events(intents)
 *
 * WakefulBroadcastReceiver acquire a PARTIAL WAKE LOCK
 * until the task is completed.
 *
 * Intent is passed to the Wakeful service, which completes it afterwards.
 *
 * @see WakefulBroadcastReceiver
 * @see ru.zalleno.vibro.service.VibroService
 */
public class AlarmEventReceiver extends WakefulBroadcastReceiver {

    private final static b_2 logger = c.a(AlarmEventReceiver.class.getSimpleName());

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.a("onReceive()");
        intent.setClass(context, VibroService.class);
        startWakefulService(context, intent);
    }
}
