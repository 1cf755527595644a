/*
 * Reports the network operator name to a Unity object. start must run first: it creates the
 * fragment, records the target object name and the static instance, and attaches the fragment to
 * the Unity activity. FetchCarrierName then reads the name on the UI thread and sends it to the
 * given method through that instance.
 */
package taltanor.carriername;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class CarrierName extends Fragment{
    public String gameObjectName;

    public static final String TAG = "TaltaNor CarrierName";
    public static CarrierName instance;

    /**
     * To help inject this class into the Unity game 
     */
    public static void start(final String gameObjectName){
        instance = new CarrierName();
        instance.gameObjectName = gameObjectName;
        
        android.app.FragmentManager manager = UnityPlayer.currentActivity.getFragmentManager();
        FragmentTransaction t = manager.beginTransaction ();
        t.add (instance, TAG);
        t.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this same fragment object when the activity is recreated.
        setRetainInstance(true);
    }
    
    public void FetchCarrierName(final String onCarrierNameReturnedMethod)
    {
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable(){ public void run(){                               
			TelephonyManager telMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			String networkOperatorName = telMgr.getNetworkOperatorName();
            
			Log.d(TAG, "The op name is " + networkOperatorName + " sim op is " + telMgr.getSimOperatorName());
			
			// Goes through the static instance, so the name reaches the object name passed to
			// start.
			instance.SendUnityMessage(onCarrierNameReturnedMethod, networkOperatorName);
		}});
    }

    void SendUnityMessage(String method, String message) {
        Log.i(TAG, "TaltaNor CarrierName" + "SendUnityMessage(`" + method + "`, `" + message + "`)");
        UnityPlayer.UnitySendMessage(gameObjectName, method, message);
    }
}
