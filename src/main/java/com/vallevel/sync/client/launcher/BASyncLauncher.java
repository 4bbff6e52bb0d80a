/*
 * Configures a sync session and relays engine callbacks to an app listener. The constructor builds
 * an AppSyncConfig, loads BSyncInfos from it and then calls the subclass hook initSyncInfos.
 * startSync fills that shared BSyncInfos with credentials, server URLs and the database list, then
 * passes this object as the ISyncEvent to the engine launcher the subclass supplies. The engine
 * calls back into onSyncEvent, which packs each event's details into fixed slots for
 * ISyncLauncherEvent and may stop the sync.
 */
package com.vallevel.sync.client.launcher;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.config.AppSyncConfig;
import com.vallevel.sync.client.devices.DeviceFactory;
import com.vallevel.sync.client.engine.engineclient.ASyncLauncher;
import com.vallevel.sync.client.engine.engineclient.BDataManager;
import com.vallevel.sync.client.engine.engineclient.BSyncInfos;
import com.vallevel.sync.client.engine.engineclient.BSyncManager;
import com.vallevel.sync.client.engine.engineclient.IConnectorFactory;
import com.vallevel.sync.client.engine.engineclient.ISyncEvent;
import com.vallevel.sync.client.engine.engineclient.SyncLauncher;
import com.vallevel.sync.client.engine.engineclient.TDataBaseParameters;
import com.vallevel.sync.client.engine.engineclient.TSyncInf;
import com.vallevel.sync.client.engine.parser.PARSERENUM$SyncMode;
import com.vallevel.tools.VersionTools;

