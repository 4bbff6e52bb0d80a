/*
 * Base screen that shows the progress of a running restore. startTransferMonitoring registers a
 * broadcast receiver for the progress action and creates a Handler, then starts or resumes the
 * restore. postProgress turns each progress intent into a message, and handleProgressUpdate reads
 * it on the Looper of the thread that created the Handler. Each update feeds speedTracker, counts
 * item errors, works out an ETA and an optional single-category view, then calls the subclass's
 * updateProgressUi. When nothing can be drawn and the link is down, onTransferLost is called
 * instead. prepareAndStartResume and stopTransferAsync run their service calls on new threads.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.mct.sdk.otg.OTGManager;
import com.minonia.mct.utils.MctUtils;
import com.minonia.p2p.containers.AllTransferableCategories;
import com.minonia.p2p.containers.Status;
import com.minonia.p2p.containers.TransferableCategory;
import com.minonia.p2p.utilities.WireStatistic;

public abstract class AbstractTransferInProgressActivity extends ContentTransferBaseActivity
{
    /**
     * Created once by startTransferMonitoring and unregistered in onDestroy. Null means no
     * receiver was registered, so onDestroy skips the unregister call.
     */
    private BroadcastReceiver progressReceiver;

    // number of reported item errors from which progress is no longer shown
    private final int maxItemErrors = 10;

	/**
	 * Created on the first startTransferMonitoring call. postProgress uses it without a null
	 * check, so progress must not be posted before monitoring starts.
	 */
	Handler progressHandler;
    /**
     * Running sum of item errors across consecutive updates. An update that reports no errors
     * resets it to 0. Example: updates reporting 4 and then 7 errors give 11, which hides
     * progress; the next update reporting 0 errors resets the sum.
     */
    int errorCount;

    @Override
	protected void onCreate(final Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

        setupViews();

		setActionBarTitle(R.string.transfer_in_progress_header);

        initProgressViews();		

		// Seeds speedTracker with the service's perceived speed, but only when that speed is
		// positive. A RemoteException leaves the tracker unchanged and onCreate carries on.
		try 
		{
			if (transferService != null && transferService.getPerceivedSpeed() > 0)
			{
                speedTracker.add(1000, transferService.getPerceivedSpeed());
                mLog.debug(TAG, "accumulate perceived service speed=%d (bytes/sec)", transferService.getPerceivedSpeed());
			}
		}
		catch (RemoteException ignored){}
	}

	@Override
	protected void onDestroy()
	{
        // Unregisters only a receiver this activity registered. The broadcast manager is
        // initialised with this activity first, just as on the registration path.
        if (progressReceiver != null)
        {
            MCTBroadcastManager.init(this);
            MCTBroadcastManager.unregisterReceiver(progressReceiver);
        }

        super.onDestroy();
	}

	/**
	 * Repeated calls reuse the receiver and handler that already exist. When the link is down,
	 * this falls back to resumeTransfer, which restarts the restore over Wi-Fi or reports the
	 * transfer lost. Otherwise it starts the restore directly. A RemoteException on either path is
	 * only logged.
	 */
	protected void startTransferMonitoring() 
	{
    	try
        {
            IntentFilter filter = createProgressIntentFilter();

    		if (progressReceiver == null)
    		{
    			progressReceiver = new AbstractTransferInProgressActivity$2(this);
                MCTBroadcastManager.init(this);
                MCTBroadcastManager.registerReceiver(progressReceiver, filter);
    		}

    		if (progressHandler == null)
    		{	
    			progressHandler = new Handler(new AbstractTransferInProgressActivity$3(this));
			}

			if (!isConnected())
			{
				resumeTransfer();
			}
			else
			{
				if (transferService != null)
				{
					// 1024 * 5 = 5120, the buffer size handed to startRestore. resumeTransfer
					// passes the same value.
					int bufferSize = 1024 * 5;

                    // The progress action passed here is the same one createProgressIntentFilter
                    // matches.
                    transferService.startRestore(mMobileContentTransferUtils.getTransferDirectory().getAbsolutePath(),
                            "com.minonia.p2p.TRANSFER_PROGRESS",
                            "com.minonia.p2p.CANCEL_RESTORE",
                            bufferSize,
                            isRestoreAllowed(),
                            isAutoResumeAllowed());

				}
			}
        }
        catch(RemoteException e)
        {
            mLog.debug(TAG, "ERROR, onServiceConnected()", e);
        }
	}

    /**
     * Forwards a progress broadcast to the progress handler (message 245).
     */
    void postProgress(Intent intent)
    {
        Message msg = progressHandler.obtainMessage(245);
        // Only the "progress" bundle extra is forwarded. handleProgressUpdate reads from it
        // without a null check, so the intent must carry that extra.
        msg.setData(intent.getBundleExtra("progress"));
        progressHandler.sendMessage(msg);
    }

    /**
     * A CORRUPTED last exception short-circuits everything else, including error counting and
     * speed tracking. Otherwise the method either hands the subclass a UI update or, when nothing
     * can be drawn and the link is gone, reports the transfer lost.
     */
    void handleProgressUpdate(final Bundle bundle)
    {
        // a CORRUPTED last exception from the p2p service is handed to the corrupt state handler
        String itemLastException = bundle.getString("item_last_exception", "");

        if (itemLastException != null && itemLastException.contentEquals("CORRUPTED"))
        {
            onCorruptedError();
            return;
        }

        final Status status = (Status)bundle.getSerializable("item_status");
        final AllTransferableCategories tallies = (AllTransferableCategories)bundle.getSerializable("tallies");
        final String byCategory = bundle.getString("item_category_name");
        final WireStatistic wireStats = (WireStatistic)bundle.getSerializable("wireStatistic");

        // Wire statistics are fed to speedTracker before the ETA is computed below, so this
        // update's speed already counts.
        if (wireStats != null)
            speedTracker.add(wireStats);

        final int errors = bundle.getInt("item_error_count");
        if (errors > 0){
            errorCount += errors;

            int typeOfError = bundle.getInt("item_extended_error",0);
            mLog.debug(TAG, "item error #%d reported, extended err=%d, last exception=%s", errorCount, typeOfError, itemLastException);

            // Only positive extended error codes are recorded. A missing key defaults to 0 and
            // records nothing.
            if (typeOfError > 0) {
                mDataCollectionWrapper.getCollection().getErrors().recordError(typeOfError);
            }
        }
        else {
            errorCount = 0;
        }


        AllTransferableCategories allCats = tallies;

        // Tallies win when present; only without them are the status's categories converted. With
        // neither, allCats stays null and the update falls through to the connection check.
        if (status != null && allCats == null)
            allCats = MobileContentTransferUtils.toAllTransferableCategories(status.getCategories());

        // Progress is drawn only while fewer than maxItemErrors (10) errors have built up. At 10
        // or more the else branch runs, and it acts only when the link is down.
        if (allCats != null && errorCount < maxItemErrors)
        {                        	
        	long totalBytes = allCats.getSizeInBytes();
        	long currentProgress = allCats.getBytesTransferred();
            long bytesLeft = allCats.getBytesRemaining();
            // Default ETA: speedTracker's estimate for the remaining bytes. It is replaced by the
            // status ETA below when no wire statistics came with this update.
            long etaMs = speedTracker.calculateMilliseconds(bytesLeft);

			// without wire statistics the eta is taken from the status
            if (wireStats == null && status != null)
                etaMs = status.getEta();

            // if there are bytes left to get, add 1000ms
			// to the estimate.

			if (bytesLeft > 0)
			{
				etaMs += 1000;
			}

            // Stays null when the bundle names no category or when no tally has that name, so
            // updateProgressUi must accept a null category.
            TransferableCategory filteredCategory = null;

            if (!TextUtils.isEmpty(byCategory))
            {  
            	// Other categories are matched by exact name, and the first match wins.
            	if (!MobileContentTransferUtils.isMessagesCategory(byCategory))
        		{
            		// search for matching category in the cat list
                	for (int i = 0; i < allCats.size(); i++)
                	{
                        if (allCats.get(i).getName().equals(byCategory))
                        {
                            filteredCategory = allCats.get(i);
                            break;
                        }
                	}
        		}
        		else // messages are a composite of all message categories
        		{                        						
            		// Every message category is summed into one "messages.sync" category. Example:
            		// two message categories with counts 3 and 5 and remaining 1 and 2 give count
            		// 8 and remaining 3.
            		int totalCount = 0;
            		int transferredFiles = 0;
            		long remaining = 0;
            		long size = 0;
            		for (int i = 0; i < allCats.size(); i++)
            		{		    
            			TransferableCategory cat = allCats.get(i); 
                    	if (MobileContentTransferUtils.isMessagesCategory(cat.getName()))
                    	{
                    		totalCount += cat.getCount();
                            size += cat.getSizeInBytes();
                            remaining += cat.getRemaining();
                            transferredFiles += cat.getTransferredFiles();
                    	}
            	    }

                   filteredCategory = new TransferableCategory("messages.sync", totalCount, size, remaining);
                   // Transferred files are not passed to the constructor, so they are set after
                   // the category is built.
                   filteredCategory.setTransferredFiles(transferredFiles);
        		}
            }

            updateProgressUi(allCats,
                             etaMs,
                             filteredCategory,
                             currentProgress,
                             totalBytes);

            mLog.debug(TAG, "updateProgress(UI): wirestats bytes remaining=%d, eta=%d, formatted=%s", bytesLeft, etaMs, MobileContentTransferUtils.formatTime(etaMs));
		}
		else
		{
			// Reached when there are no tallies or too many errors. If the link is still up,
			// nothing happens and the screen keeps its last state.
			if (!isConnected())
			{
				// Used only for the log: "Unavail" when there is no status, "Undef" when the
				// status carries no state.
				String statusId = "Unavail";
				
				if (status != null)
					statusId = (status.getStatus() == null ? "Undef" : status.getStatus().toString()); 

				mLog.debug(TAG, "updateProgress(LOST CONNECTION): status=%s, countedErrors=%d", statusId, errorCount);

                onTransferLost();
			}
		}
    }

    protected IntentFilter createProgressIntentFilter()
    {
        // Built on every startTransferMonitoring call but used only the first time, when the
        // receiver is registered. Subclasses may override it to match other actions.
        return new IntentFilter("com.minonia.p2p.TRANSFER_PROGRESS");
    }

    /**
     * Restarts the restore when Wi-Fi is available, otherwise reports the transfer as lost.
     */
    public void resumeTransfer() throws RemoteException
    {
        // Does nothing without a bound service. Unlike startTransferMonitoring, it checks Wi-Fi
        // rather than isConnected before restarting.
        if (transferService != null)
        {
            if (!mWifiStatusProvider.isWifiConnected())
            {
                onTransferLost();
            }
            else
            {
                int bufferSize = 1024 * 5;

                // Same arguments as in startTransferMonitoring, so a resumed restore uses the same
                // directory, actions and 5120-byte buffer.
                transferService.startRestore(mMobileContentTransferUtils.getTransferDirectory().getAbsolutePath(),
                        "com.minonia.p2p.TRANSFER_PROGRESS",
                        "com.minonia.p2p.CANCEL_RESTORE",
                        bufferSize,
                        isRestoreAllowed(),
                        isAutoResumeAllowed());                
            }
        }
    }

	/**
	 * Runs resumeRestore on a new thread so the service call does not block the caller. Without a
	 * bound service nothing happens, and each call starts its own thread.
	 */
	protected final void prepareAndStartResume() 
	{
		if (transferService != null)
        {
			mLog.debug(TAG, "prepare and start resumeRestore=%s", MctUtils.describeState());
			
			Thread t = new Thread(new AbstractTransferInProgressActivity$1(this));
			
			t.start();
        }
	}

	final public void stopTransferAsync()
	{
		// Always starts a thread, even without a service; the Runnable itself checks whether a
		// service is bound.
		Thread t = new Thread(new AbstractTransferInProgressActivity$6(this));
		
		t.start();
	}

    /**
     * Gets allCats rather than the raw tallies, the ETA in milliseconds including the one-second
     * pad when bytes remain, the optional filtered category, and byte counts taken from the same
     * allCats.
     */
    protected abstract void updateProgressUi(final AllTransferableCategories tallies,
                                             final long etaMs,
                                             final TransferableCategory filteredCategory,
                                             final long currentProgress,
                                             final long totalBytes);

    /**
     * Passed to startRestore on both start paths, together with isAutoResumeAllowed.
     */
    protected abstract boolean isRestoreAllowed();
    protected abstract boolean isAutoResumeAllowed();

    protected abstract void setupViews();

    /** The latest transfer speed statistics the service reported. */
    protected WireStatistic speedTracker = new WireStatistic();

    /** Whether the other phone is still reached: over the cable, or by the transfer service. */
    protected final boolean isConnected() {
        try {
            // OTGManager.isActive is checked first, and the service is asked only when it returns
            // false. A RemoteException counts as disconnected.
            return OTGManager.isActive() || transferService != null && transferService.isConnected();
        } catch (RemoteException e) {
            return false;
        }
    }

    /** The link to the other phone broke during the transfer: the transfer is stopped. */
    protected void handleConnectionLost() {
        // Stopping runs on a worker thread, so this returns before the service has stopped.
        stopTransferAsync();
    }

    /** The user read the connection-lost message: the screen closes. */
    protected void onConnectionLostAcknowledged() {
        finish();
    }

    /** Called once the connection-lost message is on screen. */
    protected void onConnectionLostShown() {
    }

    /** Called when the transfer has ended, after the last progress update. */
    protected void onTransferFinished() {
    }

    protected abstract void initProgressViews();

    /**
     * Called from resumeTransfer when Wi-Fi is down, and from handleProgressUpdate when nothing
     * can be drawn and the link is gone. It can therefore run more than once per transfer.
     */
    protected abstract void onTransferLost();

    /**
     * Called instead of any progress handling when an update reports a CORRUPTED last exception.
     */
    protected abstract void onCorruptedError();
}
