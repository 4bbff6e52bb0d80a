package com.minonia.mct.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.minonia.mct.sdk.content.extraction.ExtractionResult;
import com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil;
import com.minonia.mct.sdk.content.transfer.db.DB;
import com.minonia.mct.sdk.content.transfer.db.DB_SOURCE_SIDE;
import com.minonia.mct.sdk.content.transfer.db.DB_TARGET_SIDE;
import com.minonia.mct.sdk.content.transfer.utilities.TransferService;
import com.minonia.mct.sdk.engines.ExtractionEngine;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.RemoteStorageManagerException;
import com.minonia.mct.sdk.nearby.NearbyMsgManager;
import com.minonia.mct.sdk.net.wifi.AccessPoint;
import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.minonia.mct.sdk.otg.OTGManager;
import com.minonia.mct.sdk.transfer.File;
import com.minonia.mct.sdk.transfer.UsageInfo;
import com.minonia.mct.sdk.transfer.cache.TransferCache;
import com.minonia.mct.utils.MctUtils;
import com.minonia.p2p.Client;
import com.minonia.p2p.callbacks.IMessageCallback;
import com.minonia.p2p.common.P2PJsonException;
import com.minonia.p2p.containers.AllTransferableCategories;
import com.minonia.p2p.containers.FeedbackScore;
import com.minonia.p2p.containers.FileShareContent;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.TransferableCategory;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.p2p.events.SourceInfo;
import com.minonia.p2p.events.SourceInfo$Os;
import com.minonia.p2p.helpers.JSONHelper;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This the facade class for the SDK.  It maintains/persists the extracted inventory.<p/>
 * A singleton instance is obtained by calling {@link #getInstance()}.<p/>
 * Subsequently configure(...) must be called before all other functions.<p/>
 * Internally, {@link Mct} uses the following components:<ul>
 * <li>{@link ExtractionEngine} to do all the work of scanning a platform.</li>
 * <li>{@link TransferService}</li>
 * <li>{@link DB}</li>
 * </ul>
 */
public class Mct implements MobileContentTransfer {
	// Parent context provided by Application.
	Context context;

	// Logging facility provided by Application.
	Log log;

	//
	// Transfer mode
	//

    private DB targetDb;
    /**
     * Inventory writes go to activeDb, which starts on the source side and becomes a target-side
     * DB after selectActiveDb("cloud"). The category and item queries below always read targetDb.
     */
    private DB activeDb;                          /** DB where the data is stored for retrieval */
	private TransferCache transferCache;             /** Temp folder for downloading data from the cloud */

    private Map<String, RemoteStorageManager> remoteStorageManagers;

	/** Supplied at the last call to configure */
	private boolean otgEnabled = false;
	/** Whether app shortcuts are extracted (useNfcP2P at the last configure); the cable scan reads them too. */
	private boolean appShortcutsEnabled = false;
	/** Whether the last scan of the cable's phone completed. */
	private boolean otgContentRetrieved = false;
	/** True while startContentTransfer runs the scan of the cable's phone. */
	private volatile boolean otgTransferring = false;

	/**
	 * Null unless the last configure had useOtg set. Every OTG accessor checks for null and falls
	 * back to false or does nothing.
	 */
	private OTGManager otgManager;

    /**
     * True only if nearby was requested and OTG was neither paired nor server during configure.
     * nearbyMsgManager exists only when this is true, so every nearby method tests it first.
     */
    private boolean nearbyEnabled;
    private NearbyMsgManager nearbyMsgManager;

	//
	// Inventory Management
	//
	private FeedbackScore feedbackScore;

	//
	// Content Extraction
	//
	private ExtractionEngine extractionEngine;
	/** MCT Messages Util instance */
	private MctMessagesUtil messagesUtil;

	//
	// Bw Compat
	//
	int progress;
	/**
	 * UpdateRunnable polls this until it reads 100 after a stop-partial-scan signal.
	 */
	int scanState;
	private String targetOs;
	private SharedPreferences preferences;

	private Mct() {
	}

	/**
	 * Created lazily on the first getInstance call and never replaced; configure only reassigns
	 * its fields.
	 */
	private static Mct instance;

	/**
	 * Returns the singleton instance.  All configuration can be reset by calling configure().
	 *
	 * @return singleton instance.
	 */
	public static Mct getInstance() {
		if (instance == null) {
			instance = new Mct();
		}
		return instance;
	}

	public final synchronized int getScanState() {
		return scanState;
	}

	public final synchronized void setScanState(int state) {
		scanState = state;
	}

	@Override
	public final synchronized int getProgress() {
		return progress;
	}

	/**
	 * Progress latches at 100. Any later call, including setProgress(0), leaves it at 100.
	 */
	public final synchronized void setProgress(int step) {
		if (progress != 100) {
			progress = step;
		}
	}

	@Override
	public final boolean isOtgPaired() {
		boolean isPaired = false;
		if (otgManager != null) {
			isPaired = otgManager.isPaired();
		}
		return isPaired;
	}

	@Override
	public final boolean isOtgServer() {
		boolean isServer = false;
		if (otgManager != null) {
			isServer = otgManager.isServer();
		}
		return isServer;
	}

	@Override
	public final void setOtgServer(boolean isServer) {
		if (otgManager != null) {
			otgManager.setServer(isServer);
		}
	}

	@Override
	public final boolean isOtgTransferringData() {
		boolean isTransferingData = false;
		if (otgManager != null) {
			// The result comes from the flag startContentTransfer holds while the scan runs; the
			// instance field only gates the read.
			isTransferingData = otgTransferring;
		}
		return isTransferingData;
	}

	/**
	 * Configures the SDK. Must be called before all other functions.
	 *
	 * @param log     required to log actions
	 * @param useOtg  Use OTG Provider
	 */
	@Override
	public final void configure(Context context, Log log, Map<String, RemoteStorageManager> remoteStorageManagers, FileOutputStreamFactory fileOutputStreamFactory, String enabledCategories, RoutersList routersList, boolean useIncremental, boolean backupNine, boolean useNfcP2P, boolean useOtg, boolean enableNearby,
			List<String> excludedCategories) throws IllegalArgumentException {

		// A context, a log and at least one remote storage manager are mandatory. A failed check
		// leaves the previous configuration in place.
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}
		if (log == null) {
			throw new IllegalArgumentException("log is null");
		}
		if (remoteStorageManagers == null || remoteStorageManagers.size() == 0) {
			throw new IllegalArgumentException("remoteStorageManagers is null or empty");
		}

		this.context = context;
		this.log = log;
		this.remoteStorageManagers = remoteStorageManagers;

		// Each configure starts over on the source-side DB, which undoes an earlier
		// selectActiveDb("cloud").
		this.activeDb = new DB_SOURCE_SIDE(context);
		this.targetDb = new DB_TARGET_SIDE(context);

		this.transferCache = TransferCache.getInstance();

		this.messagesUtil = new MctMessagesUtil(this.context, this.log, fileOutputStreamFactory);

		// everything defaults to null unless otg is turned on
		otgEnabled = useOtg;
		appShortcutsEnabled = useNfcP2P;
		// Reset first, so that reconfiguring without OTG leaves no manager from an earlier call.
		otgManager = null;
		if (otgEnabled) {
			otgManager = OTGManager.initialize(this.context, this.log, this.targetDb);

			// Responder files and threads are set up only when MctUtils.isNotR2g is true.
			// Otherwise OTG runs without them and the file arrays stay null.
			if (MctUtils.isNotR2g(this.context)) {

				// Every marker file gets the same timestamp as its content. The threads test only
				// whether a file exists, never what it contains.
				String dateInMs = System.currentTimeMillis()+"";

				responderDir = OTGManager.createSourceResponderFolder();
				// A null responder folder means no marker files and no threads.
				if (responderDir != null) {
					// Each action has its own marker file. The peer signals an action by deleting
					// the file, and the threads react to its absence.
					specialDeleteFolderFiles = new String[] {
							OTGManager.newResponderPath("special-delete-folder-check")
					};

					stopPartialScanFiles = new String[] {
							OTGManager.newResponderPath("stop-partialscan-action")
					};

					startTransferFiles = new String[] {
							OTGManager.newResponderPath("start-transfer-action")
					};

					stopTransferFiles = new String[] {
							OTGManager.newResponderPath("stop-transfer-action")
					};

					cancelTransferFiles = new String[] {
							OTGManager.newResponderPath("cancel-transfer-action")
					};

					appExitFiles = new String[] {
							OTGManager.newResponderPath("app-exit-action")
					};

					getItemsFiles = new String[] {
							OTGManager.newResponderPath("get-items-action")
					};

					getSourceInfoFiles = new String[] {
							OTGManager.newResponderPath("get-sourceinfo-action")
					};

					getSourceDcFiles = new String[]{
							OTGManager.newResponderPath("get-sourcedc-action")
					};

					deviceLinkedFiles = new String[] {
							OTGManager.newResponderPath("device-linked-action")
					};

					responderActionFiles = new String[] {
							OTGManager.newResponderPath("responder-action")
					};

					// All markers must exist before the threads start. Otherwise the first poll
					// would read every missing file as a received action.
					writeStringToFile(specialDeleteFolderFiles[0], dateInMs);
					writeStringToFile(stopPartialScanFiles[0], dateInMs);
					writeStringToFile(startTransferFiles[0], dateInMs);
					writeStringToFile(stopTransferFiles[0], dateInMs);
					writeStringToFile(cancelTransferFiles[0], dateInMs);
					writeStringToFile(getItemsFiles[0], dateInMs);
					writeStringToFile(getSourceInfoFiles[0], dateInMs);
					writeStringToFile(getSourceDcFiles[0], dateInMs);
					writeStringToFile(deviceLinkedFiles[0], dateInMs);
					writeStringToFile(responderActionFiles[0], dateInMs);
					writeStringToFile(appExitFiles[0], dateInMs);

					responderThread = new Thread(new ResponderRunnable(this));
					updateThread = new Thread(new UpdateRunnable(this));
					log.debug("MCTSDK", "OTG-SOURCE: initSourceSideOTG() : STARTING SOURCE SIDE RESPONDER THREADS");
					// Must be set before start(), because both loops exit as soon as running is
					// false.
					running = true;
					responderThread.start();
					updateThread.start();

				}
			}

			if (otgManager != null) {
				otgManager.start();
			}
		}

        // Nearby needs OTG to be neither paired nor server. With OTG disabled otgManager is null,
        // and enableNearby alone decides.
        boolean enableNearbyFinally = false;
        if(enableNearby && (otgManager == null || !otgManager.isPaired()) &&
                (otgManager == null || !otgManager.isServer())){
            enableNearbyFinally = true;
        }
        nearbyEnabled = enableNearbyFinally;
        log.debug("MCTSDK","NearbyFeatureEnabled=%b",nearbyEnabled);
        if(nearbyEnabled) {
            nearbyMsgManager = new NearbyMsgManager(log, context, targetDb);
        }

		// In file share mode the engine is built from context and log only, and excluded
		// categories are left untouched.
		if (FileShareContent.getInstance().isFileShareMode()) {

			log.debug("MCTSDK", "File sharing option, create dummy ExtractionEngine");
			extractionEngine = new ExtractionEngine(context, log);

		} else {

			// An IOException or a SecurityException aborts configure as IllegalArgumentException.
			try {
				extractionEngine = new ExtractionEngine(context, log, messagesUtil, enabledCategories, useIncremental, backupNine, useNfcP2P, excludedCategories);
				removeExcludedCategories(true);
			} catch (IOException e) {
				log.debug("MCTSDK", "configure", e);
				throw new IllegalArgumentException("Could not create ExtractionEngine");
			} catch (SecurityException e) {
				log.debug("MCTSDK", "configure", e);
				throw new IllegalArgumentException("Could not create ExtractionEngine");
			}
		}

		// Read by checkTagChanged, so populateInventory depends on configure having reached this
		// point.
		preferences = context.getSharedPreferences("mctsdk", Context.MODE_PRIVATE);

		// May be null, in which case forgetCurrentWiFiNetworkIfWhiteListed does nothing.
		this.routersList = routersList;

		// Reset to android, for which removeCategoriesNotNeededByOs removes nothing.
		targetOs = SourceInfo$Os.android.toString();
	}

	/**
	 * Returns the current Application's {@link Context}
	 * @return the current Application's Context
	 */
	public final Context getContext() {
		return context;
	}

    /**
     * Each nearby method below does nothing unless nearby was enabled by the last configure.
     */
    public final void stopNearbyMessaging(){
        if(nearbyEnabled) {
            nearbyMsgManager.stopAll();
        }
    }

    public final void sendNearbyMessage(String key){
        if(nearbyEnabled) {
            nearbyMsgManager.setEncryptionKey(key);
        }
    }

    public final void setNearbyIpAddress(String ip){
        if(nearbyEnabled) {
            nearbyMsgManager.getLocalMessage().put("CT_IP_ADDRESS", ip);
        }
    }

    public final void setNearbyPort(int port){
        if(nearbyEnabled) {
            nearbyMsgManager.getLocalMessage().put("CT_PORT", port);
        }
    }

    public final void setNearbySsid(String SSID){
        if(nearbyEnabled) {
            nearbyMsgManager.getLocalMessage().put("CT_SSID", SSID);
        }
    }

    public final void resetNearbyState(boolean cancelled){
        if(nearbyEnabled) {
            nearbyMsgManager.getLocalMessage().setCancelled(false);
        }
    }

    public final void setNearbySessionId(String sessionId){
        if(nearbyEnabled) {
            nearbyMsgManager.getLocalMessage().put("CT_SESSION_ID", sessionId);
        }
    }

    public final void activateNearbyState(boolean activate){
        if(nearbyEnabled) {
            nearbyMsgManager.getLocalMessage().setActive(true);
        }
    }

    public final void setNearbyTransferType(String transferTpe){
        if(nearbyEnabled) {
            nearbyMsgManager.getLocalMessage().put("CT_TRANSFER_TYPE", transferTpe);
        }
    }

    public final void attachNearbyActivity(Activity activity){
        if(nearbyEnabled) {
            nearbyMsgManager.startPublishing(activity);
        }
    }

    public final void detachNearbyActivity(Activity activity){
        if(nearbyEnabled) {
            nearbyMsgManager.unsubscribeStub(activity);
        }
    }

    public final void resumeNearbyActivity(Activity activity){
        if(nearbyEnabled) {
            nearbyMsgManager.subscribeForMessages(activity);
        }
    }

	public final Log getLog() {
		return log;
	}

	public final Map<String, RemoteStorageManager> getRemoteStorageManagers() {
		return remoteStorageManagers;
	}

    /**
	 * Binds the given context to the {@link TransferService}.
	 */
	@Override
	public final ServiceConnection bindTransferService(Context context, ServiceConnectionListener listener){
		TransferConnection tc = new TransferConnection(this, listener);
		// The service Intent is built from the configured context, but the binding is made on the
		// caller's context. BIND_AUTO_CREATE starts the service if it is not running.
		context.bindService(new Intent(this.context, TransferService.class), tc, Context.BIND_AUTO_CREATE);
		return tc;
	}

	public final synchronized void resetEnabledCategories() {
		// Replaces whatever categories configure enabled with exactly these three.
		extractionEngine.setEnabledCategories("contacts.sync,photos.sync,videos.sync");
	}

	@Override
	public final void selectActiveDb(String remoteStorageManagerTag) {
		// Only "cloud" switches the DB. Other tags leave activeDb unchanged, and only a new
		// configure switches back to the source side.
		if ("cloud".equals(remoteStorageManagerTag)) {
			activeDb = new DB_TARGET_SIDE(context);
		}
	}

	/**
	 * Call to populate the inventory.
	 *
	 * @param remoteStorageManagerTag tag of the remote storage manager the inventory comes from
	 * @param progress a callback to provide incremental progress
	 * @return the ItemCollection that was scanned
	 */
	@Override
	public final ItemCollection populateInventory(String remoteStorageManagerTag, ContentProgress progress) {

		log.debug("MCTSDK", "populateInventory(%s)", remoteStorageManagerTag);

		ItemCollection collection = null;

		// Check if the remoteStorageManagerTag matches
		boolean tagChanged = checkTagChanged(remoteStorageManagerTag);
		// A first-ever tag is stored without a wipe. Only a stored tag that differs from this one
		// clears the collection.
		if (tagChanged) {
			// Wipe and start over
			log.debug("MCTSDK", "populateInventory: remoteStorageManagerTag change detected; Wiping administration.");
			activeDb.clearCollection();
		}

		// Before retrieving first inventory, clear the transferCache so we remove all temporary content from a previous session
		// from the local stores. Do this regardless if the scan is interrupted
		transferCache.clear();

		if ("cloud".equals(remoteStorageManagerTag)) {
			// Read the remote inventory.txt file
			try {
				// Requires a manager registered under "cloud".
				RemoteStorageManager remoteStorageManager = remoteStorageManagers.get("cloud");
				File f = remoteStorageManager.download(transferCache.getFile(remoteStorageManager, "/inventory.txt"), new ProgressBridge(this, progress));
				// A missing or empty download leaves collection null, so the DB is not touched.
				if (f != null) {
					// dump the entire file as a String
					String json = readFileAsString(f.getLocalPath());
					log.debug("MCTSDK", "getRemoteItemCollection: Read inventory JSON string as\n%s\n", json);
					if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(json)) {
						// convert the string to a ItemCollection
						JSONObject jsonObject = new JSONObject(json);
						JSONHelper helper = new JSONHelper();
						collection = helper.itemCollectionFromJson(jsonObject);
						// The inventory lists what the old phone uploaded, its standard items as
						// "transferred"; on this phone each is still to be downloaded.
						for (Item standardItem : collection.getIndexedItems().values()) {
							if ("transferred".equals(standardItem.getStatus())) {
								standardItem.setStatus("pending");
							}
						}
					}
				}
			} catch (RemoteStorageManagerException e) {
				// Download and parse failures are only logged. The method then continues with a
				// null collection and keeps existing DB data.
				log.debug("MCTSDK", "PopulateInventory", e);
			} catch (JSONException e) {
				log.debug("MCTSDK", "PopulateInventory", e);
			} catch (IOException e) {
				log.debug("MCTSDK", "PopulateInventory", e);
			} catch (P2PJsonException e) {
				log.debug("MCTSDK", "PopulateInventory", e);
			}

		} else {

			FileShareContent fileShareContent = FileShareContent.getInstance();
			// File share inventory replaces the DB contents entirely instead of merging.
			if ((fileShareContent != null) && (fileShareContent.isFileShareMode())) {
				// clear the database first.
				activeDb.clearCollection();

				collection = fileShareContent.getItemCollection();

			} else {
				// Get inventory from extraction engine
				setProgress(0);
				extractionEngine.setPercentageCallback(new ExtractionPercentListener(this));
				extractionEngine.startExtraction(progress);
				ExtractionResult results =  new ExtractionResult(extractionEngine.getItems(), extractionEngine.getSettings());
				collection = results.getCollection();
			}

		}

		if (collection != null) {
			// set the path for contacts
			Item item = collection.getItem("contacts.sync");
			// A contacts item with an empty path is pointed at the contacts cache file, e.g.
			// <cacheDir>/ + RemoteStorageManager.CONTACTS_CACHE_FILE.
			if((item != null) && (item.getPath().length() == 0)){

				item.setPath(context.getCacheDir().getAbsolutePath() + java.io.File.separator + RemoteStorageManager.CONTACTS_CACHE_FILE);
			}

			activeDb.populate(collection);

			// Only p2p inventories are pruned of entries whose files no longer exist.
			if ("p2p".equals(remoteStorageManagerTag)) {
				// remove non existing files from db
				activeDb.removeNonExistingFiles();
			}
		} else {
			log.debug("MCTSDK", "populateInventory: Got null inventory; Leaving all data in place.");
		}
		
		// Settings and target-OS filtering are skipped in file share mode.
		if (!FileShareContent.getInstance().isFileShareMode()) {
			
			fetchSettings(remoteStorageManagerTag, progress);
			
			// Filter out the categories not needed by the target platform
			removeCategoriesNotNeededByOs(targetOs);
		}

		log.debug("MCTSDK", "populateInventory: Scanning Complete");
		setProgress(100);

		// The inventory is published with one-space JSON indentation. This runs even when OTG is
		// off, and any exception is only logged so it never blocks the return.
		try {
			JSONHelper helper = new JSONHelper();
			JSONObject obj = helper.toJson(collection);
			String objStr = obj.toString(1);
			OTGManager.publishGetItemsStatus(objStr.getBytes());
		} catch (Exception e) {
			log.error("MCTSDK", "unable to set OTGItemsInventoryStatus!!!", e);
		}

		// Sent on every path, including a null inventory.
		Intent intent = new Intent("com.minonia.p2p.ACTION_BACKWARD_COMPATIBILITY_SCANNING");
		MCTBroadcastManager.getInstance(context).sendBroadcast(intent);

		return collection;
	}

	/**
	 * Always clears the DB first, so a null collection leaves it empty. Progress is latched at 100
	 * either way.
	 */
	public final void updateFileShareInventory(ItemCollection collection) {
		
		log.debug("MCTSDK","populateInventory: updating file share inventory to db.");
		
		activeDb.clearCollection();
		
		if(collection != null){
			
			activeDb.populate(collection);
		}		
		
		setProgress(100);
	}
	
	/**
	 * Used to cancel an interruptible inventory extraction.
	 */
	@Override
	public final void cancelInventoryExtraction() {

		log.debug("MCTSDK", "CANCELLING INVENTORY EXTRACTION");
		// The engine is interrupted before the DB is wiped. The wipe uses a fresh DB instance,
		// closed right after, not activeDb.
		extractionEngine.interruptAll();

		// When cancelling ensure to clear the database.
		DB db = new DB(context);
		db.clearCollection();
		db.close();

		setProgress(0);
	}

	/**
	 * Used to stop an interruptible inventory extraction without clearing the db content
	 */
	public final void stopInventoryExtraction() {

		log.debug("MCTSDK", "STOPPING INVENTORY EXTRACTION");
		// Same interrupt as cancelInventoryExtraction, but the DB and progress are kept.
		extractionEngine.interruptAll();
	}


	/**
	 * Called after populateInventory has already saved the tag, so the tag check here normally
	 * finds no change and only logs.
	 */
	private Settings fetchSettings(String remoteStorageManagerTag, ContentProgress progress) {

		Settings settings = null; 

		// Check if the remoteStorageManagerTag matches
		boolean tagChanged = checkTagChanged(remoteStorageManagerTag);
		if (tagChanged) {
			log.debug("MCTSDK", "populateSettings: remoteStorageManagerTag change detected; Wiping administration.");
		}

		if ("cloud".equals(remoteStorageManagerTag)) {
			// Read the remote settings.txt file
			try {
				RemoteStorageManager remoteStorageManager = remoteStorageManagers.get("cloud");
				File f = remoteStorageManager.download(transferCache.getFile(remoteStorageManager, "/settings.txt"), new SettingsProgressBridge(this, progress));
				if (f != null) {
					// dump the entire file as a String
					String json = readFileAsString(f.getLocalPath());
					log.debug("MCTSDK", "getRemoteItemCollection: Read inventory JSON string as\n%s\n", json);
					if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(json)) {
						// convert the string to Settings
						JSONObject jsonObject = new JSONObject(json);
						settings = new Settings(jsonObject);
					}
				}
			} catch (RemoteStorageManagerException e) {
				log.debug("MCTSDK", "populateSettings", e);
			} catch (JSONException e) {
				log.debug("MCTSDK", "populateSettings", e);
			} catch (IOException e) {
				log.debug("MCTSDK", "populateSettings", e);
			}

		} else {
			// Non-cloud settings come from the engine's last extraction.
			settings = extractionEngine.getSettings();
		}

		if (settings != null) {
			activeDb.writeSettings(settings);
		} else {
			log.debug("MCTSDK", "populateSettings: Got null inventory; Leaving all data in place.");
		}
		
		return settings;
	}

	/**
	 * Returns true only when a non-empty stored tag differs from the given one. Example: stored
	 * "p2p" and given "cloud" returns true and stores "cloud". An empty or missing stored tag
	 * returns false but stores the given tag.
	 */
	private boolean checkTagChanged(String remoteStorageManagerTag) {
		boolean tagChanged = false;

		String previousTag = loadTag();

		// Check if the remoteStorageManagerTag changed
		if (!TextUtils.isEmpty(previousTag)) {
			if (!remoteStorageManagerTag.equals(previousTag)) {
				// Tag changed. Need to re-write administration.
				tagChanged = true;
			}
		}

		// Store the tag when it changed or was never stored
		if (tagChanged || TextUtils.isEmpty(previousTag)) {
			log.debug("MCTSDK", "tagChanged: Updating Tag to %s", remoteStorageManagerTag);
			saveTag(remoteStorageManagerTag);
		}

		return tagChanged;
	}

	private void saveTag(String remoteStorageManagerTag) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("tag", remoteStorageManagerTag);
		// commit() writes synchronously, so the next checkTagChanged call sees the new tag.
		editor.commit();
	}

	private String loadTag() {
		return preferences.getString("tag", null);
	}

	/**
	 * Reads the file as UTF-8 and ends every line with "\n", so "a\r\nb" becomes "a\nb\n" and an
	 * empty file gives "".
	 */
	private String readFileAsString(String path) throws IOException {
		StringBuilder builder = new StringBuilder();

		FileInputStream fileInputStream = new FileInputStream(path);
		InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, Charset.forName("UTF-8"));
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

		boolean eof = false;
		try {
			while (!eof) {
				String line = bufferedReader.readLine();
				eof = (line == null);
				if (!eof) {
					builder.append(line);
					builder.append("\n");
				}
			}
		} finally {
			try {
				bufferedReader.close();
				fileInputStream.close();
			} catch (IOException e) {
				log.debug("MCTSDK", "readJsonStringFromFile", e);
			}
		}

		return builder.toString();
	}

	/**
	 * @return the inventory extracted and processed by {@link ExtractionEngine}
	 */
	public final ItemCollection getExtractedInventory() {
		return extractionEngine.getItems();
	}

	public final MctMessagesUtil getMessagesUtil() {
		return messagesUtil;
	}

	/**
	 * Save the content category status in the db.
	 *
	 * @param key          content category key name.
	 * @param enabledState whether the category is enabled.
	 * @param status       category status value.
	 */
	@Override
	public final void setCategoryStatus(String key, boolean enabledState, int status) {
		// Category and item state always lives in targetDb, whichever DB is active.
		targetDb.setCategoryStatus(key, enabledState, status);
	}

	/**
	 * Retrieve the content categories from the db.
	 *
	 * @param status     category status value.
	 * @param enabled    if enabled should be true to only get the enabled categories, other wise false.
	 *
	 * @return get the contents categories that are matched with the input parameters.
	 */
	@Override
	public final List<TransferableCategory> getCategories(int status, boolean enabled) {
	    return targetDb.getCategories(status, enabled);
	}

	/**
	 * Return a map of items from the db.
	 */
	@Override
	public final Map<String, Item> getStandardItems() {
		return targetDb.getStandardItems("");
	}

	/**
	 * Retrieve the item categories from the db.
	 */
	@Override
	public final List<ItemCategory> getItemCategories() {
		return targetDb.getItemCategories();
	}

	/**
	 * Retrieve the item categories from the db.
	 */
	@Override
	public final List<ItemCategory> getItemCategoriesWL() {
		return targetDb.getItemCategoriesWL();
	}

	/**
	 * Retrieve the failed items from the db.
	 */
	@Override
	public final Map<String, List<Item>> getFailedItems() {
		return targetDb.getFailedItems();
	}

	/**
	 * Retrieve the tried transferred items count from the db.
	 */
	@Override
	public final int getItemsToTryCount() {
		return targetDb.getItemsToTryCount();
	}

	@Override
	public final UsageInfo getUsageInfo(String rsagerId) throws RemoteStorageManagerException {
		// rsagerId must name a configured manager.
		return remoteStorageManagers.get(rsagerId).getUsageInfo();
	}

	public final int getEngineStatus() {
		return extractionEngine.getTotalCount();
	}

	public final void setFeedbackScore(FeedbackScore f) {
		feedbackScore = f;
	}

	public final FeedbackScore getFeedbackScore() {
		return feedbackScore;
	}


	/**
	 * Kept between calls, so a failed read returns the last successfully parsed value.
	 */
	private DataCollection dataCollection;

	/**
	 * Call this to populate the data collection details.
	 *
	 * @return the data collection read from the remote dc.txt file
	 */
	@Override
	public final DataCollection getDataCollection(ContentProgress progress) {
		RemoteStorageManager remoteStorageManager = remoteStorageManagers.get("cloud");

		// Read the remote dc.txt file
		try {
			File f = remoteStorageManager.download(transferCache.getFile(remoteStorageManager, "/dc.txt"), new DataCollectionProgressBridge(this, progress));
			if (f != null) {
				// dump the entire file as a String
				String json = readFileAsString(f.getLocalPath());
				log.debug("MCTSDK", "getDataCollection: Read data collection JSON string as\n%s\n", json);
				if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(json)) {
					// convert the string to a DataCollection
					JSONObject jsonObject = new JSONObject(json);
					dataCollection = new DataCollection(jsonObject);
				}
			}
		} catch (Exception e) {
			// Any download or parse error goes to the caller's progress callback instead of being
			// thrown.
			progress.onError(e);
		}

		return dataCollection;
	}

	/**
	 * Forgets every configured Wi-Fi network whose SSID is whitelisted.
	 */
	@Override
	public final void forgetCurrentWiFiNetworkIfWhiteListed() {
		// Limited to API 28 and below and to a non-empty whitelist. An absent routers list skips
		// the whole step.
		if (Build.VERSION.SDK_INT <= 28 && routersList != null && !routersList.isWhitelistEmpty()) {

			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			List<WifiConfiguration> networkList = wifiManager.getConfiguredNetworks();
			if (networkList != null) {
				for (WifiConfiguration cursor : networkList) {
					AccessPoint accessPoint = new AccessPoint(context, log, PreferenceManager.getDefaultSharedPreferences(context), false, cursor);
					if (routersList.isWhitelisted(accessPoint.getSsid())) {
						// The network is disabled before it is removed, both by the network id
						// read from its configuration.
						wifiManager.disableNetwork(accessPoint.getNetworkId());
						wifiManager.removeNetwork(accessPoint.getNetworkId());
						log.debug("MCTSDK", "forgetCurrentWiFiNetworkIfWhiteListed(): ssid: %s, networkId: %d", accessPoint.getSsid(), accessPoint.getNetworkId());
					}
				}
			}
		}
	}

	private RoutersList routersList;

	private String sessionTag = null;

    String transferringAction = "com.minonia.p2p.otg.ACTION_SERVER_TRANSFERRING_ACTIVITY";
    String linkedAction = "com.minonia.p2p.otg.ACTION_SERVER_LINKED_ACTIVITY";

    String responderDir = null;

    /**
     * Starts at 1000 and becomes 5000 once either thread handles an action. Only ResponderRunnable
     * sleeps on it.
     */
    int pollIntervalMs = 1000;
    /**
     * Cleared by stopThreads or when UpdateRunnable ends. Both loops and the media-scan wait exit
     * when it is false.
     */
    boolean running = false;

    Thread updateThread = null;
    Thread responderThread = null;

    /**
     * One-element arrays so the runnables can swap in a new marker path in place. They stay null
     * unless configure created the responder folder.
     */
    String specialDeleteFolderFiles[] = null;
    String stopPartialScanFiles[] = null;
    String startTransferFiles[] = null;
    String stopTransferFiles[] = null;
    String cancelTransferFiles[] = null;
    String appExitFiles[] = null;

    String getItemsFiles[] = null;
    String getSourceInfoFiles[] = null;
    String getSourceDcFiles[] = null;
    String deviceLinkedFiles[] = null;
    String responderActionFiles[] = null;

	/**
	 * Paths already handed to the media scanner, compared case-insensitively, so each file is
	 * scanned once per process.
	 */
	ArrayList<String> scannedFiles = null;

	public final String getEngineName(){
		return (extractionEngine == null) ? "" : extractionEngine.getCacheVcfPath();
	}

	public final int getEngineCount(){
		return (extractionEngine == null) ? 0 : extractionEngine.getProcessedCount();
	}

	public final int getEngineTotal(){
		return (extractionEngine == null) ? 0 : extractionEngine.getExpectedCount();
	}

	/**
	 * Takes these five categories off the engine's excluded list, so they remain eligible for
	 * extraction.
	 */
	private void removeExcludedCategories(boolean otg_allowed) throws IllegalStateException {

		if(extractionEngine == null) {
			throw new IllegalStateException("SDK must be configured");
		}

		String [] filterCategories = {
				"userdictionary",
				"applications",
				"ringtones",
				"wallpapers",
				"bookmarks"
		};

		for(String category : filterCategories) {

			if(extractionEngine.getExcludedCategories().contains(category) == true) {

				extractionEngine.getExcludedCategories().remove(category);
			}
		}

	}

	/**
	 * Returns category count for the given categoryType
	 *
	 * @param categoryType sync object key category type
	 *
	 * @return category item count
	 *
	 * @throws IllegalStateException if the SDK has not been configured
	 */
	public final Integer getCategoryCount(String categoryType) {

		if(extractionEngine == null) {

			throw new IllegalStateException("SDK must be configured");
		}

		return extractionEngine.getCategoryState(categoryType);

	}
	
	/**
	 * Only ios and windows, compared ignoring case, remove categories; any other value changes
	 * nothing. Windows keeps music.sync, while iOS drops it too.
	 */
	public final void removeCategoriesNotNeededByOs(String targetOs){
		
		if(targetOs.compareToIgnoreCase(SourceInfo$Os.ios.toString()) == 0){
			
			log.debug("MCTSDK", "removeCategoriesNotNeededByOs: Remove categories not needed by iOS target");
			
			//cancel the requested category scanning for the specific target Os
			setTargetOs(targetOs);
			
			removeCategory("calllogs.sync");
			removeCategory("sms.sync");
			removeCategory("mms.sync");
			removeCategory("messages.sync");
			removeCategory("mms.sync.attachments");
			removeCategory("music.sync");
			removeCategory("application_shortcuts.sync");
			
		}else if (targetOs.compareToIgnoreCase(SourceInfo$Os.windows.toString()) == 0){
			
			log.debug("MCTSDK", "removeCategoriesNotNeededByOs: Remove categories not needed by Windows target");
			
			//cancel the requested category scanning for the specific target Os
			setTargetOs(targetOs);
			
			removeCategory("calllogs.sync");
			removeCategory("sms.sync");
			removeCategory("mms.sync");
			removeCategory("messages.sync");
			removeCategory("mms.sync.attachments");
			removeCategory("application_shortcuts.sync");
		}
	}
	
	/**
	 * Stores the target OS and interrupts scanning for it before its categories are removed from
	 * the DB.
	 */
	private void setTargetOs(String _targetOs){
		
		log.debug("MCTSDK", "CANCELLING INVENTORY CATEGORIES FOR TARGET OS : " + _targetOs);
		
		this.targetOs = _targetOs;
		
		extractionEngine.interruptScanForOs(_targetOs);
	}
	
	private void removeCategory(String key){
		
		activeDb.removeCategory(key);
	}

    /**
     * A null path does nothing. An existing file is overwritten with the platform-charset bytes of
     * content. Failures are only printed.
     */
    static void writeStringToFile(String path, String content) {
	    FileOutputStream fos = null;
	    if(path != null) {
            try {
                fos = new FileOutputStream(path);
                fos.write(content.getBytes(), 0, content.getBytes().length);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if(fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
	}

	/**
	 * running is cleared first so both loops can end; join then waits up to one sleep or
	 * media-scan wait. An interrupt skips the remaining joins and keeps those thread references.
	 */
	public final void stopThreads() {

        running = false;

	    try {
            if (updateThread != null)
                updateThread.join();
            updateThread = null;

            if (responderThread != null)
                responderThread.join();
            responderThread = null;

        }catch (InterruptedException ex) {
            // do nothing
        }
    }

    /**
     * Returns true when the folder is missing, is not a directory, or has lost one of the four
     * markers no thread recreates. Otherwise three or more of the seven polled markers missing
     * counts as cleared: two missing returns false, three returns true. Expects responderDir and
     * all marker arrays to be set.
     */
    static boolean isResponderFolderGone(Mct mct) {

        java.io.File responderFolder = new java.io.File(mct.responderDir);
        if (responderFolder.exists()) {
            if (responderFolder.isDirectory()) {
                // a missing time stamp file of these means the folder was cleared
                if ((mct.specialDeleteFolderFiles[0] != null) && (!new java.io.File(mct.specialDeleteFolderFiles[0]).exists()) ) {
                    return true;
                }

                if ((mct.getItemsFiles[0] != null) && (!new java.io.File(mct.getItemsFiles[0]).exists()) ) {
                    return true;
                }

                if ((mct.getSourceInfoFiles[0] != null) && (!new java.io.File(mct.getSourceInfoFiles[0]).exists()) ) {
                    return true;
                }

                if ((mct.getSourceDcFiles[0] != null) && (!new java.io.File(mct.getSourceDcFiles[0]).exists()) ) {
                    return true;
                }

                // now check if we need to wait since file system has not been flushed probably
                int count = 0;
                if ((mct.responderActionFiles[0] != null) && (!(new java.io.File(mct.responderActionFiles[0]).exists()))) {
                    count++;
                }

                if ((mct.cancelTransferFiles[0] != null) && (!(new java.io.File(mct.cancelTransferFiles[0]).exists()))) {
                    count++;
                }

                if ((mct.stopPartialScanFiles[0] != null) && (!(new java.io.File(mct.stopPartialScanFiles[0]).exists()))) {
                    count++;
                }

                if ((mct.startTransferFiles[0] != null) && (!(new java.io.File(mct.startTransferFiles[0]).exists()))) {
                    count++;
                }

                if ((mct.stopTransferFiles[0] != null) && (!(new java.io.File(mct.stopTransferFiles[0]).exists()))) {
                    count++;
                }

                if ((mct.appExitFiles[0] != null) && (!(new java.io.File(mct.appExitFiles[0]).exists()))) {
                    count++;
                }

                if ((mct.deviceLinkedFiles[0] != null) && (!(new java.io.File(mct.deviceLinkedFiles[0]).exists()))) {
                    count++;
                }

                // this means we have not found time stamp files @ sub level, but
                // maybe we just need to wait a while
                if (count <= 2) {
                    return false;

                }
            }
        }
        return true;
    }

    /**
     * On KitKat and later the scan is asynchronous and this returns without waiting for the
     * completion flag. Earlier versions broadcast ACTION_MEDIA_MOUNTED for the file synchronously.
     */
    static void scanFileForMedia(Mct mct, final String path) {
	    Uri uri = Uri.fromFile(new java.io.File(path));
	    final boolean done[] = {false};
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        MediaScannerConnection.scanFile(
                    mct.context, new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
		                @Override
		                public void onScanCompleted(String path, Uri uri) {
			                done[0] = true;
		                }
	                });
	    } else {
	        MCTBroadcastManager.getInstance(mct.context).sendBroadcastSync(
		        new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
        }

    }

	/**
	 * Scans only direct child files not already in scannedFiles; subfolders are ignored. A null
	 * path does nothing.
	 */
	static void scanMediaFolder(Mct mct, String fileFolderPath) {

		if(fileFolderPath == null){
			return;
		}

		java.io.File fileFolder = new java.io.File(fileFolderPath);

		Uri uri = Uri.fromFile(fileFolder);

		if(mct.scannedFiles == null){
			mct.scannedFiles = new ArrayList<String>();
		}

		ArrayList<String> newFiles = new ArrayList<String>();

		java.io.File [] scanFiles = fileFolder.listFiles();

		if(scanFiles != null){
			for(java.io.File f : scanFiles){

				if(f.isFile()){

					boolean exists = false;

					for(String fileString : mct.scannedFiles){
						if(fileString.equalsIgnoreCase(f.getPath())){
							exists = true;
							break;
						}
					}

					if(!exists){
						newFiles.add(f.getPath());
					}
				}
			}
		}

		if(newFiles.size() > 0){

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

				String [] scanPaths = new String[newFiles.size()];

				int index = 0;
				for(String fileString : newFiles){
					scanPaths[index] = fileString;
					index++;
				}

				// Shared with MediaScanCallback, which counts every completed path, failed or not.
				final int count[] = {0};
				MediaScannerConnection.scanFile(
						mct.context, scanPaths, null,
						new MediaScanCallback(mct, count));

				mct.log.debug("MCTSDK", "OTG-SOURCE-RESPONDER: WAIT scanMediaFolder" + "  path: " + fileFolderPath);

				// wait until every new file has been scanned
				while(mct.running && (count[0] < scanPaths.length)) {
					try {
			        	Thread.sleep(1000);
			        }
			        catch (InterruptedException e) {
			        	e.printStackTrace();
			        }
				}

				mct.log.debug("MCTSDK", "OTG-SOURCE-RESPONDER: ALL COMPLETE scanMediaFolder" + "  path: " + fileFolderPath);

			} else {
				MCTBroadcastManager.getInstance(mct.context).sendBroadcastSync(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
			}
		}

	}

	// ---- members the app and the transfer service call ----

	@Override
	public final void setCategorySelected(String key, boolean selected, int timespan) {
		setCategoryStatus(key, selected, timespan);
	}

	@Override
	public final Map<String, Item> getItems() {
		return getStandardItems();
	}

	@Override
	public final Map<String, Item> getSelectedItems() {
		return targetDb.getStandardItems("pending");
	}

	@Override
	public final AllTransferableCategories getSelection() {
		return targetDb.getTallyAllCategories();
	}

	@Override
	public final AllTransferableCategories getTransferCategories() {
		return targetDb.getTallyAllCategories();
	}

	@Override
	public final List<ItemCategory> getSettingsCategories() {
		return getItemCategoriesWL();
	}

	@Override
	public final Map<String, ?> getCategoryStatuses() {
		return context.getSharedPreferences("RESTORE_PREF_CATEGORY_STATUS", Context.MODE_PRIVATE).getAll();
	}

	@Override
	public final ItemCollection fetchItemCollection(String remoteStorageManagerTag, ContentProgress progress) {
		selectActiveDb(remoteStorageManagerTag);
		return populateInventory(remoteStorageManagerTag, progress);
	}

	@Override
	public final DataCollection fetchDataCollection(ContentProgress progress) {
		return getDataCollection(progress);
	}

	/** The number of items that failed to transfer. */
	@Override
	public final int getFailedItemsCount() {
		int count = 0;
		Map<String, List<Item>> failed = getFailedItems();
		if (failed != null) {
			for (List<Item> items : failed.values()) {
				count += items.size();
			}
		}
		return count;
	}

	/** The standard (single file) items whose transfer failed. */
	@Override
	public final Map<String, Item> getFailedCollectionItems() {
		return targetDb.getStandardItems("error");
	}

	@Override
	public final int getExtractionPercent() {
		return getProgress();
	}

	/** Over a cable: whether the scan of the attached phone completed; otherwise the extraction's. */
	@Override
	public final boolean isContentRetrieved() {
		if (isOtgMode()) {
			return otgContentRetrieved;
		}
		return getProgress() == 100;
	}

	/**
	 * Over a cable: scans the attached phone (MTP, or the iPhone's backup) into the target DB and
	 * waits for the scan to end.
	 */
	@Override
	public final void startContentTransfer(boolean reportErrors) {
		log.debug("MCTSDK", "startContentTransfer(reportErrors=%b)", reportErrors);
		if (otgManager != null) {
			otgTransferring = true;
			try {
				otgManager.startBackup(appShortcutsEnabled);
				otgContentRetrieved = OTGManager.waitForScanComplete();
			} finally {
				otgTransferring = false;
			}
		}
	}

	@Override
	public final void stopTransfer() {
		if (otgManager != null) {
			otgManager.stopTransfer();
		}
		if (extractionEngine != null) {
			stopInventoryExtraction();
		}
	}

	@Override
	public final void prepareShare() {
		FileShareContent.getInstance().setFileShareMode(true);
	}

	/**
	 * Puts the items with the given ids (comma separated) into the file share inventory.
	 */
	@Override
	public final void share(String ids) {
		ItemCollection collection = new ItemCollection();
		if (ids != null) {
			for (String id : ids.split(",")) {
				Item item = activeDb.getCollectionItem(id.trim());
				if (item != null) {
					collection.addItem(item, item.getCategory());
				}
			}
		}
		FileShareContent.getInstance().setItemCollection(collection);
		updateFileShareInventory(collection);
	}

	@Override
	public final void onActivityStarted(Activity activity) {
		attachNearbyActivity(activity);
	}

	@Override
	public final void onActivityStopped(Activity activity) {
		detachNearbyActivity(activity);
	}

	@Override
	public final boolean isOtgMode() {
		return otgManager != null && otgManager.hasDevice();
	}

	@Override
	public final boolean isIosOtg() {
		return otgManager != null && otgManager.isDeviceAccessible();
	}

	@Override
	public final void forgetWhitelistedNetwork() {
		forgetCurrentWiFiNetworkIfWhiteListed();
	}

	public final int getScanProgress() {
		return getProgress();
	}

	public final int getInventoryProgress() {
		return getProgress();
	}

	/**
	 * Starts the local content scan on its own thread unless one ran or runs already (the source
	 * phone answers the inventory requests from its result).
	 */
	public final synchronized void prepareInventory() {
		if (inventoryThread != null || getProgress() == 100) {
			return;
		}
		inventoryThread = new Thread(new Runnable() {
			@Override
			public void run() {
				populateInventory(REMOTE_STORAGE_MANAGER_TAG_P2P, new ContentProgress() { });
			}
		}, "mct-inventory");
		inventoryThread.start();
	}

	public final void prepareUserInventory() {
		prepareInventory();
	}

	private Thread inventoryThread;

	/** The items scanned so far. */
	public final ItemCollection getPartialCollection() {
		return extractionEngine == null ? null : extractionEngine.getItems();
	}

	public final Settings getSettings() {
		return targetDb.getSettings();
	}

	private Item extractedItem(String id) {
		ItemCollection items = extractionEngine == null ? null : extractionEngine.getItems();
		return items == null ? null : items.getItem(id);
	}

	public final int getContactsCount() {
		Item item = extractedItem("contacts.sync");
		return item == null ? 0 : item.getCount();
	}

	public final int getNonTransferrableContactsCount() {
		Item item = extractedItem("contacts.sync.nonTransferrable");
		return item == null ? 0 : item.getCount();
	}

	public final int getSkippedContactsCount() {
		return getNonTransferrableContactsCount();
	}

	public final String getContactsPath() {
		Item item = extractedItem("contacts.sync");
		return item == null ? null : item.getPath();
	}

	/** The OS of the phone that receives the content; categories it cannot take are left out. */
	public final void setRemoteOs(String os) {
		if (os != null) {
			setTargetOs(os);
		}
	}

	/**
	 * Shows the pairing code the source generated to the user: broadcast (the launcher's receiver)
	 * and started as the activity that handles ACTION_SERVER_PIN_ACTIVITY (ContentTransferServerPinActivity).
	 */
	public final void onRequestCode(String code) {
		Intent intent = new Intent("com.minonia.p2p.ACTION_SERVER_PIN_ACTIVITY");
		intent.putExtra("pin", code);
		MCTBroadcastManager.getInstance(context).sendBroadcast(intent);
		// in this app's package: an implicit intent reaches no unexported activity (target SDK 34)
		context.startActivity(new Intent(intent).setPackage(context.getPackageName()).setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** The new phone's p2p client, kept by sendAsync for authenticate(). */
	private volatile Client pairingClient;

	/**
	 * The new phone asks the source (the client's peer) to generate a PIN and show it; the reply
	 * action out is broadcast with extra "result" (true when the source made one) and "message" = in.
	 */
	public final void sendAsync(Client client, String in, String out) {
		pairingClient = client;
		final boolean[] result = new boolean[1];
		if (client != null) {
			client.requestPin(10000, new IMessageCallback() {
				@Override
				public void onSuccess() {
					result[0] = true;
				}
			});
		}
		if (out != null) {
			Intent reply = new Intent(out);
			reply.putExtra("message", in);
			reply.putExtra("result", result[0]);
			MCTBroadcastManager.getInstance(context).sendBroadcast(reply);
		}
	}

	/**
	 * Sends the PIN the user typed to the source (/authenticate). When it is accepted the client
	 * keeps it as the token of its later requests; a wrong PIN leaves the client without one.
	 */
	public final boolean authenticate(String pin, int timeout) {
		final boolean[] accepted = new boolean[1];
		Client client = pairingClient;
		if (client != null && pin != null) {
			client.authenticate(pin, timeout, new IMessageCallback() {
				@Override
				public void onSuccess() {
					accepted[0] = true;
				}
			});
		}
		return accepted[0];
	}

	public final void onTransferFinished() {
		log.debug("MCTSDK", "onTransferFinished()");
		stopNearbyMessaging();
		stopThreads();
	}
}
