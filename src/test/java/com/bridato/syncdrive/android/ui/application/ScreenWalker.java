package com.bridato.syncdrive.android.ui.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.MCTUserConsentActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.MctContentRetrievingAbstractActivity;
import com.minonia.mct.android.ui.launcher.HeadlessMCTHelperRoot;
import com.minonia.mct.android.ui.launcher.LauncherIntentService;
import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.content.transfer.utilities.TransferHandler;
import com.minonia.mct.sdk.content.transfer.utilities.TransferService;
import com.minonia.mct.sdk.otg.OTGManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts screens the way Android does under Robolectric: the application from the manifest, then
 * the activity an intent names, following the activities each screen starts. Reads the text a
 * screen shows.
 */
public final class ScreenWalker {
    private final Application app = RuntimeEnvironment.getApplication();
    /** The screen opened last, and the permission request of it that was answered last. */
    private Activity current;
    private Object answeredRequest;
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<Class<?>, ServiceController<? extends Service>>();
    private int startId;

    /**
     * Android binds the app's transfer service when the app asks for it; under Robolectric the
     * binder is handed in here, from the service the manifest declares.
     */
    public void bindTransferService() {
        // Android calls onServiceDisconnected only when the service's process dies, not on unbind.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        Intent intent = new Intent(app, TransferService.class);
        IBinder binder = Robolectric.buildService(TransferService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, TransferService.class), binder);
    }

    /**
     * Runs the services the app started since the last call, as Android would: one instance per
     * service class, created on its first start, each start delivered to it.
     */
    public void runStartedServices() throws ClassNotFoundException {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() == null) {
                continue;
            }
            Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> service = services.get(type);
            if (service == null) {
                service = Robolectric.buildService(type, started).create();
                services.put(type, service);
            }
            service.withIntent(acrossProcess(started)).startCommand(0, ++startId);
        }
    }

    /** The user grants the runtime permissions the start asks for. */
    public void grantStartPermissions() {
        shadowOf(app).grantPermissions(PermissionConstant.MCT_STARTUP_PERMISSIONS);
        shadowOf(app).grantPermissions(PermissionConstant.REQUIRED_PERMISSIONS);
    }

    /**
     * A started service gets the intent through the system, so its extras arrive as copies: text
     * extras are new String objects (Robolectric would hand over the very same ones).
     */
    private static Intent acrossProcess(Intent intent) {
        Intent copy = new Intent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Bundle copied = new Bundle(extras);
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    copied.putString(key, new String((String) value));
                }
            }
            copy.replaceExtras(copied);
        }
        return copy;
    }

    /** The manifest's MAIN/LAUNCHER activity, as the launcher starts it. */
    public Intent launchIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Creates, starts and resumes the activity the intent names; a screen that finishes in
     * onCreate goes no further, as on Android.
     */
    public Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).create();
        if (!screen.get().isFinishing()) {
            screen.start().postCreate(null).resume().visible().topActivityResumed(true);
        }
        current = screen.get();
        return current;
    }

    /**
     * The user's start from the first intent (the launcher's, or a cable attach), with the start's
     * permissions granted and the transfer service bound: opens each screen the app starts, taps
     * Allow on the consent of the first start, and stops when a screen of the given type is
     * started. Returns its intent, not opened yet, or null when the start reaches none. The start
     * is a new process: a launcher session an earlier test left open (its service keeps one
     * session at a time) is ended first with the launcher's reset command.
     */
    public Intent startUpTo(Intent first, Class<? extends Activity> stop) throws InterruptedException, ClassNotFoundException {
        Robolectric.buildService(LauncherIntentService.class,
                new Intent(app, LauncherIntentService.class).putExtra("RESET_COMMAND", "true")).create().startCommand(0, 1);
        grantStartPermissions();
        bindTransferService();
        Intent next = first;
        while (next != null && !stop.getName().equals(next.getComponent().getClassName())) {
            Activity screen = open(next);
            if (screen instanceof MCTUserConsentActivity) {
                screen.findViewById(R.id.allow_button).performClick();
            }
            next = nextStarted(20000);
        }
        return next;
    }

    /**
     * A new process for the next test of this JVM: no launcher session, SDK, cable manager or local
     * receivers of an earlier test, no restore of it and no source phone its screens knew (the app stops its session
     * on exit; a session of an earlier test's process is forgotten).
     */
    public static void newProcess() throws InterruptedException {
        SyncDrive.cleanup(RuntimeEnvironment.getApplication());
        for (long end = System.currentTimeMillis() + 10000; HeadlessMCTHelperRoot.isRunning() && System.currentTimeMillis() < end;
                Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        ReflectionHelpers.setStaticField(LauncherIntentService.class, "transferInProgress", false);
        LauncherIntentService.setTransferServiceRemote(null);
        LauncherIntentService.setMobileContentTransfer(null);
        LauncherIntentService.setServiceConnection(null);
        Mct.getInstance().stopThreads();
        if (OTGManager.cancelProbe()) {
            OTGManager.getInstance().release();
        }
        SyncDriveApplication.attachedUsbDevice = null;
        ContentTransferBaseActivity.sourceInfo = null;
        TransferHandler.mRestoreInProgress = false;
        ReflectionHelpers.setStaticField(MctContentRetrievingAbstractActivity.class, "qrCode", null);
        ReflectionHelpers.setStaticField(Mct.class, "instance", null);
        ReflectionHelpers.setStaticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
    }

    /** A screen opened for a result finished: Android hands its result to the screen that asked. */
    public static void returnResult(Activity caller, Intent request, Activity finished) {
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The user taps Allow on the runtime permission dialog the current screen shows. */
    void allowRequestedPermissions() {
        if (current == null) {
            return;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
        if (request != null && request != answeredRequest) {
            answeredRequest = request;
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
    }

    /**
     * Runs the main looper until some screen starts another activity, at most timeoutMs; returns
     * its intent or null.
     */
    public Intent nextStarted(long timeoutMs) throws InterruptedException, ClassNotFoundException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            allowRequestedPermissions();
            runStartedServices();
            Intent next = resolved(shadowOf(app).getNextStartedActivity());
            if (next != null && next.getComponent() != null) {
                return next;
            }
            if (System.currentTimeMillis() >= end) {
                return null;
            }
            Thread.sleep(50);
        }
    }

    /** An implicit intent (the SDK's actions) gets the activity the manifest declares for it, as on Android. */
    public static Intent resolved(Intent next) {
        if (next != null && next.getComponent() == null) {
            android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
            if (info != null) {
                next.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            }
        }
        return next;
    }

    /** The visible texts of the screen, and of the dialog it shows, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
