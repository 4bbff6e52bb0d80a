package com.bridato.syncdrive.android.ui.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;

import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.application.UncaughtExceptionHelper;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.android.instrumentation.countly.CountlyConfiguration;
import com.minonia.android.instrumentation.countly.CountlyImplementation;
import com.minonia.util.Log;
import com.minonia.p2p.containers.FileShareContent;

import java.util.ArrayList;
import java.util.List;

import dagger.ObjectGraph;

/**
 * The Application named in the manifest. It holds the Dagger 1 object graph that activities,
 * dialogs, fragments and receivers inject themselves from, and the state shared across screens.
 */
public class SyncDriveApplication extends Application implements InjectedApplication {
    /** The NAB library modules, added to the graph when they are in the build. */
    private static final String[] NAB_MODULES = {
            "com.minonia.syncdrive.android.nab.NabApiLibraryModule",
            "com.minonia.syncdrive.android.nab.vox.NabLibraryModule"};

    public static Context appContext;
    /** The USB device the app was started for; null when there is none. */
    public static UsbDevice attachedUsbDevice;
    /** Content handed in through a share intent, sent once the source flow starts. */
    public static FileShareContent fileShareContent;
    /** The last activity seen by ActivityTracer; the splash screens return to it. */
    public static String lastActivityClassName;
    /** A launch that waits for the start to finish. */
    public static Intent pendingLaunch;

    private ObjectGraph objectGraph;
    /** The first config download, while it runs. */
    Thread configDownload;

    @Override
    public void onCreate() {
        super.onCreate();
        // A new process starts with none of the state a previous run left.
        appContext = getApplicationContext();
        attachedUsbDevice = null;
        fileShareContent = null;
        lastActivityClassName = null;
        pendingLaunch = null;
        objectGraph = ObjectGraph.create(getModules().toArray());
        objectGraph.get(UncaughtExceptionHelper.class).register();
        startInstrumentation();
        startConfigDownload();
    }

    /**
     * Analytics events go to Countly under the app's key.
     */
    private void startInstrumentation() {
        InstrumentationManager instrumentationManager = objectGraph.get(InstrumentationManager.class);
        instrumentationManager.setImplementation(new CountlyImplementation());
        instrumentationManager.configure(new CountlyConfiguration(this, getString(R.string.ck)), objectGraph.get(Log.class));
    }

    /**
     * The config server is the one the app's setting names. Until a config has been downloaded
     * once, the download runs at every start; afterwards the screens refresh it when it is a day
     * old.
     */
    private void startConfigDownload() {
        final ApiConfigManager apiConfigManager = objectGraph.get(ApiConfigManager.class);
        String configUrl = getString(R.string.snc_config_url);
        apiConfigManager.updateConfigUrl(configUrl);
        // The operator's own config is looked up under the same server unless a location is set.
        SharedPreferences chPrefs = getSharedPreferences("ch_prefs", MODE_PRIVATE);
        if (!chPrefs.contains("location.uri")) {
            chPrefs.edit().putString("location.uri", configUrl).apply();
        }
        if (apiConfigManager.getLastConfigDownloadTime() == -1) {
            configDownload = new Thread(new Runnable() {
                @Override
                public void run() {
                    apiConfigManager.refetchConfig();
                }
            }, "config-download");
            configDownload.start();
        }
    }

    protected List<Object> getModules() {
        List<Object> modules = new ArrayList<Object>();
        modules.add(new SyncDriveModule(this));
        for (String name : NAB_MODULES) {
            try {
                modules.add(Class.forName(name).newInstance());
            } catch (Exception e) {
                android.util.Log.i("SyncDriveApplication", "module not in this build: " + name);
            }
        }
        return modules;
    }

    @Override
    public void inject(Object target) {
        objectGraph.inject(target);
    }

    public ObjectGraph getObjectGraph() {
        return objectGraph;
    }
}
