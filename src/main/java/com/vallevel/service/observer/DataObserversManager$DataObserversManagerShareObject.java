package com.vallevel.service.observer;

import com.vallevel.service.BAbstractObserversManager;

import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.BAbstractObserversManager$BObserversManagerShareObject;
import com.vallevel.service.BAbstractObserversManager.INotificationListener;
import com.vallevel.service.BAbstractObserversManager.INotificationObserver;

/**
 * Share object through which clients register for a content type. Registering enables the matching
 * observer, and unregistering disables it.
 */
public class DataObserversManager$DataObserversManagerShareObject extends BAbstractObserversManager$BObserversManagerShareObject {
    /**
     * Constructor
     *
     * @param a_manager      observer manager which manages this share object
     * @param a_intentFilter intent filter associated to the share object
     * @param a_data         object associated to the share object which one allows to retrieve data
     */
    public DataObserversManager$DataObserversManagerShareObject(DataObserversManager a_manager, String a_intentFilter, Object a_data) {
        super(a_manager, a_intentFilter, a_data);
        // Kept with its concrete type so that getObserver can be called on it.
        dataObserversManager = a_manager;
    }

    /**
     * Register listener to observer
     *
     * @param complId Type of content to listen to
     * @param listener   Listener which is a sort of callback allowing to build a decoupled communication interface between observer and its listeners
     */
    public final void registerListener(DataObserversManager.NotificationContentChanged complId, BAbstractObserversManager.INotificationListener listener) {
        if (DataObserversManager.LOCAL_DEBUG)
            Log.i(CoreConfig.serviceName, "DataObserversManager - registerListener");

        // Listeners are stored under the enum ordinal, the key that notifyContentChanged reads.
        super.registerListener(complId.ordinal(), listener);

        /* If an observer exists for received command, enable it*/
        BAbstractObserversManager.INotificationObserver contentObserver = dataObserversManager.getObserver(complId.ordinal());
        // Enabled on every registration; enable(true) returns early for an observer that is
        // already registered.
        if (contentObserver != null)
        {
            contentObserver.enable(true);
        } else
        if (CoreConfig.DEBUG)
            Log.w(CoreConfig.serviceName, "DataObserversManager - registerListener contentObserver NULL");
    }

    /**
     * Removes the listener for the type and disables that type's observer.
     */
    public final void unregisterListener(DataObserversManager.NotificationContentChanged complId, BAbstractObserversManager.INotificationListener listener) {
        if(DataObserversManager.LOCAL_DEBUG)
            Log.i(CoreConfig.serviceName, "DataObserversManager - unregisterListener");

        super.unregisterListener(complId.ordinal(), listener);

        /* If an observer exists for received command, disable it*/
        BAbstractObserversManager.INotificationObserver contentObserver = dataObserversManager.getObserver(complId.ordinal());
        if (contentObserver != null)
        {
            // Disabled on each unregistration; a later registerListener enables it again.
            contentObserver.enable(false);
        }else
        if (CoreConfig.DEBUG)
            Log.w(CoreConfig.serviceName, "DataObserversManager - unregisterListener contentObserver NULL");
    }

    final DataObserversManager dataObserversManager;
}
