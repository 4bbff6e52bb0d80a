package com.vallevel.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;

/**
 * The Class DeviceServiceApi. This class defines the basic HOST API to dialog with DeviceService. The DeviceService is able to be controlled with Intent.
 * The services are defined in servicefactory.xml, the service can be start, parse intent extra to control it.
 */
public class DeviceServiceApi {

    /**
     * Prefix for log messages; the log tag itself is always CoreConfig.serviceName.
     */
    private static final String TAG = "DeviceServiceApi - ";

    /**
     * Read once, when this class is initialized.
     */
    protected static final boolean LOCAL_DEBUG = DeviceService.debugEnabled;

    /** The Constant ROOT_SERVICE_NAME. */
    public static final String ROOT_SERVICE_NAME = "root";

    /** The Constant PARAM_SERVICE_NAME. */
    public static final String PARAM_SERVICE_NAME = "com.vallevel.service.name";

    /** The Constant SERVICE_NAME. */
    public static final String SERVICE_NAME = ".SyncCoreService";

    /** The Constant COMMAND. */
    public static final String COMMAND = "com.vallevel.service.command";

    /** The Constant PARAM_SERVICE_FACTORY_RES_ID. */
    public static final String PARAM_SERVICE_FACTORY_RES_ID = "service.factory.id";

    /** The Constant PARAM_ACCOUNT_RES_ID. */
    public static final String PARAM_ACCOUNT_RES_ID = "account.id";

    /** The Constant PARAM_DEBUG_LOGS. */
    public static final String PARAM_DEBUG_LOGS = "debuglog";

    /**
     * The Constant PARAM_HTTP_PACKETS_LOGS.
     */
    public static final String PARAM_HTTP_PACKETS_LOGS = "httpPacketslog";

    /** The Constant PARAM_CHECK_BACKGROUND_REQUIRED. */
    public static final String PARAM_CHECK_BACKGROUND_REQUIRED = "checkbackgroundrequired";

    /** The Constant PARAM_RESULT_RECEIVER. */
    public static final String PARAM_RESULT_RECEIVER = "resultreceiver";

    /** The Constant EXTRA_SERVICE_NAME. */
    public static final String EXTRA_SERVICE_NAME = "serviceName";

    /** The Constant EXTRA_SERVICE_PARAM. */
    public static final String EXTRA_SERVICE_PARAM = "serviceParam";

    /** The Constant COMMAND_START_SERVICE. */
    public static final String COMMAND_START_SERVICE = "com.vallevel.service.COMMAND_START_SERVICE";

    /** The Constant COMMAND_LOGS. */
    public static final String COMMAND_LOGS = "com.vallevel.service.COMMAND_LOGS";

    /** The Constant COMMAND_ON_EXIT_UI. */
    public static final String COMMAND_ON_EXIT_UI = "com.vallevel.service.COMMAND_ON_EXIT_UI";

    /**
     * The Constant RECEIVER_RESULT_CODE_SERVICE_STARTED. It indicate to user of startService that DeviceService is started.
     */
    public static final int RECEIVER_RESULT_CODE_SERVICE_STARTED = 1;

    /**
     * The Constant RECEIVER_RESULT_CODE_SERVICE_ALREADY_STARTED. It indicate to user of startService that DeviceService is already started.
     */
    public static final int RECEIVER_RESULT_CODE_SERVICE_ALREADY_STARTED = 2;

    /**
     * The Constant RECEIVER_RESULT_CODE_SERVICE_STOPPED. It indicate to user of startService that DeviceService is stopped, the service will be destroyed soon
     */
    public static final int RECEIVER_RESULT_CODE_SERVICE_STOPPED = 3;

    /**
     * The Constant RECEIVER_RESULT_CODE_MANAGER_STARTED. It indicate to user of startService that Manager (and Components) are started, the user of service can bind components.
     */
    public static final int RECEIVER_RESULT_CODE_MANAGER_STARTED = 4;

    /**
     * sendCommand to DeviceService.
     * 
     * @param a_Context the a_ context
     * @param a_ServiceName the a_ component name that will receive the message
     * @param a_Command the a_ Command
     */
    public static void sendCommand(Context a_Context, String a_ServiceName, String a_Command) {
        // Builds a new intent that carries only the command; the overload below adds the action,
        // the target name and the package.
        sendCommand(a_Context, a_ServiceName, new Intent().putExtra(COMMAND, a_Command));
    }

