/*
 * Bridges sync-launcher and user-directory callbacks to the owning SynchronizationImpl. It turns
 * SDK return codes into OperationResult codes and passes them to the owner's observer. The
 * constructor registers the instance with both sources, and unregisterObservers undoes both
 * registrations. onSyncState maps the start, end and suspended states of a sync, while onUserState
 * handles storage retrieval and sends its result through finish, which a subclass can override to
 * change when the observer is told. Both callbacks read the owner's syncInformations field, and a
 * successful sync end replaces it.
 */
package com.minonia.syncdrive.android.nab.vox;

import com.vallevel.api.sync.launcher.SyncException;
import com.vallevel.api.sync.launcher.SyncObserver;
import com.vallevel.api.sync.launcher.SyncRetCode;
import com.vallevel.api.sync.launcher.SyncState;
import com.vallevel.api.sync.launcher.SyncStateKey;
import com.vallevel.api.userdirectory.Storage;
import com.vallevel.api.userdirectory.UserDirectoryException;
import com.vallevel.api.userdirectory.UserDirectoryObserver;
import com.vallevel.api.userdirectory.UserDirectoryRetCode;
import com.vallevel.api.userdirectory.UserState;
import com.vallevel.api.userdirectory.UserStateKey;
import com.minonia.syncdrive.android.nab.api.NabSyncInformations;
import com.minonia.syncdrive.android.nab.api.OperationResult;

import java.util.HashMap;
import java.util.Map;

