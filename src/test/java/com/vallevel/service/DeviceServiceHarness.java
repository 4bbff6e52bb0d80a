package com.vallevel.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.vallevel.service.impl.BAbstractDatabaseComponent;
import com.vallevel.service.pushnotification.GCMIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import com.minonia.syncdrive.android.nab.vox.R;
import com.vallevel.api.ApiInstanceKey;
import com.vallevel.api.ApiLauncherFactory;
import com.vallevel.api.sync.launcher.ServiceObserver;
import com.vallevel.api.sync.launcher.SyncLauncher;
import com.vallevel.api.userdirectory.AccountParameterKey;
import com.vallevel.api.userdirectory.UserDirectory;
import com.vallevel.api.userdirectory.UserDirectoryObserver;
import com.vallevel.api.userdirectory.UserState;
import com.vallevel.api.userdirectory.UserStateKey;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Plays the Android system for the device service in a Robolectric test: the core provider is
 * installed, the intents the app sends to the service reach the one DeviceService, and binding to
 * it gives its root binder.
 */
public final class DeviceServiceHarness {

    public final Application app;
    public final ServiceController<DeviceService> controller;
    private final ShadowApplication shadowApp;
    private int startId = 1;

    public DeviceServiceHarness() throws Exception {
        resetSdk();
        if (Boolean.getBoolean("synctest.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        app = RuntimeEnvironment.getApplication();
        BAbstractDatabaseComponent.initProviderAuthorities(app);
        Robolectric.setupContentProvider(SyncCoreDatabaseProvider.class, app.getPackageName() + ".sync.core.provider");
        controller = Robolectric.buildService(DeviceService.class).create();
        shadowApp = shadowOf(app);
        IBinder binder = controller.get().onBind(new Intent().putExtra(DeviceServiceApi.PARAM_SERVICE_NAME, "root"));
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, DeviceService.class), binder);
    }

    /** The phone with that ANDROID_ID and an address book (FakeContactsProvider), then the device service. */
    public static DeviceServiceHarness withContacts(String androidId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, androidId);
        Robolectric.setupContentProvider(com.vallevel.sync.client.FakeContactsProvider.class, "com.android.contacts");
        return new DeviceServiceHarness();
    }

    /** Forgets the SDK instance a previous test opened (it is static, like in a process). */
    public static void resetSdk() throws Exception {
        Class<?> launcher = Class.forName("com.vallevel.api.impl.DefaultApiLauncher");
        for (String name : new String[] {"instance", "apiInstances"}) {
            java.lang.reflect.Field f = launcher.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        java.lang.reflect.Field count = launcher.getDeclaredField("instanceCount");
        count.setAccessible(true);
        count.setInt(null, 0);
    }

    /** Hands the started-service intents to the device service and runs the main looper once. */
    public void pump() {
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            if (intent.getAction() != null && intent.getAction().endsWith(DeviceServiceApi.SERVICE_NAME)) {
                controller.get().onStartCommand(intent, 0, startId++);
            } else if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(GCMIntentService.class.getName())) {
                Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent().destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Delivers a server alert as the system delivers a WAP push, to the app's SMS/WAP receiver:
     * SAN 1.2 (digest, version, session, server id "nab"), one sync, two-way by server (6), vCard, ./Address.
     */
    public void deliverSanPush() throws Exception {
        java.io.ByteArrayOutputStream san = new java.io.ByteArrayOutputStream();
        san.write(new byte[16]);
        san.write(new byte[] {0x03, 0x00, 0, 0, 0, 0, 1, 3, 'n', 'a', 'b'});
        byte[] uri = "./Address".getBytes("US-ASCII");
        san.write(new byte[] {0x10, 0x60, 'v', 'c', 'f', (byte) uri.length});
        san.write(uri);
        android.content.Intent push = new android.content.Intent("android.provider.Telephony.WAP_PUSH_RECEIVED");
        push.setType("application/vnd.syncml.notification");
        push.putExtra("data", san.toByteArray());
        new com.vallevel.service.impl.SystemPushObserver().onReceive(app, push);
    }

    /**
     * Stops the device service as the system does and lets its sync threads end here, or a pushed
     * sync's END_SYNC reaches the next test's SDK (broadcasts of one JVM reach its receivers).
     */
    public void stopService() throws Exception {
        controller.destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread != Thread.currentThread() && java.util.Arrays.toString(thread.getStackTrace()).contains("com.vallevel.")) {
                long until = System.currentTimeMillis() + 10000;
                while (thread.isAlive() && System.currentTimeMillis() < until) {
                    pump();
                    thread.join(20);
                }
            }
        }
    }

    /** Pumps until the condition holds; false after timeoutMs. */
    public boolean pumpUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long until = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < until) {
            pump();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        pump();
        return condition.call();
    }

    /** Opens the SDK as the app does and waits for its user directory. */
    public UserDirectory openUserDirectory() throws Exception {
        ApiLauncherFactory.createInstance(app, R.xml.sdk_config, R.xml.account_config);
        if (!pumpUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    return ApiLauncherFactory.getInstance(ApiInstanceKey.USER_DIRECTORY) != null;
                } catch (Exception e) {
                    return false;
                }
            }
        }, 10000)) {
            throw new AssertionError("SDK not started");
        }
        return (UserDirectory) ApiLauncherFactory.getInstance(ApiInstanceKey.USER_DIRECTORY);
    }

    /** Opens the SDK as the app does and waits for its sync launcher and the service behind it. */
    public SyncLauncher openSyncLauncher() throws Exception {
        ApiLauncherFactory.createInstance(app, R.xml.sdk_config, R.xml.account_config);
        if (!pumpUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    return ApiLauncherFactory.getInstance(ApiInstanceKey.SYNC) != null;
                } catch (Exception e) {
                    return false;
                }
            }
        }, 10000)) {
            throw new AssertionError("SDK not started");
        }
        SyncLauncher launcher = (SyncLauncher) ApiLauncherFactory.getInstance(ApiInstanceKey.SYNC);
        final boolean[] started = {false};
        launcher.registerServiceObserver(new ServiceObserver() {
            @Override
            public void onServiceStarted() {
                started[0] = true;
            }

            @Override
            public void onServiceStopped() {
            }
        });
        if (!pumpUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return started[0];
            }
        }, 10000)) {
            throw new AssertionError("sync service not started");
        }
        return launcher;
    }

    /** Logs in through the SDK; the login result's error code (null when no answer came). */
    public Object login(UserDirectory userDirectory, String serviceUrl, String login, String password) throws Exception {
        final AtomicReference<Map<UserStateKey, Object>> result = new AtomicReference<Map<UserStateKey, Object>>();
        UserDirectoryObserver observer = new UserDirectoryObserver() {
            @Override
            public void onUserState(UserState state, Map<UserStateKey, Object> parameters) {
                if (state == UserState.LOGIN) {
                    result.set(parameters);
                }
            }
        };
        userDirectory.registerObserver(observer);
        Map<AccountParameterKey, Object> credentials = new HashMap<AccountParameterKey, Object>();
        credentials.put(AccountParameterKey.LOGIN, login);
        credentials.put(AccountParameterKey.PASSWORD, password);
        credentials.put(AccountParameterKey.URL, serviceUrl);
        userDirectory.setAuthentication(credentials);
        pump();
        userDirectory.login();
        pumpUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.get() != null;
            }
        }, 14000);
        userDirectory.unregisterObserver(observer);
        return result.get() == null ? null : result.get().get(UserStateKey.ERROR_CODE);
    }
}
