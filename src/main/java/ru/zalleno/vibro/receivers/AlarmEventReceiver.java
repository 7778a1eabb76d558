package ru.zalleno.vibro.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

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

    private final static Logger logger = LoggerFactory.getLogger(AlarmEventReceiver.class.getSimpleName());

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.info("onReceive()");
        intent.setClass(context, VibroService.class);
        startWakefulService(context, intent);
    }
}
