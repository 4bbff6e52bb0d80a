package com.minonia.storage.configuration;

/**
 * Properties of the device the app runs on (thumbnail sizes, RAM, cache room).
 */
public interface DeviceProperties {
}
