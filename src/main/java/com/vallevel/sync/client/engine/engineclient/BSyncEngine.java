/*
 * Runs one database's side of a SyncML-style session as a state machine over the int field state:
 * the alert phase (1), then receiving server changes (2), sending the Map (3), and a good end (4)
 * or an error (5); state 6 marks a resumed sync and state 7 a pause while server Get requests are
 * answered. Outgoing work is written through a BSyncMLWriter by the send methods, and incoming
 * commands and statuses arrive through the handle methods and onStatus. All local data goes
 * through BDataManager, or through BBatchModeManager when batch mode is on. itemCounter and
 * folderCounter, checked against totalItems and totalFolders, drive both the progress events sent
 * to ISyncEvent and the moves between phases. suspend and the constructor write and read the same
 * stream layout, so an interrupted session can resume and resend its Map.
 */
package com.vallevel.sync.client.engine.engineclient;

import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.engine.parser.BSyncMLWriter;
import com.vallevel.sync.client.engine.parser.PARSERENUM$SyncMode;
import com.vallevel.sync.client.engine.parser.SyncParserException;
import com.vallevel.sync.client.engine.parser.TAlert;
import com.vallevel.sync.client.engine.parser.TCmd;
import com.vallevel.sync.client.engine.parser.TDataStore;
import com.vallevel.sync.client.engine.parser.TFilter;
import com.vallevel.sync.client.engine.parser.TItem;
import com.vallevel.sync.client.engine.parser.TMap;
import com.vallevel.sync.client.engine.parser.TMapItem;
import com.vallevel.sync.client.engine.parser.TOutputStream;
import com.vallevel.sync.client.engine.parser.TProperty;
import com.vallevel.sync.client.engine.parser.TResults;
import com.vallevel.sync.client.engine.parser.TSourceTarget;
import com.vallevel.sync.client.engine.parser.TStartSync;
import com.vallevel.sync.client.engine.parser.TStatus;
import com.vallevel.sync.client.engine.parser.TSyncCmd;
import com.vallevel.tools.BUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class BSyncEngine
  implements ISyncEngine
{
  /**
   * Set to false in the static block and exposed only through DEBUG.
   */
  protected static final boolean debug;
  /**
   * Items and folders handled in the current phase; startMessage and the send loops compare them
   * with totalItems + totalFolders to tell when sending is complete.
   */
  private int folderCounter;
  private int totalFolders;
  /**
   * Snapshot of getQueue used only by sendGetItemsArray and indexed by itemCounter; a slot is set
   * to null once its results are fully written.
   */
  private TGetItem[] getItems;
  /**
   * Set once the resumed Map is written, so sendMapResume writes it only once per engine.
   */
  private boolean mapSent;
  /**
   * Built on the first sendAlert call; later calls reuse it and only give it a new cmdId.
   */
  private TAlert syncAlert;
  /**
   * Assembles a chunked incoming item when the data manager has no truncated-item support;
   * partialLength is the number of bytes filled so far.
   */
  private TSyncItem partialItem;
  /**
   * Item whose move command did not fit; it is retried at the end of sendSyncItems in the next
   * message.
   */
  private TSyncItem pendingParent;
  /**
   * A command, or the remainder of a split one, that did not fit in the last message; the next
   * send call writes it before anything new.
   */
  private TCmd pendingCmd;
  private int partialLength;
  /**
   * Deleted id whose command did not fit; the delete pass of sendSyncItems resumes from it.
   */
  private TSyncId pendingId;
  /**
   * Records that the first chunk of an incoming item matched resumedMap, so its final chunk still
   * gets status 201.
   */
  private boolean mapPending;
  /**
   * stopping makes the send loops end their message early; hardStop marks a stop that
   * shouldMakeLocalSync may not lift.
   */
  private boolean stopping;
  private boolean hardStop;
  /**
   * True between the server's StartSync and the next shouldMakeLocalSync.
   */
  private boolean startReceived;
  private int itemCounter;
  /**
   * Set by setCheckNumberOfChangeRequired; the next checkNumberOfChanges then recounts from
   * scratch.
   */
  private boolean checkChanges = false;
  private BSyncManager syncManager;
  private TDataBaseParameters params;
  /**
   * (cmdId, msgId) of every command sent that removeRef has not yet matched to a status; an empty
   * list lets client-to-server-only modes move on to the Map.
   */
  private ArrayList<BSyncEngine$TItemRef> sentRefs;
  /**
   * Client-to-server id pairs collected from this message's 201 statuses; sendMap sends them,
   * suspend saves them, and startMessage clears them.
   */
  private ArrayList<TMapItem> mapping;
  /**
   * Server Get requests added by addGetItem, answered by sendItems.
   */
  private ArrayList<TGetItem> getQueue;
  private ISyncEvent syncEvent;
  /**
   * Progress record handed to every event; it is reset between items, except while an item is
   * still being sent in chunks.
   */
  private TSyncInf syncInfo;
  private boolean sessionOpen;
  /**
   * NOT_SENT until the first StartSync, SENT_NOT_ACKNOWLEDGED until its status arrives (or the
   * next message starts in no-response mode), then SENT_AND_ACKNOWLEDGED.
   */
  private BSyncEngine$FirstSendSyncState firstSendState;
  /**
   * Only the first onStartSync takes the server's change count as totalItems.
   */
  private boolean firstStart;
  /**
   * The first sendItems call sets the totals from the Get queue size.
   */
  private boolean firstBatch;
  /**
   * Reset by startMessage and onStartSync; nothing else in this class reads it.
   */
  private boolean pendingRecycleBin;
  /**
   * -1 means not counted yet, which makes checkNumberOfChanges ask the data manager to check
   * modifications.
   */
  private int totalItems;
  /**
   * Cleared by each later server StartSync and set by every command handler; shouldMakeLocalSync
   * treats a StartSync with no commands as an error.
   */
  private boolean commandReceived;
  /**
   * Server id to local id for commands addressed by server id, so a status that only echoes
   * targetRef can be matched back in onStatus.
   */
  private HashMap<String, String> serverIds;
  private int state;
  /**
   * Set when a resumed session was saved in state 2; sendStartSync then sends no items and no
   * change count.
   */
  private boolean mapResumed;
  /**
   * Server id to client id pairs restored from a suspended session's unsent Map; handleReplace
   * uses them to give ids back to incoming items, and sendMapResume sends them.
   */
  private HashMap<String, String> resumedMap;
  private BDataManager dataManager;
  /**
   * Non-null only when the data manager uses batch mode; deletes and replaces are then queued, and
   * their statuses are added by the batch manager.
   */
  private BBatchModeManager batchManager;
  /**
   * False after a truncated chunk was sent or while resuming; in sendSyncItems it keeps progress
   * from being reset and picks the fetch size.
   */
  private boolean lastSendOk;

  static
  {
    debug = false;
  }

  public BSyncEngine(BSyncManager paramBSyncManager, TDataBaseParameters paramTDataBaseParameters, ISyncEvent paramISyncEvent, DataInputStream paramDataInputStream, String paramString, boolean paramBoolean)
    throws IOException, SyncException
  {
    this.syncManager = paramBSyncManager;
    this.params = paramTDataBaseParameters;
    this.sentRefs = new ArrayList<>();
    this.mapping = new ArrayList<>();
    this.getQueue = new ArrayList<>();
    this.syncEvent = paramISyncEvent;
    this.syncInfo = new TSyncInf();
    this.sessionOpen = false;
    this.firstSendState = BSyncEngine$FirstSendSyncState.NOT_SENT;
    this.firstStart = true;
    this.firstBatch = true;
    this.pendingRecycleBin = false;
    this.totalItems = -1;
    this.commandReceived = true;
    this.serverIds = new HashMap<>();
    // Options handed to BDataManager; SE and UI are added only when present.
    HashMap<String, Object> localOptions = new HashMap<>();
    localOptions.put("SYNC", Boolean.TRUE);
    if (this.syncEvent != null)
      localOptions.put("SE", this.syncEvent);
    if (this.params.ui != null)
      localOptions.put("UI", this.params.ui);
    // The stream, if any, starts with the record written by suspend: an int, and when that int is
    // non-zero the saved Map. BDataManager then reads its own part from the same stream, so this
    // read must come first.
    if (paramDataInputStream != null)
    {
      try
      {
        // a non-zero value marks a suspended sync to resume
        int j = paramDataInputStream.readInt();
        if (j == 0)
        {
          this.state = 0;
        }
        else
        {
          this.state = 6;
          // A saved state of 2 also sets mapResumed, so the first StartSync sends no items.
          if (j == 2)
          {
            this.mapResumed = true;
          }
          this.resumedMap = loadMap(paramDataInputStream);
        }
      }
      catch (IOException localIOException)
      {
        // If the first int cannot be read, state keeps its default of 0 and the sync starts fresh.
        Log.e(CoreConfig.serviceName, "SYNC", localIOException);
      }
    }
    else
      this.state = 0;
    // Built after the engine's part of the stream is read, because it reads on from the same
    // position.
    this.dataManager = new BDataManager(paramBSyncManager.getConnectorFactory(), this.syncEvent, paramTDataBaseParameters.dbId, localOptions, paramDataInputStream, this.syncManager.getSyncInfos().getContext(), true);
    if (this.dataManager.useBatchMode())
      this.batchManager = new BBatchModeManager();
    // When openSession with the resume flag returns true, the resume is dropped: back to state 0
    // with the restored Map cleared. Otherwise state stays 6 and lastSendOk stays false, so
    // sendAlert sends code 225 and the first item keeps its progress.
    if (this.state == 6)
    {
      this.lastSendOk = false;
      if (this.dataManager.openSession(this.params.syncMode, true))
      {
        this.state = 0;
        this.lastSendOk = true;
        this.mapResumed = false;
        HashMap<String, String> localHashMap = this.resumedMap;
        if (localHashMap != null)
        {
          localHashMap.clear();
          this.resumedMap = null;
        }
      }
    }
    else
    {
      this.lastSendOk = true;
      this.dataManager.openSession(this.params.syncMode, false);
    }
    // Marked open whatever openSession returned; suspend and finishSync each close it only while
    // this is true.
    this.sessionOpen = true;
  }

  /**
   * Reads past an engine suspend record without building an engine: the int, the Map when the int
   * is non-zero, then one boolean. The layout must match suspend and the constructor. A read error
   * is only logged.
   */
  public static void skipSuspendState(DataInputStream paramDataInputStream)
  {
    try
    {
      if (paramDataInputStream.readInt() != 0)
        loadMap(paramDataInputStream);
      paramDataInputStream.readBoolean();
      return;
    }
    catch (IOException localIOException)
    {
      Log.e(CoreConfig.serviceName, "SYNC", localIOException);
      return;
    }
  }

  /**
   * Does nothing once the session is closed, so a repeated suspend, or a suspend after finishSync
   * or abort, closes the data manager only once.
   */
  public final void suspend(int paramInt, DataOutputStream paramDataOutputStream)
  {
    if (this.sessionOpen)
    {
      if (paramDataOutputStream != null)
      {
        // Nothing worth resuming if no sync started (state 0) or the first StartSync was never
        // acknowledged: it writes 0 so the constructor starts fresh, and closes with code 2.
        boolean bool = (this.state == 0) || (this.firstSendState != BSyncEngine$FirstSendSyncState.SENT_AND_ACKNOWLEDGED);
        if (bool)
        {
          try
          {
            paramDataOutputStream.writeInt(0);
          }
          catch (IOException localIOException)
          {
            Log.e(CoreConfig.serviceName, "SYNC", localIOException);
          }
          this.dataManager.close(2, null, null, paramDataOutputStream);
        }
        else
        {
          try
          {
            // Any non-zero state written here makes the constructor resume, and a value of 2 also
            // sets mapResumed; the Map follows in the saveMap layout.
            paramDataOutputStream.writeInt(this.state);
          }
          catch (IOException localIOException1)
          {
            Log.e(CoreConfig.serviceName, "SYNC -  error saving sync engine suspend info", localIOException1);
          }
          saveMap(paramDataOutputStream);
          // The item and folder result maps are passed to close only while the engine waits in
          // state 1.
          if (isWaitingForSync())
          {
            this.dataManager.close(0, this.params.itemResults, this.params.folderResults, paramDataOutputStream);
          }
          else
          {
            this.dataManager.close(0, null, null, paramDataOutputStream);
          }
        }
      }
      else
      {
        // Without a stream, nothing is saved and the caller's code goes straight to close.
        this.dataManager.close(paramInt, null, null, null);
      }
      this.sessionOpen = false;
      return;
    }
  }

  /**
   * A soft stop (false) can later be lifted by shouldMakeLocalSync; dataManager.cancel is called
   * in both cases.
   */
  public final void setStopping(boolean paramBoolean)
  {
    this.hardStop = paramBoolean;
    this.stopping = true;
    this.dataManager.cancel();
  }

  /**
   * Must run at the start of each message, before the send methods, because it resets the
   * per-message Map pairs and may move the engine into the receiving phase.
   */
  public final void startMessage()
  {
    // In no-response mode no status comes back for the StartSync, so starting the next message
    // counts as its acknowledgement.
    if ((this.syncManager.isNoResponseMode()) && (this.firstSendState == BSyncEngine$FirstSendSyncState.SENT_NOT_ACKNOWLEDGED))
      this.firstSendState = BSyncEngine$FirstSendSyncState.SENT_AND_ACKNOWLEDGED;
    this.pendingRecycleBin = false;
    // The Map list holds only this message's pairs. While stopping, it is kept so suspend can
    // still save it.
    if (!this.stopping)
      this.mapping.clear();
    else if (CoreConfig.DEBUG)
    {
      String str1 = CoreConfig.serviceName;
    }
    // Leaves the alert phase once the first StartSync is out, every counted item and folder has
    // been sent, no leftover command is pending, and progress is idle. Example: totalItems 10,
    // totalFolders 0, itemCounter 10 moves to state 2. The counters are then zeroed for the
    // server's changes, which onStartSync counts from.
    if ((this.firstSendState != BSyncEngine$FirstSendSyncState.NOT_SENT) && (this.state == 1) && (this.folderCounter + this.itemCounter >= this.totalItems + this.totalFolders) && (this.pendingCmd == null) && (this.syncInfo.isIdle()))
    {
      this.state = 2;
      this.itemCounter = 0;
      this.folderCounter = 0;
      this.totalItems = 0;
      this.totalFolders = 0;
    }
  }

  /**
   * Decides the next phase after a message is processed; it returns true only when a soft stop was
   * lifted.
   */
  public final boolean shouldMakeLocalSync(boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3)
  {
    boolean bool = false;
    this.startReceived = false;
    // Batch-queued commands are applied first, so their statuses and mapping exist before
    // commitMapping and the Map decision below.
    if (this.batchManager != null)
      this.batchManager.flushCommands(this.syncManager, this, this.dataManager, this.params, this.totalItems);
    // A soft stop in state 2 is cancelled when paramBoolean1 is set and paramBoolean3 is not; a
    // hard stop never is.
    if ((this.stopping) && (!this.hardStop) && (paramBoolean1) && (!paramBoolean3) && (this.state == 2))
    {
      this.stopping = false;
      bool = true;
    }
    if (!this.stopping)
    {
      // Server Gets still queued while receiving put the engine in state 7 (isPaused) until
      // sendItems answers them. The get-item senders then move it to state 3.
      if ((paramBoolean1) && (this.state == 2) && (hasPendingGets()))
      {
        this.state = 7;
      }
      else if (!hasPendingGets())
      {
        this.dataManager.commitMapping();
        // The Map phase is reached when paramBoolean1 is set in state 2 or 3. In
        // client-to-server-only modes, where the server sends no changes, it is also reached once
        // the first StartSync is out, the state is 2, and every sent command has its status.
        boolean readyForMap = ((paramBoolean1) && ((this.state == 2) || (this.state == 3)))
          || ((this.firstSendState != BSyncEngine$FirstSendSyncState.NOT_SENT) && (this.state == 2) && (PARSERENUM$SyncMode.isClientToServerOnly(this.params.syncMode)) && (this.sentRefs.size() == 0));
        if (readyForMap)
        {
          // With no pairs to map, the sync ends at once. Otherwise state 3 makes writeDeletes send
          // the Map, and the Map's status calls finishSync; paramBoolean2 suppresses event 14.
          if (this.mapping.size() == 0)
          {
            finishSync();
          }
          else
          {
            if ((this.syncEvent != null) && (!paramBoolean2))
              this.syncEvent.onSyncEvent(14, this.params.dbId, null);
            this.state = 3;
          }
        }
      }
    }
    // In state 2, a server StartSync after the first clears commandReceived. If no handler set it
    // again by now, the sync aborts in state 5 with error 8213.
    if ((this.state == 2) && (!this.commandReceived))
    {
      if (CoreConfig.DEBUG)
        Log.e(CoreConfig.serviceName, "SYNC -  no command was received: setting state to STATE_ERROR and stopping sync");
      this.state = 5;
      this.syncManager.stopWithError(8213);
    }
    return bool;
  }

  public final TDataBaseParameters getParams()
  {
    return this.params;
  }

  public final TDataStore getDataStore()
  {
    return this.dataManager.getDataStore();
  }

  public final void setDataStore(TDataStore paramTDataStore)
  {
    this.dataManager.setDataStore(paramTDataStore);
  }

  public final void setErrorCode(int paramInt)
  {
    this.params.errorCode = paramInt;
  }

  public final boolean canSendDevInf()
  {
    return this.dataManager.shouldSendDevInf();
  }

  public final String getLocalId()
  {
    return this.dataManager.getLocalId();
  }

  /**
   * In client-to-server-only modes, state 2 already means done, since no server changes will come.
   */
  public final boolean hasSyncFinished()
  {
    return isSyncTerminated() || ((this.state == 2) && (PARSERENUM$SyncMode.isClientToServerOnly(this.params.syncMode)));
  }

  public final boolean isSyncTerminated()
  {
    int i1 = this.state;
    boolean bool;
    if ((i1 != 4) && (i1 != 5))
      bool = false;
    else
      bool = true;
    return bool;
  }

  public final boolean isWaitingForSync()
  {
    return this.state == 1;
  }

  public final boolean isPaused()
  {
    return this.state == 7;
  }

  public final boolean isSyncing()
  {
    int i1 = this.state;
    return (i1 == 2) || (i1 == 3);
  }

  /**
   * Removing inside the for-each is allowed only because the method returns right after; the first
   * matching entry wins, and false means no sent command matched.
   */
  public final boolean removeRef(int paramInt1, int paramInt2)
  {
    for (BSyncEngine$TItemRef localTItemRef : this.sentRefs)
    {
      if ((localTItemRef.cmdId == paramInt1) && (localTItemRef.msgId == paramInt2))
      {
        this.sentRefs.remove(localTItemRef);
        return true;
      }
    }
    return false;
  }

  public final TAlert sendAlert()
    throws IOException, SyncException
  {
    // The alert is built once; later calls keep its filters, anchors and code and only take a new
    // cmdId.
    if (this.syncAlert == null)
    {
      this.syncAlert = new TAlert();
      this.syncAlert.cmdId = this.syncManager.nextCmdId();
      this.syncAlert.source = new TSourceTarget();
      this.syncAlert.source.locUri = this.dataManager.getLocalName();
      this.syncAlert.target = new TSourceTarget();
      this.syncAlert.target.locUri = this.dataManager.getLocalId();
      // The data manager's parameters are appended straight onto the local id, with no separator.
      if (this.dataManager.getParameters() != null)
      {
        TSourceTarget localTSourceTarget6 = this.syncAlert.target;
        String str2 = localTSourceTarget6.locUri;
        String str3 = this.dataManager.getParameters();
        localTSourceTarget6.locUri = (str2 + str3);
      }
      this.syncAlert.nextAnchor = BUtils.formatAnchor(this.dataManager.getOpenTime());
      String str1 = this.dataManager.getFilterRecord();
      TProperty[] arrayOfTProperty = this.dataManager.getFilterFields();
      // A filter record from the data manager wins over params.filter and is marked INCLUSIVE;
      // params.filter is used only when non-empty and gets no filterType.
      if (str1 != null)
      {
        this.syncAlert.target.filter = new TFilter();
        this.syncAlert.target.filter.record = str1;
        this.syncAlert.target.filter.filterType = "INCLUSIVE";
      }
      else if ((this.params.filter != null) && (this.params.filter.length() > 0))
      {
        this.syncAlert.target.filter = new TFilter();
        this.syncAlert.target.filter.record = this.params.filter;
        this.syncAlert.target.filter.properties = this.params.filterProperties;
      }
      // In backup mode with sync mode 202, filterType becomes BACKUP, replacing INCLUSIVE, and a
      // filter is created if none exists.
      if ((this.syncManager.isBackupMode()) && (this.params.syncMode == 202))
      {
        if (this.syncAlert.target.filter == null)
          this.syncAlert.target.filter = new TFilter();
        this.syncAlert.target.filter.filterType = "BACKUP";
      }
      // Filter fields from the data manager replace any params.filterProperties set above and mark
      // the devinf meta type; params.filterProperties is used only when non-empty.
      if (arrayOfTProperty != null)
      {
        if (this.syncAlert.target.filter == null)
          this.syncAlert.target.filter = new TFilter();
        this.syncAlert.target.filter.metaType = "application/vnd.syncml-devinf+wbxml";
        this.syncAlert.target.filter.properties = arrayOfTProperty;
      }
      else if ((this.params.filterProperties != null) && (this.params.filterProperties.length > 0))
      {
        if (this.syncAlert.target.filter == null)
          this.syncAlert.target.filter = new TFilter();
        this.syncAlert.target.filter.metaType = "application/vnd.syncml-devinf+wbxml";
        this.syncAlert.target.filter.properties = this.params.filterProperties;
      }
      // A resumed sync (state 6) sends code 225 and no lastAnchor. A refresh is turned into slow
      // sync and stored in params, so sendStartSync and needsFirstSync see slow sync too.
      // Otherwise lastAnchor is sent only for non-slow modes.
      if (this.state == 6)
      {
        this.syncAlert.code = 225;
      }
      else if ((this.dataManager.isRefreshMode()) && (!PARSERENUM$SyncMode.isSlowSync(this.params.syncMode)))
      {
        this.params.syncMode = PARSERENUM$SyncMode.toSlowSync(this.params.syncMode);
        this.syncAlert.code = this.params.syncMode;
      }
      else
      {
        this.syncAlert.code = this.params.syncMode;
        if (!PARSERENUM$SyncMode.isSlowSync(this.params.syncMode))
          this.syncAlert.lastAnchor = BUtils.formatAnchor(this.dataManager.getLastStartSyncDate());
      }
    }
    else
    {
      this.syncAlert.cmdId = this.syncManager.nextCmdId();
    }
    // Every alert send is recorded for removeRef, and the engine waits in state 1 until
    // startMessage sees all items sent.
    this.sentRefs.add(new BSyncEngine$TItemRef(this.syncAlert.cmdId, this.syncManager.getMessageId()));
    this.state = 1;
    return this.syncAlert;
  }

  /**
   * Ends a successful sync: it sends event 17, stores the mapping counts in the last sync infos
   * when present, closes the session with code 0 and sets state 4; a later suspend then does
   * nothing.
   */
  private void finishSync()
  {
    if (this.syncEvent != null)
      this.syncEvent.onSyncEvent(17, this.params.dbId, null);
    if ((this.syncManager.getSyncInfos() != null) && (this.syncManager.getSyncInfos().getLastSyncInfos() != null))
    {
      this.syncManager.getSyncInfos().getLastSyncInfos().setItemsInSyncCount(this.params.dbId, this.dataManager.getMappingSize());
      this.syncManager.getSyncInfos().getLastSyncInfos().setItemsInSyncCountBySource(this.params.dbId, this.dataManager.getMappingEntries());
    }
    this.dataManager.close(0, null, null, null);
    this.sessionOpen = false;
    this.state = 4;
  }

  // Puts the first paramInt bytes of the command's data into paramTCmd2 and keeps the rest as pending command
  private TCmd splitCmd(TCmd paramTCmd1, int paramInt, TCmd paramTCmd2)
  {
    // Example: data of 1000 bytes with 400 that fit. The returned command carries the first 400
    // bytes with moreData and size 1000, and pendingCmd keeps the same object holding the last 600
    // bytes for the next message.
    if (paramInt > 0)
    {
      paramTCmd2.cmdId = paramTCmd1.cmdId;
      paramTCmd2.items = new TItem[1];
      paramTCmd2.items[0] = new TItem();
      paramTCmd2.items[0].source = paramTCmd1.items[0].source;
      paramTCmd2.items[0].sourceParent = paramTCmd1.items[0].sourceParent;
      paramTCmd2.metaType = paramTCmd1.metaType;
      // size is the full length of the data before this split, so the receiver learns the whole
      // remaining length from the first part.
      paramTCmd2.size = paramTCmd1.items[0].data.length;
      paramTCmd2.items[0].data = new byte[paramInt];
      paramTCmd2.items[0].moreData = true;
      byte[] arrayOfByte = new byte[paramTCmd1.items[0].data.length - paramInt];
      for (int j = 0; j < paramTCmd1.items[0].data.length; j++)
      {
        if (j < paramInt)
          paramTCmd2.items[0].data[j] = paramTCmd1.items[0].data[j];
        else
          arrayOfByte[(j - paramInt)] = paramTCmd1.items[0].data[j];
      }
      this.pendingCmd = paramTCmd1;
      this.pendingCmd.items[0].data = arrayOfByte;
      return paramTCmd2;
    }
    // With nothing that fits, the whole command goes pending and null is returned; sendSyncItems
    // checks for this, while the get-item paths call it only with at least 170 bytes.
    this.pendingCmd = paramTCmd1;
    return null;
  }

  /**
   * The flag is ignored. totalItems comes from checkNumberOfChanges(false), and folders are left
   * out, since that method always zeroes totalFolders.
   */
  public final int getNumberOfChanges(boolean paramBoolean)
    throws SyncException
  {
    checkNumberOfChanges(false);
    return this.totalItems;
  }

  public final boolean hasMapping()
  {
    return this.dataManager.hasMapping();
  }

  /**
   * After setCheckNumberOfChangeRequired, totalItems is forced to -1, so checkModifications runs
   * with its second argument true. Otherwise it runs only while nothing has been counted. Example:
   * with totalItems 8 and the flag clear, only getItemCount is read again.
   */
  private void checkNumberOfChanges(boolean paramBoolean)
    throws SyncException
  {
    boolean bool = this.checkChanges;
    if (bool)
    {
      this.checkChanges = false;
      this.totalItems = -1;
    }
    if (this.totalItems == -1)
      this.dataManager.checkModifications(paramBoolean, bool);
    this.totalItems = this.dataManager.getItemCount();
    this.totalFolders = 0;
  }

  /**
   * Writes one sync block: the StartSync header, then as many local changes as fit, then endSync.
   * It returns sendSyncItems' answer, which is true when nothing is left to send.
   */
  public final boolean sendStartSync(BSyncMLWriter paramBSyncMLWriter)
    throws SyncException, IOException
  {
    TStartSync localTStartSync = new TStartSync();
    localTStartSync.cmdId = this.syncManager.nextCmdId();
    boolean noResponse = this.syncManager.isNoResponseMode();
    boolean bool = true;
    // In no-response mode the source is left out and noResp asks the server for no statuses.
    if (!noResponse)
    {
      localTStartSync.source = new TSourceTarget();
      localTStartSync.source.locUri = this.dataManager.getLocalName();
    }
    else
    {
      localTStartSync.noResp = true;
    }
    localTStartSync.target = new TSourceTarget();
    localTStartSync.target.locUri = this.dataManager.getLocalId();
    // Only the first StartSync announces a change count; later ones carry -1.
    if (this.firstSendState == BSyncEngine$FirstSendSyncState.NOT_SENT)
    {
      this.firstSendState = BSyncEngine$FirstSendSyncState.SENT_NOT_ACKNOWLEDGED;
      // A normal first send counts the changes, builds the id list for slow syncs, zeroes the
      // counters and sends event 12 with the totals. A resumed Map send zeroes the totals instead.
      if (!this.mapResumed)
      {
        checkNumberOfChanges(false);
        localTStartSync.numberOfChanges = (this.totalItems + this.totalFolders);
        if (PARSERENUM$SyncMode.isSlowSync(this.params.syncMode))
          this.dataManager.createListIds();
        this.itemCounter = 0;
        this.folderCounter = 0;
        this.syncInfo.totalItems = this.totalItems;
        this.syncInfo.totalFolders = this.totalFolders;
        if (this.syncEvent != null)
          this.syncEvent.onSyncEvent(12, this.params.dbId, this.syncInfo);
        this.syncInfo.reset();
      }
      else
      {
        this.totalItems = 0;
        this.totalFolders = 0;
      }
    }
    else
    {
      localTStartSync.numberOfChanges = -1;
    }
    paramBSyncMLWriter.writeStartSync(localTStartSync);
    this.sentRefs.add(new BSyncEngine$TItemRef(localTStartSync.cmdId, this.syncManager.getMessageId()));
    // When mapResumed, no items are read and the return value stays true.
    boolean bool1 = !this.mapResumed ? sendSyncItems(paramBSyncMLWriter) : bool;
    paramBSyncMLWriter.endSync();
    // endSync is written even when the message filled up; any partly assembled incoming item is
    // dropped afterwards.
    this.partialItem = null;
    return bool1;
  }

  /**
   * Answers queued server Gets. The variant depends on truncated-item support, and both return
   * true once every Get is answered or the engine is stopping.
   */
  public final boolean sendItems(BSyncMLWriter paramBSyncMLWriter)
    throws SyncException, IOException
  {
    if (this.dataManager.supportsTruncatedItem())
      return sendGetItems(paramBSyncMLWriter);
    return sendGetItemsArray(paramBSyncMLWriter);
  }

  private boolean sendGetItems(BSyncMLWriter paramBSyncMLWriter)
    throws SyncException, IOException
  {
    // On the first call the totals are the number of queued Gets, and event 12 reports them.
    if (this.firstBatch)
    {
      this.firstBatch = false;
      this.itemCounter = 0;
      this.folderCounter = 0;
      this.totalItems = this.getQueue.size();
      this.totalFolders = 0;
      this.syncInfo.totalItems = this.totalItems;
      this.syncInfo.totalFolders = 0;
      if (this.syncEvent != null)
        this.syncEvent.onSyncEvent(12, this.params.dbId, this.syncInfo);
    }
    Iterator<TGetItem> localIterator = this.getQueue.iterator();
    TGetItem localTGetItem;
    int sentCount;
    TSyncItem localTSyncItem;
    TResults localTResults;
    // A leftover split results command from the last message is sent first; its Get was already
    // removed from the queue, so sentCount starts at 0.
    if (this.pendingCmd == null)
    {
      if (!localIterator.hasNext())
        return true;
      localTGetItem = localIterator.next();
      this.itemCounter = (1 + this.itemCounter);
      localTResults = null;
      localTSyncItem = null;
      sentCount = 1;
    }
    else
    {
      localTResults = (TResults)this.pendingCmd;
      this.pendingCmd = null;
      sentCount = 0;
      localTGetItem = null;
      localTSyncItem = null;
    }
    boolean messageFull;
    // Each turn fetches, builds and writes one results command; sentCount counts the queue entries
    // to drop once the loop ends.
    while (true)
    {
      if (localTGetItem != null)
      {
        try
        {
          // The fetch is limited to the free body space. A failed fetch still writes results, but
          // with no item.
          localTSyncItem = this.dataManager.getItemForId(localTGetItem.locUri, paramBSyncMLWriter.getFreeSpaceForBody());
        }
        catch (SyncException localSyncException)
        {
          Log.e(CoreConfig.serviceName, "SYNC", localSyncException);
          localTSyncItem = null;
        }
        if (localTSyncItem != null)
        {
          // Progress restarts at the item's Offset when a new item begins, so a resumed truncated
          // item starts from the bytes already sent.
          if ((this.syncInfo.itemId == null) || (!this.syncInfo.itemId.equalsIgnoreCase(localTSyncItem.ClientId)))
            this.syncInfo.transferred = localTSyncItem.Offset;
          this.syncInfo.display = localTSyncItem.Display;
          this.syncInfo.itemId = localTSyncItem.ClientId;
          this.syncInfo.folder = localTSyncItem.Folder;
        }
        localTResults = new TResults();
        localTResults.cmdId = this.syncManager.nextCmdId();
        localTResults.targetRef = localTGetItem.targetRef;
        localTResults.msgRef = localTGetItem.msgRef;
        localTResults.cmdRef = localTGetItem.cmdRef;
        if (localTSyncItem != null)
        {
          localTResults.items = new TItem[1];
          localTResults.items[0] = new TItem();
          localTResults.items[0].moreData = false;
          localTResults.items[0].source = new TSourceTarget();
          localTResults.items[0].source.locUri = localTSyncItem.ClientId;
          localTResults.items[0].data = localTSyncItem.Data;
          localTResults.items[0].dataWriter = localTSyncItem.Writer;
          localTResults.metaType = localTSyncItem.EncodingType;
          if ((localTSyncItem.ClientParentId != null) && (localTSyncItem.ClientParentId.length() > 0))
          {
            localTResults.items[0].sourceParent = new TSourceTarget();
            localTResults.items[0].sourceParent.locUri = localTSyncItem.ClientParentId;
          }
          // A truncated item is sent with moreData, its full size and its offset.
          if (localTSyncItem.Truncated)
          {
            this.syncInfo.itemSize = localTSyncItem.Size;
            localTResults.items[0].moreData = true;
            localTResults.size = localTSyncItem.Size;
            localTResults.offset = localTSyncItem.Offset;
          }
          else if (localTSyncItem.Data != null)
          {
            this.syncInfo.itemSize = localTSyncItem.Data.length;
          }
          else if (localTSyncItem.Writer != null)
          {
            this.syncInfo.itemSize = localTSyncItem.Writer.getLength();
          }
        }
      }
      handled:
      {
        try
        {
          paramBSyncMLWriter.writeResults(localTResults);
          this.sentRefs.add(new BSyncEngine$TItemRef(localTResults.cmdId, this.syncManager.getMessageId()));
          if (localTResults.items != null)
          {
            if (localTResults.items[0].data != null)
              this.syncInfo.transferred += (long)localTResults.items[0].data.length;
            else if (localTResults.items[0].dataWriter != null)
              this.syncInfo.transferred += (long)localTResults.items[0].dataWriter.getLength();
          }
          this.syncInfo.itemIndex = this.itemCounter;
          this.syncInfo.folderIndex = this.folderCounter;
          this.syncInfo.totalItems = this.totalItems;
          this.syncInfo.totalFolders = this.totalFolders;
          if (this.syncEvent != null)
            this.syncEvent.onSyncEvent(4, this.params.dbId, this.syncInfo);
          // After a truncated chunk, the message ends and the item is uncounted, so its Get stays
          // at the queue head and is fetched again next message.
          if ((localTSyncItem != null) && (localTSyncItem.Truncated))
          {
            sentCount--;
            this.itemCounter = (-1 + this.itemCounter);
            break handled;
          }
          this.syncInfo.reset();
        }
        catch (SyncParserException localSyncParserException)
        {
          // Only exception type 7, which carries how many bytes still fit, is handled; any other
          // becomes an IOException.
          if (localSyncParserException.getExceptionType() != 7)
          {
            Log.e(CoreConfig.serviceName, "SYNC", localSyncParserException);
            throw new IOException();
          }
          int i2 = localSyncParserException.getIntParameter();
          // Under 170 bytes left: the item is uncounted, the message ends, and its Get stays
          // queued.
          if (i2 < 170)
          {
            sentCount--;
            this.itemCounter = (-1 + this.itemCounter);
            break handled;
          }
          // With data, the first part is written now and the rest waits in pendingCmd. Results
          // with no item cannot be split, so they wait whole.
          if (localTResults.items != null)
          {
            localTResults = (TResults)splitCmd(localTResults, i2, new TResults(localTResults.cmdRef));
            try
            {
              paramBSyncMLWriter.writeResults(localTResults);
            }
            catch (SyncParserException localSyncParserException2)
            {
              Log.e(CoreConfig.serviceName, "SYNC", localSyncParserException2);
              throw new IOException();
            }
          }
          else
          {
            this.pendingCmd = localTResults;
          }
          this.sentRefs.add(new BSyncEngine$TItemRef(localTResults.cmdId, this.syncManager.getMessageId()));
          if (localTResults.items != null)
            this.syncInfo.transferred += (long)localTResults.items[0].data.length;
          TSyncInf localTSyncInf = this.syncInfo;
          localTSyncInf.itemIndex = this.itemCounter;
          localTSyncInf.folderIndex = this.folderCounter;
          localTSyncInf.totalItems = this.totalItems;
          localTSyncInf.totalFolders = this.totalFolders;
          if (this.syncEvent != null)
            this.syncEvent.onSyncEvent(4, this.params.dbId, this.syncInfo);
          break handled;
        }
        // The loop goes on only with at least 170 bytes free and either no truncation support, no
        // item, a folder, a field-level item, or a plain item once the counters reach the totals.
        // Example: with truncation support and itemCounter 3 of 10, a plain item ends the message.
        if ((paramBSyncMLWriter.getFreeSpaceForBody() >= 170) && ((!this.dataManager.supportsTruncatedItem()) || (localTSyncItem == null) || (localTSyncItem.Folder) || (localTSyncItem.FieldLevel) || ((!localTSyncItem.Truncated) && (this.folderCounter + this.itemCounter >= this.totalItems + this.totalFolders))))
        {
          if (localIterator.hasNext())
          {
            localTGetItem = localIterator.next();
            sentCount++;
            this.itemCounter = (1 + this.itemCounter);
          }
          else
          {
            localTGetItem = null;
          }
          // The loop ends with messageFull false at the end of the queue or when stopping.
          if ((!this.stopping) && (localTGetItem != null))
            continue;
          messageFull = false;
          break;
        }
      }
      messageFull = true;
      break;
    }
    // Stopping drops the remaining Gets. With all Gets answered, the engine moves to state 3 so
    // the Map comes next.
    if (this.stopping)
    {
      this.getQueue.clear();
      this.partialItem = null;
      return true;
    }
    if (!messageFull)
    {
      this.getQueue.clear();
      this.partialItem = null;
      this.state = 3;
      return true;
    }
    // Only entries written in full are dropped. Removal waits until the iteration is over, because
    // removing while the iterator is live would break it. Example: sentCount 3 removes the first 3
    // entries.
    for (int k = 0; k < sentCount; k++)
      this.getQueue.remove(0);
    return false;
  }

  /**
   * Same protocol as sendGetItems, but it walks a fixed array by itemCounter instead of removing
   * from the queue.
   */
  private boolean sendGetItemsArray(BSyncMLWriter paramBSyncMLWriter)
    throws SyncException, IOException
  {
    if (this.firstBatch)
    {
      this.firstBatch = false;
      this.itemCounter = 0;
      this.folderCounter = 0;
      this.totalItems = this.getQueue.size();
      this.totalFolders = 0;
      this.syncInfo.totalItems = this.totalItems;
      this.syncInfo.totalFolders = 0;
      if (this.syncEvent != null)
        this.syncEvent.onSyncEvent(12, this.params.dbId, this.syncInfo);
      // The queue is moved into getItems and getQueue becomes null; from here on itemCounter is
      // the index of the next entry.
      this.getItems = new TGetItem[this.totalItems];
      this.getQueue.toArray(this.getItems);
      this.getQueue.clear();
      this.getQueue = null;
    }
    // A leftover results command is sent first; itemCounter is already past its entry.
    TCmd localTCmd = this.pendingCmd;
    TSyncItem localTSyncItem;
    TResults localTResults;
    if (localTCmd != null)
    {
      localTResults = (TResults)localTCmd;
      this.pendingCmd = null;
      localTSyncItem = null;
    }
    else
    {
      localTResults = null;
      localTSyncItem = null;
    }
    boolean messageFull;
    while (true)
    {
      // j is taken before itemCounter advances, so the lines below refer to the entry being sent.
      int j = this.itemCounter;
      if (localTResults == null)
      {
        try
        {
          localTSyncItem = this.dataManager.getItemForId(this.getItems[j].locUri, paramBSyncMLWriter.getFreeSpaceForBody());
        }
        catch (SyncException localSyncException)
        {
          Log.e(CoreConfig.serviceName, "SYNC", localSyncException);
          localTSyncItem = null;
        }
        this.itemCounter = (1 + this.itemCounter);
        if (localTSyncItem != null)
        {
          if ((this.syncInfo.itemId == null) || (!this.syncInfo.itemId.equalsIgnoreCase(localTSyncItem.ClientId)))
            this.syncInfo.transferred = localTSyncItem.Offset;
          this.syncInfo.display = localTSyncItem.Display;
          this.syncInfo.itemId = localTSyncItem.ClientId;
          this.syncInfo.folder = localTSyncItem.Folder;
        }
        else if (CoreConfig.DEBUG)
        {
          String str3 = CoreConfig.serviceName;
        }
        localTResults = new TResults();
        localTResults.cmdId = this.syncManager.nextCmdId();
        localTResults.targetRef = this.getItems[j].targetRef;
        localTResults.msgRef = this.getItems[j].msgRef;
        localTResults.cmdRef = this.getItems[j].cmdRef;
        if (localTSyncItem != null)
        {
          localTResults.items = new TItem[1];
          localTResults.items[0] = new TItem();
          localTResults.items[0].moreData = false;
          localTResults.items[0].source = new TSourceTarget();
          localTResults.items[0].source.locUri = localTSyncItem.ClientId;
          localTResults.items[0].data = localTSyncItem.Data;
          localTResults.items[0].dataWriter = localTSyncItem.Writer;
          localTResults.metaType = localTSyncItem.EncodingType;
          if ((localTSyncItem.ClientParentId != null) && (localTSyncItem.ClientParentId.length() > 0))
          {
            localTResults.items[0].sourceParent = new TSourceTarget();
            localTResults.items[0].sourceParent.locUri = localTSyncItem.ClientParentId;
          }
          if (localTSyncItem.Truncated)
          {
            this.syncInfo.itemSize = localTSyncItem.Size;
            localTResults.items[0].moreData = true;
            localTResults.size = localTSyncItem.Size;
            localTResults.offset = localTSyncItem.Offset;
          }
          else if (localTSyncItem.Data != null)
          {
            this.syncInfo.itemSize = localTSyncItem.Data.length;
          }
          else if (localTSyncItem.Writer != null)
          {
            this.syncInfo.itemSize = localTSyncItem.Writer.getLength();
          }
        }
      }
      handled:
      {
        try
        {
          paramBSyncMLWriter.writeResults(localTResults);
          this.sentRefs.add(new BSyncEngine$TItemRef(localTResults.cmdId, this.syncManager.getMessageId()));
          if (localTResults.items != null)
          {
            if (localTResults.items[0].data != null)
              this.syncInfo.transferred += (long)localTResults.items[0].data.length;
            else if (localTResults.items[0].dataWriter != null)
              this.syncInfo.transferred += (long)localTResults.items[0].dataWriter.getLength();
          }
          this.syncInfo.itemIndex = this.itemCounter;
          this.syncInfo.folderIndex = this.folderCounter;
          this.syncInfo.totalItems = this.totalItems;
          this.syncInfo.totalFolders = this.totalFolders;
          if (this.syncEvent != null)
            this.syncEvent.onSyncEvent(4, this.params.dbId, this.syncInfo);
          // After a truncated chunk, stepping itemCounter back makes the same index be fetched
          // next message; its slot is kept.
          if ((localTSyncItem != null) && (localTSyncItem.Truncated))
          {
            this.itemCounter = (-1 + this.itemCounter);
            break handled;
          }
          // A fully written slot is nulled. hasPendingGets checks only the array length, not its
          // slots.
          if (localTSyncItem != null)
            this.getItems[j] = null;
          this.syncInfo.reset();
        }
        catch (SyncParserException localSyncParserException)
        {
          if (localSyncParserException.getExceptionType() != 7)
          {
            Log.e(CoreConfig.serviceName, "SYNC", localSyncParserException);
            throw new IOException();
          }
          int i1 = localSyncParserException.getIntParameter();
          // With at least 170 bytes and data, the results are split and the slot nulled. Otherwise
          // the whole results wait in pendingCmd, and because itemCounter has already advanced,
          // the next call sends them and then continues with the next index.
          if ((i1 >= 170) && (localTResults.items != null))
          {
            TResults localTResults2 = (TResults)splitCmd(localTResults, i1, new TResults(localTResults.cmdRef));
            try
            {
              paramBSyncMLWriter.writeResults(localTResults2);
            }
            catch (SyncParserException localSyncParserException2)
            {
              Log.e(CoreConfig.serviceName, "SYNC", localSyncParserException);
              throw new IOException();
            }
            this.getItems[j] = null;
            this.sentRefs.add(new BSyncEngine$TItemRef(localTResults2.cmdId, this.syncManager.getMessageId()));
            this.syncInfo.transferred += (long)localTResults2.items[0].data.length;
            TSyncInf localTSyncInf = this.syncInfo;
            localTSyncInf.itemIndex = this.itemCounter;
            localTSyncInf.folderIndex = this.folderCounter;
            localTSyncInf.totalItems = this.totalItems;
            localTSyncInf.totalFolders = this.totalFolders;
            if (this.syncEvent != null)
              this.syncEvent.onSyncEvent(4, this.params.dbId, this.syncInfo);
            break handled;
          }
          this.pendingCmd = localTResults;
          break handled;
        }
        if ((paramBSyncMLWriter.getFreeSpaceForBody() >= 170) && ((!this.dataManager.supportsTruncatedItem()) || (localTSyncItem == null) || (localTSyncItem.Folder) || (localTSyncItem.FieldLevel) || ((!localTSyncItem.Truncated) && (this.folderCounter + this.itemCounter >= this.totalItems + this.totalFolders))))
        {
          // The loop goes on while entries remain and the engine is not stopping.
          if ((!this.stopping) && (this.itemCounter < this.getItems.length))
          {
            localTResults = null;
            continue;
          }
          messageFull = false;
          break;
        }
      }
      messageFull = true;
      break;
    }
    // Nulling getItems makes hasPendingGets false. When everything is answered, state 3 makes the
    // Map come next.
    if (this.stopping)
    {
      this.partialItem = null;
      this.getItems = null;
      return true;
    }
    if (!messageFull)
    {
      this.partialItem = null;
      this.state = 3;
      this.getItems = null;
      return true;
    }
    return false;
  }

  /**
   * Sends local changes in three passes: changed items, then deleted ids, then a pending move. A
   * pass that fills the message keeps its place in pendingCmd, pendingId or pendingParent and
   * returns false. True means all passes are done.
   */
  private boolean sendSyncItems(BSyncMLWriter paramBSyncMLWriter)
    throws IOException
  {
    TCmd localTCmd = this.pendingCmd;
    boolean adaptive;
    TSyncItem localTSyncItem;
    TSyncCmd localTSyncCmd;
    if (localTCmd == null)
    {
      // lastSendOk false means the last message ended inside an item, so its progress keeps
      // running.
      if (this.lastSendOk)
        this.syncInfo.reset();
      localTSyncItem = null;
      adaptive = false;
      boolean retry;
      do
      {
        try
        {
          // With truncation support and an adaptive maximum size, mode 203 after a good send
          // fetches the first item limited to 1024. Otherwise the adaptive size is used, and
          // adaptive lets the loop skip the 200-byte free-space check. Without these, the free
          // body space is the limit.
          if ((this.dataManager.supportsTruncatedItem()) && (this.syncManager.getSyncInfos().getAdaptativeMaxMsgSize() > 0))
          {
            if ((this.lastSendOk) && (this.params.syncMode == 203))
            {
              localTSyncItem = this.dataManager.getNextItem(1024);
            }
            else
            {
              localTSyncItem = this.dataManager.getNextItem(this.syncManager.getSyncInfos().getAdaptativeMaxMsgSize());
              adaptive = true;
            }
          }
          else
          {
            localTSyncItem = this.dataManager.getNextItem(paramBSyncMLWriter.getFreeSpaceForBody());
          }
          retry = false;
        }
        catch (SyncException localSyncException)
        {
          // A failing item is marked pending when it has an id, counted as handled, and skipped,
          // so one bad item does not end the pass.
          Log.e(CoreConfig.serviceName, "SYNC", localSyncException);
          if (localSyncException.getId() != null)
            this.dataManager.markItemPending(localSyncException.getId());
          this.itemCounter = (1 + this.itemCounter);
          retry = true;
        }
      }
      while (retry);
      // An item is counted only when a new id starts; a further chunk of the item syncInfo still
      // names is not counted again.
      if ((localTSyncItem != null) && (localTSyncItem.ClientId != null))
      {
        TSyncInf localTSyncInf = this.syncInfo;
        if ((localTSyncInf == null) || (localTSyncInf.itemId == null) || (!this.syncInfo.itemId.equals(localTSyncItem.ClientId)))
        {
          if (localTSyncItem.Folder)
            this.folderCounter = (1 + this.folderCounter);
          else
            this.itemCounter = (1 + this.itemCounter);
        }
      }
      localTSyncCmd = null;
    }
    else
    {
      // A command left over from the last message is written again under a new cmdId.
      localTSyncCmd = (TSyncCmd)localTCmd;
      localTSyncCmd.cmdId = this.syncManager.nextCmdId();
      this.pendingCmd = null;
      localTSyncItem = null;
      adaptive = false;
    }
    boolean bool;
    itemsSent:
    {
      if ((localTSyncItem != null) || (localTSyncCmd != null))
      {
        while (true)
        {
          itemHandled:
          {
            // No command is built while stopping; the result is still recorded below.
            if (localTSyncItem != null)
            {
              if (!this.stopping)
              {
                if ((this.syncInfo.itemId == null) || (!this.syncInfo.itemId.equalsIgnoreCase(localTSyncItem.ClientId)))
                  this.syncInfo.transferred = localTSyncItem.Offset;
                this.syncInfo.display = localTSyncItem.Display;
                this.syncInfo.itemId = localTSyncItem.ClientId;
                this.syncInfo.folder = localTSyncItem.Folder;
                localTSyncCmd = new TSyncCmd(4);
                localTSyncCmd.cmdId = this.syncManager.nextCmdId();
                localTSyncCmd.fieldLevel = localTSyncItem.FieldLevel;
                localTSyncCmd.items = new TItem[1];
                localTSyncCmd.items[0] = new TItem();
                localTSyncCmd.items[0].moreData = false;
                localTSyncCmd.items[0].source = new TSourceTarget();
                localTSyncCmd.items[0].source.locUri = localTSyncItem.ClientId;
                // When the data manager addresses every command by server id, the target carries
                // it and serverIds keeps the pair for the status.
                if ((localTSyncItem.ServerId != null) && (this.dataManager.useServerIdForAllCmds()))
                {
                  localTSyncCmd.items[0].target = new TSourceTarget();
                  localTSyncCmd.items[0].target.locUri = localTSyncItem.ServerId;
                  this.serverIds.put(localTSyncItem.ServerId, localTSyncItem.ClientId);
                }
                localTSyncCmd.items[0].data = localTSyncItem.Data;
                localTSyncCmd.items[0].dataWriter = localTSyncItem.Writer;
                localTSyncCmd.metaType = localTSyncItem.EncodingType;
                localTSyncCmd.metaVersion = localTSyncItem.EncodingVersion;
                if ((localTSyncItem.ClientParentId != null) && (localTSyncItem.ClientParentId.length() > 0))
                {
                  localTSyncCmd.items[0].sourceParent = new TSourceTarget();
                  localTSyncCmd.items[0].sourceParent.locUri = localTSyncItem.ClientParentId;
                }
                if (localTSyncItem.Truncated)
                {
                  this.syncInfo.itemSize = localTSyncItem.Size;
                  localTSyncCmd.items[0].moreData = true;
                  localTSyncCmd.size = localTSyncItem.Size;
                  localTSyncCmd.offset = localTSyncItem.Offset;
                }
                else if (localTSyncItem.Data != null)
                {
                  this.syncInfo.itemSize = localTSyncItem.Data.length;
                }
                else if (localTSyncItem.Writer != null)
                {
                  this.syncInfo.itemSize = localTSyncItem.Writer.getLength();
                }
              }
              // The result is recorded before sending, with placeholder code 2; it counts only
              // after updateSyncResult receives 200 or 201. State 1 is recorded as an add (type
              // 0), State 4 not at all, and anything else as a replace (type 4).
              if (localTSyncItem.State == 1)
                addSyncResult(localTSyncItem.ClientId, localTSyncItem.Folder, 0, 2, localTSyncItem.Display);
              else if (localTSyncItem.State != 4)
                addSyncResult(localTSyncItem.ClientId, localTSyncItem.Folder, 4, 2, localTSyncItem.Display);
              // When stopping, nothing is written and the message ends with work left.
              if (this.stopping)
                break itemHandled;
            }
            try
            {
              paramBSyncMLWriter.writeReplaceCmd(localTSyncCmd);
              this.sentRefs.add(new BSyncEngine$TItemRef(localTSyncCmd.cmdId, this.syncManager.getMessageId()));
              if (localTSyncCmd.items[0].data != null)
                this.syncInfo.transferred += (long)localTSyncCmd.items[0].data.length;
              else if (localTSyncCmd.items[0].dataWriter != null)
                this.syncInfo.transferred += (long)localTSyncCmd.items[0].dataWriter.getLength();
              this.syncInfo.itemIndex = this.itemCounter;
              this.syncInfo.folderIndex = this.folderCounter;
              this.syncInfo.totalItems = this.totalItems;
              this.syncInfo.totalFolders = this.totalFolders;
              if (this.syncEvent != null)
                this.syncEvent.onSyncEvent(4, this.params.dbId, this.syncInfo);
              // A truncated chunk ends the message so the next chunk goes out in the next one;
              // lastSendOk false keeps its progress.
              if ((localTSyncItem != null) && (localTSyncItem.Truncated))
              {
                this.lastSendOk = false;
                break itemHandled;
              }
              this.lastSendOk = true;
              this.syncInfo.reset();
            }
            catch (SyncParserException localSyncParserException1)
            {
              if (localSyncParserException1.getExceptionType() != 7)
              {
                Log.e(CoreConfig.serviceName, "SYNC", localSyncParserException1);
                throw new IOException();
              }
              // With truncation support, a command that does not fit is kept whole in pendingCmd.
              // Without it, the command is split at the reported byte count and the first part is
              // written now.
              if (this.dataManager.supportsTruncatedItem())
              {
                this.pendingCmd = localTSyncCmd;
                break itemHandled;
              }
              TSyncCmd localTSyncCmd1 = (TSyncCmd)splitCmd(localTSyncCmd, localSyncParserException1.getIntParameter(), new TSyncCmd(localTSyncCmd.cmdType));
              if (localTSyncCmd1 != null)
              {
                this.syncInfo.transferred += (long)localTSyncCmd1.items[0].data.length;
                TSyncInf localTSyncInf2 = this.syncInfo;
                localTSyncInf2.itemIndex = this.itemCounter;
                localTSyncInf2.folderIndex = this.folderCounter;
                localTSyncInf2.totalItems = this.totalItems;
                localTSyncInf2.totalFolders = this.totalFolders;
                if (this.syncEvent != null)
                  this.syncEvent.onSyncEvent(4, this.params.dbId, this.syncInfo);
                try
                {
                  paramBSyncMLWriter.writeReplaceCmd(localTSyncCmd1);
                }
                catch (SyncParserException localSyncParserException2)
                {
                  Log.e(CoreConfig.serviceName, "SYNC", localSyncParserException1);
                  throw new IOException();
                }
                this.sentRefs.add(new BSyncEngine$TItemRef(localTSyncCmd1.cmdId, this.syncManager.getMessageId()));
              }
              break itemHandled;
            }
            // The loop goes on with at least 200 bytes free (any size in adaptive mode), under the
            // same item rules as the get-item loops.
            if (((adaptive) || (paramBSyncMLWriter.getFreeSpaceForBody() >= 200)) && ((!this.dataManager.supportsTruncatedItem()) || (localTSyncItem == null) || (localTSyncItem.Folder) || (localTSyncItem.FieldLevel) || ((!localTSyncItem.Truncated) && (this.folderCounter + this.itemCounter >= this.totalItems + this.totalFolders))))
            {
              boolean retry;
              do
              {
                try
                {
                  // Items after the first are always limited to the free body space; failures are
                  // counted and skipped.
                  localTSyncItem = this.dataManager.getNextItem(paramBSyncMLWriter.getFreeSpaceForBody());
                  retry = false;
                }
                catch (SyncException localSyncException1)
                {
                  Log.e(CoreConfig.serviceName, "SYNC", localSyncException1);
                  this.itemCounter = (1 + this.itemCounter);
                  retry = true;
                }
              }
              while (retry);
              if (localTSyncItem != null)
              {
                if (localTSyncItem.Folder)
                  this.folderCounter = (1 + this.folderCounter);
                else
                  this.itemCounter = (1 + this.itemCounter);
              }
              // A null item ends the pass with bool false. When stopping, the message ends after
              // this fetch.
              if ((localTSyncItem == null) || (!this.stopping))
              {
                if (localTSyncItem == null)
                  break;
                continue;
              }
            }
          }
          bool = true;
          break itemsSent;
        }
      }
      bool = false;
    }
    // The connector ran dry before totalItems minus the delete count, so the counter jumps there
    // to keep progress consistent. Example: 12 items, 2 deletes and 7 sent sets itemCounter to 10.
    if ((!bool) && (localTSyncItem == null) && (this.itemCounter < this.totalItems - this.dataManager.getDeleteCount()))
    {
      this.itemCounter = (this.totalItems - this.dataManager.getDeleteCount());
      this.syncInfo.reset();
      if (CoreConfig.DEBUG)
        Log.e(CoreConfig.serviceName, "SYNC -  we stop the synchronization on the database " + this.dataManager.getLocalId() + " because the connector return null on a getEntrie call");
    }
    // Even with a full message, it returns true only when all items are counted, truncation is
    // unsupported and nothing is pending.
    if (bool)
      return (this.itemCounter == this.totalItems) && (!this.dataManager.supportsTruncatedItem()) && (this.pendingCmd == null);
    // The delete pass resumes from a deleted id that did not fit last time.
    TSyncId localTSyncId = this.pendingId;
    if (localTSyncId == null)
      localTSyncId = this.dataManager.nextDeletedId();
    if (localTSyncId != null)
    {
      // Deletes are addressed by server id when configured; serverIds lets onStatus map the echoed
      // target back to the local id.
      boolean useServerId = (this.dataManager.useServerIdForDelete()) || (this.dataManager.useServerIdForAllCmds());
      while (true)
      {
        this.itemCounter = (1 + this.itemCounter);
        deleteHandled:
        {
          TSyncCmd localTSyncCmd1;
          try
          {
            localTSyncCmd1 = new TSyncCmd(3);
            localTSyncCmd1.cmdId = this.syncManager.nextCmdId();
            localTSyncCmd1.items = new TItem[1];
            localTSyncCmd1.items[0] = new TItem();
            if (useServerId)
            {
              localTSyncCmd1.items[0].target = new TSourceTarget();
              localTSyncCmd1.items[0].target.locUri = localTSyncId.getServerId();
              this.serverIds.put(localTSyncId.getServerId(), localTSyncId.getId());
            }
            else
            {
              localTSyncCmd1.items[0].source = new TSourceTarget();
              localTSyncCmd1.items[0].source.locUri = localTSyncId.getId();
            }
            // Ids in state 5 are sent with the archive flag.
            if (localTSyncId.getState() == 5)
              localTSyncCmd1.archive = true;
            paramBSyncMLWriter.writeAddCmd(localTSyncCmd1);
            this.syncInfo.itemIndex = this.itemCounter;
            this.syncInfo.totalItems = this.totalItems;
            this.syncInfo.totalFolders = this.totalFolders;
            if (this.syncEvent != null)
              this.syncEvent.onSyncEvent(4, this.params.dbId, this.syncInfo);
          }
          catch (SyncParserException localSyncParserException3)
          {
            Log.e(CoreConfig.serviceName, "SYNC -  SyncParserException : " + localSyncParserException3.getExceptionType());
            if (localSyncParserException3.getExceptionType() != 7)
              throw new IOException();
            // When it does not fit, the delete is uncounted and pendingId keeps this id for the
            // next message.
            this.itemCounter = (-1 + this.itemCounter);
            break deleteHandled;
          }
          this.sentRefs.add(new BSyncEngine$TItemRef(localTSyncCmd1.cmdId, this.syncManager.getMessageId()));
          // Recorded as a delete (type 2) with placeholder code 2 until its status arrives.
          addSyncResult(localTSyncId.getId(), false, 2, 2, null);
          localTSyncId = this.dataManager.nextDeletedId();
          // Stopping after a write ends the message; the next id is kept in pendingId.
          if ((localTSyncId == null) || (!this.stopping))
          {
            this.syncInfo.reset();
            if (localTSyncId == null)
              break;
            continue;
          }
        }
        bool = true;
        break;
      }
    }
    if (bool)
    {
      this.pendingId = localTSyncId;
      return false;
    }
    TSyncItem localTSyncItem4 = this.pendingParent;
    if (localTSyncItem4 == null)
      localTSyncItem4 = null;
    moveHandled:
    {
      // A pending item is sent as command 14 carrying its new parent id; if it does not fit, it
      // stays in pendingParent.
      if (localTSyncItem4 != null)
      {
        if (localTSyncItem4.Folder)
          this.folderCounter = (1 + this.folderCounter);
        else
          this.itemCounter = (1 + this.itemCounter);
        try
        {
          TSyncCmd localTSyncCmd2 = new TSyncCmd(14);
          localTSyncCmd2.cmdId = this.syncManager.nextCmdId();
          localTSyncCmd2.items = new TItem[1];
          localTSyncCmd2.items[0] = new TItem();
          localTSyncCmd2.items[0].source = new TSourceTarget();
          localTSyncCmd2.items[0].source.locUri = localTSyncItem4.ClientId;
          localTSyncCmd2.items[0].sourceParent = new TSourceTarget();
          localTSyncCmd2.items[0].sourceParent.locUri = localTSyncItem4.ClientParentId;
          localTSyncCmd2.metaType = localTSyncItem4.EncodingType;
          paramBSyncMLWriter.writeMoveCmd(localTSyncCmd2);
          this.syncInfo.itemIndex = this.itemCounter;
          this.syncInfo.folderIndex = this.folderCounter;
          this.syncInfo.totalItems = this.totalItems;
          this.syncInfo.totalFolders = this.totalFolders;
          if (this.syncEvent != null)
            this.syncEvent.onSyncEvent(4, this.params.dbId, this.syncInfo);
        }
        catch (SyncParserException localSyncParserException2)
        {
          Log.e(CoreConfig.serviceName, "SYNC -  SyncParserException : " + localSyncParserException2.getExceptionType());
          if (localSyncParserException2.getExceptionType() != 7)
            throw new IOException();
          bool = true;
          break moveHandled;
        }
        this.syncInfo.reset();
        localTSyncItem4 = null;
      }
    }
    if (bool)
    {
      this.pendingParent = localTSyncItem4;
      return false;
    }
    return true;
  }

  /**
   * Sends the Map restored from a suspended session once: each key (server id) becomes a target
   * and its value (client id) a source.
   */
  public final void sendMapResume(BSyncMLWriter paramBSyncMLWriter)
    throws IOException
  {
    if (!this.mapSent)
    {
      HashMap<String, String> localHashMap = this.resumedMap;
      if ((localHashMap != null) && (localHashMap.size() > 0))
      {
        Iterator<String> localIterator = this.resumedMap.keySet().iterator();
        TMap localTMap = new TMap();
        localTMap.cmdId = this.syncManager.nextCmdId();
        localTMap.source = new TSourceTarget();
        localTMap.source.locUri = this.dataManager.getLocalName();
        localTMap.target = new TSourceTarget();
        localTMap.target.locUri = this.dataManager.getLocalId();
        localTMap.items = new TMapItem[this.resumedMap.size()];
        int j = 0;
        while (localIterator.hasNext())
        {
          localTMap.items[j] = new TMapItem();
          localTMap.items[j].target.locUri = localIterator.next();
          localTMap.items[j].source.locUri = this.resumedMap.get(localTMap.items[j].target.locUri);
          j++;
        }
        this.sentRefs.add(new BSyncEngine$TItemRef(localTMap.cmdId, this.syncManager.getMessageId()));
        paramBSyncMLWriter.writeMap(localTMap);
        this.mapSent = true;
      }
    }
  }

  public final void sendMap(BSyncMLWriter paramBSyncMLWriter)
    throws IOException
  {
    // Sends one Map with every pair collected in this message; it sends nothing when there are
    // none.
    if (this.mapping.size() > 0)
    {
      Iterator<TMapItem> localIterator = this.mapping.iterator();
      TMap localTMap = new TMap();
      localTMap.cmdId = this.syncManager.nextCmdId();
      localTMap.source = new TSourceTarget();
      localTMap.source.locUri = this.dataManager.getLocalName();
      localTMap.target = new TSourceTarget();
      localTMap.target.locUri = this.dataManager.getLocalId();
      localTMap.items = new TMapItem[this.mapping.size()];
      int j = 0;
      while (localIterator.hasNext())
      {
        localTMap.items[j] = localIterator.next();
        j++;
      }
      this.sentRefs.add(new BSyncEngine$TItemRef(localTMap.cmdId, this.syncManager.getMessageId()));
      paramBSyncMLWriter.writeMap(localTMap);
    }
  }

  /**
   * Called when the server's sync block begins. Clearing commandReceived lets shouldMakeLocalSync
   * spot a later block with no commands; the first block is exempt and takes the server's change
   * count as totalItems.
   */
  public final void onStartSync(TStartSync paramTStartSync)
  {
    this.startReceived = true;
    this.pendingRecycleBin = false;
    this.commandReceived = false;
    this.checkChanges = false;
    if (this.firstStart)
    {
      this.commandReceived = true;
      this.firstStart = false;
      this.totalItems = paramTStartSync.numberOfChanges;
      this.itemCounter = 0;
      this.folderCounter = 0;
      this.syncInfo.totalItems = this.totalItems;
      this.syncInfo.totalFolders = this.totalFolders;
      this.syncInfo.itemSize = paramTStartSync.size;
      if (this.syncEvent != null)
        this.syncEvent.onSyncEvent(13, this.params.dbId, this.syncInfo);
    }
  }

  /**
   * Answers a server delete with a status echoing its ids. In batch mode the batch manager takes
   * the delete and the status and the method returns; otherwise deleteItem's 0 becomes 200 and any
   * other value is used as the status code.
   */
  public final void handleDelete(TSyncCmd paramTSyncCmd)
    throws IOException
  {
    this.commandReceived = true;
    TStatus localTStatus = new TStatus();
    localTStatus.cmd = paramTSyncCmd.cmdType;
    localTStatus.cmdRef = paramTSyncCmd.cmdId;
    localTStatus.msgRef = this.syncManager.getMessageId();
    localTStatus.targetRef = paramTSyncCmd.items[0].target.locUri;
    if (this.batchManager != null)
    {
      this.batchManager.addDelete(paramTSyncCmd.items[0].target.locUri, localTStatus);
      return;
    }
    int j = this.dataManager.deleteItem(paramTSyncCmd.items[0].target.locUri);
    if (j == 0)
    {
      localTStatus.code = 200;
    }
    else
    {
      Log.e(CoreConfig.serviceName, "SYNC -  deleteEntry failed : " + j);
      localTStatus.code = j;
    }
    this.syncInfo.itemIndex = this.itemCounter;
    this.syncInfo.folderIndex = this.folderCounter;
    this.syncInfo.totalItems = this.totalItems;
    this.syncInfo.totalFolders = this.totalFolders;
    if (this.syncEvent != null)
      this.syncEvent.onSyncEvent(5, this.params.dbId, this.syncInfo);
    this.syncManager.addStatus(localTStatus);
    // Recorded as a server delete (type 3); itemCounter is not advanced here.
    if (localTStatus.targetRef != null)
      addSyncResult(localTStatus.targetRef, false, 3, localTStatus.code, null);
  }

  /**
   * Answers a server command with 200 without touching local data, counts it as one item, and
   * records it as type 3.
   */
  public final void handleCmdOk(TSyncCmd paramTSyncCmd)
  {
    this.commandReceived = true;
    this.itemCounter = (1 + this.itemCounter);
    TStatus localTStatus = new TStatus();
    localTStatus.cmd = paramTSyncCmd.cmdType;
    localTStatus.cmdRef = paramTSyncCmd.cmdId;
    localTStatus.msgRef = this.syncManager.getMessageId();
    localTStatus.targetRef = paramTSyncCmd.items[0].target.locUri;
    if ((paramTSyncCmd.items[0].targetParent != null) && (paramTSyncCmd.items[0].targetParent.locUri != null))
      paramTSyncCmd.items[0].targetParent.locUri.equals("/");
    localTStatus.code = 200;
    this.syncInfo.itemIndex = this.itemCounter;
    this.syncInfo.folderIndex = this.folderCounter;
    this.syncInfo.totalItems = this.totalItems;
    this.syncInfo.totalFolders = this.totalFolders;
    if (this.syncEvent != null)
      this.syncEvent.onSyncEvent(5, this.params.dbId, this.syncInfo);
    this.syncManager.addStatus(localTStatus);
    if (localTStatus.targetRef != null)
      addSyncResult(localTStatus.targetRef, false, 3, localTStatus.code, null);
  }

  /**
   * Updates progress for a received item. A final chunk counts the item; a middle chunk shows the
   * next index with truncation support. Example: itemCounter 4 and a middle chunk shows 5, and the
   * final chunk sets itemCounter to 5.
   */
  private void updateSyncInfo(TSyncCmd paramTSyncCmd, TSyncItem paramTSyncItem)
  {
    if (!paramTSyncCmd.items[0].moreData)
    {
      this.itemCounter = (1 + this.itemCounter);
      this.syncInfo.itemIndex = this.itemCounter;
    }
    else
    {
      this.syncInfo.itemIndex = this.itemCounter;
      if (this.dataManager.supportsTruncatedItem())
        this.syncInfo.itemIndex = (1 + this.syncInfo.itemIndex);
    }
    if (paramTSyncCmd.size > 0L)
      this.syncInfo.itemSize = paramTSyncCmd.size;
    this.syncInfo.display = paramTSyncItem.Display;
    this.syncInfo.itemId = paramTSyncItem.ServerId;
    // Progress starts at the item's Offset; chunk data adds its length, or the Output's written
    // count is used when there is no data.
    if (this.syncInfo.transferred == 0L)
      this.syncInfo.transferred = paramTSyncItem.Offset;
    if (paramTSyncCmd.items[0].data != null)
      this.syncInfo.transferred += (long)paramTSyncCmd.items[0].data.length;
    else if (paramTSyncItem.Output != null)
      this.syncInfo.transferred = paramTSyncItem.Output.written;
    this.syncInfo.totalItems = this.totalItems;
    this.syncInfo.totalFolders = this.totalFolders;
    this.syncInfo.folder = paramTSyncItem.Folder;
    if (this.syncEvent != null)
      this.syncEvent.onSyncEvent(5, this.params.dbId, this.syncInfo);
    // Progress is kept while the item is still truncated, so later chunks continue from it.
    if (!paramTSyncItem.Truncated)
      this.syncInfo.reset();
  }

  /**
   * Applies a server replace or add and returns the item's Output stream, if any. The status is
   * added directly, or later by the batch manager in batch mode.
   */
  public final TOutputStream handleReplace(TSyncCmd paramTSyncCmd)
    throws IOException
  {
    boolean mapped = true;
    this.commandReceived = true;
    TStatus localTStatus = new TStatus();
    localTStatus.cmd = paramTSyncCmd.cmdType;
    localTStatus.cmdRef = paramTSyncCmd.cmdId;
    localTStatus.msgRef = this.syncManager.getMessageId();
    if (paramTSyncCmd.items[0].source != null)
      localTStatus.sourceRef = paramTSyncCmd.items[0].source.locUri;
    if (paramTSyncCmd.items[0].target != null)
      localTStatus.targetRef = paramTSyncCmd.items[0].target.locUri;
    TOutputStream localTOutputStream1 = null;
    // A resumed session may get back items added before the suspend but never mapped. When the
    // server gives only a source id, resumedMap supplies the client id, and mapped keeps 201 so
    // the pair is sent again.
    if ((this.resumedMap != null) && (paramTSyncCmd.items[0].source != null) && (paramTSyncCmd.items[0].source.locUri != null) && ((paramTSyncCmd.items[0].target == null) || (paramTSyncCmd.items[0].target.locUri == null)))
    {
      if (paramTSyncCmd.items[0].target == null)
        paramTSyncCmd.items[0].target = new TSourceTarget();
      paramTSyncCmd.items[0].target.locUri = this.resumedMap.remove(paramTSyncCmd.items[0].source.locUri);
      if (paramTSyncCmd.items[0].target.locUri != null)
      {
        // For a chunked item, mapPending carries the match to its final chunk.
        if (paramTSyncCmd.items[0].moreData)
          this.mapPending = true;
      }
      else
      {
        mapped = false;
      }
      // Nulling an emptied resumedMap stops the lookups and ends hasPendingCmdsForWrite's resume
      // case.
      if (this.resumedMap.size() == 0)
        this.resumedMap = null;
    }
    else
    {
      mapped = false;
    }
    TSyncItem localTSyncItem;
    // Without truncation support, chunks are gathered in partialItem and saved only when the last
    // one arrives.
    if ((!this.dataManager.supportsTruncatedItem()) && ((paramTSyncCmd.items[0].moreData) || (this.partialItem != null)))
    {
      if (this.partialItem == null)
      {
        // The first chunk allocates the announced size, which must be between 0 and
        // Integer.MAX_VALUE.
        if ((paramTSyncCmd.size < 0L) || (paramTSyncCmd.size > Integer.MAX_VALUE))
          throw new IOException("SYNC -  invalid item size: " + paramTSyncCmd.size);
        this.partialItem = new TSyncItem();
        if (paramTSyncCmd.items[0].target != null)
          this.partialItem.ClientId = paramTSyncCmd.items[0].target.locUri;
        if (paramTSyncCmd.items[0].source != null)
          this.partialItem.ServerId = paramTSyncCmd.items[0].source.locUri;
        if (paramTSyncCmd.items[0].targetParent != null)
          this.partialItem.ClientParentId = paramTSyncCmd.items[0].targetParent.locUri;
        if (paramTSyncCmd.items[0].sourceParent != null)
          this.partialItem.ServerParentId = paramTSyncCmd.items[0].sourceParent.locUri;
        this.partialItem.EncodingType = paramTSyncCmd.metaType;
        this.partialItem.Data = new byte[(int)paramTSyncCmd.size];
      }
      // Data past the announced size drops the partial item and fails the message with an
      // IOException.
      if (paramTSyncCmd.items[0].data.length > this.partialItem.Data.length - this.partialLength)
      {
        this.partialItem = null;
        this.partialLength = 0;
        this.mapPending = false;
        throw new IOException("SYNC -  item data exceeds announced size");
      }
      for (int i1 = 0; i1 < paramTSyncCmd.items[0].data.length; i1++)
        this.partialItem.Data[(this.partialLength + i1)] = paramTSyncCmd.items[0].data[i1];
      this.partialLength += paramTSyncCmd.items[0].data.length;
      // On the last chunk: after a 420, later items get 420 without being saved; otherwise the
      // item goes to the batch manager or to saveItem, and a 420 from saveItem sets error 8212.
      if (!paramTSyncCmd.items[0].moreData)
      {
        if (this.params.errorCode == 8212)
        {
          localTStatus.code = 420;
        }
        else if (this.batchManager != null)
        {
          this.batchManager.addReplace(paramTSyncCmd, this.partialItem, localTStatus, this.dataManager);
        }
        else
        {
          localTStatus.code = this.dataManager.saveItem(this.partialItem);
          if (localTStatus.code == 420)
            this.params.errorCode = 8212;
        }
        // mapped now comes only from mapPending, and the partial state is cleared for the next
        // item.
        mapped = this.mapPending;
        localTSyncItem = this.partialItem;
        this.partialLength = 0;
        this.partialItem = null;
        this.mapPending = false;
        if (this.batchManager == null)
          updateSyncInfo(paramTSyncCmd, localTSyncItem);
      }
      else
      {
        // A middle chunk is answered with 213, or by the batch manager, and passes a null item on.
        // onItemStatus touches the item only for codes other than 213.
        if (this.batchManager != null)
          this.batchManager.addStatus(paramTSyncCmd, localTStatus);
        else
          localTStatus.code = 213;
        localTSyncItem = null;
      }
    }
    else
    {
      // With truncation support, or for a whole item, each chunk goes to saveItem directly with
      // its Truncated flag and Offset.
      localTSyncItem = new TSyncItem();
      if (paramTSyncCmd.items[0].target != null)
        localTSyncItem.ClientId = paramTSyncCmd.items[0].target.locUri;
      if (paramTSyncCmd.items[0].source != null)
        localTSyncItem.ServerId = paramTSyncCmd.items[0].source.locUri;
      if (paramTSyncCmd.items[0].targetParent != null)
        localTSyncItem.ClientParentId = paramTSyncCmd.items[0].targetParent.locUri;
      if (paramTSyncCmd.items[0].sourceParent != null)
        localTSyncItem.ServerParentId = paramTSyncCmd.items[0].sourceParent.locUri;
      localTSyncItem.EncodingType = paramTSyncCmd.metaType;
      localTSyncItem.Data = paramTSyncCmd.items[0].data;
      localTSyncItem.Truncated = paramTSyncCmd.items[0].moreData;
      localTSyncItem.Offset = paramTSyncCmd.offset;
      localTSyncItem.FieldLevel = paramTSyncCmd.fieldLevel;
      if (this.params.errorCode == 8212)
      {
        localTStatus.code = 420;
      }
      else
      {
        if (this.batchManager != null)
        {
          this.batchManager.addReplace(paramTSyncCmd, localTSyncItem, localTStatus, this.dataManager);
        }
        else
        {
          localTStatus.code = this.dataManager.saveItem(localTSyncItem);
          if (localTStatus.code == 420)
            this.params.errorCode = 8212;
        }
        // The Output stream the data manager attached is tagged with the server id when it has
        // none, and is returned to the caller.
        if ((localTSyncItem.Output != null) && (localTSyncItem.Output.serverId == null))
          localTSyncItem.Output.serverId = localTSyncItem.ServerId;
        localTOutputStream1 = localTSyncItem.Output;
      }
      if (this.batchManager == null)
        updateSyncInfo(paramTSyncCmd, localTSyncItem);
    }
    if ((localTStatus.code != 200) && (localTStatus.code != 201))
    {
      if (localTStatus.code > 217)
        Log.e(CoreConfig.serviceName, "SYNC -  replaceEntry failed: " + localTStatus.code);
      else
        Log.i(CoreConfig.serviceName, "SYNC -  replaceEntry code: " + localTStatus.code);
    }
    // 200 becomes 201 for items matched through resumedMap, so onItemStatus queues their Map pair
    // again.
    if ((mapped) && (localTStatus.code == 200))
      localTStatus.code = 201;
    if (this.batchManager == null)
    {
      this.syncManager.addStatus(localTStatus);
      onItemStatus(paramTSyncCmd, localTStatus, localTSyncItem);
    }
    return localTOutputStream1;
  }

  /**
   * Works out the result of an applied server item. With no client id and a code other than 213,
   * the save failed: the code becomes 500 unless it is 420, and the server id stands in as the id.
   * A 201 queues a Map pair when the data manager sends mappings.
   */
  @Override
  public final void onItemStatus(TSyncCmd paramTSyncCmd, TStatus paramTStatus, TSyncItem paramTSyncItem)
  {
    boolean isUpdate;
    if ((paramTStatus.code != 213) && ((paramTSyncItem.ClientId == null) || (paramTSyncItem.ClientId.length() == 0)))
    {
      // A failed item is recorded as an update (type 5) when the command named a target, otherwise
      // as an add (type 1).
      isUpdate = (paramTSyncCmd.items[0].target != null) && (paramTSyncCmd.items[0].target.locUri != null) && (paramTSyncCmd.items[0].target.locUri.length() > 0);
      if (paramTStatus.code != 420)
        paramTStatus.code = 500;
      paramTSyncItem.ClientId = paramTSyncCmd.items[0].source.locUri;
      // The failed item of a chunked command is counted here.
      if (paramTSyncCmd.items[0].moreData)
        this.itemCounter = (1 + this.itemCounter);
    }
    else if ((paramTStatus.code == 201) && (this.dataManager.sendsMapping()))
    {
      TMapItem localTMapItem = new TMapItem();
      localTMapItem.source = new TSourceTarget();
      localTMapItem.source.locUri = paramTSyncItem.ClientId;
      localTMapItem.target = new TSourceTarget();
      localTMapItem.target.locUri = paramTSyncItem.ServerId;
      this.mapping.add(localTMapItem);
      isUpdate = false;
    }
    else
    {
      isUpdate = true;
    }
    // A middle chunk (213) records nothing; otherwise the item is recorded as a server update
    // (type 5) or add (type 1).
    if (paramTStatus.code != 213)
    {
      if (isUpdate)
      {
        addSyncResult(paramTSyncItem.ClientId, paramTSyncItem.Folder, 5, paramTStatus.code, paramTSyncItem.Display);
        return;
      }
      addSyncResult(paramTSyncItem.ClientId, paramTSyncItem.Folder, 1, paramTStatus.code, paramTSyncItem.Display);
    }
  }

  /**
   * Handles a status from the server for one of this engine's commands, chosen by the command type
   * it refers to.
   */
  public final void onStatus(TStatus paramTStatus)
    throws SyncException
  {
    int cmdType = paramTStatus.cmd;
    if (cmdType == 1)
    {
      if (paramTStatus.code == 404)
        Log.e(CoreConfig.serviceName, "SYNC -  Alert cmd : the target (Database) has not been found!!!!! Please check the Device Directory for this device from the server");
      // 508 drops the resume and Map restore, forces a refresh and switches the mode to slow sync;
      // any other code except 200 puts the engine in state 5.
      if (paramTStatus.code == 508)
      {
        this.lastSendOk = true;
        this.mapResumed = false;
        this.resumedMap = null;
        this.dataManager.forceRefresh();
        this.params.syncMode = PARSERENUM$SyncMode.toSlowSync(this.params.syncMode);
        return;
      }
      if (paramTStatus.code != 200)
        this.state = 5;
    }
    else if (cmdType == 2)
    {
      // The first StartSync is acknowledged even when the code is an error; a code other than 200
      // still sets state 5.
      this.firstSendState = BSyncEngine$FirstSendSyncState.SENT_AND_ACKNOWLEDGED;
      if (paramTStatus.code != 200)
        this.state = 5;
    }
    else if (cmdType == 3)
    {
      // A status echoing only targetRef is matched to the local id through serverIds, which also
      // drops the pair.
      if ((TextUtils.isEmpty(paramTStatus.sourceRef)) && (!TextUtils.isEmpty(paramTStatus.targetRef)))
        paramTStatus.sourceRef = this.serverIds.remove(paramTStatus.targetRef);
      if (!TextUtils.isEmpty(paramTStatus.sourceRef))
      {
        updateSyncResult(paramTStatus.sourceRef, paramTStatus.code);
        this.dataManager.applyItemStatus(paramTStatus);
        return;
      }
    }
    else if ((cmdType == 4) || (cmdType == 9))
    {
      if ((paramTStatus.sourceRef != null) && (paramTStatus.sourceRef.length() > 0))
      {
        updateSyncResult(paramTStatus.sourceRef, paramTStatus.code);
        this.dataManager.applyItemStatus(paramTStatus);
        // A 420 here sets error 8224.
        if (paramTStatus.code == 420)
          this.params.errorCode = 8224;
        // With truncation support, a final status for the item in progress fills its progress to
        // itemSize and reports it; 418 also lets the next item be fetched with the smaller
        // first-item size.
        if ((this.dataManager.supportsTruncatedItem()) && (!this.syncInfo.isIdle()) && (paramTStatus.code != 213) && (paramTStatus.code != 0) && (paramTStatus.code != 201))
        {
          TSyncInf localTSyncInf = this.syncInfo;
          localTSyncInf.transferred = localTSyncInf.itemSize;
          if (this.syncEvent != null)
          {
            this.syncEvent.onSyncEvent(4, this.params.dbId, this.syncInfo);
            this.syncInfo.reset();
          }
          if (paramTStatus.code == 418)
            this.lastSendOk = true;
        }
      }
    }
    else if (cmdType == 5)
    {
      // A Map status other than 200 sets state 5, which also stops finishSync below.
      if (paramTStatus.code != 200)
      {
        Log.e(CoreConfig.serviceName, "SYNC -  Map cmd : error status : " + paramTStatus.code);
        this.state = 5;
      }
      if (this.state == 3)
        finishSync();
    }
  }

  /**
   * Stores one result per id; a null id is ignored. Folder and item results go in separate
   * insertion-ordered maps kept in params, and a repeated id replaces the earlier entry. A counted
   * code is counted on every call.
   */
  @Override
  public final void addSyncResult(String paramString, boolean paramBoolean, int paramInt1, int paramInt2, String paramString1)
  {
    if (paramString == null)
      return;
    TSyncResult localTSyncResult = new TSyncResult();
    localTSyncResult.id = paramString;
    localTSyncResult.error = paramInt2;
    localTSyncResult.type = paramInt1;
    localTSyncResult.display = paramString1;
    countSyncResult(paramInt1, paramInt2);
    if (paramBoolean)
    {
      if (this.params.folderResults == null)
        this.params.folderResults = new LinkedHashMap<>();
      this.params.folderResults.put(localTSyncResult.id, localTSyncResult);
      return;
    }
    if (this.params.itemResults == null)
      this.params.itemResults = new LinkedHashMap<>();
    this.params.itemResults.put(localTSyncResult.id, localTSyncResult);
  }

  private void updateSyncResult(String paramString, int paramInt)
  {
    if (paramString == null)
      return;
    TSyncResult localTSyncResult;
    if (this.params.folderResults != null)
      localTSyncResult = this.params.folderResults.get(paramString);
    else
      localTSyncResult = null;
    // The id is looked up among folders first, then items, and a new 200 or 201 is counted under
    // the stored type.
    if ((localTSyncResult == null) && (this.params.itemResults != null))
      localTSyncResult = this.params.itemResults.get(paramString);
    if (localTSyncResult != null)
    {
      localTSyncResult.error = paramInt;
      countSyncResult(localTSyncResult.type, paramInt);
    }
  }

  // Result types 0, 2 and 4 are the phone's Add, Delete and Replace sent to the server (the
  // client rows of counters), 1, 3 and 5 the server's applied to the phone (the server rows);
  // type / 2 is the counters column (added, deleted, updated). Only 200 and 201 count as done.
  private void countSyncResult(int type, int code)
  {
    // Example: type 3 with 201 adds to counters[0][1]; type 4 with 200 adds to counters[2][2].
    // Placeholder code 2 counts nothing.
    if ((code == 200) || (code == 201))
      this.params.counters[type % 2 == 0 ? 2 : 0][type / 2] += 1;
  }

  /**
   * Layout: the pair count, then each pair's source and target as UTF, with "" for null; a write
   * error is logged and leaves the record cut short.
   */
  private void saveMap(DataOutputStream paramDataOutputStream)
  {
    try
    {
      paramDataOutputStream.writeInt(this.mapping.size());
      for (TMapItem localTMapItem : this.mapping)
      {
        if (localTMapItem != null)
        {
          if (localTMapItem.source.locUri != null)
            paramDataOutputStream.writeUTF(localTMapItem.source.locUri);
          else
            paramDataOutputStream.writeUTF("");
          if (localTMapItem.target.locUri != null)
          {
            paramDataOutputStream.writeUTF(localTMapItem.target.locUri);
            continue;
          }
          paramDataOutputStream.writeUTF("");
        }
      }
      return;
    }
    catch (IOException localIOException)
    {
      Log.e(CoreConfig.serviceName, "SYNC -  error saving map", localIOException);
      return;
    }
  }

  /**
   * Reads the saveMap layout back into a map keyed by target (server id) with the source as value.
   */
  private static HashMap<String, String> loadMap(DataInputStream paramDataInputStream)
  {
    HashMap<String, String> localHashMap = new HashMap<>();
    try
    {
      int j = paramDataInputStream.readInt();
      for (int k = 0; k < j; k++)
      {
        String str1 = paramDataInputStream.readUTF();
        String str2 = paramDataInputStream.readUTF();
        localHashMap.put(str2, str1);
      }
    }
    catch (IOException localIOException)
    {
      Log.e(CoreConfig.serviceName, "SYNC", localIOException);
    }
    // An empty or unreadable map returns null, which the callers treat as nothing to resume.
    return localHashMap.size() == 0 ? null : localHashMap;
  }

  public final void addGetItem(TGetItem paramTGetItem)
  {
    this.getQueue.add(paramTGetItem);
  }

  public final boolean isStartReceived()
  {
    return this.startReceived;
  }

  /**
   * The flag is ignored; this always marks a recount as needed.
   */
  public final void setCheckNumberOfChangeRequired(boolean paramBoolean)
  {
    this.checkChanges = true;
  }

  public final boolean isChangeRequired()
  {
    BDataManager localBDataManager = this.dataManager;
    if (localBDataManager != null)
      return localBDataManager.isChangeRequired();
    return false;
  }

  /**
   * True while queued Gets remain, or while the array variant still holds a snapshot, whatever its
   * slots contain.
   */
  private boolean hasPendingGets()
  {
    ArrayList<TGetItem> localArrayList = this.getQueue;
    if ((localArrayList != null) && (localArrayList.size() > 0))
      return true;
    TGetItem[] arrayOfTGetItem = this.getItems;
    return (arrayOfTGetItem != null) && (arrayOfTGetItem.length > 0);
  }

  // Names the session loop of BSyncManager calls the engine by.

  public static final boolean DEBUG = debug;
  public static final boolean verboseLogging = false;

  /**
   * The local name, the same value sent as source in alerts, StartSync and Maps.
   */
  public final String getSourceRef()
  {
    return this.dataManager.getLocalName();
  }

  /** The engine's state; with throwOnAbort, an aborted engine (state 5) throws its error instead. */
  public final int getState(boolean throwOnAbort)
    throws SyncException
  {
    if ((throwOnAbort) && (this.state == 5))
      throw new SyncException(this.params.errorCode);
    return this.state;
  }

  /**
   * Stores the error code, marks state 5, and closes the session with code 2 without saving a
   * resume record.
   */
  public final void abort(int paramInt)
  {
    setErrorCode(paramInt);
    this.state = 5;
    suspend(2, null);
  }

  /**
   * Skipping is a soft stop, which shouldMakeLocalSync may lift again.
   */
  public final void setSkipped(boolean paramBoolean)
  {
    if (paramBoolean)
      setStopping(false);
  }

  /** The server's changes are all in: only the Map is due (state 3), or the sync ended well (state 4). */
  public final boolean isLoaded()
  {
    return (this.state == 3) || (this.state == 4);
  }

  /**
   * True for slow-sync modes, including a refresh that sendAlert or a 508 status turned into one.
   */
  public final boolean needsFirstSync()
  {
    return PARSERENUM$SyncMode.isSlowSync(this.params.syncMode);
  }

  /** A Map is due (state 3) or a suspended Map is to be resent. */
  public final boolean hasPendingCmdsForWrite()
  {
    return (this.state == 3) || (this.resumedMap != null && !this.mapSent);
  }

  /**
   * Writes only the Map, and only in state 3; in every other state it writes nothing.
   */
  public final void writeDeletes(BSyncMLWriter paramBSyncMLWriter)
    throws IOException
  {
    if (this.state == 3)
      sendMap(paramBSyncMLWriter);
  }
}
