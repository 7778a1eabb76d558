/*
 * Application entry point that sets up process-wide services in onCreate. It stores the singleton,
 * configures file and handler logging, opens the database and starts analytics, and later code
 * reads these through static getters. All of them return null until onCreate has run.
 */
package ru.zalleno.vibro;

import android.app.Application;

import b.a.c;

import com.google.android.gms.a.e;
import com.google.android.gms.a.i;

import pl.velvenix.slf4android.r;

import ru.zalleno.vibro.custom.SlfLogHandler;
import ru.zalleno.vibro.database.DatabaseManager;

public class App extends Application{

    private static final b.a.b_2 log = c.a(App.class.getSimpleName());

    private static App instance;

    private DatabaseManager dataBase;

    private static String logFilePath;

    private static i tracker;

    /**
     * Отслеживание Google Analytics
     */
    private static e analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is assigned first, so getInstance already works for the code that runs in the
        // rest of onCreate.
        instance = this;
        log.a("onCreate()");

        a.a.a.a.c.a(this, new com.a.a.a_2.a_3().a(new com.a.a.c.i.a_2().a(false).a()).a());

        // Включаем логирование
        pl.velvenix.slf4android.i configLog = r.a(this);
        configLog.a(50 * 1024);
        // The path read from the log configuration is cached statically for getLogFilePath.
        logFilePath = configLog.a();
        r.a().d();
        r.a().a(configLog);
        r.a().a(new SlfLogHandler());

        // Включаем базу данных
        dataBase = new DatabaseManager(this);

        // Активируем Google analytics
        analytics = e.a(this);
        // AppConfig.enabled is the constant false, so this always passes false.
        analytics.a(AppConfig.enabled);
        tracker = analytics.a("UA-00000000-0");
        tracker.a(true);

    }

    public static App getInstance(){
        return instance;
    }

    public DatabaseManager getDatabase() {
        return dataBase;
    }

    public static String getLogFilePath(){
        return logFilePath;
    }
}