    /**
     * Send a Command with a extra Intent to a DeviceService created from a Context.
     * 
     * @param a_Context the a_ context
     * @param a_ServiceName : the a_ Service name the command will be send to
     * @param a_Intent : the a_ Intent that contains the information of the command
     */
    public static void sendCommand(Context a_Context, String a_ServiceName, Intent a_Intent) {
        // This overwrites the caller's intent: its action, PARAM_SERVICE_NAME and package are
        // replaced. The action is the package name plus SERVICE_NAME, so package a.b gives
        // "a.b.SyncCoreService", the same action every method here uses.
        a_Intent.setAction(a_Context.getPackageName() + SERVICE_NAME);
        a_Intent.putExtra(PARAM_SERVICE_NAME, a_ServiceName);
        // Limiting the intent to this app's package makes it explicit; Android 5.0 and later
        // reject implicit intents for services.
        a_Intent.setPackage(a_Context.getPackageName());
        try {
            // Any failure is only logged; the caller gets no result and cannot tell that the
            // command was not delivered.
            a_Context.startService(a_Intent);
        } catch (Throwable e) {
            Log.e(CoreConfig.serviceName, TAG + "startService: Exception " + e.getMessage(), e);
        }
    }

    /**
     * Statically register a class that MUST be installed as root service. The class is defined thanks to the a_ResourceId that identifies the XML file that defines all
     * services to install.
     * 
     * @param a_Context the a_ context
     * @param a_ResourceId : the a_ Resource id
     * @param a_ResId : the a_ res id
     * @param a_ResultReceiver : the a_ result receiver
     */
    public static void startService(Context a_Context, int a_ResourceId, int a_ResId, ResultReceiver a_ResultReceiver) {
        try {
            // Targets the root service and sends the factory resource id, the account resource id
            // and the result receiver as extras. A null receiver is still put as an extra.
            ComponentName compName = a_Context.startService(new Intent(a_Context.getPackageName() + SERVICE_NAME).putExtra(PARAM_SERVICE_FACTORY_RES_ID, a_ResourceId)
                    .putExtra(PARAM_SERVICE_NAME, ROOT_SERVICE_NAME).putExtra(PARAM_ACCOUNT_RES_ID, a_ResId).putExtra(PARAM_RESULT_RECEIVER, a_ResultReceiver)
                    .setPackage(a_Context.getPackageName()));

            // startService returns null only when no matching service is found. A non-null name is
            // only logged, and only in debug builds.
            if (compName != null) {
                if (LOCAL_DEBUG) {
                    Log.w(CoreConfig.serviceName, TAG + "startService: service already starting or already started by " + compName.flattenToString());
                }
            }
        } catch (Throwable e) {
            Log.e(CoreConfig.serviceName, TAG + "startService: Throwable " + e.getMessage(), e);
        }
    }

    /**
     * Dynamically register a new service.
     * 
     * @param context the context
     * @param a_ResourceId : the a_ Resource id
     * @param a_ResId : the a_ res id
     * @param a_ServiceName : the a_ service name
     * @param intent : the intent whose extras are copied
     */
    public static void startService(Context context, int a_ResourceId, int a_ResId, String a_ServiceName, Intent intent) {
        // The caller's extras are copied first, so the three puts below overwrite any of the
        // caller's keys with the same names.
        Intent intentLocal = new Intent(context.getPackageName() + SERVICE_NAME);
        // intent must not be null. This line runs outside the try, so a null intent throws to the
        // caller.
        intentLocal.putExtras(intent);
        intentLocal.putExtra(PARAM_SERVICE_FACTORY_RES_ID, a_ResourceId);
        intentLocal.putExtra(PARAM_ACCOUNT_RES_ID, a_ResId);
        intentLocal.putExtra(PARAM_SERVICE_NAME, a_ServiceName);
        intentLocal.setPackage(context.getPackageName());
        try {
            context.startService(intentLocal);
        } catch (Throwable e) {
            Log.e(CoreConfig.serviceName, TAG + "startService: Throwable " + e.getMessage(), e);
        }
    }

    /**
     * Enable service logs.
     * 
     * @param a_Context : the a_ context
     * @param enabled : the enabled
     */
    public static void enableServiceLogs(Context a_Context, boolean enabled) {
        try {
            // enableHttpPacketsLogs sends the same COMMAND_LOGS command; the two differ only in
            // which boolean extra is set.
            a_Context.startService(new Intent(a_Context.getPackageName() + SERVICE_NAME).putExtra(PARAM_SERVICE_NAME, ROOT_SERVICE_NAME).putExtra(COMMAND, COMMAND_LOGS)
                    .putExtra(PARAM_DEBUG_LOGS, enabled).setPackage(a_Context.getPackageName()));
        } catch (Throwable e) {
            Log.e(CoreConfig.serviceName, TAG + "enableServiceLogs: Throwable " + e.getMessage(), e);
        }
    }

