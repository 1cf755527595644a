/*
 * Runs one test that steps through the carrier-name and push plug-ins in order. After each step it
 * prints the Unity messages not yet printed, the number of alarms set, the kept notification ids
 * and the notifications on screen.
 */
package com.taltanor.smashtime;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.taltanor.bicanotifications.BicaNotifications;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import taltanor.carriername.CarrierName;

/**
 * The plug-ins' start: plays the game's Unity scripts on an Android device under Robolectric and
 * prints each message that Unity receives. Run with: mvn test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    /**
     * How many UnityPlayer log entries have been printed, so each step shows only its new
     * messages.
     */
    private int printed;

    @Test
    public void play() throws InterruptedException {
        Robolectric.setupActivity(UnityPlayerProxyActivity.class);
        Context game = UnityPlayer.currentActivity;
        // This operator name is what FetchCarrierName should send to Unity.
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Telenor");

        CarrierName.start("CarrierName");
        // Idles the main looper so the plug-in set up by start is in place before use, as
        // CarrierNameTest checks.
        AndroidSystem.runPendingWork();
        CarrierName.instance.FetchCarrierName("OnCarrierName");
        print("CarrierName");

        BicaNotifications push = BicaNotifications.Instance();
        push.RegisterGoogle("Notifications", "123456789012");
        print("RegisterGoogle");
        push.RegisterAmazon("Notifications");
        // The Amazon id arrives only once its broadcast and handler service have run.
        AndroidSystem.runPendingWork();
        print("RegisterAmazon");
        push.UnregisterGoogle();
        push.UnregisterAmazon();
        AndroidSystem.runPendingWork();
        print("UnregisterGoogle, UnregisterAmazon");

        long now = System.currentTimeMillis();
        // Notification 1 is due one second from now, and 2 and 3 a minute from now, so only 1
        // fires in this run.
        BicaNotifications.ShowNotification("Smash Time", "Your energy is full!", "", "app_icon", "", "FF8800", 1, now + 1000);
        BicaNotifications.ShowNotification("Smash Time", "Come back and smash!", "", "", "", "", 2, now + 60000);
        BicaNotifications.ShowNotification("Smash Time", "A new arena is open!", "", "", "", "", 3, now + 60000);
        print("ShowNotification 1, 2 and 3");
        // Cancelling 3 leaves two alarms set.
        BicaNotifications.CancelNotification(3);
        print("CancelNotification 3");

        // The player leaves the game; a second later notification 1 is due.
        AndroidSystem.moveAppToBackground();
        // Backgrounding comes first so the notification can be shown. The one-second sleep makes
        // notification 1 due, so runPendingWork fires it while 2 stays set.
        Thread.sleep(1000);
        AndroidSystem.runPendingWork();
        print("a second later");

        BicaNotifications.ClearNotifications();
        print("ClearNotifications");
        // Expected to also cancel the alarm of notification 2.
        BicaNotifications.CancelAllNotifications();
        print("CancelAllNotifications");
    }

    private void print(String step) {
        System.out.println(step + ":");
        List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("UnityPlayer");
        // Starts at the count left by the previous step.
        for (; printed < messages.size(); printed++)
            System.out.println("  Unity receives " + messages.get(printed).msg);
        Context game = UnityPlayer.currentActivity;
        System.out.println("  alarms set: " + shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size()
                + ", ids kept: " + game.getSharedPreferences("BicaNotifications", Context.MODE_PRIVATE).getAll().keySet());
        for (Notification shown : shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            System.out.println("  shown: " + shown.extras.getString(Notification.EXTRA_TITLE) + ": " + shown.extras.getString(Notification.EXTRA_TEXT));
    }
}
