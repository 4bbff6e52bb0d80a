/*
 * Decides whether this app must become the default SMS app, and turns its SMS receivers, compose
 * activity and send service on or off around that role. checkNeedDefault runs its test once per
 * instance and caches the answer in needsDefault. enableMessagingComponents reads that answer, so
 * without a prior check it does nothing and returns false. Enable saves the other app that is
 * default through MessagingUtils. On API 28 and lower, disable reads that name back, falls back to
 * the first other SMS app, asks the system to make it default and turns the components off.
 */
package com.minonia.mct.sdk.messaging;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;

import com.android.internal.telephony.SmsApplication;
import com.minonia.mct.sdk.messaging.activities.ComposeSmsActivity;
import com.minonia.mct.sdk.messaging.receivers.PushReceiver;
import com.minonia.mct.sdk.messaging.receivers.SmsReceiver;
import com.minonia.mct.sdk.messaging.services.NoConfirmationSendService;
import com.minonia.util.Log;

import java.lang.reflect.Method;

public class DefaultMessagingAppUtils {

    private static final String LOG_TAG = "DefaultMessagingAppUtils";

    // AppOpsManager op code for writing SMS
    private static final int OP_WRITE_SMS = 15;

    private final Context context;
    private final Log logger;
    private final PackageManager packageManager;
    /**
     * Cached result of checkNeedDefault: defaultChecked makes the test run only once, and
     * needsDefault holds its answer, false until the first check.
     */
    private boolean defaultChecked = false;
    private boolean needsDefault = false;


    public DefaultMessagingAppUtils(Context context, Log logger, PackageManager packageManager){
        this.context = context;
        this.logger = logger;
        this.packageManager = packageManager;
    }
    public final boolean checkNeedDefault(boolean forceDefault) {
        // Later calls skip the test and ignore forceDefault. For example, a first call with false
        // whose setMode succeeds, followed by a call with true, still returns false.
        if ( !defaultChecked) {

            defaultChecked = true;

            // Below KitKat needsDefault stays false, since the default SMS app role exists only
            // from KitKat on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (forceDefault) {
                    logger.d(LOG_TAG, "Forcing need to be default Messaging app!");
                    needsDefault = true;
                } else {
                    logger.d(LOG_TAG, "Testing if need to be default Messaging app");
                    try {
                        // Try to grant ourselves SMS write access; failure means we must be the default messaging app
                        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                        // setMode is looked up by reflection with (op, uid, package, mode)
                        // parameters; any exception, whether the method is missing or the invoked
                        // call throws, sets needsDefault.
                        Method setModeMethod = appOpsManager.getClass().getMethod("setMode", int.class, int.class, String.class, int.class);
                        setModeMethod.invoke(appOpsManager, OP_WRITE_SMS, context.getApplicationInfo().uid, context.getPackageName(), AppOpsManager.MODE_ALLOWED);
                    } catch (Exception e) {
                        needsDefault = true;
                    }
                }
            }
        }
        logger.d(LOG_TAG, needsDefault + " Need to be default Messaging app!");
        return needsDefault;
    }



    /**
     * Enables this app's SMS components (BroadcastReceivers) and remembers the current
     * default SMS app when it is another app.
     *
     * @return true if another app was the default SMS app and it was saved
     */

    public final boolean enableMessagingComponents() {
        logger.d(LOG_TAG, "enableMessagingComponents() (set default messaging app)");

            boolean enabled = false;

                    // Without an earlier checkNeedDefault that set needsDefault, nothing is
                    // enabled and false is returned.
                    if (needsDefault) {
                        enableComponent(SmsReceiver.class);
                        enableComponent(PushReceiver.class);
                        enableComponent(ComposeSmsActivity.class);
                        enableComponent(NoConfirmationSendService.class);

                        try {
                            // Read before this app becomes default, so currentApp is the app to
                            // hand the role back to later.
                            String currentApp = Telephony.Sms.getDefaultSmsPackage(context.getApplicationContext());
                            logger.d(LOG_TAG,
                                    "enableMessagingComponents() : current messaging app : "
                                            + currentApp);

                            logger.d(LOG_TAG, "enableMessagingComponents() : context package app : " + context.getPackageName());

                            // Nothing is saved when there is no default or this app is already
                            // default, so an earlier saved name is never overwritten with this
                            // app's own package.
                            if ((null != currentApp) && !currentApp.equals(context.getPackageName())) {

                                // Remember the current default app so it can be restored later
                                MessagingUtils.setPreviousDefaultSmsApp(context.getApplicationContext(), currentApp);

                                enabled = true;

                                logger.d(LOG_TAG,
                                        "enableMessagingComponents() : saved messaging app : "
                                                + currentApp);

                            }
                        } catch (NoSuchMethodError e) {
                            // Telephony.Sms is not available on this platform
                        }

                }

        boolean returned = enabled;

        logger.d(LOG_TAG, "enableMessagingComponents() returning " + returned);

        return returned;
    }



