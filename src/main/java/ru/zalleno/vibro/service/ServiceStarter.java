package ru.zalleno.vibro.service;

import android.content.Context;
import android.content.Intent;

/**
 * Starts VibroService to revalidate all projects
 */
public class ServiceStarter {

    public static void startVibroService(Context context) {
        Intent intent = new Intent(context, VibroService.class);
        intent.putExtra("requestCode", 0); // 0 == ReValidate All
        context.startService(intent);
    }
}
