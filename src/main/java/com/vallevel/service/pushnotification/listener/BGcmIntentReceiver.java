/*
 * Receives push data for a listener and manages the device's GCM registration token. onCreate must
 * run before the other methods, since it sets the context, the BGcmListener, the preferences store
 * and the sender id from connectorsDefinition. initGCM reuses a registration id stored for the
 * current app version, or otherwise registers on a new thread; either way the token reaches the
 * listener through setGcmToken, and a new token is also persisted. receiveData forwards each
 * incoming intent: a non-empty "gcmdata" extra goes to onSmsData wrapped as SmsParameters, and
 * anything else goes to onData as the whole intent.
 */
package com.vallevel.service.pushnotification.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.vallevel.app.CoreConfig;
import com.vallevel.service.pushnotification.parameters.SmsParameters;
import com.vallevel.tools.SharedPreferencesManager;
import com.vallevel.tools.Utils;
import com.vallevel.tools.VersionTools;

import java.io.IOException;
import java.util.Map;

public class BGcmIntentReceiver {

    private static final String TAG = "BGcmIntentReceiver - ";
    private static final boolean LOCAL_DEBUG = false;

    Context _context = null;
    /**
     * Stays null unless connectorsDefinition has a non-empty SenderId entry; registerInBackground
     * passes it to register as it is.
     */
    String _senderId = null;
    private BGcmListener _GcmListener = null;
    private static final String SENDER_ID = "SenderId";
    private static final String PREFS_FILE_NAME = "BGcmIntentReceiverprefsfile";
    private static final String PREFS_APP_VERSION = "appVersion";
    public static final String PREFS_REG_ID = "registration_id";
    
    private SharedPreferencesManager _sharedPreferencesManager = null;

    public void onCreate(Context context, Map<String, String> connectorsDefinition, BGcmListener GcmListener) {
        if (LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "onCreate");
        _context = context;
        _GcmListener = GcmListener;
        _sharedPreferencesManager = new SharedPreferencesManager(_context, PREFS_FILE_NAME);
        
        String senderId = connectorsDefinition.get(SENDER_ID);
        if (senderId != null && senderId.length() > 0) {
            _senderId = senderId;
        }
        if (LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "GCMIntentManager - "+ SENDER_ID + " = " + _senderId);
    }

    public void onDestroy() {
        if (LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "onDestroy");
    }

    protected void receiveData(Intent intent) {
        if (CoreConfig.DEBUG) Log.d(CoreConfig.serviceName, TAG + "receiveData, action = " + intent.getAction());
        
        String gcmData = intent.getStringExtra("gcmdata");

        // Without a listener the intent is only logged and dropped.
        if (_GcmListener != null) {
            if (!TextUtils.isEmpty(gcmData)) {
                SmsParameters smsParameters = new SmsParameters();
                smsParameters.messageBody = gcmData;
                _GcmListener.onSmsData(smsParameters);
            } else {
                _GcmListener.onData(intent);
            }
        } else {
            Log.w(CoreConfig.serviceName, TAG + "receiveData, gcm listener is null");
        }
    }

    protected void initGCM(Context context) {
        if (LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "initGCM");
        if (context == null) {
            Log.e(CoreConfig.serviceName, TAG + "initGCM - Error: context is null.");
        } else if (Build.VERSION.SDK_INT < 8) {
            Log.e(CoreConfig.serviceName, TAG + "initGCM - Error: platform doesn't support GCM.");
        } else {
            try{
                if(Utils.isGcmSupported(context)){
                    String gcmToken = getRegistrationId();
                    // A null or empty id, from no stored id or from a version change, triggers a
                    // fresh registration.
                    if(gcmToken != null && !gcmToken.equals("")){
                        setGcmToken(gcmToken);
                    } else {
                        registerInBackground();
                        if (LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "Performed local registration : " + _senderId);
                    }
                }
            }catch(Exception e){
                Log.e(CoreConfig.serviceName, TAG + "initGCM - exception during initialization", e);
            }
        }
    }
    
    final void setGcmToken(String gcmToken) {
        if (LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "setGcmToken");
        
        BGcmListener GcmListener = _GcmListener;
        if (GcmListener != null) {
            GcmListener.setGcmToken(gcmToken);
        }
    }
    
    /**
     * Gets the stored registration id for application on GCM service.
     *
     * @return registration id, or empty string if none is stored for the
     *         current app version.
     */
    private String getRegistrationId() {
        String registrationId = _sharedPreferencesManager.getString(PREFS_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }

        // A stored registration id is only used with the app version it was stored for.
        int registeredVersion = _sharedPreferencesManager.getInt(PREFS_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = VersionTools.getVersionCodeInt(_context);
        // A missing stored version reads as Integer.MIN_VALUE and so counts as a change.
        if (registeredVersion != currentVersion) {
            if (CoreConfig.DEBUG) Log.d(CoreConfig.serviceName, TAG +  "App version changed.");
            return "";
        }
        
        return registrationId;
    }

    /**
     * Stores the registration id and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param regId registration id
     */
    final void storeRegistrationId(String regId) {
        int appVersion = VersionTools.getVersionCodeInt(_context);
        if (LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "storeRegistrationId Saving regId on app version " +  appVersion);
        _sharedPreferencesManager.putString(PREFS_REG_ID, regId);
        _sharedPreferencesManager.putInt(PREFS_APP_VERSION, appVersion);
        // The version is saved with the id so that getRegistrationId discards this id once the app
        // version code changes.
        _sharedPreferencesManager.commit();
    }

    private void registerInBackground() {
        // register blocks, so it runs on its own thread; the listener's setGcmToken is then called
        // from that thread, not from the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GoogleCloudMessaging gcm =  GoogleCloudMessaging.getInstance(_context);
                    String gcmToken = gcm.register(_senderId);
                    if (CoreConfig.DEBUG) Log.d(CoreConfig.serviceName, TAG + " Device registered");
                    
                    // Set user's regID on GCM Service
                    setGcmToken(gcmToken);
                    
                    // Persist the regID - no need to register again.
                    storeRegistrationId(gcmToken);
                } catch (IOException ex) {
                    // On IOException nothing is stored, so the next initGCM finds no id and
                    // registers again.
                    Log.e(CoreConfig.serviceName, TAG + "Error :", ex);
                }
            }
        }).start();
    }
}