class SynchronizationImpl$SyncListener extends BSDKAccessImpl$CoreServiceListener
  implements SyncObserver, UserDirectoryObserver
{
  /**
   * Counts completed replies for subclasses that wait on more than one callback; this class only
   * resets it and never reads it.
   */
  protected int nbObserver = 0;
  final SynchronizationImpl owner;

  public SynchronizationImpl$SyncListener(SynchronizationImpl paramSynchronizationImpl)
  {
    super(paramSynchronizationImpl);    
    this.owner = paramSynchronizationImpl;
    try
    {
      paramSynchronizationImpl.log.debug(SynchronizationImpl.TAG, "register SyncListener: " + this);
      this.nbObserver = 0;
      // A missing launcher is only logged, so registration with the user directory is still
      // attempted.
      if (paramSynchronizationImpl.sdkAccess.getSyncLauncher() != null)
      {
        paramSynchronizationImpl.sdkAccess.getSyncLauncher().registerSyncObserver(this);
      }
      else
      {
        paramSynchronizationImpl.log.warn(SynchronizationImpl.TAG, "register invalid getSynclauncher");
      }
      if (paramSynchronizationImpl.sdkAccess.getUserDirectory() == null)
      {
        paramSynchronizationImpl.log.warn(SynchronizationImpl.TAG, "register invalid getUserDirectory");
        return;
      }
      paramSynchronizationImpl.sdkAccess.getUserDirectory().registerObserver(this);
    }
    catch (SyncException localSyncException)
    {
      // A launcher failure returns here, before the user directory is tried, so the instance is
      // then not registered with the user directory either.
      paramSynchronizationImpl.log.error(SynchronizationImpl.TAG, "SyncListener", localSyncException);
      return;      
    }
    catch (UserDirectoryException localUserDirectoryException)
    {
      paramSynchronizationImpl.log.error(SynchronizationImpl.TAG, "SyncListener", localUserDirectoryException);    
    }
  }

  @Override
  public void unregisterObservers()
  {
    try
    {
      this.owner.log.debug(SynchronizationImpl.TAG, "unregister SyncListener: " + this);
      // As in the constructor, a missing launcher is only logged, while a launcher exception skips
      // unregistering from the user directory.
      if (this.owner.sdkAccess.getSyncLauncher() != null)
      {
        this.owner.sdkAccess.getSyncLauncher().unregisterSyncObserver(this);
      }
      else
      {
        this.owner.log.warn(SynchronizationImpl.TAG, "unregister invalid getSynclauncher");
      }
      if (this.owner.sdkAccess.getUserDirectory() == null)
      {
      	this.owner.log.warn(SynchronizationImpl.TAG, "unregister invalid getUserDirectory");
      	return;
      }
      this.owner.sdkAccess.getUserDirectory().unregisterObserver(this);
    }
    catch (SyncException localSyncException)
    {
    	this.owner.log.error(SynchronizationImpl.TAG, "unregister", localSyncException);
      return;      
    }
    catch (UserDirectoryException localUserDirectoryException)
    {
    	this.owner.log.error(SynchronizationImpl.TAG, "unregister", localUserDirectoryException);    
    }
  }

  @Override
  public void onSyncState(SyncState paramSyncState, Map<SyncStateKey, Object> paramMap)
  {
    this.owner.log.debug(SynchronizationImpl.TAG, "onSyncState, state = " + paramSyncState);
    if (paramSyncState == SyncState.START_SYNC)
    {
	    	// Without an error code the start is treated as going ahead, and nothing is reported.
	    	if((paramMap == null) || (!paramMap.containsKey(SyncStateKey.ERROR_CODE)))
	    		return;
	    	
        SyncRetCode  status = (SyncRetCode)paramMap.get(SyncStateKey.ERROR_CODE);
        // OK and SYNC_ALREADY_STARTED end here without a notification; only a failure to start
        // reaches the observer.
        if (status.equals(SyncRetCode.OK))
        {
          return;
        }
        if (status.equals(SyncRetCode.SYNC_ALREADY_STARTED))
        {
          this.owner.log.debug(SynchronizationImpl.TAG, "Sync already started");
          return;
        }
        OperationResult operationResult = new OperationResult();
        
        // Mapping of start failures: TRANSFER_MODE_MISMATCH gives 6, INVALID_URL gives 9,
        // ROAMING_NOT_ALLOWED gives 10, and any other code gives 2.
        if (status.equals(SyncRetCode.TRANSFER_MODE_MISMATCH))
        {
          this.owner.log.debug(SynchronizationImpl.TAG, "Wifi only, error = " + status);
          operationResult.setResultCode(6);
        }
        else if (status.equals(SyncRetCode.INVALID_URL))
        {
          this.owner.log.debug(SynchronizationImpl.TAG, "INVALID_URL, error = " + status);
          operationResult.setResultCode(9);
        }
        else if (status.equals(SyncRetCode.ROAMING_NOT_ALLOWED))
        {
          this.owner.log.debug(SynchronizationImpl.TAG, "ROAMING_NOT_ALLOWED, error = " + status);
          operationResult.setResultCode(10);
        }
        else
        {
          this.owner.log.debug(SynchronizationImpl.TAG, "Network cannot start, error = " + status);
          operationResult.setResultCode(2);
        } 
        
        this.owner.notifyObserver(operationResult);     
    }
    else if (paramSyncState == SyncState.END_SYNC)
    {
        this.owner.log.debug(SynchronizationImpl.TAG, "sync terminated");
        OperationResult localOperationResult = null;
        SyncRetCode localSyncRetCode;
        if ((paramMap != null) && (paramMap.containsKey(SyncStateKey.ERROR_CODE)))
        {
          localSyncRetCode = (SyncRetCode)paramMap.get(SyncStateKey.ERROR_CODE);
          // The try/catch is the whole body of this if, so the else-if chain below attaches to it.
          // On OK or PARTIAL_OK the owner's informations are rebuilt from history and storage and
          // the method returns without notifying. If that read throws, control falls through to
          // the default code 3.
          if ((localSyncRetCode.equals(SyncRetCode.OK)) || (localSyncRetCode.equals(SyncRetCode.PARTIAL_OK)))          
        	try {
                this.owner.syncInformations = new NabSyncInformations();
                this.owner.readContactInformations(this.owner.syncInformations, true);
                return;
              } catch (Throwable th) {
                this.owner.log.error(SynchronizationImpl.TAG, "onSyncState - readContactInformations Throwable ", th);
              }
          else if (localSyncRetCode.equals(SyncRetCode.SERVER_OVER_QUOTA))
          {
            // SERVER_OVER_QUOTA is reported as code 5.
            localOperationResult = new OperationResult();
            localOperationResult.setResultCode(5);
          }
          else if ((localSyncRetCode.equals(SyncRetCode.TOKEN_EXPIRED)) || (localSyncRetCode.equals(SyncRetCode.BAD_AUTHENTICATION)))
          {
            // TOKEN_EXPIRED and BAD_AUTHENTICATION both give code 7.
            localOperationResult = new OperationResult();
            localOperationResult.setResultCode(7);
          }
        }
        // Any other end code, a missing error code, or a failed read after success ends as code 3.
        if (localOperationResult == null)
        {
          localOperationResult = new OperationResult();
          localOperationResult.setResultCode(3);
        }
        this.owner.notifyObserver(localOperationResult);
    }
    else if (paramSyncState == SyncState.SUSPENDED)
    {
      this.owner.log.debug(SynchronizationImpl.TAG, "sync suspended");
      OperationResult localOperationResult = new OperationResult();
      // A suspension is reported with code 1.
      localOperationResult.setResultCode(1);
      this.owner.notifyObserver(localOperationResult);
    }
  }

  /**
   * Notifies at once here; SynchronizationImpl$SyncInformationsListener overrides this so the
   * observer is told only after a second reply.
   */
  protected void finish(OperationResult paramOperationResult)
  {
    this.owner.notifyObserver(paramOperationResult);
  }

  @Override
  public void onUserState(UserState paramUserState, Map<UserStateKey, Object> paramMap)
  {
    // Storage replies are ignored unless there is a sync-information object to fill; one is
    // created by retrieveSyncInformations or after a successful sync end.
    if (this.owner.syncInformations == null)
    	return;
    
    this.owner.log.debug(SynchronizationImpl.TAG, "onUserState, state = " + paramUserState);
    if (paramUserState == UserState.RETRIEVE_STORAGE)
    {
      OperationResult operationResult = new OperationResult();
      // NO_ERROR writes the storage counts into syncInformations and reports code 0 with that
      // object under the nab_sync_informations extra. ERROR_AUTHENTICATION gives 7, and any other
      // code, or no code at all, gives 1.
      if ((paramMap != null) && (paramMap.containsKey(UserStateKey.ERROR_CODE)))
      {
        UserDirectoryRetCode code = (UserDirectoryRetCode)paramMap.get(UserStateKey.ERROR_CODE);
        if (code == UserDirectoryRetCode.NO_ERROR)
        {
          // Reset to null so that nothing is reported when syncInformations is null at this point.
          operationResult = null;
          if (this.owner.syncInformations != null)
          {
            operationResult = new OperationResult();
            operationResult.setResultCode(0);
            this.owner.fillStorageInformations(this.owner.syncInformations, (Storage)paramMap.get(UserStateKey.STORAGE));
            HashMap<String, Object> localHashMap = new HashMap<String, Object>();
            localHashMap.put("nab_sync_informations", this.owner.syncInformations);
            operationResult.setExtras(localHashMap);
          }
          if (operationResult != null)
          {
            // Goes through finish rather than notifyObserver, so an overriding subclass decides
            // when this result is delivered.
            finish(operationResult);
          }
          return;
        }
        else if (code == UserDirectoryRetCode.ERROR_AUTHENTICATION)
        {
          operationResult.setResultCode(7);
        }
        else
        {
          operationResult.setResultCode(1);
        }
       
      }
      else
        operationResult.setResultCode(1);
      finish(operationResult);
    }
  }
}
