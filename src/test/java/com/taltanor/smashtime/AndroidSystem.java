/*
 * runPendingWork fires the alarms already due and idles the main looper so broadcasts are
 * delivered. It then runs each started intent service in turn, idling again after each, so
 * broadcasts a service sends and services those start are handled in the same call.
 * moveAppToBackground replaces the reported process list with one cached entry for the app.
 */
package com.taltanor.smashtime;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Does what Android does by itself and Robolectric does not: fires the alarms that are due,
 * delivers broadcasts and runs the services they start; and moves the app to the background.
 */
public class AndroidSystem {
    public static void runPendingWork() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // Alarms set for later stay scheduled.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (alarm.getTriggerAtMs() <= System.currentTimeMillis())
                alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // Loops until no started service is left, as each service run may start more.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            try {
                // Only IntentService subclasses can be run; any other class makes asSubclass
                // throw, and an unknown class name fails the test.
                Class<? extends IntentService> service = Class.forName(started.getComponent().getClassName()).asSubclass(IntentService.class);
                Robolectric.buildIntentService(service, started).create().handleIntent();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void moveAppToBackground() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }
}
