/*
 * Checks that CarrierName.start sets up a retained fragment once the main looper runs, and that
 * FetchCarrierName sends the network operator name to the given game object and method.
 */
package taltanor.carriername;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CarrierNameTest {
    @Test
    public void fetchCarrierNameSendsTheOperatorNameToTheGameObject() {
        Robolectric.setupActivity(UnityPlayerProxyActivity.class);
        TelephonyManager telephony = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("Telenor");

        CarrierName.start("Carrier");
        // The fragment is added only after the main looper has run its pending work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CarrierName.instance.isAdded() && CarrierName.instance.getRetainInstance());

        CarrierName.instance.FetchCarrierName("OnCarrierName");
        // The stub UnityPlayer logs each message as object.method(message).
        assertEquals("Carrier.OnCarrierName(Telenor)", ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
    }
}