    /**
     * Enable Http Packets logs.
     * 
     * @param a_Context : the a_ context
     * @param enabled   : enabled
     */
    public static void enableHttpPacketsLogs(Context a_Context, boolean enabled) {
        try {
            a_Context.startService(new Intent(a_Context.getPackageName() + SERVICE_NAME).putExtra(PARAM_SERVICE_NAME, ROOT_SERVICE_NAME).putExtra(COMMAND, COMMAND_LOGS)
                    .putExtra(PARAM_HTTP_PACKETS_LOGS, enabled).setPackage(a_Context.getPackageName()));
        } catch (Throwable e) {
            Log.e(CoreConfig.serviceName, TAG + "enableHttpPacketsLogs: Throwable " + e.getMessage(), e);
        }
    }

    /**
     * Notify root service that UI is no more active.
     * 
     * @param a_Context : the a_ context
     * @param a_ResultReceiver : the a_ result receiver
     */
    public static void onExitUI(Context a_Context, ResultReceiver a_ResultReceiver) {
        try {
            // The result receiver goes to the root service with COMMAND_ON_EXIT_UI; a null
            // receiver is still put as an extra.
            a_Context.startService(new Intent(a_Context.getPackageName() + SERVICE_NAME).putExtra(PARAM_SERVICE_NAME, ROOT_SERVICE_NAME).putExtra(COMMAND, COMMAND_ON_EXIT_UI)
                    .putExtra(PARAM_RESULT_RECEIVER, a_ResultReceiver).setPackage(a_Context.getPackageName()));
        } catch (Throwable e) {
            Log.e(CoreConfig.serviceName, TAG + "onExitUI: Throwable " + e.getMessage(), e);
        }
    }

    /**
     * Bind to a service to receive some notifications.
     * 
     * @param a_Context the a_ context
     * @param a_ServiceConnection the a_ service connection
     * @return true, if bind service
     */
    public static boolean bindService(Context a_Context, ServiceConnection a_ServiceConnection) {
        try {
            // Without BIND_AUTO_CREATE, this bind does not start the service. The connection is
            // called only while the service runs.
            return a_Context.bindService(new Intent(a_Context.getPackageName() + SERVICE_NAME).putExtra(PARAM_SERVICE_NAME, ROOT_SERVICE_NAME).setPackage(
                    a_Context.getPackageName()), a_ServiceConnection, Context.BIND_NOT_FOREGROUND);
        } catch (Throwable e) {
            Log.e(CoreConfig.serviceName, TAG + "bindService: Throwable " + e.getMessage(), e);
            // false covers both a refused bind and a thrown exception.
            return false;
        }
    }

    /**
     * Unbind from a service that notify some changes.
     * 
     * @param a_Context : the a_ context
     * @param a_ServiceConnection : the a_ service connection
     */
    public static void unbindService(Context a_Context, ServiceConnection a_ServiceConnection) {
        try {
            // Unbinding a connection that is not bound throws IllegalArgumentException; here it is
            // only logged, so a second unbind does no harm.
            a_Context.unbindService(a_ServiceConnection);
        } catch (Throwable e) {
            Log.e(CoreConfig.serviceName, TAG + "unbindService: Throwable " + e.getMessage(), e);
        }
    }

    /**
     * Ping DeviceService. This method returns if the DeviceService is started.
     *
     * @param a_Context : the a_ context
     * @return true, if ping service
     */
    public static boolean pingService(Context a_Context) {
        String className = DeviceService.class.getName();
        // The match is on class name only. On newer Android, getRunningServices lists only the
        // caller's own services.
        for (ActivityManager.RunningServiceInfo serviceInfo : ((ActivityManager) a_Context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(serviceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the action.
     *
     * @param a_Context the a_ context
     * @param a_Value the a_ value
     * @return the action
     */
    public static String getAction(Context a_Context, String a_Value) {
        // The package name and a_Value are joined with a dot: package a.b and value "sync" give
        // "a.b.sync".
        return a_Context.getPackageName() + "." + a_Value;
    }

    /**
     * Send a broadcast that will be long the name action.
     *
     * @param a_Context the a_ context
     * @param a_StrAction the a_ str action
     * @param intent the a_ intent
     */
    public static void sendBroadcast(Context a_Context, String a_StrAction, Intent intent) {
        try {
            // A null or empty action sends nothing and logs nothing.
            if (!TextUtils.isEmpty(a_StrAction)) {
                if (null == intent) {
                    a_Context.sendBroadcast(new Intent(getAction(a_Context, a_StrAction)));
                } else {
                    // This replaces any action the caller already set on intent.
                    intent.setAction(getAction(a_Context, a_StrAction));
                    a_Context.sendBroadcast(intent);
                }
            }
        } catch (Throwable e) {
            Log.e(CoreConfig.serviceName, TAG + "sendBroadcast: Throwable " + e.getMessage(), e);
        }
    }
}
