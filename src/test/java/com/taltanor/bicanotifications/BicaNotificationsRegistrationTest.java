/*
 * Robolectric tests of push registration; each test starts on the stub Unity activity and reads
 * the messages that reached Unity back from the log entries tagged UnityPlayer. Google
 * registration answers within the call. Amazon's answer arrives as a broadcast that starts
 * BicaNotificationADMMessageHandler, so the Amazon tests call AndroidSystem.runPendingWork before
 * checking.
 */
package com.taltanor.bicanotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.taltanor.smashtime.AndroidSystem;
import com.unity3d.player.UnityPlayerProxyActivity;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BicaNotificationsRegistrationTest {
    @Before
    public void startGame() {
        Robolectric.setupActivity(UnityPlayerProxyActivity.class);
    }

    @Test
    public void registerGoogleSendsTheRegistrationIdToTheCallbackObject() {
        // Registering twice with the same sender yields two messages with the same id, because the
        // GCM stub keeps one id per sender in its preferences.
        BicaNotifications.Instance().RegisterGoogle("Push", "1234");
        BicaNotifications.Instance().RegisterGoogle("Push", "1234");

        List<String> messages = unityMessages();
        assertEquals(2, messages.size());
        assertTrue(messages.get(0).matches("Push\\.PushNotificationRegistered\\(.+\\)"));
        assertEquals(messages.get(0), messages.get(1));
    }

    @Test
    public void aRefusedSenderIsLoggedAndNothingIsSent() {
        // An empty sender makes the GCM stub throw an IOException; the test expects it logged
        // under BicaNotifications and no Unity message sent.
        BicaNotifications.Instance().RegisterGoogle("Push", "");

        assertEquals(List.of(), unityMessages());
        assertTrue(ShadowLog.getLogsForTag("BicaNotifications").get(0).msg.startsWith("GCM exception"));
    }

    @Test
    public void registerAmazonSendsTheRegistrationIdThroughTheHandler() {
        BicaNotifications.Instance().RegisterAmazon("Push");
        // Delivers the stub's registration broadcast and runs the handler service it starts, whose
        // onRegistered passes the id on.
        AndroidSystem.runPendingWork();

        List<String> messages = unityMessages();
        assertEquals(1, messages.size());
        assertTrue(messages.get(0).matches("Push\\.PushNotificationRegistered\\(.+\\)"));
    }

    @Test
    public void afterUnregisteringTheNextRegistrationGetsANewId() {
        BicaNotifications.Instance().RegisterGoogle("Push", "1234");
        BicaNotifications.Instance().UnregisterGoogle();
        BicaNotifications.Instance().RegisterGoogle("Push", "1234");
        BicaNotifications.Instance().RegisterAmazon("Push");
        AndroidSystem.runPendingWork();
        BicaNotifications.Instance().UnregisterAmazon();
        AndroidSystem.runPendingWork();
        BicaNotifications.Instance().RegisterAmazon("Push");
        AndroidSystem.runPendingWork();

        List<String> messages = unityMessages();
        // Expected order: Google before and after unregistering, then Amazon before and after.
        // Each unregister clears the stub's stored id, so a new one is made. Amazon's
        // unregistration is only logged, so it adds no Unity message.
        assertEquals(4, messages.size());
        assertNotEquals(messages.get(0), messages.get(1));
        assertNotEquals(messages.get(2), messages.get(3));
        assertTrue(ShadowLog.getLogsForTag("BicaNotificationADMMessageHandler").get(0).msg.startsWith("ADM unregistered"));
    }

    @Test
    public void theC2dMessageConstantsNameTheAppsDeclaredPermission() throws Exception {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo app = packageManager.getPackageInfo("com.taltanor.smashtime", PackageManager.GET_PERMISSIONS);
        // Each generated C2D_MESSAGE constant must name a signature-level permission that the app
        // also requests.
        for (String permission : new String[] {com.taltanor.smashtime.Manifest.permission.C2D_MESSAGE,
                taltanor.carriername.Manifest.permission.C2D_MESSAGE, com.heyzap.sdk.Manifest.permission.C2D_MESSAGE}) {
            assertEquals(PermissionInfo.PROTECTION_SIGNATURE, packageManager.getPermissionInfo(permission, 0).protectionLevel);
            assertTrue(Arrays.asList(app.requestedPermissions).contains(permission));
        }
    }

    /**
     * Every UnitySendMessage call of the stub appears here, in call order.
     */
    private static List<String> unityMessages() {
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
