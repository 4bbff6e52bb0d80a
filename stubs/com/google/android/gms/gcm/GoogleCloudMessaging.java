/*
 * Stand-in for Google Cloud Messaging (play-services-gcm, served by no registry). register() gives
 * a token for the app and sender; deliver() plays the messaging server: it hands a message to the
 * app registered under a token as the RECEIVE broadcast the app's GCM receiver and service read.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static final Map<String, Context> REGISTRATIONS = new HashMap<String, Context>();
    private static final Map<String, String> TOKENS = new HashMap<String, String>();

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * @return the registration token of this app for these senders (the same on each call)
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].length() == 0) {
            throw new IOException("INVALID_SENDER");
        }
        String key = context.getPackageName() + "|" + String.join(",", senderIds);
        synchronized (REGISTRATIONS) {
            String token = TOKENS.get(key);
            if (token == null) {
                token = UUID.nameUUIDFromBytes(key.getBytes("UTF-8")).toString();
                TOKENS.put(key, token);
            }
            REGISTRATIONS.put(token, context);
            return token;
        }
    }

    public String getMessageType(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    /**
     * Server side: sends data to the app registered under token.
     * @return false when no app holds the token
     */
    public static boolean deliver(String token, Bundle data) {
        Context target;
        synchronized (REGISTRATIONS) {
            target = REGISTRATIONS.get(token);
        }
        if (target == null) {
            return false;
        }
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(target.getPackageName());
        intent.putExtras(data);
        target.sendBroadcast(intent);
        return true;
    }
}