/**
 * Disables this app's SMS components (BroadcastReceivers) and also returns the default
 * messaging app back to what it was before we became the default messaging app.
 */
public final void disableMessagingComponents(){
    logger.d(LOG_TAG, "disableMessagingComponents() (restore default messaging app, API=%d)",
            Build.VERSION.SDK_INT);

    try {
        String currentApp = Telephony.Sms.getDefaultSmsPackage(context);
        logger.d(LOG_TAG,
                "disableMessagingComponents() : current messaging app : "
                        + currentApp);


        logger.d(LOG_TAG, "disableMessagingComponents() : context package app : " + context.getPackageName());

        // Only restore when this app is the current default
        if ((null != currentApp) && currentApp.equals(context.getPackageName())) {
            String previousDefaultApp = MessagingUtils.getPreviousDefaultSmsApp(context.getApplicationContext());
            logger.d(LOG_TAG, "disableMessagingComponents() : previousDefaultApp  : " + previousDefaultApp);

            // Otherwise pick the first other SMS app
            if ((null == previousDefaultApp) || TextUtils.isEmpty(previousDefaultApp) || !isPackageInstalled(previousDefaultApp)) {
                previousDefaultApp = null;

                // The collection's order decides which app is picked: with this app first and
                // another second, the second becomes previousDefaultApp.
                for (SmsApplication.SmsApplicationData smsApp : SmsApplication.getApplicationCollection(context)) {
                    if (!context.getPackageName().equals(smsApp.mPackageName)) {
                        previousDefaultApp = smsApp.mPackageName;
                        logger.d(LOG_TAG, "disableMessagingComponents() : NEW previousDefaultApp  : " + previousDefaultApp);
                        break;
                    }
                }
            }

            // Above API 28 nothing is restored, the components stay enabled and the saved name is
            // kept.
            if ((null != previousDefaultApp) && (Build.VERSION.SDK_INT <= 28)) {

                // Restore the SMS app for this user
                setDefaultSmsApp(context.getApplicationContext(), previousDefaultApp);

                // disable our components

                disableComponent(SmsReceiver.class);
                disableComponent(PushReceiver.class);
                disableComponent(ComposeSmsActivity.class);
                disableComponent(NoConfirmationSendService.class);

                logger.d(LOG_TAG,
                        "disableMessagingComponents() : restored messaging app : "
                                + previousDefaultApp);

                // Writes the empty string that marks no saved app, which the check above treats as
                // missing.
                MessagingUtils.setPreviousDefaultSmsApp(context.getApplicationContext(), "");

            }
        }
    } catch (NoSuchMethodError e) {
        // Telephony.Sms is not available on this platform
    }
}
    public static void setDefaultSmsApp(Context context, String newApp) {

        if(Build.VERSION.SDK_INT <= 28){
            // ACTION_CHANGE_DEFAULT opens the system prompt asking the user to confirm the new
            // default. NEW_TASK is needed because the context passed in may be the application
            // context, not an Activity.
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, newApp);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
    }
    private void enableComponent(Class componentToEnable) {
        ComponentName component = new ComponentName(context.getApplicationContext(), componentToEnable);

        // DONT_KILL_APP keeps the running process alive while the component's enabled state
        // changes.
        packageManager.setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
    
    private void disableComponent(Class componentToEnable) {
        ComponentName component = new ComponentName(context, componentToEnable);

        packageManager.setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    private boolean isPackageInstalled(String packageName) {
        try {
            // Any package the PackageManager knows counts as installed; GET_META_DATA only affects
            // the returned info, which is discarded.
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
