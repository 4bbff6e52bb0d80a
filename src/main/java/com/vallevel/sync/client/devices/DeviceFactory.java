package com.vallevel.sync.client.devices;

import android.content.Context;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.devices.android.AndroidDevice;

/**
 * Builds the device class for this application
 *
 */
public class DeviceFactory {

    private static AndroidDevice instance;

    /**
     * Returns the device instance for the application or creates
     * one if needed.
     *
     * @return The device class
     */
    public static AndroidDevice getInstance(Context context) {
        // Only the first call's context initialises the device; contexts passed to later calls are
        // ignored.
        if (instance == null) {
            instance = new AndroidDevice();
            instance.init(context);
        }
        return instance;
    }

    /**
     * Returns the existing device instance. Can return null if not yet
     * intialized.
     *
     * @return The existing device class
     */
    public static AndroidDevice getExistingInstance() {
        // Logs but still returns null, so callers must handle a null device.
        if (instance == null) {
            Log.e(CoreConfig.serviceName, "DeviceFactory - getInstance NULL");
        }
        return instance;
    }
}
