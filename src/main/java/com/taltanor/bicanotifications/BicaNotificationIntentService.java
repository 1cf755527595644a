/*
 * Shows or schedules a notification for each forwarded intent on a worker thread, then releases
 * the receiver's wake lock.
 */
package com.taltanor.bicanotifications;

import android.app.IntentService;
import android.content.Intent;

public class BicaNotificationIntentService extends IntentService
{
    private static final String _TAG = "BicaNotificationIntentService";

    public BicaNotificationIntentService()
    {
        super("BicaNotificationIntentService");
        // Redelivers the intent if the process dies before handling finishes.
        setIntentRedelivery(true);
    }
    
    @Override
    protected void onHandleIntent(Intent intent)
    {
    	BicaNotifications.ShowNotification(this, intent.getExtras());
    	BicaNotificationBroadcastReceiver.completeWakefulIntent(intent);
    }

}
