/*
 * Application entry point that sets up process-wide services in onCreate. It stores the singleton,
 * configures file and handler logging, opens the database and starts analytics, and later code
 * reads these through static getters. All of them return null until onCreate has run.
 */
package ru.zalleno.vibro;

import android.app.Application;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import pl.velvenix.slf4android.FileLogHandler;
import pl.velvenix.slf4android.LoggerConfiguration;

import ru.zalleno.vibro.custom.SlfLogHandler;
import ru.zalleno.vibro.database.DatabaseManager;

public class App extends Application{

    private static final Logger log = LoggerFactory.getLogger(App.class.getSimpleName());

    private static App instance;

    private DatabaseManager dataBase;

    private static String logFilePath;

    private static Tracker tracker;

    /**
     * Отслеживание Google Analytics
     */
    private static GoogleAnalytics analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is assigned first, so getInstance already works for the code that runs in the
        // rest of onCreate.
        instance = this;
        log.info("onCreate()");

        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());

        // Включаем логирование
        FileLogHandler configLog = LoggerConfiguration.fileLogHandler(this);
        configLog.setFileSizeLimit(50 * 1024);
        // The path read from the log configuration is cached statically for getLogFilePath.
        logFilePath = configLog.getFilePath();
        LoggerConfiguration.configuration().removeRootLogcatHandler();
        LoggerConfiguration.configuration().addHandlerToRootLogger(configLog);
        LoggerConfiguration.configuration().addHandlerToRootLogger(new SlfLogHandler());

        // Включаем базу данных
        dataBase = new DatabaseManager(this);

        // Активируем Google analytics
        analytics = GoogleAnalytics.getInstance(this);
        // AppConfig.enabled is the constant false, so this always passes false.
        analytics.setDryRun(AppConfig.enabled);
        tracker = analytics.newTracker("UA-00000000-0");
        tracker.enableExceptionReporting(true);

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
