package com.vallevel.service.observer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.BAbstractObserversManager;
import com.vallevel.service.BAbstractObserversManager.INotificationObserver;

import java.util.ArrayList;
import java.util.Map;

/**
 * Base for observers that watch one or more content URIs and tell the manager about changes after
 * a quiet delay. Subclasses call super.onCreate, then set uris and changedType.
 */
public abstract class BAbstractContentObserver implements BAbstractObserversManager.INotificationObserver
{
    protected static final boolean LOCAL_DEBUG = DataObserversManager.LOCAL_DEBUG;

    //Constructor
    public BAbstractContentObserver() { super();}

    // Context
    protected Context context				= null;

    //ContentObserver variables
    protected ArrayList<BAbstractContentObserver$DatabaseObserver> databaseObservers = null;

    //Project & activity variables
    protected boolean 					registered			= false;
    protected Uri[] 					uris        		= null;
    protected DataObserversManager 		manager				= null;
    BAbstractContentObserver$MyThread	thread				= null;
    protected DataObserversManager.NotificationContentChanged 	changedType;

    // Internal variables
    private boolean promptAtChanges	= false;
    private int afterNChanges = 1;
    int changeCount = 0;
    boolean pending = false;

    /**
     * Built with no Looper argument, so the constructing thread needs a Looper. Every
     * DatabaseObserver posts its onChange through this handler.
     */
    Handler handler = new Handler();
    /**
     * Delay in milliseconds for each countdown step of the notifying thread.
     */
    int checkInterval = 5000;

    /**
     *
     * @see com.vallevel.service.BAbstractObserversManager.INotificationObserver#onCreate(android.content.Context, java.util.Map)
     */
    @Override
    public void onCreate(Context context, Map<String, String> parameters) {
        if (LOCAL_DEBUG)
            Log.i(CoreConfig.serviceName, "BAbstractContentObserver - onCreate");
        this.context = context;

        // Reset on every onCreate so that a map without CheckInterval does not keep an earlier
        // value.
        checkInterval = 5000;
        if (parameters != null)
        {
            // A missing key parses as false.
            promptAtChanges = Boolean.parseBoolean(parameters.get("PromptAtChanges"));
            String checkIntervalStr	= parameters.get("CheckInterval");
            // A non-numeric value makes Integer.parseInt throw, and onCreate stops at this point.
            if (checkIntervalStr != null)
                checkInterval	= Integer.parseInt(checkIntervalStr);

            String afterNChangesStr	= parameters.get("AfterNChanges");
            if (afterNChangesStr != null)
                afterNChanges	= Integer.parseInt(afterNChangesStr);
        }
    }

    /**
     *
     * @see com.vallevel.service.BAbstractObserversManager.INotificationObserver#onNewCommand(android.content.Intent)
     */
    @Override
    public void onNewCommand(Intent intent) {
    }

    /**
     *
     * @see com.vallevel.service.BAbstractObserversManager.INotificationObserver#setManager(com.vallevel.service.BAbstractObserversManager)
     */
    @Override
    public void setManager(BAbstractObserversManager a_manager) {
        // Throws ClassCastException if the manager is not a DataObserversManager.
        this.manager = (DataObserversManager) a_manager;
    }

    /**
     *
     * @see com.vallevel.service.BAbstractObserversManager.INotificationObserver#enable(boolean)
     */
    @Override
    public void enable(boolean a_bEnable) {
        if (LOCAL_DEBUG)
            Log.i(CoreConfig.serviceName, "BAbstractContentObserver - enable a_bEnable "+a_bEnable);

        if (a_bEnable) {
            registerObservers();
        } else {
            unregisterObservers();
        }
    }

    /**
     *
     * @see com.vallevel.service.BAbstractObserversManager.INotificationObserver#isEnabled()
     */
    @Override
    public boolean isEnabled() {
        if (LOCAL_DEBUG)
            Log.i(CoreConfig.serviceName, "BAbstractContentObserver - isEnabled "+registered);

        return registered;
    }

