package com.vallevel.api;

import android.content.Context;

import com.vallevel.api.impl.DefaultApiLauncher;
import com.vallevel.api.sync.launcher.SyncException;
import com.vallevel.app.CoreConfig;

/**
 * The main class for onmobile's API. You can use it to obtain the different
 * others API launchers and do common actions.
 */
@SuppressWarnings("javadoc")
public class ApiLauncherFactory {

    /**
     * Always false because of "& false", whatever CoreConfig.DEBUG is.
     */
    private static final boolean LOCAL_DEBUG = CoreConfig.DEBUG & false;

    private static final String TAG = "ApiLauncherFactory - ";

    /**
     * Return an instance of a specialized ApiLauncher for the given key.
     * 
     * @param param
     *            The specialized ApiLauncher key
     * @throws ApiException
     *             if the instance cannot be obtained
     * @see ApiInstanceKey
     */
    public static Object getInstance(ApiInstanceKey param) throws ApiException {
        return DefaultApiLauncher.getInstance(param);
    }

    /**
     * Return the default SDK instance.
     * 
     * @throws ApiException
     *             if the instance cannot be obtained
     */
    public static ApiInstance getSDKInstance() throws ApiException {
        return DefaultApiLauncher.getDefaultInstance();
    }

    /**
     * Create a new instance and return it.
     * 
     * @return A new ApiInstance
     * @throws ApiException
     *             if the instance cannot be created
     */
    public static ApiInstance createInstance(Context context, int serviceFactoryResId, int accountResId) throws ApiException {
        return DefaultApiLauncher.openInstance(context, serviceFactoryResId, accountResId);
    }

    /**
     * Same as closeInstance(context, true), which leaves the service running.
     */
    public static void closeInstance(Context context) throws ApiException, SyncException {
        DefaultApiLauncher.closeInstance(context, true);
    }

    /**
     * Close the instance.
     * 
     * @param a_bKeepServiceRunning
     *            Indicates whether the service must be stayed running or not
     * @throws ApiException
     *             if the instance cannot be closed
     * @throws SyncException
     *             If an error occurs during a synchronisation
     */
    public static void closeInstance(Context context, boolean a_bKeepServiceRunning) throws ApiException, SyncException {
        DefaultApiLauncher.closeInstance(context, a_bKeepServiceRunning);
    }

    /**
     * Enable the display logs
     */
    public static void enableLogs(Context context, boolean value) {
        DefaultApiLauncher.enableLogs(context, value);
    }

    /**
     * Set The Brand Product
     */
    public static void setSyncProductName(CoreConfig.SyncProductName sProductName) {
        CoreConfig.setSyncProductName(sProductName);
    }

}