public abstract class BASyncLauncher
  implements ISyncEvent
{
  /**
   * Static, so one value governs every launcher; when true, onSyncEvent assembles a text trace of
   * each event.
   */
  protected static boolean debug = false;
  protected IConnectorFactory connectorFactory;
  protected ISyncLauncherEvent eventListener;
  protected Context context;
  /**
   * Loaded once in the constructor and then changed in place by startSync, onSyncEvent and
   * resetSync, so every sync run reuses the same object.
   */
  protected BSyncInfos syncInfos;

  protected BASyncLauncher()
  {
  }

  /**
   * Calls the abstract initSyncInfos as its last step, so a subclass override runs before that
   * subclass's own field initializers and constructor body; it may rely on syncInfos and the
   * fields set here, but not on its own fields.
   */
  public BASyncLauncher(Context context, boolean allowRoaming, String productName, int appType, IConnectorFactory connectorFactory, ISyncLauncherEvent eventListener, int maxLogSize, boolean useCompression, boolean resetSyncTimeout, Object extra)
  {
    this.connectorFactory = connectorFactory;
    this.eventListener = eventListener;
    this.context = context;
    DeviceFactory.getInstance(this.context);
    AppSyncConfig config = new AppSyncConfig();
    String version = VersionTools.getVersion(this.context);
    config.appType = appType;
    config.startDelay = 0;
    config.deviceName = "";
    config.appVersion = version;
    config.productName = productName;
    config.debug = CoreConfig.DEBUG;
    config.maxLogSize = maxLogSize;
    config.retryCount = 0;
    config.allowRoaming = allowRoaming;
    config.useCompression = useCompression;
    config.persistent = true;
    // syncTimeout is static on AppSyncConfig, so clearing it here affects every config, not just
    // this one.
    if (resetSyncTimeout)
      AppSyncConfig.syncTimeout = 0;
    this.syncInfos = BSyncInfos.load(config, context);
    initSyncInfos();
  }

  /**
   * Returns whatever the engine launcher's start returns. databaseIds drives the loop, so
   * syncModes and databaseParams need at least as many entries; otherwise an
   * ArrayIndexOutOfBoundsException is thrown partway, after the earlier databases were already
   * added.
   */
  public final int startSync(int[] databaseIds, int[] syncModes, Object[] databaseParams, String[][] extraParams, boolean convertSyncModes, boolean stopIfNoChange, boolean syncMlLight, boolean foreground, boolean reserved, String networkType, boolean wifiAuthByToken, int lastOperationsListSize, boolean msisdnAuth, String appId, String serverUrl, String login, String password, int journalSize)
  {
    // bit 4 is always set, bit 2 on request, bit 1 when the launcher runs asynchronously
    int flags = 4;
    if (stopIfNoChange)
      flags |= 2;
    // networkType is dereferenced only when msisdnAuth is true, so it must be non-null then. With
    // msisdn auth and a network other than wifi, the credentials are blanked even if supplied. In
    // every other case, login and password are stored as given.
    if ((msisdnAuth) && (!networkType.equals("wifi")))
    {
      if ((!TextUtils.isEmpty(login)) && (!TextUtils.isEmpty(password)) && (CoreConfig.DEBUG))
        Log.w(CoreConfig.serviceName, "SYNC -  startSync: username and password not empty. configuration of sync is msisdn auth. Sync in 3g => username and password not defined in sync.");
      this.syncInfos.setLogin("");
      this.syncInfos.setPassword("");
    }
    else
    {
      this.syncInfos.setLogin(login);
      this.syncInfos.setPassword(password);
    }
    this.syncInfos.setSequential(true);
    this.syncInfos.setNetworkType(networkType);
    this.syncInfos.setSyncMlLight(syncMlLight);
    // The same URL fills both server URL slots.
    this.syncInfos.setServerURLs(serverUrl, serverUrl);
    // The previous run's database list is freed before the loop below adds this call's databases.
    this.syncInfos.getLastSyncInfos().freeDataBases();
    this.syncInfos.setWifiAuthByToken(wifiAuthByToken);
    this.syncInfos.setAppId(appId);
    for (int index = 0; index < databaseIds.length; index++)
    {
      int syncMode;
      // With convertSyncModes, each mode goes through PARSERENUM$SyncMode.normalize; otherwise it
      // is passed on unchanged.
      if (convertSyncModes)
        syncMode = PARSERENUM$SyncMode.normalize(syncModes[index]);
      else
        syncMode = syncModes[index];
      this.syncInfos.addDatabase(databaseIds[index], syncMode, databaseParams[index], null);
    }
    // A start sync mode of 3 marks the run as not automatic; any other value marks it automatic.
    if (this.syncInfos.getStartSyncMode() == 3)
      this.syncInfos.getLastSyncInfos().setLastSyncAuto(false);
    else
      this.syncInfos.getLastSyncInfos().setLastSyncAuto(true);
    this.syncInfos.getLastSyncInfos().setSyncLastOperationsListSize(lastOperationsListSize);
    this.syncInfos.getLastSyncInfos().setSyncJournalSize(journalSize);
    this.syncInfos.setNewVersion(null);
    int result;
    // The engine runs synchronously when foreground, convertSyncModes or non-async engine mode
    // applies; otherwise bit 1 is added. Example: stopIfNoChange in async mode gives 4 | 2 | 1 = 7.
    if ((foreground) || (convertSyncModes) || (!SyncLauncher.isAsyncMode()))
    {
      result = getEngineLauncher().start(this.connectorFactory, this, flags);
    }
    else
    {
      result = getEngineLauncher().start(this.connectorFactory, this, flags | 0x1);
    }
    return result;
  }

  public final void stopSync(boolean force, int errorCode)
  {
    getEngineLauncher().stopSync(force, errorCode);
  }

  /**
   * Translates an engine event into the listener's generic slots. These stay at -1, with display
   * and endDatabaseId unset, for states not handled below. States 4 and 5 carry transfer progress:
   * count gets sentSize, sent gets sentItems, and extra gets itemCount. Returns true when state 25
   * was handled or no listener is set; otherwise it returns the listener's answer.
   */
  @Override
  public final boolean onSyncEvent(int syncState, int databaseId, TSyncInf syncInf)
  {
    if (debug)
    {
      StringBuffer buffer = new StringBuffer("event(");
      buffer.append("a_nSyncState=");
      buffer.append(syncState);
      buffer.append(", _nDbId=");
      buffer.append(databaseId);
      if (syncInf != null)
      {
        buffer.append(", EventInf: ");
        buffer.append("SendedItem=");
        buffer.append(syncInf.sentItems);
        buffer.append(", ItemCount=");
        buffer.append(syncInf.itemCount);
        buffer.append(", SendedSize=");
        buffer.append(syncInf.sentSize);
        buffer.append(", Size=");
        buffer.append(syncInf.size);
        buffer.append(", Display=");
        buffer.append(syncInf.display);
        buffer.append(", HttpStatusCode=");
        buffer.append(syncInf.httpStatusCode);
      }
      else
      {
        buffer.append(", a_EventInf=null");
      }
      buffer.append(")");
    }
    long count = -1L;
    long size = -1L;
    long sent = -1L;
    long extra = -1L;
    String display = null;
    int endDatabaseId = -1;
    if ((syncState == 4) || (syncState == 5))
    {
      if (syncInf != null)
      {
        display = syncInf.display;
        count = syncInf.sentSize;
        size = syncInf.size;
        sent = syncInf.sentItems;
        extra = syncInf.itemCount;
      }
    }
    else if ((syncState == 7) || (syncState == 8))
    {
      // States 7 and 8 report the number of databases in count and the HTTP status in extra. When
      // databaseId is 0, each database of the last run has its first-sync flag cleared; for any
      // other id the loop does nothing. Example: three databases and id 0 give three
      // unsetDatabaseFirstSync calls and count 3.
      int nbDatabases = this.syncInfos.getLastSyncInfos().getNbDatabases();
      for (int index = 0; index < nbDatabases; index++)
        if (databaseId == 0)
        {
          TDataBaseParameters lastDatabase = this.syncInfos.getLastSyncInfos().getLastDatabase(index);
          this.syncInfos.unsetDatabaseFirstSync(lastDatabase.databaseId);
        }
      count = nbDatabases;
      endDatabaseId = databaseId;
      if (syncInf != null)
        extra = syncInf.httpStatusCode;
    }
    else if ((syncState == 12) || (syncState == 13) || (syncState == 24))
    {
      if (syncInf != null)
      {
        // States 12, 13 and 24 put the database id itself into sent, beside itemCount and size.
        count = syncInf.itemCount;
        size = syncInf.size;
        sent = databaseId;
      }
    }
    else if (syncState == 25)
    {
      // State 25 never reaches the listener. With databaseId 1 it also forces the sync to stop
      // with error code 8197, calling back into the engine launcher from inside its own callback.
      if (databaseId == 1)
      {
        Log.e(CoreConfig.serviceName, "SYNC - Alert error on SYNC_ACCOUNT => stop sync");
        stopSync(true, 8197);
      }
      return true;
    }
    if (this.eventListener == null)
      return true;
    return this.eventListener.onSyncEvent(syncState, databaseId, display, count, size, sent, extra, endDatabaseId);
  }

  public final void cleanDatabases(int[] databaseIds)
  {
    // Deletes the stored mappings of the given databases through BDataManager without touching
    // syncInfos.
    BDataManager.deleteMappings(this.context, databaseIds);
  }

  public final void resetSync()
  {
    // Clears the in-memory infos, the first-sync flags and the last-run record before saving
    // through BSyncManager, so the reset state is what gets stored.
    this.syncInfos.clean();
    this.syncInfos.resetFirstSync();
    this.syncInfos.getLastSyncInfos().clean();
    BSyncManager.saveSyncInfos(this.connectorFactory, this.syncInfos);
  }

  /**
   * Counts the pending local changes of a database; -1 on error.
   */
  public final int getPendingCount(int databaseId, boolean withUi)
  {
    return ASyncLauncher.runSync(this.context, this.connectorFactory, null, databaseId);
  }

  public final BSyncInfos getSyncInfos()
  {
    return this.syncInfos;
  }

  protected abstract void initSyncInfos();

  /**
   * Fetched anew by every startSync and stopSync call, so stopSync reaches whichever launcher the
   * subclass returns at that moment.
   */
  protected abstract ASyncLauncher getEngineLauncher();
}
