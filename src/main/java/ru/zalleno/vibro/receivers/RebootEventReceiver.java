package ru.zalleno.vibro.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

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

    private final static Logger logger = LoggerFactory.getLogger(RebootEventReceiver.class.getSimpleName());

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.info("onReceive()");
        Intent revalidateIntent = new Intent(context, VibroService.class);
        revalidateIntent.putExtra("requestCode", 0); // 0 == Revalidate ALL
        startWakefulService(context, revalidateIntent);
        completeWakefulIntent(intent);
    }
}
