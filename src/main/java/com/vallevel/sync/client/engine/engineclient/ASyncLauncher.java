package com.vallevel.sync.client.engine.engineclient;

import android.content.Context;
import android.util.Log;

import com.vallevel.app.CoreConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * This class allows the launch of a sync in a separate thread,
 * or directly in the calling thread.
 * Subclasses prepare the sync session in {@link #prepare()}.
 */
public abstract class ASyncLauncher implements Runnable
{
	/**
	 * Shared by all launcher instances. It is set before every doSync call and cleared on every
	 * exit path of doSync.
	 */
	protected static boolean syncRunning;
	
	/**
	 * Static, so each constructed launcher replaces the infos used by isSyncBusy and by every
	 * other instance.
	 */
	protected static BSyncInfos  syncInfos;
	protected ISyncEvent          eventListener;
	protected IConnectorFactory   connectorFactory;
    protected int                   syncFlags;
    
    protected BSyncManager syncManager;
    protected boolean      hasChanges;
    protected int          changeCount;
    protected Thread       syncThread;
    /**
     * Incremented by each start call and decremented by every return from doSync. Only the
     * threaded path of start checks it.
     */
    protected int          nestingCount;
    
    protected abstract void prepare();
    
    /**
     * Returns the current launcher instance.
     */
    public static ASyncLauncher getInstance()
    {
    	return instance;
    }
    
    protected static boolean   debug;
    
    protected static ASyncLauncher instance;
    
    protected ASyncLauncher(BSyncInfos infos)
    {
    	syncInfos = infos;
        syncThread = null;
        // -1 means no session is prepared. doSync runs prepare and init only while changeCount is
        // -1 or syncManager is null.
        changeCount = -1;
    }
    
	/**
	 * This functions checks if a sync is running or not
     * @return True if Sync is Busy
	 */
	public static boolean isSyncBusy()
	{
		boolean bis;

    	// While a sync runs and has a manager, only the manager's cancelled flag is reported.
    	// Otherwise a temporary BSyncManager built with null arguments answers isBusy.
    	if(syncRunning == true )
    	{
    		if(instance.syncManager != null)
    		{
    			bis = instance.syncManager.isCancelled();
    		}
    		else
    			bis = new BSyncManager(null, null, syncInfos).isBusy();
    	}
    	else
    	{
    		bis = new BSyncManager(null, null, syncInfos).isBusy();
    	}
    	return bis;
	}
	
    /**
     * This functions launch a Sync in a separate thread if 
     * there is no one on wait, or call the sync directly 
     * if flags has the flag 4
     * 
     * @param connFactory
     * @param event
     * @param flags
     * 
     * @return 0 when started in a thread, 8219 if a sync is already waiting,
     *         otherwise the result of the sync run immediately
     */
    public final int start(IConnectorFactory connFactory, ISyncEvent event, int flags )
    {
    	// Bit 4 runs the sync in the calling thread and returns its result. This path skips the
    	// nesting check.
    	if( (flags & 4 )  > 0)
    	{
            //-------------------------------------------
    		// We run it immediately
            //-------------------------------------------
    		eventListener = event;
    		connectorFactory = connFactory;
	        syncFlags = flags;
	        syncRunning = true;
	        nestingCount += 1;
	        return doSync();
    	}
    	else
    	{
    		// One sync running gives a count of 1, so a second start is still accepted and raises
    		// it to 2. A third start returns 8219 without changing any field.
    		if (nestingCount > 1)
    		{
    			return 8219 ;
    		}
    		nestingCount += 1;
    		// Waits for the previous worker to finish before overwriting the fields it reads. A
    		// failed join is only logged, and the old reference is dropped anyway.
    		if(syncThread != null)
    		{
    			try {
    				syncThread.join();
                } catch(Exception e) {
                	Log.e(CoreConfig.serviceName , "SYNC", e);
                }
    			syncThread = null;
    		}

            //-------------------------------------------
    		// We start it in a new thread with these parameters
            //-------------------------------------------
    		eventListener = event;
    		connectorFactory = connFactory;
	        syncFlags = flags;
	        syncRunning = true;
	        // Fields are assigned before start(), so the new thread sees them.
	        syncThread = new Thread(this);
    		syncThread.setPriority(Thread.MIN_PRIORITY);
	        syncThread.start();
	        return 0 ;
    	}
    }

	/**
	 * @param force True to Hard Stop
     * @param errorCode 
	 */
	public final void stopSync(boolean force, int errorCode)
	{
		// Does nothing when no session is prepared. Failures from stop are logged and not
		// rethrown.
		if(syncManager != null)
    	{
			try {
                //-------------------------------------------
				// Stop the running sync session
                //-------------------------------------------
	    		syncManager.stop(force, false, errorCode);
				}
    		catch(Exception e)
        	{
    			Log.e(CoreConfig.serviceName , "SYNC", e);
            }
    	}
	}

	
	/**
	 * Counts the last-sync databases whose type is not 2001 or 2002. For example, three databases
	 * with one of type 2001 give 2. It also resets changeCount to 0, and a null iterator gives 0.
	 */
	private int countDatabases()
	{
        int[] dbIds = null;
        changeCount = 0;
        int count = 0;
        ArrayList<Integer> ids = new ArrayList<Integer>();

        for(Iterator<TDataBaseParameters> it = syncInfos.getLastSyncInfos().getDatabases() ; it != null &&
        		it.hasNext() ; )
        {
        	TDataBaseParameters dbParam = it.next();
            // Don't take the databases of type 2001 and 2002 into account
            if(dbParam.syncType != 2001 &&
            		dbParam.syncType != 2002)
            {
                ids.add(Integer.valueOf(dbParam.dbId));
            }
        }

        //-------------------------------------------
        // Transfer the ids in an array of integer
        //-------------------------------------------
    	if(ids.size() > 0)
    	{
            dbIds = new int[ids.size()];
            int i = 0;
            for(Iterator<Integer> it = ids.iterator(); it.hasNext();)
            {
            	Integer id = it.next();
                dbIds[i] = id.intValue();
                i++;
            }
        }
        if (dbIds != null)
        {
        	for (int i = 0; i < dbIds.length; i++)
        	{
				count++;
			}
        }
    	return count;
	}
	
	/**
	 * This function returns the number of changes
	 * @param context
	 * @param connFactory
	 * @param Ui
	 * @param flags
	 * @return The number of changes, or -1 on error.
	 */
	public static int runSync(Context context, IConnectorFactory connFactory, Object Ui, int flags)
	{
		// Any exception yields -1. The data manager is still closed if its constructor succeeded.
		int nb = -1;
        BDataManager dataManager = null;
		HashMap<String, Object> params = null;
		
		params = new HashMap<String, Object>();
		params.put("SYNC", Boolean.valueOf(false));
		
		if (Ui != null)
		{
			params.put("UI", Ui);
		}
		
		try
		{
		    dataManager = new BDataManager(connFactory, null, flags, params, null, context, false);
		    dataManager.openSession(200, false);
		    dataManager.checkModifications(false, false);
		    nb = dataManager.getItemCount();
		}
		catch(Exception e)
		{
			Log.e(CoreConfig.serviceName , "SYNC", e);
			nb = -1;
		}
		
		params = null;
		if(dataManager != null)
		{
			dataManager.close(2, null, null, null);
			dataManager = null;
		}
		
		return nb;
	}
	
	/**
	 * Adds each database's change count into changeCount and raises event 11 per database. The
	 * same TSyncInf instance is reused for every call.
	 */
	private void checkNumberOfChanges()
	{
        int localChanges = 0;
        
        int[] dbIds = null;

        changeCount = 0;

        dbIds = syncManager.getEngineIds();

        if(dbIds != null)
        {
        	// Check for notification messages in each database
            TSyncInf db_syncInf = new TSyncInf();

            String number = "";
	        for(int index=0; index < dbIds.length; index++)
	        {
	        	localChanges = syncManager.getNumberOfChanges(dbIds[index]);

	            db_syncInf.nbItems = localChanges;
                changeCount += localChanges;

	            if (debug == true)
                {
                    number += "SYNC - SyncLauncher.checkNumberOfChanges: dbId=" +
                          dbIds[index] +
                          ", # = " + changeCount;
                }

	            if(eventListener != null)
				{
	                eventListener.onSyncEvent(11, dbIds[index], db_syncInf);
				}
	        }
        }
     }
	
	/**
	 * hasChanges becomes true at the first database that reports pending changes, and the scan
	 * stops there.
	 */
	private void checkPendingChanges()
	{
        int[] dbIds = null;

        hasChanges = false;

        dbIds = syncManager.getEngineIds();

        if(dbIds != null)
        {
	        for(int index=0; index < dbIds.length; index++)
	        {
	            boolean retMod = syncManager.hasPendingChanges(dbIds[index]);
	            if(retMod == true)
	            {
	                hasChanges = retMod;
	                break;
                }
	        }
	    }
    }

	/**
	 * <p>Starts sync session.</p>
	 */
	private int doSync()
	{
        int ret = 0;

        // Repeats while the manager reports pending databases. A pass re-runs prepare and init
        // only if changeCount was set back to -1.
        do{
            //-------------------------------------------
            // Indicate the synchronization has started - always, even if the sync is not done due to no changes
            //-------------------------------------------
        	if((changeCount == -1) || (syncManager == null))
        	{
                if(eventListener != null)
                {
                    eventListener.onSyncEvent(0, 0, null);
        		    eventListener.onSyncEvent(18, countDatabases(), null);
                }
	
        		// Starts sync session - initialize the synchronization
                prepare();
	          
        		// prepare() must leave syncManager non-null. Bit 8 resets the session before init.
        		if((syncFlags & 8) > 0)
        		{
        			syncManager.resetSession(false);
        		}
	 
        		//-------------------------------------------
        		// Define constraints
        		//-------------------------------------------
                if((syncFlags & 1) > 0)
                {
                    Iterator<TDataBaseParameters> tnamesList = syncInfos.getLastSyncInfos().getDatabases();
                    Hashtable<Integer, Object> hcon = new Hashtable<Integer, Object>(syncInfos.getLastSyncInfos().getNbDatabases());
                    while(tnamesList.hasNext())
                    {
                 		TDataBaseParameters db = tnamesList.next();
                		if(db != null)
                		{
                			if(db.ui != null)
        	         			hcon.put(db.dbId, db.ui); 
                		}
                    }
             
                    syncInfos.getLastSyncInfos().freeDataBases();
                    ret = syncManager.initWithConstraints(hcon);
                }
                else
                    ret = syncManager.prepareEngines();
	
        		// A non-zero init result leaves the loop through the normal end path, which
        		// reports ret with event 7 or 8.
        		if(ret != 0)
        		{
                    break;
                }
	
        		//-------------------------------------------
        		// Check if we have changes
        		//-------------------------------------------
        		checkNumberOfChanges();
          
                // Check for local changes
                checkPendingChanges();
	
                // Every early return must restore syncRunning, changeCount and nestingCount, as
                // the normal exit does. Otherwise later start calls are refused or misreported.
                if(syncManager.isCancelled())
                {
        	        //-------------------------------------------
                    // Synchronization was cancelled
        	        //-------------------------------------------
                    syncInfos.getLastSyncInfos().setLastSyncError(8197);
                    if(eventListener != null)
                    {
                        eventListener.onSyncEvent(7, 8197, null);
                    }
                    syncRunning = false;
                    syncManager.closeEngines(2);
                    syncManager = null;
                    changeCount = -1;
                    nestingCount--;
                    return 8197;
                }
                // With bit 2, a session with no counted changes and no pending changes is closed
                // and 8214 is returned.
                if((hasChanges == false) && (changeCount == 0)
                        && ((syncFlags & 2) > 0))
                {
                    //-------------------------------------------
                    // No change has been found
                    //-------------------------------------------
                    syncManager.closeEngines(2);
                    syncManager = null;
                    changeCount = -1;
                    if(eventListener != null)
                    {
                        eventListener.onSyncEvent(8, 8214, null);
                    }
                    syncRunning = false;
                    nestingCount--;
                    return 8214;
                }
                if(eventListener!= null)
                {
                    // The listener can veto the sync by returning false for event 16. That gets
                    // the same cleanup and 8214.
                    if(!eventListener.onSyncEvent(16, syncFlags, null))
                    {
                        syncManager.closeEngines(2);
                        syncManager = null;
                        changeCount = -1;
    	                if(eventListener != null)
    	                {
    	                    eventListener.onSyncEvent(8, 8214, null);
    	                }
                        syncRunning = false;
                        nestingCount--;
        	            return 8214;
        	        }
            	}
        	}
	 
            // -------------------------------------------
            // Run the synchronization
            // -------------------------------------------
        	ret = syncManager.sync();
            // -----------------------------------------------------
            // Launching sync again for dbs with pending changes.
            // -----------------------------------------------------
        	if(syncManager.hasPendingDatabases())
        	{
        		// The next pass uses constraints (bit 1), and changeCount -1 forces prepare and
        		// init again.
        		syncFlags |= 1;
        		changeCount = -1;
        	}
            // -----------------------------------------------------
            // We have still dbs with pending changes, we do again a sync
            // -----------------------------------------------------
        }while(syncManager.hasPendingDatabases());
        // State is reset before the final events, so a listener sees no sync running.
        syncRunning = false;
        changeCount = -1;
        nestingCount--;

        //-------------------------------------------
        // End of operation
        //-------------------------------------------

        TSyncInf notifSyncInf = null;

		// Notification info is attached only when the count is above zero; otherwise the listener
		// gets null.
		int nbMess = syncManager.getNotificationCount();

		if(nbMess > 0)
		{
			notifSyncInf = new TSyncInf(nbMess);
		}

		// A busy manager ends with event 7, otherwise event 8. Both carry ret.
		if(syncManager.isBusy() == true)
		{
			syncManager = null;
            if(eventListener != null)
            {
			    eventListener.onSyncEvent(7, ret, notifSyncInf);
            }
		}
		else
		{
			syncManager = null;
            if(eventListener != null)
            {
			    eventListener.onSyncEvent(8, ret, notifSyncInf);
            }
		}
		return ret;
	}
	
	/**
	 * The threaded path drops doSync's return value, so the outcome reaches callers only through
	 * events.
	 */
	@Override
	public void run()
	{
		doSync();
	}
}
