// Stand-in for Google Play services' GoogleCloudMessaging (play-services-gcm), which no registry
// serves: the push service is not rebuilt; register() makes a random registration id that is kept
// for the app, and getMessageType() reads the intent's "message_type" extra.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging instance;

    private String registrationId;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (registrationId == null) {
            registrationId = new BigInteger(640, new SecureRandom()).toString(36);
        }
        return registrationId;
    }
}