    /**
     *
     * @see com.vallevel.service.BAbstractObserversManager.INotificationObserver#onDestroy()
     */
    @Override
    public void onDestroy() {
        if (LOCAL_DEBUG)
            Log.i(CoreConfig.serviceName, "BAbstractContentObserver - onDestroy");

        if (LOCAL_DEBUG)
            Log.i(CoreConfig.serviceName, "BAbstractContentObserver - onDestroy");

        unregisterObservers();
    }

    /**
     * Register to all Observers.
     */
    private void registerObservers()
    {
        // A repeated enable(true) keeps the single set of observers already registered.
        if (registered)
        {
            if (LOCAL_DEBUG)
                Log.i(CoreConfig.serviceName, "BAbstractContentObserver - registerContentObserver: observer already registered.");

            return;
        }

        // Observers left from an earlier registration are unregistered first, so no URI is watched
        // twice.
        if (databaseObservers != null)
        {
            Log.e(CoreConfig.serviceName, "BAbstractContentObserver - setObserver: previous observer not unregistered!");

            for (int i = 0; i < databaseObservers.size(); i++)
                context.getContentResolver().unregisterContentObserver(databaseObservers.get(i));

            databaseObservers	= null;
            registered	= false;
        }

        if (LOCAL_DEBUG)
        {
            for (int i = 0; i < uris.length; i++)
            {
                Log.i(CoreConfig.serviceName, "BAbstractContentObserver - setObserver: registering database " + uris[i]);
            }
        }

        databaseObservers	= new ArrayList<BAbstractContentObserver$DatabaseObserver>();
        // uris must be set by the subclass onCreate before enable(true) is called.
        for (int i = 0; i < uris.length; i++)
        {
            if (LOCAL_DEBUG)
                Log.i(CoreConfig.serviceName, "BAbstractContentObserver - SyncDatabaseObserver: register URI " + uris[i].toString());

            // The constructor registers the observer with the content resolver, so here it only
            // needs to be kept for later unregistering.
            BAbstractContentObserver$DatabaseObserver databaseObserver	= new BAbstractContentObserver$DatabaseObserver(this, context, uris[i]);

            databaseObservers.add(databaseObserver);
        }

        registered	= true;
    }

    /**
     * Unregister all Observers.
     */
    private void unregisterObservers()
    {
        if (LOCAL_DEBUG)
            Log.i(CoreConfig.serviceName, "BAbstractContentObserver - unregisterContentObserver");

        // Does nothing when not registered, so repeated disable or destroy calls are harmless.
        if (registered && databaseObservers != null)
        {
            for (int i = 0; i < databaseObservers.size(); i++)
                context.getContentResolver().unregisterContentObserver(databaseObservers.get(i));

            databaseObservers	= null;
            registered	= false;
        }
    }

    /**
     * Counts a change while a delayed notification is pending (up to 2),
     * otherwise starts the thread which notifies the manager after the delay.
     */
    void launchWithDelay(Uri uri)
    {
        // Only one notifying thread exists at a time. Changes that arrive meanwhile raise
        // changeCount, up to 2, and each raise adds one checkInterval. For example, the first
        // change sets the count to 1 and the thread starts a 5000 ms sleep. Two more changes
        // during that sleep raise the count to 2, and the second of them is dropped. The manager
        // is notified after about 10 s, with the URI of the first change.
        if (pending) {
            if (changeCount < 2) {
                changeCount++;
                if (LOCAL_DEBUG) Log.i(CoreConfig.serviceName, "SyncDatabaseObserver - onChange, but wait! ");
            }
            return;
        }

        if (LOCAL_DEBUG) Log.i(CoreConfig.serviceName, "SyncDatabaseObserver - onChange, start Thread!");

        // Starting at one makes the thread wait at least one checkInterval before notifying.
        changeCount  = 1;

        // Set before the thread starts, so changes arriving while it runs are counted instead of
        // starting a second thread.
        pending = true;
        thread = new BAbstractContentObserver$MyThread(this, uri);
        thread.start();
    }

}
