// Stand-in for Amazon Device Messaging, which is not served: registration results reach the
// app later, as a broadcast to its own package; the id is kept until unregistered.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {
    static final String REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    private final Context context;
    private final SharedPreferences registration;

    public ADM(Context context) {
        this.context = context;
        registration = context.getSharedPreferences("ADM", Context.MODE_PRIVATE);
    }

    public void startRegister() {
        String id = registration.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            registration.edit().putString("registration_id", id).commit();
        }
        deliver("registration_id", id);
    }

    public void startUnregister() {
        String id = registration.getString("registration_id", null);
        registration.edit().clear().commit();
        deliver(id == null ? "error" : "unregistered", id == null ? "NOT_REGISTERED" : id);
    }

    private void deliver(String key, String value) {
        context.sendBroadcast(new Intent(REGISTRATION).setPackage(context.getPackageName()).putExtra(key, value));
    }
}
