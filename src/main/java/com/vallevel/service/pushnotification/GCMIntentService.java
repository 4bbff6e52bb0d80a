/*
 * Receives Google Cloud Messaging intents on the IntentService worker thread and turns data
 * messages into local broadcasts with the action "service.pushnotification.cgm.receiveddata".
 * GoogleCloudMessaging.getMessageType classifies each intent. Send errors and server-side
 * deletions are only logged. A regular message goes one of two ways: a TYPE of "1" forwards its
 * whole extras bundle, and any other TYPE forwards just its body text under "gcmdata". Every path
 * ends by calling completeWakefulIntent, so the receiver's wake lock is released even for a null
 * intent, empty extras or a missing GCM instance.
 */
package com.vallevel.service.pushnotification;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.vallevel.app.CoreConfig;
import com.vallevel.service.DeviceServiceApi;

import java.util.Set;

public class GCMIntentService extends IntentService
{
    /**
     * Copies the manager's flag, which is always false, so the verbose extras dump and message
     * logs below never run.
     */
    private static final boolean localDebug = PushNotificationManager.LOCAL_DEBUG;

    public GCMIntentService()
    {
        // IntentService uses this name for its worker thread; intents are handled there one at a
        // time.
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (localDebug)
        {
            Log.v(CoreConfig.serviceName, "GCMIntentService - onMessage - " + intent);
        }
        if (intent != null)
        {
            if (localDebug)
            {
                // Debug-only dump of every non-null extra. The extras are read again below, so
                // this block has no effect on dispatch.
                Bundle extra = intent.getExtras();
                if (extra != null)
                {
                    Set<String> cles = extra.keySet();
                    for (String key : cles)
                    {
                        Object value = extra.get(key);
                        if (value != null)
                        {
                            if (localDebug)
                                Log.v(CoreConfig.serviceName, "GCMIntentService - onMessage - receive " + key + " = " + value.toString());
                        }
                    }
                }
            }
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            if (gcm != null)
            {
                String messageType = gcm.getMessageType(intent);
                // A null or empty extras bundle skips classification entirely, so nothing is
                // broadcast; the wake lock is still released at the end.
                if (extras != null && !extras.isEmpty())
                {
                    if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
                    {
                        if (CoreConfig.DEBUG)
                            Log.d(CoreConfig.serviceName, "GCMIntentService - Send error: " + extras.toString());
                    }
                    else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
                    {
                        if (CoreConfig.DEBUG)
                            Log.d(CoreConfig.serviceName, "GCMIntentService -  Deleted messages on server: " + extras.toString());
                    }
                    else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
                    {
                        String type = intent.getStringExtra("TYPE");
                        // TYPE is compared without regard to case, but only the string "1"
                        // qualifies. For example, TYPE="1" copies the full bundle, while TYPE="2"
                        // or no TYPE falls to the body path.
                        if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("1"))
                        {
                            Intent cmd = new Intent();
                            // The receiver gets every key of the push, including TYPE itself.
                            cmd.putExtras(extras);
                            DeviceServiceApi.sendBroadcast(this, "service.pushnotification.cgm.receiveddata", cmd);
                        }
                        else
                        {
                            // Lowercase "body" wins and "BODY" is only the fallback. For example,
                            // a push carrying only BODY="hi" yields msg "hi", and body="" with
                            // BODY="x" yields "x".
                            String msg = intent.getStringExtra("body");
                            if (TextUtils.isEmpty(msg))
                                msg = intent.getStringExtra("BODY");

                            // The sender is used only in the debug log below and is not forwarded.
                            String sender = intent.getStringExtra("from");

                            if (CoreConfig.DEBUG)
                                Log.d(CoreConfig.serviceName, "GCMIntentService - onMessage - receive body=" + msg + " from=" + sender);

                            // Only null is rejected here. If body is "" and BODY is "", msg is ""
                            // and an empty gcmdata is still broadcast.
                            if (null != msg)
                            {
                                Intent cmd = new Intent();
                                // Only the text travels; the other extras of the push are dropped
                                // on this path.
                                cmd.putExtra("gcmdata", msg);
                                DeviceServiceApi.sendBroadcast(this, "service.pushnotification.cgm.receiveddata", cmd);
                            }
                            else
                            {
                                Log.w(CoreConfig.serviceName, "GCMIntentService - onMessage - Received message with no data.");
                            }
                        }
                    }
                }
            }
            else
            {
                Log.w(CoreConfig.serviceName, "GCMIntentService - onMessage - no GCM instance (surely a stub).");
            }
        }
        else
        {
            Log.w(CoreConfig.serviceName, "GCMIntentService - onMessage - Received message with no intent.");
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        BGcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
