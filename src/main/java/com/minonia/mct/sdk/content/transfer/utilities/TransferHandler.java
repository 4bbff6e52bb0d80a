/*
 * Drives one content transfer, either downloading the items listed in the transfer DB and then
 * restoring them, or uploading them. start and startRestore create a single worker thread:
 * StartRunnable runs runDownload, and UploadRunnable runs upload. Each item goes through mRemote
 * with a per-item callback that calls back into onItemTransferred, handleError and
 * broadcastProgress, so the DB must stay open while items move. Progress goes out as a local
 * intent and, when a Client is present, as a status message to the peer. Downloaded standard
 * categories go to RestoreManager and into RESTORE_DETAILS preferences, so resumeRestore can
 * rebuild an interrupted restore.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;

import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.R;
import com.minonia.mct.sdk.ZipUtils;
import com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil;
import com.minonia.mct.sdk.content.restore.RestoreCategoryInfo;
import com.minonia.mct.sdk.content.restore.RestoreManager;
import com.minonia.mct.sdk.content.transfer.NetworkException;
import com.minonia.mct.sdk.content.transfer.TransferConstants;
import com.minonia.mct.sdk.content.transfer.db.DB;
import com.minonia.mct.sdk.content.transfer.db.ItemInfo;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.messaging.DefaultMessagingAppUtils;
import com.minonia.mct.sdk.otg.OTGManager;
import com.minonia.mct.sdk.transfer.File;
import com.minonia.mct.sdk.transfer.PeerToPeerFile;
import com.minonia.mct.sdk.transfer.cache.TransferCache;
import com.minonia.mct.utils.MctUtils;
import com.minonia.p2p.Client;
import com.minonia.p2p.callbacks.IMessageCallback;
import com.minonia.p2p.common.P2PHttpException;
import com.minonia.p2p.containers.AllTransferableCategories;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.Status;
import com.minonia.p2p.containers.TransferableCategory;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.p2p.containers.settings.WallPapers;
import com.minonia.p2p.containers.settings.Wallpaper;
import com.minonia.p2p.containers.settings.Wifi;
import com.minonia.p2p.containers.settings.Wifis;
import com.minonia.p2p.helpers.JSONHelper;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.utilities.WireStatistic;
import com.minonia.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

public class TransferHandler implements TransferConstants
{
	/**
	 * Intent action used for both progress and corrupted-content broadcasts.
	 */
	final String mIntentAction;
	final RemoteStorageManager mRemote;
	final Log mLogger;
	final Client mClient;
	final Context mContext;
	/**
	 * Set by the worker runnables and cleared by afterTransferThreadRun or stop; it is volatile
	 * because isRunning reads it from other threads.
	 */
	volatile boolean mIsRunning = false;
	/**
	 * Opened at the start of upload and runDownload and closed at their end; the item callbacks
	 * write to it, so each transfer must finish before it is closed.
	 */
	DB mDb;
	/**
	 * Milliseconds spent by the last upload or runDownload.
	 */
	long mTransferTime;
	private final TransferCache mTransferCache;
	private final boolean mIsCloud;
	private final TransferHandler$RestoreCancelHandler mRestoreCancel;
	private final MctMessagesUtil mMessagesUtil;
	private final int mRetryLimit;
	final RestoreManager mRestoreManager;
	final DefaultMessagingAppUtils mMessagingUtils;
	public static boolean mRestoreStarted;
	/**
	 * Static restore cancel mode; when it is 1, RestoreProgressListener.onCategoryEnd drops the
	 * saved resume data of each finished category.
	 */
	public static int mCancelMode;
	private final SharedPreferences mRestorePrefs;
	/**
	 * One editor on RESTORE_DETAILS, shared by this class and RestoreProgressListener; its writes
	 * take effect only on commit.
	 */
	final SharedPreferences.Editor mRestorePrefsEditor;
	public static volatile boolean mRestoreInProgress;

	/**
	 * Connected at the start of runDownload; downloaded files are scanned only while it is
	 * connected.
	 */
	MediaScannerConnection mMediaScanner;
	/**
	 * Time and byte total of the previous tally sample. A time of 0 means no sample yet, so the
	 * first broadcast adds nothing to the wire statistic.
	 */
	long mLastSampleTime;
	long mLastBytes;
	/**
	 * Static stop flag, polled by every download and upload loop and by each callback's isStopped;
	 * a worker clears it again when it starts.
	 */
	public static volatile boolean mStopRequested;
	WireStatistic mWireStat = new WireStatistic();
	public static boolean mISautoWiFiForget;
	/**
	 * Read through the callbacks' isPaused; pause sets it and resume clears it.
	 */
	AtomicBoolean mPauseRequested = new AtomicBoolean(false);
	/**
	 * The single worker thread; while it is non-null, start and startRestore create no new one.
	 */
	Thread mTransferThread;
	DataCollection mTransferAnalytics = null;
	/**
	 * RESTORE_DETAILS preferences; runDownload fetches them again, and resumeRestore and
	 * saveForRestoreLater fetch them when still null.
	 */
	public SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Set by startRestore; decides whether handleAutoWifiForget forgets the current network.
	 */
	private boolean mAutoWifiForget = false;

	// status callbacks still expected before the wifi may be forgotten
	AtomicInteger postTransferPendingCallbacks = new AtomicInteger(2);
	/**
	 * When false and a stop is requested, runDownload skips the restore and clears the resume
	 * keys.
	 */
	boolean mRestoreOnCancel = true;
	/**
	 * Filled by RestoreProgressListener.onCategoryEnd from the committed restore counts.
	 */
	long nContacts = 0, nMessages = 0;
	/**
	 * Set when retries run out with items still pending; from then on local progress broadcasts
	 * report every file as transferred.
	 */
	boolean maxRetryReached = false;
	/**
	 * Counts the settings steps restoreSettings has applied; at its end this count decides which
	 * marker item is written.
	 */
	int mSettingsRestoredCount = 0;

	public TransferHandler(Context context, Log logger, Client client, RemoteStorageManager remote, MctMessagesUtil mctMessagesUtil, String intentAction,
			String sentCID, int retryLimit, boolean isCloud)
	{
		mContext = context;
		mLogger = logger;
		mClient = client;
		mIntentAction = intentAction;
		mRetryLimit = retryLimit;
		mRemote = remote;
		mMessagesUtil = mctMessagesUtil;
		mTransferCache = TransferCache.getInstance();
		mIsCloud = isCloud;
		mRestoreCancel = new TransferHandler$RestoreCancelHandler(this);
		// The RestoreManager gets sentCID and the same mRestoreCancel handler that setCancelMode
		// and setRestoreOnCancel change.
		mRestoreManager = new RestoreManager(context, logger, mMessagesUtil, sentCID, mRestoreCancel);
		PackageManager pm = context.getPackageManager();
		mMessagingUtils = new DefaultMessagingAppUtils(context, logger, pm);
		mRestorePrefs = mContext.getSharedPreferences("RESTORE_DETAILS", Context.MODE_PRIVATE);
		mRestorePrefsEditor = mRestorePrefs.edit();
		mLogger.debug("TransferHandler", "client app is: %s", mContext.getPackageName());
	}

	/** "p2p" when a client to the other phone is given, else "cloud". */
	private String mRemoteStorageTag;
	private boolean mDecrypt;
	/** The transfer analytics the service hands over before start. */
	public DataCollection dataCollection;

	/**
	 * The form the transfer service creates the handler in, on the phone that downloads and
	 * restores: progress goes out as com.minonia.p2p.TRANSFER_PROGRESS.
	 */
	public TransferHandler(Context context, Log logger, Client client, RemoteStorageManager remote, Settings settings,
			String tempDownloadFolder, String allDownloadHistory, int psId, boolean decrypt)
	{
		// Always passes psId as the sent id, 5 as the retry limit and cloud mode true, so
		// startRestore on this form always runs StartRunnable.
		this(context, logger, client, remote, new MctMessagesUtil(context, logger, null), "com.minonia.p2p.TRANSFER_PROGRESS",
				String.valueOf(psId), 5, true);
		mRemoteStorageTag = (client != null) ? "p2p" : "cloud";
		mDecrypt = decrypt;
	}

	public final String getRemoteStorageTag()
	{
		return mRemoteStorageTag;
	}

	public final boolean isDecrypt()
	{
		return mDecrypt;
	}

	/**
	 * Starts the download; the restore after it follows R.bool.is_restore_enabled. Only the old
	 * phone of a cloud transfer (restore false) uploads instead.
	 */
	public final void start(boolean restore)
	{
		// dataCollection must be set before start; it becomes the analytics that upload() sends in
		// cloud mode.
		if (dataCollection != null) {
			mTransferAnalytics = dataCollection;
		}
		// The old phone of a cloud transfer (restore false) uploads its content to the store.
		if (!restore && "cloud".equals(mRemoteStorageTag) && mTransferThread == null) {
			// No second worker is started while mTransferThread is set.
			mTransferThread = new Thread(new UploadRunnable(this));
			mTransferThread.start();
			return;
		}
		// Every other case goes through startRestore with auto wifi forget turned off.
		startRestore(false);
	}

	public final String getRemoteType()
	{
		return mRemote.getType();
	}

	public final boolean isRunning()
	{
		return mIsRunning;
	}

	public final void setWireStatistic(WireStatistic statisticNow)
	{
		mWireStat = statisticNow;
		mLogger.debug("TransferHandler", "set new Wirestatistic: speed=%d bytes/sec", mWireStat.getBytesPerSecond());
	}

	public final void pause()
	{
		mPauseRequested.set(true);
	}

	public final void resume()
	{
		mPauseRequested.set(false);
	}

	/*
	 * Stop the current transfer plumbing
	 */
	public final void stop()
	{
		// The remote stop runs on its own thread, so stop() does not wait for it. The static flag
		// set right after it ends the worker's loops.
		Thread stopRemote = new Thread(new RemoteStopRunnable(this));
		stopRemote.start();
		mStopRequested = true;
		mLogger.debug("TransferHandler", "STOP TRANSFER=%b", mStopRequested);
		Thread transferThread = mTransferThread;
		if (transferThread != null) {
			try {
				// Blocks until the worker thread, finally block included, has finished; an
				// interrupt leaves mTransferThread as it was.
				transferThread.join();
				mTransferThread = null;
			} catch (InterruptedException e) {
				// skip
			}
		}
		mIsRunning = false;
	}

	public final void sendUserFinished()
	{
		// Without a peer Client there is nothing to send.
		if (mClient == null) {
			return;
		}

		Thread sendUFinished = new Thread(new UserFinishedRunnable(this));
		sendUFinished.start();
	}

	public final void startRestore(boolean isForgetWifi)
	{
		// Read later by handleAutoWifiForget, from the worker's finally block or from the last
		// status reply.
		mAutoWifiForget = isForgetWifi;

		if (mRestoreCancel != null) {
			// The cancel handler's static reset runs before any worker starts.
			TransferHandler$RestoreCancelHandler.reset();
		}

		// In cloud mode the worker downloads and then restores; otherwise it uploads.
		if (mIsCloud) {
			if (mTransferThread == null) {
				mTransferThread = new Thread(new StartRunnable(this));
				mTransferThread.start();
			}
		} else {
			if (mTransferThread == null) {
				mTransferThread = new Thread(new UploadRunnable(this));
				mTransferThread.start();
			}
		}
	}

	/**
	 * fetch the given item
	 */
	private File fetchItem(ItemInfo itemInfo)
	{
		// The item's path is wrapped in a File and passed to mRemote.upload with an
		// ItemFetchCallback. Any exception is recorded through handleError with isRestoring true,
		// and null is returned.
		try {
			Item item = itemInfo.getItem();
			String remotePath = item.getPath();
			File file2Store = new File(remotePath);
			return mRemote.upload(file2Store, new ItemFetchCallback(this, itemInfo));
		} catch (Exception e) {
			handleError(itemInfo, e, true);
			return null;
		}
	}

	public final void handleAutoWifiForget()
	{
		// Can run more than once per transfer: from the worker's finally block and from the reply
		// that empties postTransferPendingCallbacks.
		if (mAutoWifiForget) {
			mLogger.debug("TransferHandler", "handleAutoWifiForget(): Calling forgetCurrentWiFiNetworkIfWhiteListed");
			Mct.getInstance().forgetCurrentWiFiNetworkIfWhiteListed();
		} else {
			mLogger.debug("TransferHandler", "handleAutoWifiForget(): 'auto wifi forget' was not requested");
		}
	}

	// disconnect the scanner
	final synchronized void disconnectScanner()
	{
		// The method is synchronized and nulls the field, so a later runDownload connects a new
		// scanner; disconnect failures are ignored.
		try {
			if (mMediaScanner != null) {
				mMediaScanner.disconnect();
				mMediaScanner = null;
			}
		} catch (Exception e) {
		}
	}

	void sendUserFinishedStatus()
	{
		if (mClient != null) {
			// Its MessageCallback counts toward postTransferPendingCallbacks.
			mClient.sendStatus(new Status(Status.Statuses.userFinished), 10000, createMessageCallback());
		}
	}

	/**
	 * Upload all pending items; in cloud mode the transfer summaries are uploaded afterwards.
	 */
	void upload() throws IOException, RemoteStorageManager.RemoteStorageManagerException, JSONException
	{
		// The order is: standard pending items, then each remaining pending item until none is
		// left, then in cloud mode three JSON files are uploaded; mDb is closed in finally on
		// every path.
		long start = System.currentTimeMillis();
		mDb = new DB(mContext);
		try {
			// Standard pending items are keyed by category name, and each is sent once.
			Map<String, Item> pendingItems = mDb.getStandardItems("pending");
			boolean broadcast = true;
			if (!pendingItems.isEmpty()) {
				for (Map.Entry<String, Item> entry : pendingItems.entrySet()) {
					String catName = entry.getKey();
					ItemInfo finalItemInfo = new ItemInfo(entry.getValue(), catName);
					// Only the first item of the run triggers a progress broadcast here; later
					// broadcasts come from the callbacks.
					if (broadcast) {
						broadcastProgress(finalItemInfo);
						broadcast = false;
					}
					fetchItem(finalItemInfo);
				}
			}
			ItemInfo itemInfo;
			// When no pending item is left, sendComplete tells the peer and the loop ends; a stop
			// ends the loop without sending complete.
			do {
				itemInfo = mDb.getNextPendingItem();
				if (itemInfo == null) {
					sendComplete();
				} else {
					if (broadcast) {
						broadcastProgress(itemInfo);
						broadcast = false;
					}
					fetchItem(itemInfo);
				}
			} while (!mStopRequested && itemInfo != null);
			mTransferTime = System.currentTimeMillis() - start;
			// isCloud checks the remote's type, not the mIsCloud flag from the constructor.
			if (isCloud()) {
				if (mTransferAnalytics != null) {
					java.io.File cacheDir = mContext.getCacheDir();
					java.io.File binaryAnalyticsFile = null;
					FileOutputStream fos = null;
					try {
						// Each file is written to the cache directory, uploaded, then deleted in
						// finally. An exception from writing or uploading propagates to
						// UploadRunnable and skips the files after it.
						binaryAnalyticsFile = new java.io.File(cacheDir, RemoteStorageManager.ANALYTICS_FILENAME);
						String jsonTransferAnalytics = mTransferAnalytics.toJson().toString();
						fos = new FileOutputStream(binaryAnalyticsFile);
						fos.write(jsonTransferAnalytics.getBytes());
						mRemote.upload(new File(binaryAnalyticsFile.getAbsolutePath()), new SilentCallbackTwo(this));
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (Exception e) {
								//continue
							}
						}
						if (binaryAnalyticsFile != null) {
							binaryAnalyticsFile.delete();
						}
					}
				} else {
					mLogger.debug("TransferHandler", "DataCollection is null)");
				}
				// upload also the transfer db summary file:
				java.io.File cacheDir = mContext.getCacheDir();
				java.io.File binaryTransferDbSummary = null;
				FileOutputStream fos = null;
				try {
					binaryTransferDbSummary = new java.io.File(cacheDir, RemoteStorageManager.TRANSFER_DB_SUMMARY_FILENAME);
					// The summary holds the DB items whose status is transferred.
					ItemCollection dbSummary = mDb.getItemCollection((String) null, "transferred");
					String jsonSummary = new JSONHelper().toJson(dbSummary).toString();
					fos = new FileOutputStream(binaryTransferDbSummary);
					fos.write(jsonSummary.getBytes());
					mRemote.upload(new File(binaryTransferDbSummary.getAbsolutePath()), new SilentCallbackOne(this));
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception e) {
							//continue
						}
					}
					if (binaryTransferDbSummary != null) {
						binaryTransferDbSummary.delete();
					}
				}
				// upload also the remote config summary:
				java.io.File cacheDir2 = mContext.getCacheDir();
				java.io.File binaryRemoteConfigSummaryFile = null;
				FileOutputStream fos2 = null;
				try {
					binaryRemoteConfigSummaryFile = new java.io.File(cacheDir2, RemoteStorageManager.REMOTE_CONFIG_SUMMARY_FILENAME);
					String jsonRemoteConfigSummary = mDb.getRemoteConfigSummary().toString();
					fos2 = new FileOutputStream(binaryRemoteConfigSummaryFile);
					fos2.write(jsonRemoteConfigSummary.getBytes());
					mRemote.upload(new File(binaryRemoteConfigSummaryFile.getAbsolutePath()), new SilentCallbackThree(this));
				} finally {
					if (fos2 != null) {
						try {
							fos2.close();
						} catch (Exception e) {
							//continue
						}
					}
					if (binaryRemoteConfigSummaryFile != null) {
						binaryRemoteConfigSummaryFile.delete();
					}
				}
			}
		} finally {
			mDb.close();
		}
	}

	void afterTransferThreadRun()
	{
		// Clearing mTransferThread lets the next start create a new worker.
		mIsRunning = false;
		mTransferThread = null;
		mLogger.debug("TransferHandler", "afterTransferThreadRun: mIsRunning=%b", mIsRunning);
	}

	/**
	 * Download all pending items, then start the restore if enabled.
	 */
	void runDownload()
	{
		// Clears the counts and resume flag left by an earlier restore before anything new is
		// saved.
		resetRestoreState(mContext);
		prefs = mContext.getSharedPreferences("RESTORE_DETAILS", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// Stop reason 0 is stored first; DownloadCallback.onError may overwrite it.
		prefsEditor.putInt("TRANSFER_STOP_REASON", 0);
		prefsEditor.commit();
		// Connected once per run; disconnectScanner at the end and in StartRunnable's finally
		// releases it.
		if (mMediaScanner == null) {
			mMediaScanner = new MediaScannerConnection(mContext, new PhotosMediaConnection(this));
			mMediaScanner.connect();
		}
		long start = System.currentTimeMillis();
		mDb = new DB(mContext);
		// Mark last download as pending (e.g. when a transfer was canceled last time)
		mDb.resetPending();
		OTGManager obj = OTGManager.initialize(mContext, mLogger, mDb);
		// The count of items still to try decides whether any retry round runs.
		int nItems2FETCH = mDb.getItemsToTryCount();
		boolean isSilent = false;
		int retryCount = 1;
		boolean isFirst = true;
		// retryCount starts at 1 and must stay below 5, so at most 4 rounds run. Rounds 1 to 3
		// leave it at 2, 3 and 4, and reaching 4 makes the fourth round silent; round 4 leaves it
		// at 5.
		while (!mStopRequested && nItems2FETCH > 0 && retryCount < 5) {
			// Each round puts the items left over from the previous round back to pending.
			mDb.resetPending();
			// Standard categories are downloaded first; then single items are pulled until none
			// are pending.
			downloadPending(isSilent);
			ItemInfo itemInfo;
			do {
				boolean isOTG = obj.isDeviceAccessible();
				boolean order = mContext.getResources().getBoolean(R.bool.is_reorder_category);
				mLogger.debug("TransferHandler", "get Pending Items : isReorderCategory = " + order + " : isOTG = " + isOTG);
				// The query is chosen again for each item, since OTG access can change. With a
				// reachable OTG device the OTG queries are used, otherwise the plain ones, and
				// is_reorder_category selects the reordered variant of either.
				itemInfo = (mDb != null) ? ((isOTG) ? ((order) ? mDb.nextReorderedPendingOtgItem() : mDb.getNextPendingItemWithLocalPath())
						: ((order) ? mDb.nextReorderedPendingItem() : mDb.getNextPendingItem())) : null;
				if (itemInfo != null) {
					// Only the first item of the whole run triggers a broadcast here.
					if (isFirst) {
						broadcastProgress(itemInfo);
						isFirst = false;
					}
					downloadFile(itemInfo, isSilent);
				}
			} while (!mStopRequested && itemInfo != null);
			nItems2FETCH = mDb.getItemsToTryCount();
			if (++retryCount == 4) {
				mLogger.debug("TransferHandler", "isYeildToUiEnabled = " + mContext.getResources()
						.getBoolean(R.bool.is_yield_to_ui_enabled));
				Context context = mContext;
				if (context != null
						&& context.getResources().getBoolean(R.bool.is_yield_to_ui_enabled)) {
					// let user download what ever he wants:
					sleepMillis(10000);
				}
				// don't download auto-deferred categories:
				isSilent = true;
			}
		}
		// retryCount reaches 5 only when a fourth round ran. If a pending item still remains, it
		// is failed once through handleError with a P2PHttpException built from INTERNAL_ERROR.
		if (retryCount >= 5) {
			mLogger.debug("TransferHandler", "Max Retry reached : retryCount = " + retryCount);
			int nFilesRemaining = mDb.getItemsToTryCount();
			mLogger.debug("TransferHandler", "Max Retry reached : numToTry = " + nFilesRemaining);
			ItemInfo anItem2DownloadInfo = mDb.getPendingItem();
			if (nFilesRemaining > 0 && anItem2DownloadInfo != null
					&& anItem2DownloadInfo.getItem() != null)
			{
				// From here on, local broadcasts report all files as transferred.
				maxRetryReached = true;
				mLogger.debug("TransferHandler", "Max Retry reached and Retry Failed = " + maxRetryReached);
				P2PHttpException e = new P2PHttpException(HttpStatus.INTERNAL_ERROR.getRequestStatus(),
						HttpStatus.INTERNAL_ERROR.getDescription());
				handleError(anItem2DownloadInfo, e, isSilent);
			}
		}
		// Application shortcuts are fetched only when no stop was requested.
		if (!mStopRequested) {
			finishLastDownloads();
		}
		mTransferTime = System.currentTimeMillis() - start;
		// Set flag for UI to resume restore operation
		prefs = mContext.getSharedPreferences("RESTORE_DETAILS", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// RESUME_RESTORE is set before the restore starts, so resumeRestore can rebuild the
		// restore until RestoreProgressListener.onEnd removes the key.
		mRestorePrefsEditor.putBoolean("RESUME_RESTORE", true);
		mRestorePrefsEditor.commit();
		// complete is sent even after a stop.
		sendComplete();
		// The DB is closed before the restore starts.
		mDb.close();
		mTransferTime = System.currentTimeMillis() - start;
		boolean restoreEnabled = true == mContext.getResources()
				.getBoolean(R.bool.is_restore_enabled);
		if (restoreEnabled) {
			// A stop with restore-on-cancel turned off discards the resumable state instead of
			// restoring.
			if (mStopRequested && !mRestoreOnCancel) {
				mLogger.debug("TransferHandler", "Cancel Restore");
				mRestorePrefsEditor.remove("RESUME_RESTORE");
				mRestorePrefsEditor.remove("RESTORE_INPROGRESS");
				mRestorePrefsEditor.remove("Resume_restore_count");
				mRestorePrefsEditor.commit();
			} else {
				startRestoreManager();
			}
		}
		disconnectScanner();
	}

	// Download the remote files
	private File downloadFile(final ItemInfo itemInfo, final boolean isRestoring)
	{
		try {
			Item item = itemInfo.getItem();
			String remotePath = item.getPath();
			OTGManager obj = OTGManager.initialize(mContext, mLogger, mDb);
			File file2Store;
			// Cloud remotes go through TransferCache. Other remotes use a PeerToPeerFile, except a
			// standard category with no OTG device, which uses a plain File. contacts.sync is
			// redirected to the VCF file in the cache directory.
			if (isCloud()) {
				file2Store = mTransferCache.getFile(mRemote, remotePath);
			} else {
				boolean isStandardCategory = mDb.isStandardCategory(itemInfo.getCategoryName());
				if (isStandardCategory) {
					if ("contacts.sync".equals(itemInfo.getCategoryName())) {
						String path = mContext.getCacheDir()
								.getAbsolutePath() + java.io.File.separator
								+ RemoteStorageManager.VCF_FILENAME;
						remotePath = path;
					}
					if (obj.hasDevice()) {
						file2Store = new PeerToPeerFile(item, remotePath);
					} else {
						file2Store = new File(remotePath);
					}
				} else {
					file2Store = new PeerToPeerFile(item, remotePath);
				}
			}
			mLogger.verbose("TransferHandler", "about to download file=%s", file2Store.toString());
			// The callback gets the OTG manager so that a corrupted OTG source can stop the
			// transfer; a null result means nothing was stored.
			File storeMe = mRemote.download(file2Store, new DownloadCallback(this, itemInfo, isRestoring, obj));
			// let the media scanner pick up the stored file
			if (storeMe != null && mMediaScanner != null && mMediaScanner.isConnected()) {
				mMediaScanner.scanFile(storeMe.getPath(), null);
			}
			return storeMe;
		} catch (Exception e) {
			// An exception here drops the category from the restore, records the failure and
			// returns null, so callers add no restore entry for it.
			mLogger.debug("TransferHandler", "From Exception removing transfer failed restore category from restoring " + itemInfo.getCategoryName());
			mRestoreManager.removeCategory(itemInfo.getCategoryName());
			mLogger.debug("TransferHandler", "TRIGGER  broadcastError (1)");
			handleError(itemInfo, e, isRestoring);
			return null;
		}
	}

	void onItemTransferred(ItemInfo itemInfo)
	{
		// Called from the callbacks' completion handlers, so mDb must still be open.
		mDb.setItemTransferred(itemInfo.getCategoryName(), itemInfo.getItem());
	}

	/**
	 * Download the given item categories files (startup)
	 *
	 * @return true if no progress was broadcast yet
	 */
	private boolean downloadPending(boolean isRestoring)
	{
		File storeMe = null;
		boolean isFirst = true;
		// Each standard pending category has one item here, keyed by category name.
		Map<String, Item> items = mDb.getStandardItems("pending");
		if (!items.isEmpty()) {
			isFirst = true;
			for (Map.Entry<String, Item> itemKV : items.entrySet()) {
				String catName = itemKV.getKey();
				// A substring test on the same list getDeferredCategories returns: any category
				// whose name occurs in that string, such as wifi or wallpapers, is left for later.
				if ("wallpapers,wifi,application_shortcuts.sync".contains(itemKV.getValue().getCategory())) {
					mLogger.debug("TransferHandler", "skipping item %s download...", itemKV.getValue().toString());
					continue;
				}
				// The attachments item is fetched only right after its mms.sync file below.
				if ("mms.sync.attachments".equals(catName)) {// in case we have a pending attachment, we treat later:
					continue;
				}

				final ItemInfo itemInfo = new ItemInfo(itemKV.getValue(), catName);
				if (isFirst) {
					broadcastProgress(itemInfo);
					isFirst = false;
				}

				// Download the files
				storeMe = downloadFile(itemInfo, isRestoring);
				String mmsAttPath = null;
				// Only a stored mms.sync file pulls in the attachments. The downloaded zip is
				// unpacked into a mms.sync.attachments folder beside it, and that folder goes to
				// the restore; if unzipping fails the path stays null and the MMS are restored
				// without it.
				if (storeMe != null && "mms.sync".equals(itemInfo.getCategoryName())) {
					// check if there are mms attachments to fetch...
					ItemInfo attachmentItemInfo = new ItemInfo(
							mDb.getStandardItem("mms.sync.attachments"),
							"mms.sync.attachments");
					Item item = attachmentItemInfo.getItem();
					// When the DB has no attachments item, the Item is null and this step is
					// skipped.
					if (item != null) {
						File storeMe2 = downloadFile(attachmentItemInfo, isRestoring);

						if (storeMe2 != null) {
							// we have both MMS and MMS Attachments files:
							try {
								java.io.File attachmentsZip = new java.io.File(storeMe2.getPath());
								java.io.File attachmentsDir = new java.io.File(attachmentsZip.getParent(),
										"mms.sync.attachments");
								ZipUtils.unzip(attachmentsZip, attachmentsDir);
								mmsAttPath = attachmentsDir.getAbsolutePath();
							} catch (IOException e) {
								mmsAttPath = null;
							}
						}
					}
				}
				// A stored standard category goes both to RestoreManager and to RESTORE_DETAILS; a
				// failed download adds neither.
				if ((storeMe != null) && (mDb.isStandardCategory(itemInfo.getCategoryName()))) {
					mRestoreManager.addCategory(new RestoreCategoryInfo(catName,
							itemInfo.getItem().getCount(), storeMe.getPath(), mmsAttPath));
					saveForRestoreLater(catName, itemInfo.getItem().getCount(), storeMe.getPath(), itemInfo.getItem()
							.getSize(), mmsAttPath);
				} else {
					// not a standard category; skip...
				}
			}
		}
		return isFirst;
	}

	/**
	 * Download the given item categories files (last)
	 */
	final void finishLastDownloads()
	{
		File storeMe = null;
		// Only application_shortcuts.sync is fetched at this point, always with isRestoring true;
		// any other category still pending is just logged.
		Map<String, Item> items = mDb.getStandardItems("pending");
		if (!items.isEmpty()) {
			for (Map.Entry<String, Item> itemKV : items.entrySet()) {
				String catName = itemKV.getKey();
				// store the vanished Application Shortcuts item finally !:
				if ("application_shortcuts.sync".equals(catName)) {
					final ItemInfo itemInfo = new ItemInfo(itemKV.getValue(), catName);

					// Download the files
					storeMe = downloadFile(itemInfo, true);
					// No attachments folder exists for this category, so the path passed on stays
					// null.
					String mmsAttPath = null;
					if ((storeMe != null) && (mDb.isStandardCategory(itemInfo.getCategoryName()))) {
						mRestoreManager.addCategory(new RestoreCategoryInfo(catName,
								itemInfo.getItem().getCount(), storeMe.getPath(), mmsAttPath));
						saveForRestoreLater(catName, itemInfo.getItem().getCount(), storeMe.getPath(), itemInfo
								.getItem().getSize(), mmsAttPath);
					} else {
						// not a standard category; skip...
					}
				} else {
					mLogger.warn("TransferHandler", "last download step gives me %s category pending", catName);
				}
			} // for
		} // !pending
	}

	// only broadcast the new status. Apps are meant to refresh themselves
	// but won't be able to find out the what was _transferred_.
	void broadcastProgress(ItemInfo itemInfo)
	{
		// Tallies are read fresh from the DB and adjusted with the current item before going to
		// the peer and to the local broadcast.
		AllTransferableCategories tallies = mDb.getTallyAllCategories();
		String categoryName = itemInfo.getCategoryName();
		tallies.adjustTransferred(itemInfo);
		// broadcastTallies runs before the max-retry override, so only the local intent reports
		// all files done; the peer gets the real counts.
		broadcastTallies(tallies, categoryName);
		if (maxRetryReached) {
			mLogger.debug("TransferHandler",
					"Max Retry reached : reset tallies transferred files : "
							+ tallies.getTotalFiles());
			// With 40 total files and 35 transferred, the local tallies report 40 of 40.
			tallies.setTransferredFiles(tallies.getTotalFiles());
		}
		Bundle data = new Bundle();
		Item item = itemInfo.getItem();
		data.putSerializable("wireStatistic", mWireStat);
		data.putSerializable("tallies", tallies);
		// Indicates current category being transferred
		data.putString("item_category_name", categoryName);
		// Number of errors in current category
		data.putInt("item_error_count", item.getErrorCount());
		// Last Error Code in current category
		data.putInt("item_extended_error", item.getExtendedError());
		// Last Error description in current category
		data.putString("item_last_exception", item.getLastException());
		// Receivers get one Bundle under the progress extra, holding the wire statistic, the
		// tallies and the current item's error data.
		Intent extras = new Intent(mIntentAction);
		extras.putExtra("progress", data);
		MCTBroadcastManager.getInstance(mContext);
		MCTBroadcastManager.sendBroadcast(extras);
		// The 1 ms pause follows every broadcast.
		sleepMillis(1);
	}

	private void broadcastTallies(AllTransferableCategories tallies, String catName)
	{

		// =============== start temporary calculation for Messages category ===================#
		boolean isPrompt = false;
		// Transfer settings mode 1 for this device merges SMS, MMS and MMS attachments into one
		// messages.sync entry, both for the current name and in the category list.
		if (mRemote.getTransferSettings() != null && mRemote.getTransferSettings()
				.getMode(mRemote.getDeviceId()) == 1) {
			isPrompt = true;
		}

		if (isPrompt
				&& (catName.equals("sms.sync")
				|| catName.equals("mms.sync") || catName
				.equals("mms.sync.attachments")))
			catName = "messages.sync";

		ItemCategory messageSmsMMSCategory = new ItemCategory("messages.sync", 0, 0, 0, 0L, 0L);

		List<ItemCategory> categories = new ArrayList<ItemCategory>();
		for (int i = 0; i < tallies.size(); i++) {
			TransferableCategory transferableCategory = tallies.get(i);
			String tempCatName = transferableCategory.getName();
			if (isPrompt
					&& (tempCatName.equals("sms.sync")
					|| tempCatName.equals("mms.sync") || tempCatName
					.equals("mms.sync.attachments"))) {
				// The merged entry is rebuilt for each part, adding its file counts and its bytes,
				// with completed bytes taken as size minus remaining.
				messageSmsMMSCategory = new ItemCategory("messages.sync", messageSmsMMSCategory.getTotalFiles()
						+ transferableCategory.getCount(),
						messageSmsMMSCategory.getCompletedFiles() + transferableCategory.getTransferredFiles(), 0,
						messageSmsMMSCategory.getTotalBytes() + transferableCategory.getSizeInBytes(),
						messageSmsMMSCategory.getCompletedBytes() + (transferableCategory.getSizeInBytes() - transferableCategory
								.getRemaining()));
			} else {
				// For an unmerged category, completed bytes are size minus remaining: 5000 bytes
				// with 1200 remaining gives 3800.
				ItemCategory itemCategory = new ItemCategory(tempCatName, transferableCategory.getCount(),
						transferableCategory.getTransferredFiles(), 0, transferableCategory.getSizeInBytes(),
						transferableCategory.getSizeInBytes() - transferableCategory.getRemaining());
				categories.add(itemCategory);
			}
		}
		// The merged entry is added only once a part has a completed file, and its completed count
		// is sent one lower: SMS 90 of 100 plus MMS 10 of 20 go out as 99 of 120.
		if (isPrompt && messageSmsMMSCategory.getCompletedFiles() > 0) {
			categories.add(new ItemCategory("messages.sync", messageSmsMMSCategory.getTotalFiles(),
					messageSmsMMSCategory.getCompletedFiles() - 1, 0, messageSmsMMSCategory.getTotalBytes(), messageSmsMMSCategory
					.getCompletedBytes()));
		}
		ItemCategory[] itemCategories = categories
				.toArray(new ItemCategory[categories.size()]);

		if (tallies != null) {
			// From the second sample on, the time and byte deltas since the last sample feed the
			// wire statistic: 2000 ms and 1000000 more bytes are added as one sample.
			if (mLastSampleTime > 0) {
				long msElapsed = System.currentTimeMillis() - mLastSampleTime;
				long lastBytesTransferred = tallies.getBytesTransferred() - mLastBytes;
				mWireStat.add(msElapsed, lastBytesTransferred);
				mLogger.debug("TransferHandler", "added new Wirestatistic: speed=%d bytes/sec", mWireStat.getBytesPerSecond());
			}
			mLastSampleTime = System.currentTimeMillis();
			mLastBytes = tallies.getBytesTransferred();
			// Without a Client the sample is still taken, but nothing goes to the peer.
			if (mClient == null) {
				return;
			}
			// compose a message with tallies to send back:
			final String catName2Send = catName;
			final AllTransferableCategories statsObj = tallies;

			// Each broadcast starts a new thread for the peer message, so the network send never
			// holds up the caller.
			Thread progressSender = new Thread(new ProgressSendRunnable(this, itemCategories, catName2Send, statsObj));
			progressSender.start();
		} // if tallies not null
	}

	// callback message to be sent back upon transfer write completion (if requested)
	final void sendComplete()
	{
		mLogger.debug("TransferHandler", "Done downloading content, may send status.complete");
		if (mClient != null) {
			// The reply, whatever its outcome, counts toward postTransferPendingCallbacks.
			mClient.sendStatus(new Status(Status.Statuses.complete), 10000, createMessageCallback());
		}
	}

	/**
	 * Handle the download error of the given item request.
	 * As it was not marked as "transferred", we will retry (related item completion & progress bar calc)
	 */
	void handleError(ItemInfo itemInfo, Exception error, boolean isRestoring)
	{
		Item item = itemInfo.getItem();

		if (error != null) {
			mLogger.error("TransferHandler", "broadcastError(): item=%s", error, item.toString());
			boolean isHttpError = error instanceof P2PHttpException;
			// GONE and INTERNAL_ERROR responses reset the error count to 0, and other HTTP errors
			// add 1. Non-HTTP errors add the weight of the matching NetworkException and store its
			// code and description.
			boolean isGone2 = isHttpError
					&& ((((P2PHttpException) error).getResponseCode() == HttpStatus.GONE
					.getRequestStatus()) || (((P2PHttpException) error).getResponseCode() == HttpStatus.INTERNAL_ERROR
					.getRequestStatus()));
			if (isGone2) {
				// don't retry immediately - item GONE or InternalServerError:
				item.setErrorCount(0);
			} else {
				if (isHttpError) {
					// leave item as pending w/o trashing error count
					item.setErrorCount(item.getErrorCount() + 1);
				} else {
					// use sizeable error pockets in case of any storage/connection problem:
					NetworkException ne = toNetworkException(error);
					item.setErrorCount(item.getErrorCount() + ne.getWeight());
					item.setExtendedError(ne.getRetCode());
					item.setLastException(ne.getDescription());
				}
			}
			mLogger.warn("TransferHandler", "P2PHttpException/Gone=%b/%b, item.errorCount=%d", isHttpError, isGone2, item.getErrorCount());
		}
		// The item is always marked failed and broadcast, even when error is null.
		mDb.setItemFailed(itemInfo.getCategoryName(), item, isRestoring);
		broadcastProgress(itemInfo);
	}

	private NetworkException toNetworkException(Exception e)
	{
		// The first NetworkException in declaration order whose name occurs in the exception's
		// toString wins; with no match the result stays MiscCommunicationError.
		String estr = e.toString();
		NetworkException ne = NetworkException.MiscCommunicationError;
		if (estr != null) {
			for (NetworkException err : NetworkException.values()) {
				if (estr.contains(err.getName())) {
					ne = err;
					break;
				}
			}
		}
		mLogger.debug("TransferHandler", "parser returned NE=%s (wei=%d)", ne.getDescription(), ne.getWeight());
		return ne;
	}

	/** @return true if the remote is the cloud */
	final boolean isCloud()
	{
		// Depends on the remote's type string, which can differ from the constructor flag that
		// isCloudMode returns.
		return "cloud".equals(mRemote.getType());
	}

	public final boolean isCloudMode()
	{
		return mIsCloud;
	}

	final IMessageCallback createMessageCallback()
	{
		return new MessageCallback(this);
	}

	public final void setRestoreFlag(boolean flag)
	{
		mRestoreManager.setStandardContacts(flag);
	}

	public final void setRestoreLevel(int level)
	{
		mRestoreManager.setContactCount(level);
	}

	public final void setRestoreOnCancel(boolean flag)
	{
		mLogger.debug("TransferHandler", "Set Restore On Cancel:" + flag + mRestoreCancel.getMode());
		mRestoreOnCancel = flag;
		// Turning restore-on-cancel off sets cancel mode 0, drops contacts, call logs and messages
		// from the restore, and stops the worker. Because mRestoreOnCancel is already false,
		// runDownload then clears the resume keys instead of restoring.
		if (mRestoreOnCancel == false) {
			mCancelMode = 0;
			mRestoreCancel.setMode(0);
			mRestoreManager.removeCategory("contacts.sync");
			mRestoreManager.removeCategory("calllogs.sync");
			mRestoreManager.removeCategory("messages.sync");
			stop();
			resetRestoreState(mContext);
			clearNotifications(mContext);
			mLogger.debug("TransferHandler", "Set Restore On Cancel333:" + flag + mRestoreCancel.getMode());
		}
	}

	public final void setCancelMode(int mode)
	{
		mLogger.debug("TransferHandler", "Set Restore On Cancel2:" + mode + mRestoreCancel.getMode());
		// The mode reaches the cancel handler before stop() joins the worker; the static copy read
		// by onCategoryEnd is set only after stop returns.
		mRestoreCancel.setMode(mode);
		stop();
		mCancelMode = mode;
		clearNotifications(mContext);
		mLogger.debug("TransferHandler", "Set Restore On Cancel3:" + mode + mRestoreCancel.getMode());
	}

	void markTransferred(String category)
	{
		// Builds a marker Item for the category with status transferred and error count 0.
		Item itemStatus = new Item(category, "", "transferred", 1L, 1);
		itemStatus.setErrorCount(0);
		mLogger.debug("TransferHandler", "Update Transfer Status " + category);
		// When isAttOperator() is true, or for the two settings markers, the marker replaces any
		// existing item, and settings_restore_failed is recorded as failed instead. Other
		// categories are inserted as new standard items and then marked transferred.
		if (isAttOperator() || category.equals("custom_restore_settings") || category.equals("settings_restore_failed")) {
			if (category.equals("settings_restore_failed")) {
				mDb.setItemFailed(category, itemStatus, true);
			} else {
				mDb.replaceItem(category, itemStatus);
				mDb.setItemTransferred(itemStatus.getCategory(), itemStatus);
			}
			return;
		}
		mDb.insertStandardItem(category, itemStatus, false);
		mDb.setItemTransferred(itemStatus.getCategory(), itemStatus);
	}

	static boolean isAttOperator()
	{
		String operator = MctUtils.getOperator();
		// An empty operator string counts as a match; the other comparison ignores case.
		if (operator.isEmpty()) {
			return true;
		} else if (operator.equalsIgnoreCase("att")) {
			return true;
		} else {
			return false;
		}
	}

	private void restoreVolume(int type, int lastStreamTypeVolume, int flags)
	{
		try {
			// A successful set writes the stream's marker from volumeKeyName and counts one
			// restored setting; a failure is only logged.
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamVolume(type, lastStreamTypeVolume, 0);
			markTransferred(volumeKeyName(type));
			mSettingsRestoredCount++;
		} catch (Exception e) {
			mLogger.debug("TransferHandler",
					"Exception while restoring sound settings : " + e.getMessage());
			e.printStackTrace();
		}
	}

	private int computeVolume(int lastStreamTypeVolume, int streamMaxLevel)
	{
		int m_GlobalVolumeLevel = 0;
		// The stored value is a percentage of the stream maximum, with integer division: 50 with a
		// maximum of 7 gives 3. A value of 10 gives 0 and is raised to 1, so a non-zero source
		// never becomes 0, while 0 stays 0.
		m_GlobalVolumeLevel = lastStreamTypeVolume * streamMaxLevel / 100;
		if (m_GlobalVolumeLevel <= 0 && lastStreamTypeVolume > 0) {
			m_GlobalVolumeLevel = 1;
		}
		mLogger.debug("TransferHandler", "Volume Level = " + lastStreamTypeVolume
				+ " : streamMaxValue = " + streamMaxLevel
				+ " : Percent Value = " + m_GlobalVolumeLevel);
		return m_GlobalVolumeLevel;
	}

	private void initCategoryStatus()
	{
		SharedPreferences prf;
		Context context = mContext;
		prf = context.getSharedPreferences("RESTORE_PREF_CATEGORY_STATUS", Context.MODE_PRIVATE);
		// A fresh RESTORE_PREF_CATEGORY_STATUS instance is handed to the RestoreManager on every
		// restore start.
		mRestoreManager.setCategoryStatusPrefs(prf);
	}

	static void clearNotifications(Context context)
	{
		try {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Apps targeting O or later delete the notification channel, which also removes its
			// notifications; older targets cancel all notifications; any exception is ignored.
			if (MctUtils.isTargetSdkAtLeast(Build.VERSION_CODES.O, context)) {
				String CHANNEL_ID = context.getString(R.string.notification_channel_id);
				manager.deleteNotificationChannel(CHANNEL_ID);
			} else {
				manager.cancelAll();
			}
		} catch (Exception e) {
			// do nothing...
		}
	}

	protected static void sleepMillis(int milliseconds)
	{
		// Zero or negative durations become 1 ms. An interrupt is swallowed, and Thread.sleep has
		// already cleared the interrupted status.
		long interval = milliseconds > 0 ? milliseconds : 1L; // not 0, but >= 1
		try {
			Thread.sleep(interval);
		} catch (InterruptedException e) {
			// do nothing
		}
	}

	final void startRestoreManager()
	{
		mLogger.debug("TransferHandler", "RestoreManager. status " + mRestoreInProgress);
		sleepMillis(100);
		// The static flag keeps a second restore from starting while one runs;
		// RestoreProgressListener clears it on end or error.
		if (!mRestoreInProgress) {
			mRestoreInProgress = true;
			// Have to initialize this, if not its keeping the reference earlier registered
			initCategoryStatus();
			mRestoreManager.startRestore(new RestoreProgressListener(this));
			// After the hand-off, the saved file, size, folder and count keys of the contact, call
			// log and message categories are cleared.
			clearRestoreDetails(mContext);
		}
	}

	private static void resetRestoreState(Context context)
	{
		SharedPreferences prefM = context.getSharedPreferences("RESTORE_DETAILS", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefM.edit();
		// The restore-complete text is reset from resources before the old keys are removed.
		RestoreManager.restoreCompleteString = context.getString(R.string.restore_complete);
		// Clear Previous Details
		clearRestoreDetails(context);
		// Clear All Data
		prefsEditor.remove("RESUME_RESTORE");
		prefsEditor.remove("Restore_complete_string");
		prefsEditor.commit();
		sleepMillis(100);
	}

	public static void clearRestoreDetails(Context context)
	{
		SharedPreferences prefM = context.getSharedPreferences("RESTORE_DETAILS", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefM.edit();
		String catList[] = { "contacts.sync", "calllogs.sync", "sms.sync", "mms.sync" };
		for (int i = 0; i < catList.length; i++) {
			String catName = catList[i];
			prefM.getLong("RESTORE_" + catName + "_COUNT", 0L);
			// For each category, the file name, size, folder path and progress count written by
			// saveForRestoreLater and the listener are removed.
			prefsEditor.remove(catName);
			prefsEditor.remove(catName + "-Size");
			prefsEditor.remove(catName + "-Folder-Path");
			prefsEditor.remove("RESTORE_" + catName + "_COUNT");
		}
		prefsEditor.commit();
		sleepMillis(100);
	}

	public final void resumeRestore()
	{
		if (prefs == null) {
			prefs = mContext.getSharedPreferences("RESTORE_DETAILS", Context.MODE_PRIVATE);
		}
		// A rebuilt restore starts only when runDownload left RESUME_RESTORE true.
		boolean resume = prefs.getBoolean("RESUME_RESTORE", false);
		mLogger.debug("TransferHandler", "resumeRestore(): %s=%b", "RESUME_RESTORE", resume);
		if (resume) {
			String completeString = prefs.getString("Restore_complete_string", "");
			if (completeString != null && completeString.length() > 0) {
				RestoreManager.restoreCompleteString = completeString;
				mLogger.debug("TransferHandler", "Restore complete String:%s", RestoreManager.restoreCompleteString);
			}
			String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(mContext);
			String[] catList;
			// messages can only be restored while this app is the default SMS app
			if (MctUtils.requiresDefaultSmsApp(mContext)
					&& (defaultSmsPackage == null || !defaultSmsPackage.equals(mContext.getPackageName()))) {
				// If the device requires the default SMS app and this app is not it, SMS and MMS
				// are left out, and only contacts and call logs are restored.
				catList = new String[] { "contacts.sync", "calllogs.sync" };
			} else {
				catList = new String[] { "contacts.sync", "calllogs.sync", "sms.sync", "mms.sync" };
			}
			for (int i = 0; i < catList.length; i++) {
				String catName = catList[i];
				String fileName = prefs.getString(catName, "");
				String folderPath = prefs.getString(catName + "-Folder-Path", "");
				long size = prefs.getLong(catName + "-Size", 0L);
				int totalCount = prefs.getInt(catName + "-Count", 0);
				int resumeFrom = (int) prefs.getLong("RESTORE_" + catName + "_COUNT", 0L);
				// A category is added again only with a saved file name and a count above 0, and
				// it resumes from its progress count: a -Count of 500 with
				// RESTORE_contacts.sync_COUNT 200 resumes contacts at 200.
				if (fileName != null && fileName.length() > 0 && totalCount > 0) {
					mRestoreManager.addCategory(new RestoreCategoryInfo(catName, totalCount, fileName, folderPath, resumeFrom));
					mLogger.debug("TransferHandler", "resumeRestore:" + catName + " size:" + size + " resume from:" + resumeFrom);
				}
			}
			// startRestoreManager still does nothing while a restore is marked in progress.
			startRestoreManager();
		}
	}

	/** Get a list of Deferred Categories */
	public static String getDeferredCategories()
	{
		// The same string that downloadPending tests by substring.
		return "wallpapers,wifi,application_shortcuts.sync";
	}

	private void saveForRestoreLater(String catName, int totalCount, String fileName, long size, String filePath)
	{

		if (prefs == null) {
			prefs = mContext.getSharedPreferences("RESTORE_DETAILS", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = prefs.edit();
		// These are the keys resumeRestore reads back. The folder path is written only when an
		// attachments folder was unpacked, and the progress count starts at 0.
		editor.putString(catName, fileName);
		editor.putLong(catName + "-Size", size);
		editor.putInt(catName + "-Count", totalCount);

		if (filePath != null) {
			editor.putString(catName + "-Folder-Path", filePath);
		}
		editor.putLong("RESTORE_" + catName + "_COUNT", 0L);

		editor.commit();
		mLogger.debug("TransferHandler", "saveForRestoreLater:" + catName + " file:" + fileName + " size:" + size);
		sleepMillis(100);
	}

	void broadcastCorrupted()
	{
		mLogger.debug("TransferHandler", "Corrupted content!!");
		// The bundle carries only item_last_exception set to CORRUPTED, with no tallies or wire
		// statistic.
		Bundle data = new Bundle();
		// Stop Reason for SDK Consumer
		data.putString("item_last_exception", "CORRUPTED");
		Intent extras = new Intent(mIntentAction);
		extras.putExtra("progress", data);
		MCTBroadcastManager.getInstance(mContext);
		MCTBroadcastManager.sendBroadcast(extras);
		sleepMillis(1);
	}

	void restoreSettings(Settings settings)
	{
		try {
			int m_GlobalVolumeLevel = 0;
			int m_StreamMaxLevel = 0;
			// Everything below needs at least one Wifi entry. Its first entry supplies the volume
			// and ring mode values, and wallpapers too are applied only inside this branch.
			if (settings != null) {
				Wifis wifis = settings.getWifis();
				WallPapers wallPapers = settings.getWallPapers();
				if (wifis != null) {
					List<Wifi> wifi = wifis.getWifiList();
					if (wifi != null && wifi.size() > 0) {
						Wifi wifiSingle = wifi.get(0);
						try {
							// A null wallpaper container throws here, and the outer catch skips
							// all wallpapers; only the entry named main is decoded and set.
							for (Wallpaper wallPaper : wallPapers.getWallpaperList()) {
								try {
									boolean isBackgroundChange = false;
									try {
										if (!"main".equals(wallPaper.getString("name"))) {
											continue;
										}
										BitmapFactory.Options options = new BitmapFactory.Options();
										// Below Lollipop the bitmap is decoded at half width and
										// height.
										options.inSampleSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 1 : 2;
										Bitmap bitmap = BitmapFactory
												.decodeByteArray(wallPaper.getBytes("pixels"), 0, wallPaper.getBytes("pixels").length, options);
										if (bitmap != null) {
											WallpaperManager myWallpaperManager = WallpaperManager.getInstance(mContext);
											myWallpaperManager.setBitmap(bitmap);
											isBackgroundChange = true;
										}
									} catch (Exception w) {
										mLogger.debug("TransferHandler", "Setting wallpaper..Failed " + w.getMessage());
										w.printStackTrace();
									}
									// Only a wallpaper that was actually set writes
									// wallpaper_settings and counts as restored.
									if (isBackgroundChange) {
										markTransferred("wallpaper_settings");
										mSettingsRestoredCount++;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (Exception wlp) {
						}
						try {
							/* Sound Settings */
							AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
							// Ring volume is restored only below Android N with isAttOperator()
							// true; notification, system and media volumes are always restored.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && isAttOperator()) {
								m_StreamMaxLevel = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
								m_GlobalVolumeLevel = computeVolume(wifiSingle.getInt("ringvolume"), m_StreamMaxLevel);
								restoreVolume(AudioManager.STREAM_RING, m_GlobalVolumeLevel, 0);
							}
							//notification volume
							m_StreamMaxLevel = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
							m_GlobalVolumeLevel = computeVolume(wifiSingle.getInt("notifcationvolume"), m_StreamMaxLevel);
							restoreVolume(AudioManager.STREAM_NOTIFICATION, m_GlobalVolumeLevel, 0);
							m_StreamMaxLevel = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
							m_GlobalVolumeLevel = computeVolume(wifiSingle.getInt("systemvolume"), m_StreamMaxLevel);
							restoreVolume(AudioManager.STREAM_SYSTEM, m_GlobalVolumeLevel, 0);
							m_StreamMaxLevel = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
							m_GlobalVolumeLevel = computeVolume(wifiSingle.getInt("mediavolume"), m_StreamMaxLevel);
							restoreVolume(AudioManager.STREAM_MUSIC, m_GlobalVolumeLevel, 0);
							if (isAttOperator()) {
								// Ring mode follows the same rule; a mode matching none of the
								// three keeps Ringer_mode as the marker name.
								int ringMode = wifiSingle.getInt("ringmode");
								String key = "Ringer_mode";
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
									try {
										AudioManager manager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
										manager.setRingerMode(ringMode);
										if (ringMode == AudioManager.RINGER_MODE_NORMAL) {
											key = "sound_profile_on";
										} else if (ringMode == AudioManager.RINGER_MODE_SILENT) {
											key = "sound_profile_mute";
										} else if (ringMode == AudioManager.RINGER_MODE_VIBRATE) {
											key = "sound_profile_vibrate";
										}
										markTransferred(key);
										mSettingsRestoredCount++;
									} catch (Exception e) {
										mLogger.debug("TransferHandler",
												"Exception while restoring RingerMode : " + e.getMessage());
										e.printStackTrace();
									}
								}
							}
						} catch (Exception tw) {
							mLogger.debug("Sound Settings Exception", "restoring RinggerMode" + tw.getMessage());
							tw.printStackTrace();
						}
					}
				}
			}
			// Add Custom Restore To mark sound settings complete
			if (mSettingsRestoredCount > 0 && !isAttOperator()) {
				markTransferred("custom_restore_settings");
			}
			if (mSettingsRestoredCount <= 0) {
				markTransferred("settings_restore_failed");
			}
		} catch (Exception e) {
			mLogger.debug("TransferHandler", "Exception while restoring settings : " + e.getMessage());
			e.printStackTrace();
		}
	}

	private static String volumeKeyName(int stream)
	{
		// Streams not listed map to Invalid_Key, which markTransferred still records.
		switch (stream) {
			case AudioManager.STREAM_VOICE_CALL: return "voice_call_volume";
			case AudioManager.STREAM_SYSTEM: return "system_volume";
			case AudioManager.STREAM_RING: return "ring_volume";
			case AudioManager.STREAM_MUSIC: return "media_volume";
			case AudioManager.STREAM_ALARM: return "alarm_volume";
			case AudioManager.STREAM_NOTIFICATION: return "notification_volume";
		}
		return "Invalid_Key";
	}

}
