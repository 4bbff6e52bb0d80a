package com.minonia.storage.oems;

import com.minonia.storage.HandsetStorageDetails;
import com.minonia.util.Log;

import java.lang.reflect.Method;

/**
 * A storage detector for one kind of handset.
 */
public abstract class HandsetStorage {

    protected final Log log;

    protected HandsetStorage(Log log) {
        this.log = log;
    }

    /**
     * @return true when this detector applies to the handset
     */
    public abstract boolean isAvailable();

    public abstract void detectStorage(HandsetStorageDetails details);

    /**
     * @return the public method, or null when the class has none of that name and signature
     */
    protected Method findMethod(Class<?> cls, String name, Class<?>[] parameterTypes) {
        try {
            return cls.getMethod(name, parameterTypes);
        } catch (Exception e) {
            return null;
        }
    }
}
