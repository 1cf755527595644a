// Stand-in for Google Cloud Messaging, which is not served: this install's registration id
// for a sender, made once and kept in the app's preferences until unregistered.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final SharedPreferences registrations;

    private GoogleCloudMessaging(Context context) {
        registrations = context.getSharedPreferences("GoogleCloudMessaging", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty())
            throw new IOException("INVALID_SENDER");
        String sender = String.join(",", senderIds);
        String id = registrations.getString(sender, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            registrations.edit().putString(sender, id).commit();
        }
        return id;
    }

    public void unregister() throws IOException {
        registrations.edit().clear().commit();
    }
}
