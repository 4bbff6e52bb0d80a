package com.vallevel.service.observer;

import com.vallevel.service.ServiceParserConfig;

import android.net.Uri;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.BAbstractObserversManager;
import com.vallevel.service.BAbstractObserversManager.INotificationListener;
import com.vallevel.service.BAbstractObserversManager.INotificationObserver;
import com.vallevel.service.IServiceManager;
import com.vallevel.service.ServiceParserConfig.TServiceParameters;
import com.vallevel.service.ShareObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends content-change notifications to the listeners registered for each
 * NotificationContentChanged type.
 */
public class DataObserversManager extends BAbstractObserversManager
{
    /**
     * "& false" keeps LOCAL_DEBUG false whatever CoreConfig.DEBUG is, so all LOCAL_DEBUG logging
     * in these observers is off.
     */
    protected static final boolean LOCAL_DEBUG = CoreConfig.DEBUG & false;
    private static final String TAG = "DataObserversManager - ";

    public static final String OBSERVERS_SHARE_OBJECT = "DataObserversManagerShareObject";

    public DataObserversManager(){ super(); }

    @Override
    public void onCreate(IServiceManager a_service, ServiceParserConfig.TServiceParameters a_serviceParameters, Map<String, ShareObject> a_shareObjectMap) {
        if(LOCAL_DEBUG)
            Log.i(CoreConfig.serviceName, TAG + "onCreate");

        super.onCreate(a_service, a_serviceParameters, a_shareObjectMap);
        _observersManagerShareObject = new DataObserversManager$DataObserversManagerShareObject(this,OBSERVERS_SHARE_OBJECT, this);

        if(LOCAL_DEBUG)
            Log.i(CoreConfig.serviceName, TAG + "onCreate - _listeners init");

        // One empty list per enum value, keyed by ordinal. The share object registers listeners
        // and looks up observers under the same ordinal keys.
        _listeners = new ConcurrentHashMap<Integer, ArrayList<BAbstractObserversManager.INotificationListener>>();
        for (DataObserversManager.NotificationContentChanged contentChanged : DataObserversManager.NotificationContentChanged.values()) {
            if(LOCAL_DEBUG) Log.i(CoreConfig.serviceName, TAG + "createListenersList - Create list of listeners for contentChanged=" + contentChanged.toString());
            ArrayList<BAbstractObserversManager.INotificationListener> listenersList = new ArrayList<BAbstractObserversManager.INotificationListener>();
            _listeners.put(contentChanged.ordinal(), listenersList);
        }

    }

    /**
     * Background work is needed while at least one observer is enabled. Returns false when there
     * is no observers map.
     */
    @Override
    public boolean backGroundRequired() {
        boolean backgroundRequired = false;

        if(_observers != null) {
            Iterator<BAbstractObserversManager.INotificationObserver> itObservers = _observers.values().iterator();
            while(itObservers.hasNext()) {
                BAbstractObserversManager.INotificationObserver observer = itObservers.next();
                if(observer != null && observer.isEnabled()) {
                    backgroundRequired = true;
                    break;
                }
            }
        }
        if(backgroundRequired)
        {
            if (LOCAL_DEBUG)
                Log.i(CoreConfig.serviceName, "DataObserversManager - backGroundRequired "+backgroundRequired);

        }
        return backgroundRequired;
    }

    /**************************************************
     ***************** CONTENT OBSERVER ***************
     **************************************************/

    /**
     * Notify monitored content has been accessed/modified
     *
     * @param aIType Type of content which has been modified
     */
    public final void notifyContentChanged(DataObserversManager.NotificationContentChanged aIType, Uri aIURI, Object aIObject) {
        // Called from the observers' worker threads. Listeners receive only the type; the URI and
        // object arguments are not passed on.
        if(LOCAL_DEBUG) Log.i(CoreConfig.serviceName, "DataObserversManager - onContentChangedNotification - a_Type="+aIType);

        // A null type is logged and dropped.
        if( aIType == null) {
            Log.e(CoreConfig.serviceName, "DataObserversManager - onContentChangedNotification - INVALID type");
            return;
        }

        ArrayList<BAbstractObserversManager.INotificationListener> listenerList = _listeners.get(aIType.ordinal());
        // A type without a list has no listeners.
        if (listenerList == null)
            return;
        Iterator<BAbstractObserversManager.INotificationListener> it = listenerList.iterator();
        while (it.hasNext()) {
            BAbstractObserversManager.INotificationListener listener = it.next();
            // Every listener registered here must implement IContentChangedNotificationListener,
            // or the cast throws.
            if(LOCAL_DEBUG) Log.i(CoreConfig.serviceName, "DataObserversManager - onContentChangedNotification - Send notification to listener "+listener.getClass().getName());
            ((DataObserversManager.IContentChangedNotificationListener)listener).onContentChangedNotification(aIType);
        }
    }


    /**
     * The kinds of content the observers watch; the ordinal is the "type" of an observer in the
     * "listeners" parameters.
     */
    public enum NotificationContentChanged {
        CONTACT, EVENT, CALLLOG, SMS, MEDIA, SYNC_ACCOUNT
    }

    /** Told that content of a watched kind has changed. */
    public interface IContentChangedNotificationListener extends BAbstractObserversManager.INotificationListener {
        void onContentChangedNotification(NotificationContentChanged type);
    }
}
