/*
 * Handles Amazon Device Messaging intents. The nested Receiver hands ADM broadcasts to this
 * handler service. A pushed message becomes a notification through
 * BicaNotifications.ShowNotification with the intent's extras, and a new registration id goes to
 * the shared BicaNotifications instance. Unregistration and registration errors are only logged.
 */
package com.taltanor.bicanotifications;

import android.content.Intent;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

public class BicaNotificationADMMessageHandler extends ADMMessageHandlerBase
{
    /**
     * The registration test finds the unregistration entry by this exact tag.
     */
    private static final String _TAG = "BicaNotificationADMMessageHandler";

    public static class Receiver extends ADMMessageReceiver
    {
        public Receiver()
        {
            super(BicaNotificationADMMessageHandler.class);
        }
    }

    public BicaNotificationADMMessageHandler()
    {
        super("BicaNotificationADMMessageHandler");
    }

    @Override
    protected void onMessage(Intent intent)
    {
    	BicaNotifications.ShowNotification(this, intent.getExtras());
    }

    @Override
    protected void onRegistered(String registrationId)
    {
    	BicaNotifications.Instance().Registered(registrationId);
    }

    @Override
    protected void onUnregistered(String registrationId)
    {
    	Log.i(_TAG, "ADM unregistered " + registrationId);
    }

    @Override
    protected void onRegistrationError(String errorId)
    {
    	Log.e(_TAG, "ADM registration error = " + errorId);
    }
}
