/*
 * Common base for the app's activities. onCreate injects dependencies and checks the shared
 * application state. An activity created while the app is not RUNNING finishes at once, and after
 * a crash it relaunches the app at most once per process. Other methods cover the config refresh
 * and update check on resume, the warning and multi-user dialogs, permission requests and
 * instrumentation. An exit receiver and static caches are shared across activities. Menu item
 * views are built reflectively on some devices. Subclasses steer resume behaviour through the
 * shouldApply hooks and isAppRunning.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserManager;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import android.view.WindowManager;
import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.application.NotificationCreator;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.nab.util.UpdateCheckUtils;
import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.permission.MarshmallowPermissionHelper;
import com.bridato.syncdrive.android.ui.util.MenuInflaterWrapper;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.mct.sdk.Mct;
import com.minonia.p2p.containers.Os;
import com.minonia.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public abstract class RootActivity extends ActivityTracer {
    /**
     * Parameter types of the (Context, AttributeSet) view constructor that onCreateView looks up
     * by reflection.
     */
    private static final Class[] constructorSignature = new Class[]{Context.class, AttributeSet.class};
    /**
     * Cached reflective constructor for viewClass; it is reset to null whenever viewClass changes.
     */
    protected static Constructor menuItemViewConstructor;
    public static boolean relaunchedFlag = false;
    public static boolean exitFlag = false;
    protected static boolean recoveryInProgress = false;
    protected static Class viewClass;
    /**
     * Static, so the relaunch after a crash happens at most once per process whatever number of
     * activities are created.
     */
    private static boolean crashRelaunchDone = false;
    @Inject
    public ActivityLauncher mActivityLauncher;
    @Inject
    protected ActivityRuntimeState mActivityRuntimeState;
    @Inject
    public ApiConfigManager mApiConfigManager;
    @Inject
    protected InstrumentationManager mInstrumentationManager;
    @Inject
    protected NotificationCreator mNotificationCreator;
    @Inject
    protected MarshmallowPermissionHelper mPermissionHelper;
    @Inject
    public PermissionManager mPermissionManager;
    @Inject
    protected SpanTokensHelper mSpanTokensHelper;
    /**
     * Set only by markExiting; nothing in this class resets it to false.
     */
    protected boolean exiting = false;
    /**
     * When set before onCreate on a healthy start, onCreate publishes RUNNING and clears it.
     */
    protected boolean resumePending = false;
    /**
     * Guarded by this; null when no receiver is registered.
     */
    private RootActivity$ApplicationExitEventReceiver exitReceiver = null;
    private String upgradeUrl;
    private boolean upgradeRequired;
    /**
     * Tag started by beginInstrumentation and stopped in onPause; null when nothing is being
     * tracked.
     */
    private String instrumentationTag;
    public boolean inForeground = false;

    /**
     * Synchronized together with isExiting so a flag set on one thread is seen by readers on
     * another.
     */
    public final synchronized void markExiting(boolean hard) {
        this.exiting = true;
    }

    public final synchronized boolean isExiting() {
        return this.exiting;
    }

    /**
     * Constructing the receiver registers it for the exit broadcast; pair this with
     * unregisterExitReceiver.
     */
    protected final void registerExitReceiver() {
        synchronized (this) {
            this.exitReceiver = new RootActivity$ApplicationExitEventReceiver(this, this);
        }
    }

    protected final void unregisterExitReceiver() {
        synchronized (this) {
            // The null check and reset make a second call a no-op.
            if (this.exitReceiver != null) {
                this.exitReceiver.unregister();
                this.exitReceiver = null;
            }
        }
    }

    /**
     * Marks the activity as exiting before publishing EXITING, so activities created or resumed
     * afterwards shut down too.
     */
    protected void exitApplication() {
        markExiting(true);
        this.mApiConfigManager.updateApplicationState(ApplicationState.EXITING);
        finish();
    }

    protected final void relaunchApp() {
        // Builds the package's own launcher intent, so the app starts from its entry screen.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
        intent.addCategory("android.intent.category.LAUNCHER");
        this.mLog.d("RootActivity", "init app main activity, relaunch called");
        startActivity(intent);
    }

    /**
     * Subclasses can override this to accept states other than RUNNING in onCreate.
     */
    protected boolean isAppRunning(ApplicationState state) {
        return state == ApplicationState.RUNNING;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((InjectedApplication) getApplication()).inject(this);
        super.onCreate(savedInstanceState);
        ApplicationState state = this.mApiConfigManager.getApplicationState();
        // For example, state CRASHED gives fail true, so the activity finishes and the
        // crash-relaunch branch runs.
        boolean fail = !isAppRunning(state);
        if (fail) {
            this.mLog.d("RootActivity", "Exiting due to application crash or relaunch, state: %s, this: 0x%h", state, this);
            this.mNotificationCreator.cancelAllNotifications();
            markExiting(true);
            if (!isFinishing()) {
                finish();
            }
            // Any other non-running state, such as EXITING, only finishes the activity.
            if (state == ApplicationState.CRASHED) {
                if (crashRelaunchDone) {
                    this.mLog.d("RootActivity", "already relaunched!");
                } else {
                    crashRelaunchDone = true;
                    // The app relaunches directly only if one of the permission preferences was
                    // recorded; otherwise the permission screen is launched.
                    if (this.mPermissionManager.isPrefChecked(this, PermissionConstant.PRIMARY_PERMISSION_PREF) || this.mPermissionManager.isPrefChecked(this, PermissionConstant.SECONDARY_PERMISSION_PREF)) {
                        // On SDK versions below 14 the relaunch is posted 200 ms later instead of
                        // running at once.
                        if (this.mApiConfigManager.getSdkVersion() < 14) {
                            new Handler().postDelayed(new RootActivity$1(this), 200);
                        } else {
                            relaunchApp();
                        }
                    } else {
                        this.mActivityLauncher.launchPermissionActivity(this, 3, 2, true);
                    }
                }
            }
        }
        // Only a healthy start clears resumePending and keeps the screen on.
        if (!fail) {
            if (this.resumePending) {
                this.mApiConfigManager.updateApplicationState(ApplicationState.RUNNING);
                this.resumePending = false;
            }
            // Keeps the display on while this activity's window is visible.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        getMenuInflater();
        // MenuInflaterWrapper prepares the menu items; returning true lets the menu be shown.
        MenuInflaterWrapper.prepareMenu(this, menu);
        return true;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // Each call returns a new wrapper around the platform inflater.
        return new MenuInflaterWrapper(getApplicationContext(), super.getMenuInflater());
    }

    // On affected devices the internal menu item views are created reflectively here.
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // True only on SDK 9 and 10; for example SDK 10 gives true and SDK 11 gives false.
        boolean exceedingLimit = Build.VERSION.SDK_INT > 8 && Build.VERSION.SDK_INT < 11;
        // Listed device models take the reflective path on any SDK; the null check keeps this safe
        // when the manager is not set.
        if (exceedingLimit || (this.mApiConfigManager != null && this.mApiConfigManager.isDeviceModelListed())) {
            // Only the two internal menu item views are built here; every other name falls through
            // to the default factory.
            if ("com.android.internal.view.menu.IconMenuItemView".equals(name) || "com.android.internal.view.menu.ListMenuItemView".equals(name)) {
                // Class and constructor are cached statically for the last name looked up
                // and shared by all instances.
                if (viewClass == null || !viewClass.getName().equals(name)) {
                    menuItemViewConstructor = null;
                    try {
                        // A class that cannot be loaded returns null, so the default inflation
                        // handles the view.
                        viewClass = getClassLoader().loadClass(name);
                    } catch (ClassNotFoundException e1) {
                        return null;
                    }
                }
                if (viewClass == null) {
                    return null;
                }
                // The constructor is looked up once per cached class and reused for later views.
                if (menuItemViewConstructor == null) {
                    try {
                        menuItemViewConstructor = viewClass.getConstructor(constructorSignature);
                    } catch (SecurityException e2) {
                        return null;
                    } catch (NoSuchMethodException e3) {
                        return null;
                    }
                }
                if (menuItemViewConstructor == null) {
                    return null;
                }
                View view;
                try {
                    // Any reflection failure returns null instead of throwing, so inflation falls
                    // back to the default.
                    view = (View) menuItemViewConstructor.newInstance(new Object[]{context, attrs});
                } catch (IllegalArgumentException e4) {
                    return null;
                } catch (InstantiationException e5) {
                    return null;
                } catch (IllegalAccessException e6) {
                    return null;
                } catch (InvocationTargetException e7) {
                    return null;
                }
                if (view == null) {
                    return null;
                }
                // A RootActivity$2 runnable holding the new view is posted to run after this call
                // returns.
                new Handler().post(new RootActivity$2(this, view));
                return view;
            }
            return super.onCreateView(name, context, attrs);
        }
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the start to the Mct SDK; onStop reports the matching stop.
        Mct.getInstance().onActivityStarted(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        this.mLog.e("RootActivity", "onLowMemory is called while in %s", getLocalClassName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.mLog.d("RootActivity", "maintainConfig() called to re-fetchConfig if applicable");
        // A time of -1 skips the refresh; otherwise UpdateCheckUtils decides from the last
        // download time.
        long t = this.mApiConfigManager.getLastConfigDownloadTime();
        if (t != -1 && UpdateCheckUtils.isConfigRefreshNeeded(t, this.mLog)) {
            // The refetch runs in the background, and the update check follows only if the client
            // config changed.
            new RootActivity$4(this, this.mLog).execute(new Void[0]);
        }
        // Both hooks run on every resume after the config check; subclasses choose the behaviour
        // through shouldApplyActivityState and shouldApplyAlternateState.
        applyActivityState();
        applyAlternateState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Mct.getInstance().onActivityStopped(this);
    }

    @Override
    protected void onPause() {
        // Stops tracking begun by beginInstrumentation and clears the tag so the next pause does
        // not stop it again.
        if (this.instrumentationTag != null) {
            this.mInstrumentationManager.stopTracking(this.instrumentationTag);
            this.instrumentationTag = null;
        }
        super.onPause();
    }

    protected void applyActivityState() {
        this.mActivityRuntimeState.applyActivityState(this, shouldApplyActivityState());
    }

    protected void applyAlternateState() {
        this.mActivityRuntimeState.applyAlternateState(this, shouldApplyAlternateState());
    }

    public final void showWarning(String message) {
        String title = getString(R.string.warning_title);
        Intent intent = new Intent(getApplicationContext(), WarningActivity.class);
        intent.putExtra("TITLE_FULL", title);
        intent.putExtra("BODY_FULL", message);
        // NO_HISTORY keeps the warning off the back stack, and CLEAR_TOP clears activities above
        // an existing instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @SuppressLint({"NewApi"})
    protected final void showMultiUserDialog(DialogFactory dialogFactory, boolean restartApp) {
        try {
            // Checks the user serial number only on SDK 21 and above.
            if (Build.VERSION.SDK_INT < 21) {
                return;
            }
            long userSerialNumber = ((UserManager) getSystemService(Context.USER_SERVICE)).getSerialNumberForUser(android.os.Process.myUserHandle());
            this.mLog.d("RootActivity", "userSerialNumber: %d", Long.valueOf(userSerialNumber));
            // A user whose serial number is not 0 sees the warning.
            if (userSerialNumber != 0) {
                // The OK button restarts the whole application.
                AlertDialog ad = DialogFactory.createAlertDialog(new DialogDetails(this, DialogDetails.MessageType.WARNING, getString(R.string.multi_user_title), getString(R.string.multi_user_message), getString(R.string.ok), new RootActivity$3(this, true)));
                ad.setOwnerActivity(this);
                // Not cancelable, so OK is the only way to close the dialog.
                ad.setCancelable(false);
                ad.show();
            }
        } catch (Exception e) {
            this.mLog.d("RootActivity", "Error", new Object[]{e});
        }
    }

    /**
     * Returns true after starting the mandatory upgrade screen and finishing this activity;
     * otherwise it returns false, including when the config manager is null.
     */
    public final boolean checkUpdate() {
        this.mLog.d("RootActivity", "checkUpdate()");
        if (this.mApiConfigManager != null) {
            this.upgradeUrl = this.mApiConfigManager.getAppUpgradeUrl();
            this.mLog.d("RootActivity", "getOptionalVersion : " + this.mApiConfigManager.getOptionalVersion());
            this.mLog.d("RootActivity", "getMandatoryVersion : " + this.mApiConfigManager.getMandatoryVersion());
            this.mLog.d("RootActivity", "getAppUpgradeUrl : " + this.upgradeUrl);
            // Compares the installed app version with the mandatory version from the config.
            this.upgradeRequired = UpdateCheckUtils.isAppUpgrade(UpdateCheckUtils.getAppVersion(getApplicationContext(), this.mLog), this.mApiConfigManager.getMandatoryVersion());
            if (this.upgradeRequired) {
                this.mLog.d("RootActivity", "start upgrade activity: %b", Boolean.valueOf(this.upgradeRequired));
                Intent intent = new Intent(this, ApplicationUpgradeActivity.class);
                // SDK 11 and below get NEW_TASK only; newer SDK versions also clear the task so
                // the upgrade screen is alone on the stack.
                if (Build.VERSION.SDK_INT <= 11) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                intent.putExtra("mandatory_update", true);
                // The upgrade URL extra is added only when the config provides one.
                if (this.upgradeUrl != null) {
                    intent.putExtra("failure.updUrl", this.upgradeUrl);
                }
                startActivity(intent);
                finish();
                return true;
            }
        } else {
            this.mLog.d("RootActivity", "checkUpdate() mApiConfigManager == null ");
        }
        return false;
    }

    /**
     * Tracking started here is stopped in the next onPause.
     */
    protected final void beginInstrumentation(String tag) {
        this.mInstrumentationManager.startTracking(tag);
        this.instrumentationTag = tag;
    }

    protected static boolean isLgeDevice() {
        return Build.MANUFACTURER.equalsIgnoreCase("LGE");
    }

    public static boolean isRimDevice() {
        return Build.MANUFACTURER.equalsIgnoreCase("RIM");
    }

    protected final String getOsName() {
        // RIM devices report the blackberry OS; all others report android.
        return isRimDevice() ? Os.blackberry.toString() : Os.android.toString();
    }

    protected final String getOsVersion() {
        // RIM devices report a fixed version string instead of the platform release.
        return isRimDevice() ? "10.3.2" : Build.VERSION.RELEASE;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false for the Back key (code 4) marks it as not handled here.
        if (keyCode == 4) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Collects each required permission that is not yet granted and requests them together under
     * request code 99. Returns true when a request was made and false when all were already
     * granted.
     */
    public static boolean requestMissingPermissions(Activity current, int requestCode) {
        String[] permissions = PermissionConstant.REQUIRED_PERMISSIONS;
        List<String> permissionsNeeded = new ArrayList<>();
        for (String permission : permissions) {
            // 0 is PERMISSION_GRANTED, so any other result marks the permission as still needed.
            if (ActivityCompat.checkSelfPermission(current, permission) != 0) {
                permissionsNeeded.add(permission);
            }
        }
        if (permissionsNeeded.size() <= 0) {
            return false;
        }
        ActivityCompat.requestPermissions(current, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 99);
        return true;
    }

    /**
     * Default hook: onResume applies the activity state.
     */
    protected boolean shouldApplyActivityState() {
        return true;
    }

    /**
     * Default hook: onResume does not apply the alternate state unless a subclass overrides this.
     */
    protected boolean shouldApplyAlternateState() {
        return false;
    }

    /**
     * Reports that the user looked at the named page.
     */
    protected final void trackPageView(String page) {
        this.mInstrumentationManager.tagEvent(page);
    }

    /**
     * Reports a user action on a page: the event is named "page:action".
     */
    protected final void trackEvent(String page, String action) {
        // For example, page "home" and action "share" tag the event "home:share".
        this.mInstrumentationManager.tagEvent(page + ":" + action);
    }
}
