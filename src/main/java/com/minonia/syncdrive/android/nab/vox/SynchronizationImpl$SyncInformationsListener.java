/*
 * Collects two replies for one sync-information request: the storage reply, which reaches finish,
 * and the pending-count reply, which reaches onSyncState. It tells the owner's observer only after
 * both have arrived. Both paths increment the inherited nbObserver counter, and whichever reply
 * brings it to 2 passes its own OperationResult to notifyObserver, so the earlier reply's result
 * is not forwarded. Each path then unregisters this listener from the source it came from, either
 * the user directory or the sync launcher. That is why unregisterObservers is left empty here.
 */
package com.minonia.syncdrive.android.nab.vox;

import com.vallevel.api.sync.launcher.SyncException;
import com.vallevel.api.sync.launcher.SyncState;
import com.vallevel.api.sync.launcher.SyncStateKey;
import com.vallevel.api.userdirectory.UserDirectoryException;
import com.minonia.syncdrive.android.nab.api.OperationResult;

import java.util.HashMap;
import java.util.Map;

class SynchronizationImpl$SyncInformationsListener extends SynchronizationImpl$SyncListener
{
  final SynchronizationImpl syncImpl;

  SynchronizationImpl$SyncInformationsListener(SynchronizationImpl paramSynchronizationImpl)
  {
    super(paramSynchronizationImpl);
    this.syncImpl = paramSynchronizationImpl;
  }

  @Override
  protected final void finish(OperationResult paramOperationResult)
  {
    this.nbObserver = (1 + this.nbObserver);
    this.syncImpl.log.debug(SynchronizationImpl.TAG, "endUserStateObserver mResult: " + this.nbObserver);
    // The threshold of 2 means one storage reply plus one pending-count reply. For example, a
    // storage reply arriving first makes the count 1 and is not forwarded; the pending-count reply
    // then makes it 2 and its result is sent.
    if (this.nbObserver >= 2)
    {
      this.syncImpl.log.debug(SynchronizationImpl.TAG, "endUserStateObserver calling endObserver: ");
      this.syncImpl.notifyObserver(paramOperationResult);
    }
    try
    {
      this.syncImpl.log.debug(SynchronizationImpl.TAG, "endUserStateObserver getUserDirectory: " + this);
      if (this.syncImpl.sdkAccess.getUserDirectory() == null)
      {
        this.syncImpl.log.warn(SynchronizationImpl.TAG, "endUserStateObserver invalid getUserDirectory");
        return;
      }
      // Only the user-directory registration is removed here; the sync-launcher registration is
      // removed by the pending-count path in onSyncState.
      this.syncImpl.sdkAccess.getUserDirectory().unregisterObserver(this);
    }
    catch (UserDirectoryException localUserDirectoryException)
    {
      this.syncImpl.log.error(SynchronizationImpl.TAG, "endUserStateObserver", localUserDirectoryException);
    }
  }

  @Override
  public void onSyncState(SyncState paramSyncState, Map<SyncStateKey, Object> paramMap)
  {
    if (paramSyncState == SyncState.GET_PENDING_COUNT)
    {
      OperationResult localOperationResult = new OperationResult();
      // Code 3 is kept unless a non-null count is read. A missing map, missing key or null
      // syncInformations therefore still counts toward completion, carrying this code.
      localOperationResult.setResultCode(3);
      if ((paramMap != null) && (paramMap.containsKey(SyncStateKey.PENDING_COUNT)))
      {
          if(this.syncImpl.syncInformations != null)
          {
	      Long localLong = (Long)paramMap.get(SyncStateKey.PENDING_COUNT);
	      if (localLong != null)
	      {
	        // The Long count is narrowed with intValue. The same syncInformations object goes into
	        // the extras, so any storage numbers already filled in by the storage path are
	        // included.
	        this.syncImpl.syncInformations.setPendingCount(localLong.intValue());
	        localOperationResult.setResultCode(0);
	        HashMap<String, Object> localHashMap = new HashMap<String,Object>();
	        localHashMap.put("nab_sync_informations", this.syncImpl.syncInformations);
	        localOperationResult.setExtras(localHashMap);
	        this.syncImpl.log.debug(SynchronizationImpl.TAG, "onSyncState - GET_PENDING_COUNT : " + localLong.intValue());
	      }
	      else
	      {
	        this.syncImpl.log.warn(SynchronizationImpl.TAG, "onSyncState - GET_PENDING_COUNT, no result");
	      }
          }
      }
      this.nbObserver = (1 + this.nbObserver);
      this.syncImpl.log.debug(SynchronizationImpl.TAG, "endSyncObserver mResult: " + this.nbObserver);
      if (this.nbObserver >= 2)
      {
        this.syncImpl.log.debug(SynchronizationImpl.TAG, "endUserStateObserver calling endObserver: ");
        this.syncImpl.notifyObserver(localOperationResult);
      }
      try
      {
        this.syncImpl.log.debug(SynchronizationImpl.TAG, "endSyncObserver SyncListener: " + this);
        if (this.syncImpl.sdkAccess.getSyncLauncher() == null)
        {
          this.syncImpl.log.warn(SynchronizationImpl.TAG, "endSyncObserver invalid getSynclauncher");
          return;
        }
        // Only the sync-launcher registration is removed here; the user-directory one is removed
        // in finish.
        this.syncImpl.sdkAccess.getSyncLauncher().unregisterSyncObserver(this);
      }
      catch (SyncException localSyncException)
      {
        this.syncImpl.log.error(SynchronizationImpl.TAG, "endSyncObserver", localSyncException);
      }
    }
  }

  @Override
  public final void unregisterObservers()
  {
  }
}
