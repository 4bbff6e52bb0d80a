package com.minonia.mct.sdk.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.ServiceConnection;

import com.minonia.mct.sdk.ServiceConnectionListener;
import com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.RemoteStorageManagerException;
import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.minonia.mct.sdk.transfer.UsageInfo;
import com.minonia.p2p.containers.AllTransferableCategories;
import com.minonia.p2p.containers.FeedbackScore;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.TransferableCategory;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.util.Log;

import java.util.List;
import java.util.Map;

/**
 * The content-transfer SDK as the app uses it (implemented by Mct): configuration, the inventory
 * of the phone or of the remote store, the category selection, the OTG and nearby state.
 */
public interface MobileContentTransfer {
    String REMOTE_STORAGE_MANAGER_TAG_P2P = "p2p";
    String REMOTE_STORAGE_MANAGER_TAG_CLOUD = "cloud";

    void configure(Context context, Log log, Map<String, RemoteStorageManager> remoteStorageManagers,
                   FileOutputStreamFactory fileOutputStreamFactory, String enabledCategories, RoutersList routersList,
                   boolean useIncremental, boolean backupNine, boolean useNfcP2P, boolean useOtg, boolean enableNearby,
                   List<String> excludedCategories) throws IllegalArgumentException;

    ServiceConnection bindTransferService(Context context, ServiceConnectionListener listener);

    Context getContext();

    Log getLog();

    Map<String, RemoteStorageManager> getRemoteStorageManagers();

    // inventory
    void selectActiveDb(String remoteStorageManagerTag);

    ItemCollection populateInventory(String remoteStorageManagerTag, ContentProgress progress);

    /** Selects the store's DB and reads its inventory ("cloud": the uploaded inventory file). */
    ItemCollection fetchItemCollection(String remoteStorageManagerTag, ContentProgress progress);

    DataCollection getDataCollection(ContentProgress progress);

    DataCollection fetchDataCollection(ContentProgress progress);

    void updateFileShareInventory(ItemCollection collection);

    void cancelInventoryExtraction();

    void stopInventoryExtraction();

    ItemCollection getExtractedInventory();

    MctMessagesUtil getMessagesUtil();

    int getScanState();

    void setScanState(int state);

    int getProgress();

    void setProgress(int step);

    /** Percent of the local content scan done (100 when complete). */
    int getExtractionPercent();

    boolean isContentRetrieved();

    int getEngineStatus();

    String getEngineName();

    int getEngineCount();

    int getEngineTotal();

    Integer getCategoryCount(String categoryType);

    void resetEnabledCategories();

    void removeCategoriesNotNeededByOs(String targetOs);

    // categories and selection
    void setCategoryStatus(String key, boolean enabledState, int status);

    /** Checks (true) or unchecks a category for the transfer; timespan limits its items by age in days. */
    void setCategorySelected(String key, boolean selected, int timespan);

    List<TransferableCategory> getCategories(int status, boolean enabled);

    Map<String, Item> getStandardItems();

    Map<String, Item> getItems();

    /** The items still to transfer (the checked categories). */
    Map<String, Item> getSelectedItems();

    /** Tally of the categories chosen for the transfer. */
    AllTransferableCategories getSelection();

    AllTransferableCategories getTransferCategories();

    List<ItemCategory> getSettingsCategories();

    /** The restore status per category, as the restore recorded it. */
    Map<String, ?> getCategoryStatuses();

    List<ItemCategory> getItemCategories();

    List<ItemCategory> getItemCategoriesWL();

    Map<String, List<Item>> getFailedItems();

    int getItemsToTryCount();

    int getFailedItemsCount();

    Map<String, Item> getFailedCollectionItems();

    UsageInfo getUsageInfo(String remoteStorageManagerTag) throws RemoteStorageManagerException;

    void setFeedbackScore(FeedbackScore feedbackScore);

    FeedbackScore getFeedbackScore();

    // transfer
    void startContentTransfer(boolean reportErrors);

    void stopTransfer();

    void prepareShare();

    void share(String ids);

    void onActivityStarted(Activity activity);

    void onActivityStopped(Activity activity);

    // otg
    boolean isOtgPaired();

    boolean isOtgServer();

    void setOtgServer(boolean isServer);

    boolean isOtgTransferringData();

    boolean isOtgMode();

    boolean isIosOtg();

    void stopThreads();

    // wifi
    void forgetCurrentWiFiNetworkIfWhiteListed();

    void forgetWhitelistedNetwork();

    // nearby
    void stopNearbyMessaging();

    void sendNearbyMessage(String key);

    void setNearbyIpAddress(String ip);

    void setNearbyPort(int port);

    void setNearbySsid(String ssid);

    void resetNearbyState(boolean cancelled);

    void setNearbySessionId(String sessionId);

    void activateNearbyState(boolean activate);

    void setNearbyTransferType(String transferType);

    void attachNearbyActivity(Activity activity);

    void detachNearbyActivity(Activity activity);

    void resumeNearbyActivity(Activity activity);
}
