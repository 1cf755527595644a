/*
 * Robolectric tests of showing notifications. Pushes arrive as GCM receive broadcasts; scheduled
 * notifications come through AlarmManager alarms whose ids are kept in the BicaNotifications
 * preferences until they fire or are cancelled. Tests that expect a notification on screen first
 * call AndroidSystem.moveAppToBackground, and one test expects nothing shown without that call.
 */
package com.taltanor.bicanotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.taltanor.smashtime.AndroidSystem;
import com.unity3d.player.UnityPlayerProxyActivity;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class BicaNotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void startGame() {
        Robolectric.setupActivity(UnityPlayerProxyActivity.class);
    }

    private List<Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Keys of the BicaNotifications preferences file, holding the ids of notifications still
     * scheduled, as strings.
     */
    private Set<String> keptIds() {
        return app.getSharedPreferences("BicaNotifications", Context.MODE_PRIVATE).getAll().keySet();
    }

    /**
     * A null title leaves the extra out, so the app's label is expected instead. runPendingWork
     * delivers the broadcast and runs the service it starts.
     */
    private void push(String title) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Smash!").putExtra("color", "FF8800");
        app.sendBroadcast(title == null ? push : push.putExtra("title", title));
        AndroidSystem.runPendingWork();
    }

    @Test
    public void aPushIsShownWithItsTitleOrElseTheAppsLabel() {
        AndroidSystem.moveAppToBackground();
        push("Energy");
        Notification notification = shown().get(0);
        assertEquals("Energy", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Smash!", notification.extras.getString(Notification.EXTRA_TEXT));
        // The six-digit colour FF8800 gains a full alpha byte, giving 0xFFFF8800.
        assertEquals(0xFFFF8800, notification.color);
        assertEquals(app.getResources().getIdentifier("app_icon", "drawable", app.getPackageName()), notification.getSmallIcon().getResId());
        // Any wake lock taken while handling the push must be released by the end.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        push(null);
        // The untitled push falls back to the app label Smash Time, and the first notification is
        // still shown, so both titles appear.
        assertEquals(Set.of("Energy", "Smash Time"),
                shown().stream().map(shown -> shown.extras.getString(Notification.EXTRA_TITLE)).collect(Collectors.toSet()));
    }

    @Test
    public void nothingIsShownWhileTheGameIsInTheForeground() {
        push("Energy");

        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(List.of(), shown());
    }

    @Test
    public void aScheduledNotificationIsShownWhenItsAlarmFires() {
        AndroidSystem.moveAppToBackground();
        long sendTime = System.currentTimeMillis();
        BicaNotifications.ShowNotification("Energy", "Full!", "", "", "", "", 7, sendTime);
        // With trigger time sendTime the alarm is due at once, and id 7 is kept as the string "7".
        assertEquals(sendTime, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(Set.of("7"), keptIds());

        // sendTime is not after now, so runPendingWork fires the alarm; afterwards the test
        // expects no alarm and no kept id.
        AndroidSystem.runPendingWork();
        assertEquals(List.of(), alarms.getScheduledAlarms());
        assertEquals(Set.of(), keptIds());
        assertEquals("Full!", shadowOf(shown().get(0)).getContentText());
    }

    @Test
    public void cancellingUnschedulesAndClearingRemovesShownNotifications() {
        AndroidSystem.moveAppToBackground();
        // A minute ahead, so neither alarm comes due during the test; cancelling id 1 leaves only
        // alarm 2 and its id.
        long later = System.currentTimeMillis() + 60000;
        BicaNotifications.ShowNotification("Energy", "Full!", "", "", "", "", 1, later);
        BicaNotifications.ShowNotification("Arena", "Open!", "", "", "", "", 2, later);
        BicaNotifications.CancelNotification(1);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(Set.of("2"), keptIds());

        // The overload taking a Context and no time is expected on screen at once, so
        // ClearNotifications has something to remove.
        BicaNotifications.ShowNotification(app, "Energy", "Full!", "", "", "", "", 3);
        BicaNotifications.ClearNotifications();
        assertEquals(List.of(), shown());

        BicaNotifications.ShowNotification(app, "Energy", "Full!", "", "", "", "", 3);
        // Expected to remove the shown notification, the remaining alarm 2 and its kept id.
        BicaNotifications.CancelAllNotifications();
        assertEquals(List.of(), shown());
        assertEquals(List.of(), alarms.getScheduledAlarms());
        assertEquals(Set.of(), keptIds());
    }

    @Test
    public void aLargeIconAndABigPictureComeFromDrawableNames() {
        AndroidSystem.moveAppToBackground();
        // Both image arguments name the drawable app_icon, which the test expects to become a
        // large icon and a big picture.
        BicaNotifications.ShowNotification(app, "Energy", "Full!", "app_icon", "app_icon", "", "", 3);

        Notification notification = shown().get(0);
        assertNotNull(notification.getLargeIcon());
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
    }
}
