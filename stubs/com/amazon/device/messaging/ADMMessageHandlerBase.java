// Stand-in for ADM's handler base: an intent service that turns ADM's intents into calls.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {
    protected ADMMessageHandlerBase(String name) {
        super(name);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (!ADM.REGISTRATION.equals(intent.getAction()))
            onMessage(intent);
        else if (intent.hasExtra("error"))
            onRegistrationError(intent.getStringExtra("error"));
        else if (intent.hasExtra("unregistered"))
            onUnregistered(intent.getStringExtra("unregistered"));
        else
            onRegistered(intent.getStringExtra("registration_id"));
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String errorId);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);
}
