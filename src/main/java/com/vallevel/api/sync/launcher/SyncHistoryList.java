package com.vallevel.api.sync.launcher;


import java.util.Iterator;
import java.util.List;

/**
 * Holds the list of SyncHistory objects.
 */
public class SyncHistoryList
{
    /**
     * The TAG facility
     */
     private static final String TAG = "SyncHistoryList - ";
	/**
	 * The given list is stored as is, not copied, so later changes to it by the caller show
	 * through here.
	 */
	private final List<SyncHistory> _historyList;

	public SyncHistoryList(List<SyncHistory> historyList)
	{

		_historyList = historyList;
	}

	/**
	 * Retrieve the last SyncHistory object.
	 *
	 * @return Null if it doesn't exist any history object, or
	 * the SyncHistory object.
	 */
    public SyncHistory getLast()
    {

        if (_historyList != null && _historyList.size() > 0)
        {
            // Index 0 is the newest entry only when the list is sorted newest first, as
            // SyncHistoryTools does with "date DESC".
            return _historyList.get(0);
        }
        return null;
    }

    /**
     * Enumeration of the entire list of SyncHistory objects.
     *
     * @return An iterator over the list, or null if there is no list.
     */
    public Iterator<SyncHistory> getAll()
    {

		return (_historyList != null) ? _historyList.iterator() : null;
    }

    /**
     * Helpfull method that will identify that last synchronization has been suspended.
     *
     * @return true if the last synchronization has been suspended or false in the other cases.
     */
    public boolean isLastSyncSuspended()
    {

    	boolean isSuspendend = false;
    	SyncHistory lastSync = getLast();
    	if (lastSync != null)
    	{
    		// A cancelled sync and the three communication failures count as suspended. Any other
    		// status, or no history at all, gives false.
    		if (lastSync.Status == SyncRetCode.CANCELLED
    			 || lastSync.Status == SyncRetCode.COMMUNICATION
    			 || lastSync.Status == SyncRetCode.COMMUNICATION_UNREACHABLE
    			 || lastSync.Status == SyncRetCode.HTTP_COMMUNICATION)
    		{
    			isSuspendend = true;
    		}
    	}
    	return isSuspendend;
    }
}
