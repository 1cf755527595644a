/*
 * Forwards push broadcasts and the alarm broadcasts scheduled by BicaNotifications to
 * BicaNotificationIntentService, holding a wake lock until that service finishes.
 */
package com.taltanor.bicanotifications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class BicaNotificationBroadcastReceiver extends WakefulBroadcastReceiver
{
    private static final String _GOOGLE_RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		ComponentName comp;
		
		// We only ever have one service - which is our own
		if (intent.getAction().equalsIgnoreCase(_GOOGLE_RECEIVE_ACTION) || intent.hasExtra("id"))
		{
			Intent gIntent = new Intent();
			gIntent.putExtras(intent.getExtras());
			comp = new ComponentName(context.getPackageName(), BicaNotificationIntentService.class.getName());				
			startWakefulService(context, gIntent.setComponent(comp));
			setResultCode(Activity.RESULT_OK);
		}
    }
}
