/*
 * The Application that keeps itself in a static field and schedules the repeating start of the
 * battery service.
 */
package com.miletia.chronos;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.miletia.appcommon.services.BatteryService;

public class BaseWatchApp extends Application {

    /**
     * Set in onCreate, so it is null until the application has been created.
     */
    public static BaseWatchApp instance;

    public static BaseWatchApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Pro comes only from a purchase; no one is granted it here.
     */
    public boolean isNeedAddProVersion() {
        return false;
    }

    /**
     * Starts BatteryService now and then every fifteen minutes; the same PendingIntent replaces
     * any earlier alarm.
     */
    public static void startServiceAlarm(Context context) {
        Intent intent = new Intent(context, BatteryService.class);
        // Android 12 and later require a mutability flag on every PendingIntent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // From Android O, background apps may not start plain services, so the alarm starts
        // BatteryService as a foreground service.
        PendingIntent operation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? PendingIntent.getForegroundService(context, 0, intent, flags)
                : PendingIntent.getService(context, 0, intent, flags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first run is at once; the inexact repeat lets the system batch this wakeup with
        // others, and the wakeup type fires it even while the device sleeps.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, operation);
    }
}
