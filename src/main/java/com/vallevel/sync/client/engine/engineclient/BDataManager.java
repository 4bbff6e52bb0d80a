/*
 * Mediates between a sync session and a device-side data connector, using a stored id mapping to
 * work out which local records were added, changed or deleted since the last sync. The constructor
 * builds the connector and the mapping. openSession then chooses between a full refresh and an
 * incremental pass. checkModifications, or collectChanges when the connector does not use mapping,
 * fills the iterators of updated and deleted ids, and getNextItem and nextDeletedId drain them.
 * Server changes arrive through saveItem, deleteItem or runBatch, and server statuses through
 * applyItemStatus. close keeps or resets the mapping according to the outcome and then terminates
 * the connector; refreshMode, lastSyncDate and both iterators are set in openSession and read by
 * everything after it.
 */
package com.vallevel.sync.client.engine.engineclient;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.engine.parser.PARSERENUM$SyncMode;
import com.vallevel.sync.client.engine.parser.TDataStore;
import com.vallevel.sync.client.engine.parser.TItem;
import com.vallevel.sync.client.engine.parser.TProperty;
import com.vallevel.sync.client.engine.parser.TStatus;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BDataManager {
    /**
     * True when every in-filter record is sent rather than only the changes. It is set by
     * openSession and forceRefresh, and it routes checkModifications, getNextItem and
     * nextDeletedId.
     */
    protected boolean refreshMode;
    /**
     * The constructor throws if this ends up null, so later methods use it without a null check.
     */
    protected IDataConnector connector;
    /**
     * Holds the stored local-id to server-id entries and the last sync times; checkModifications
     * compares it with the connector's current ids to find changes.
     */
    protected BMapping mapping;
    /**
     * In an incremental pass this counts adds, updates and deletions found. In refresh mode it is
     * the connector's total count.
     */
    protected int itemCount;
    /**
     * Built by checkModifications or collectChanges and consumed one element per nextDeletedId
     * call; null means nothing is queued.
     */
    private Iterator<TSyncId> deletedIds;
    /**
     * Built by checkModifications or collectChanges and consumed by getNextItem, which sets it to
     * null once it returns null.
     */
    private Iterator<TSyncId> updatedIds;
    /**
     * Set only by forceRefresh. It makes createListIds ask the connector for every id with a zero
     * date.
     */
    private boolean forceAll;
    private boolean mappingMode;
    private boolean mappingPresent;
    /**
     * The sync mode value given to openSession. It is compared later with refresh modes and with
     * 205.
     */
    private int syncTask;
    private boolean resumeFlag;
    /**
     * Start time of the previous sync, read from the mapping. Date-based connectors treat a
     * modification date newer than this as an update.
     */
    private long lastSyncDate;
    /**
     * Read from the resume stream in the constructor and written back first in close, so the value
     * survives a suspended session; getEntry receives it.
     */
    private boolean partialItems;
    private int deleteCount;
    /**
     * Taken in openSession and stored by a successful close as the next last-start time, so edits
     * made while this sync ran are picked up next time.
     */
    private long openTime;
    /**
     * Set when connector init fails with exception type 26; openSession then forces refresh and
     * reports it to the caller.
     */
    private boolean slowSyncRequested;
    private int dbId;
    protected static boolean traceEnabled;
    private ISyncEvent syncEvents;
    /**
     * Progress object created lazily by runBatch. Its current counter is never reset here, so it
     * keeps counting across runBatch calls.
     */
    private TSyncInf batchInf;
    private boolean changeRequired;
    /**
     * Checked once per id in the checkModifications scan; it stops the scan and also skips
     * deletion detection.
     */
    private boolean cancelled;
    /**
     * Read once in the constructor; its flags steer change detection, truncation, hashing and the
     * batch paths.
     */
    private TConnectorCapabilities capabilities;

    /**
     * The resume stream, when given, starts with the partialItems flag followed by the connector's
     * own state, the same order close writes them. An init SyncException of type 26 is tolerated
     * and becomes a slow-sync request, and other SyncExceptions propagate. Any other exception
     * discards the connector, so the constructor ends with SyncException 22.
     */
    public BDataManager(final IConnectorFactory factory, final ISyncEvent syncEvents, final int dbId, final HashMap<String, Object> map, final DataInputStream dataInputStream, final Context context, final boolean mappingMode) throws IOException, SyncException {
        this.changeRequired = false;
        this.mappingMode = mappingMode;
        this.dbId = dbId;
        this.syncEvents = syncEvents;
        this.connector = factory.createConnector(dbId, context);
        if (this.connector != null) {
            try {
                if (dataInputStream != null) {
                    this.partialItems = dataInputStream.readBoolean();
                }
                this.connector.init(map, dataInputStream);
            }
            catch (SyncException ex) {
                if (ex.getExceptionType() != 26) {
                    Log.e(CoreConfig.serviceName, "SYNC DataManager: sync exception while initializing connector.", ex);
                    throw ex;
                }
                Log.w(CoreConfig.serviceName, "SYNC DataManager: error while resuming the database. Slow sync requested.");
                this.slowSyncRequested = true;
            }
            catch (Exception ex2) {
                this.connector = null;
                Log.e(CoreConfig.serviceName, "SYNC DataManager: error while initializing connector.", ex2);
            }
        }
        if (this.connector == null) {
            Log.e(CoreConfig.serviceName, "SYNC -  BDataManager: failed to initialise connector for db " + dbId);
            throw new SyncException(22);
        }
        // The mapping is created only once a working connector exists, so a failed init builds no
        // mapping.
        this.mapping = new BMapping(context, dbId, this.mappingMode);
        this.itemCount = 0;
        this.capabilities = this.connector.getCapabilities();
    }
    
    /**
     * Builds a temporary mapping in mapping mode only to reset the stored state for database n.
     */
    public static void resetMapping(final Context context, final int n) {
        new BMapping(context, n, true).reset();
    }
    
    public static void deleteMappings(final Context context, final int[] array) {
        BMapping.removeAllForDbIds(context, array);
    }
    
    /**
     * Returns true only when the refresh comes from a slow-sync request left by the constructor.
     * Example: with b false and a refresh mode in n, refreshMode becomes true and the method
     * returns false; with slowSyncRequested pending and an incremental n, refreshMode becomes true
     * and it returns true.
     */
    public final boolean openSession(int n, final boolean b) throws SyncException, IOException {
        boolean refreshMode = false;
        this.changeRequired = false;
        this.resumeFlag = b;
        this.syncTask = n;
        if (this.connector == null) {
            throw new SyncException(5);
        }
        boolean slowSyncRequested;
        // A resumed session never takes the refresh mode from n; during a resume only a pending
        // slow-sync request forces refresh.
        if (!this.resumeFlag && PARSERENUM$SyncMode.isRefreshMode(n)) {
            this.refreshMode = true;
            slowSyncRequested = false;
        }
        else if (this.slowSyncRequested) {
            this.refreshMode = true;
            slowSyncRequested = true;
        }
        else {
            this.refreshMode = false;
            slowSyncRequested = false;
        }
        this.openTime = System.currentTimeMillis();
        if (!this.refreshMode) {
            this.mapping.loadSyncInf();
            final long lastStartSync = this.mapping.getLastStartSync();
            // A zero last-start time means no completed sync is recorded, so the pass falls back
            // to refresh with an empty mapping.
            if (lastStartSync == 0L) {
                this.refreshMode = true;
                this.mapping.reset();
            }
            else {
                this.lastSyncDate = lastStartSync;
            }
            // Zero is saved before the real value is restored in memory only. If this session ends
            // before a later save stores a new time, the next session reads zero and refreshes.
            this.mapping.setLastStartSync(0L);
            this.mapping.saveSyncState();
            this.mapping.setLastStartSync(lastStartSync);
        }
        else {
            this.mapping.setLastStartSync(0L);
        }
        // The mode given to the connector is rewritten: refresh passes use toRefreshMode, and a
        // resumed incremental pass uses 225.
        if (this.refreshMode) {
            n = PARSERENUM$SyncMode.toRefreshMode(n);
        }
        else if (this.resumeFlag) {
            n = 225;
        }
        try {
            // The connector's answer can only switch an incremental pass into refresh; it never
            // turns a refresh off. Any exception here becomes SyncException 5.
            final boolean open = this.connector.open(n);
            if (!this.refreshMode) {
                this.refreshMode = open;
                refreshMode = open;
            }
        }
        catch (Exception ex) {
            Log.e(CoreConfig.serviceName, " Error opening database " + this.connector.getLocalName(), ex);
            throw new SyncException(5);
        }
        if (this.refreshMode) {
            // On refresh, truncated items are switched on only when the connector supports them
            // and the task value is 205.
            if (this.capabilities.SupportTruncatedItem && this.syncTask == 205) {
                this.partialItems = true;
            }
            // refreshMode here tells whether the connector itself asked for the refresh
            if (refreshMode) {
                // mappingPresent records whether a usable mapping existed before the reset below;
                // when the caller chose the refresh it is assumed true.
                this.mappingPresent = !this.mapping.isInitial();
            }
            else {
                this.mappingPresent = true;
            }
            // A refresh always starts from an empty mapping, and getNextItem re-adds each item it
            // sends.
            this.mapping.reset();
        }
        // Field-level connectors use partial items in every mode.
        if (this.capabilities.FieldLevel) {
            this.partialItems = true;
        }
        return slowSyncRequested;
    }
    
    public final int getDeleteCount() {
        return this.deleteCount;
    }
    
    public final int getItemCount() {
        return this.itemCount;
    }
    
    public final boolean hasMapping() {
        return this.mappingPresent;
    }
    
    /**
     * When b is true the scan returns as soon as the first change is counted, with itemCount at 1
     * and the iterators not rebuilt, so the caller can test whether any change exists. When b2 is
     * true the mapping is reset and reloaded from storage before the scan.
     */
    public final void checkModifications(final boolean b, final boolean b2) throws SyncException {
        long currentTimeMillis = 0L;
        // With mapping, changes are found by comparing the connector's ids with the stored
        // mapping. Without it, collectChanges relies on the states the connector reports.
        if (this.capabilities.UseMapping) {
            if (BDataManager.traceEnabled) {
                currentTimeMillis = System.currentTimeMillis();
                final String serviceName = CoreConfig.serviceName;
            }
            if (!this.refreshMode) {
                if (b2) {
                    this.mapping.reset();
                    this.mapping.loadSyncInf();
                }
                // list keeps every id seen, for deletion detection; list2 keeps only the in-filter
                // ids that changed.
                final ArrayList<String> list = new ArrayList<String>();
                final ArrayList<TSyncId> list2 = new ArrayList<TSyncId>();
                this.createListIds();
                final TSyncInf syncInf = new TSyncInf();
                syncInf.total = this.connector.getCount();
                if (this.syncEvents != null) {
                    this.syncEvents.onSyncEvent(19, this.dbId, syncInf);
                }
                while (this.connector.hasNextId()) {
                    if (this.cancelled) {
                        break;
                    }
                    final TSyncId nextSyncId = this.connector.nextSyncId(false);
                    ++syncInf.current;
                    // A progress event goes out every 5 ids, and one more after the loop so the
                    // final count is reported.
                    if (syncInf.current % 5 == 0 && this.syncEvents != null) {
                        this.syncEvents.onSyncEvent(20, this.dbId, syncInf);
                    }
                    if (nextSyncId == null) {
                        break;
                    }
                    list.add(nextSyncId.getId());
                    boolean b5;
                    if (!this.mapping.isInitial()) {
                        // A hit in the loaded mapping supplies the stored server id and the old
                        // hash, status and entry used in the comparison below.
                        final TSyncId removeLoaded = this.mapping.removeLoaded(nextSyncId.getId());
                        if (removeLoaded == null) {
                            if (this.capabilities.UseHashCode && BDataManager.traceEnabled) {
                                final String serviceName4 = CoreConfig.serviceName;
                            }
                        }
                        else {
                            nextSyncId.setServerId(removeLoaded.getServerId());
                        }
                        // Hash-code connectors detect an update by a hash mismatch, and the others
                        // by a modification date newer than lastSyncDate. Example: stored hash 42
                        // and current hash 43 leads to bufferUpdate and state 2.
                        if (this.capabilities.UseHashCode) {
                            if (removeLoaded == null) {
                                this.mapping.bufferAdd(nextSyncId, true);
                                nextSyncId.setState(1);
                                b5 = true;
                            }
                            else if (removeLoaded.getHashcode() != nextSyncId.getHashcode()) {
                                this.mapping.bufferUpdate(nextSyncId, true);
                                nextSyncId.setState(2);
                                b5 = true;
                            }
                            else if (removeLoaded.getStatus() == 2) {
                                this.mapping.bufferUpdate(nextSyncId, true);
                                nextSyncId.setState(2);
                                b5 = true;
                            }
                            else {
                                nextSyncId.setState(0);
                                b5 = false;
                            }
                        }
                        else if (removeLoaded == null) {
                            this.mapping.bufferAdd(nextSyncId, true);
                            nextSyncId.setState(1);
                            b5 = true;
                        }
                        else if (nextSyncId.getModificationDate() > this.lastSyncDate) {
                            this.mapping.bufferUpdate(nextSyncId, true);
                            nextSyncId.setState(2);
                            b5 = true;
                        }
                        else if (removeLoaded.getStatus() == 2) {
                            this.mapping.bufferUpdate(nextSyncId, true);
                            nextSyncId.setState(2);
                            b5 = true;
                        }
                        else {
                            b5 = false;
                            nextSyncId.setState(0);
                        }
                    }
                    else {
                        // With an initial mapping there is nothing to compare against, so every id
                        // is buffered as added.
                        this.mapping.bufferAdd(nextSyncId, true);
                        nextSyncId.setState(1);
                        b5 = true;
                    }
                    // Ids outside the filter are still buffered in the mapping but are neither
                    // counted nor queued for sending.
                    if (nextSyncId.isInFilter() && b5) {
                        ++this.itemCount;
                        if (b) {
                            this.mapping.loadIds();
                            return;
                        }
                        list2.add(nextSyncId);
                    }
                }
                if (list2.size() > 0) {
                    this.updatedIds = list2.iterator();
                }
                else {
                    this.updatedIds = null;
                }
                if (this.syncEvents != null) {
                    this.syncEvents.onSyncEvent(20, this.dbId, syncInf);
                }
                // Deletions are looked for only when the scan was not cancelled, the mapping is
                // not initial, and the task is not a resumed refresh mode.
                if (!this.cancelled && !this.mapping.isInitial() && (!this.resumeFlag || !PARSERENUM$SyncMode.isRefreshMode(this.syncTask))) {
                    // Ids still in the mapping but no longer found on the device are deletions
                    final ArrayList<TSyncId> list3 = new ArrayList<TSyncId>();
                    final Iterator<TSyncId> drainLoaded = this.mapping.drainLoaded();
                    if (drainLoaded != null) {
                        // Seen ids are copied into an array so each match can be nulled, which
                        // lets one seen id match at most one stored id. Example: seen a and b,
                        // stored a and c, so only c is reported deleted.
                        final String[] array = new String[list.size()];
                        list.toArray(array);
                        while (drainLoaded.hasNext()) {
                            final TSyncId syncId = drainLoaded.next();
                            boolean found = false;
                            for (int i = 0; i < array.length; ++i) {
                                if (array[i] != null && array[i].compareTo(syncId.getId()) == 0) {
                                    array[i] = null;
                                    found = true;
                                    break;
                                }
                            }
                            // An id stored in the mapping but not seen on the device is counted,
                            // queued with state 3 and buffered as a delete; with b set the method
                            // returns here instead.
                            if (!found) {
                                ++this.itemCount;
                                if (b) {
                                    this.mapping.loadIds();
                                    return;
                                }
                                list3.add(syncId);
                                syncId.setState(3);
                                this.mapping.bufferDelete(syncId, true);
                            }
                        }
                    }
                    this.deleteCount = list3.size();
                    if (list3.size() > 0) {
                        // Soft-delete connectors receive the whole deletion list before
                        // nextDeletedId walks it.
                        if (this.capabilities.UseSoftDelete) {
                            this.connector.manageSoftDelete(list3);
                        }
                        this.deletedIds = list3.iterator();
                    }
                }
                if (BDataManager.traceEnabled) {
                    final long currentTimeMillis2 = System.currentTimeMillis();
                    final String serviceName13 = CoreConfig.serviceName;
                    final String serviceName14 = CoreConfig.serviceName;
                }
            }
            else {
                // A refresh sends every record, so only the total is taken and no iterators are
                // built.
                this.itemCount = this.connector.getCount();
            }
        }
        else {
            this.collectChanges();
        }
        // loadIds also runs on both early-return paths, so the buffered changes reach the mapping
        // whichever way the scan ends.
        this.mapping.loadIds();
    }
    
    /**
     * Used when the connector keeps its own change states. Each in-filter id goes to updates for
     * state 1 or 2, to deletions for state 3 or 5, and is ignored for any other state. In refresh
     * mode only the total is taken, and not even that on resume. Unlike checkModifications, it
     * clears deletedIds when no deletions are found.
     */
    private void collectChanges() throws SyncException {
        if (this.refreshMode) {
            if (!this.resumeFlag) {
                this.itemCount = this.connector.getCount();
            }
            return;
        }
        final ArrayList<TSyncId> list = new ArrayList<TSyncId>();
        final ArrayList<TSyncId> list2 = new ArrayList<TSyncId>();
        this.createListIds();
        final TSyncInf syncInf = new TSyncInf();
        syncInf.total = this.connector.getCount();
        if (this.syncEvents != null) {
            this.syncEvents.onSyncEvent(19, this.dbId, syncInf);
        }
        while (this.connector.hasNextId()) {
            final TSyncId nextSyncId = this.connector.nextSyncId(false);
            ++syncInf.current;
            if (syncInf.current % 5 == 0 && this.syncEvents != null) {
                this.syncEvents.onSyncEvent(20, this.dbId, syncInf);
            }
            if (nextSyncId == null) {
                break;
            }
            if (!nextSyncId.isInFilter()) {
                continue;
            }
            final int state = nextSyncId.getState();
            switch (state) {
                case 1:
                case 2: {
                    list2.add(nextSyncId);
                    ++this.itemCount;
                    continue;
                }
                default:
                    if (state == 3 || state == 5) {
                        list.add(nextSyncId);
                        ++this.itemCount;
                        continue;
                    }
                    continue;
            }
        }
        if (list2.size() > 0) {
            this.updatedIds = list2.iterator();
        }
        else {
            this.updatedIds = null;
        }
        if (this.syncEvents != null) {
            this.syncEvents.onSyncEvent(20, this.dbId, syncInf);
        }
        this.deleteCount = list.size();
        if (list.size() > 0) {
            this.deletedIds = list.iterator();
        }
        else {
            this.deletedIds = null;
        }
    }
    
    /**
     * Passes a local id and its server id to the mapping's commitId; the callers pass null when no
     * server id applies.
     */
    private void mapServerId(final String s, final String s2) {
        this.mapping.commitId(s, s2);
    }
    
    /**
     * A refresh or forceAll passes a zero date; otherwise the previous start time is passed along
     * with both flags.
     */
    public final void createListIds() throws SyncException {
        long lastSyncDate;
        if (this.refreshMode || this.forceAll) {
            lastSyncDate = 0L;
        }
        else {
            lastSyncDate = this.lastSyncDate;
        }
        this.connector.createListIds(this.refreshMode, this.forceAll, lastSyncDate);
    }
    
    /**
     * Continuation data already held by the connector is returned first with State 4; a
     * SyncException there is logged and falls through to the next id. In refresh mode ids are
     * pulled straight from the connector, and each fetched item is buffered as added with State 1.
     * Otherwise the ids queued by checkModifications are walked, and each item carries the state
     * and server id worked out there.
     */
    public final TSyncItem getNextItem(final int n) throws SyncException {
        TSyncItem entry;
        if (this.connector.hasMoreData()) {
            try {
                entry = this.connector.getEntry(null, n, false);
                entry.State = 4;
                return entry;
            }
            catch (SyncException ex) {
                Log.e(CoreConfig.serviceName, "SYNC", ex);
            }
        }
        if (this.refreshMode) {
            while (this.connector.hasNextId()) {
                final TSyncId nextSyncId = this.connector.nextSyncId(true);
                // Null ids and ids outside the filter are passed over without raising a progress
                // event.
                if (nextSyncId != null && nextSyncId.isInFilter()) {
                    if (this.syncEvents != null) {
                        final TSyncInf syncInf = new TSyncInf();
                        syncInf.itemId = nextSyncId.getId();
                        this.syncEvents.onSyncEvent(15, this.dbId, syncInf);
                    }
                    entry = this.connector.getEntry(nextSyncId, n, this.partialItems);
                    if (entry != null) {
                        nextSyncId.setState(1);
                        this.mapping.bufferAdd(nextSyncId, true);
                        entry.State = 1;
                    }
                    return entry;
                }
            }
        }
        else if (this.updatedIds != null) {
            while (this.updatedIds.hasNext()) {
                final TSyncId syncId = this.updatedIds.next();
                if (this.syncEvents != null) {
                    final TSyncInf syncInf2 = new TSyncInf();
                    syncInf2.itemId = syncId._id;
                    this.syncEvents.onSyncEvent(15, this.dbId, syncInf2);
                }
                entry = this.connector.getEntry(syncId, n, this.partialItems);
                // Ids whose entry the connector cannot return are skipped, and the loop tries the
                // next queued id.
                if (entry != null) {
                    entry.State = syncId.getState();
                    entry.ServerId = syncId.getServerId();
                    return entry;
                }
            }
        }
        this.updatedIds = null;
        return null;
    }
    
    /**
     * Returns null in refresh mode even when deletions are queued, and drops the iterator once
     * nothing is left.
     */
    public final TSyncId nextDeletedId() {
        if (this.deletedIds != null && !this.refreshMode && this.deletedIds.hasNext()) {
            return this.deletedIds.next();
        }
        this.deletedIds = null;
        return null;
    }
    
    /**
     * n decides what happens to the mapping: 1 resets it, 0 is the success path, 2 persists the
     * current sync state, and any other value leaves it alone.
     */
    public final void close(final int n, final HashMap<String, TSyncResult> hashMap, final HashMap<String, TSyncResult> hashMap2, final DataOutputStream dataOutputStream) {
        if (this.mapping != null) {
            switch (n) {
                case 1:
                    this.mapping.reset();
                    break;
                case 0:
                    // On success, ids whose result status is 2 or 213 are removed from the
                    // mapping. openTime, not the end time, then becomes the new last-start time,
                    // so edits made during this session count as changes next time.
                    if (hashMap != null) {
                        for (final Object o : hashMap.keySet()) {
                            final TSyncResult syncResult = hashMap.get(o);
                            if (syncResult.status != 2 && syncResult.status != 213) {
                                continue;
                            }
                            this.mapping.removeSyncInf(syncResult.id);
                        }
                    }
                    if (hashMap2 != null) {
                        for (final Object o2 : hashMap2.keySet()) {
                            final TSyncResult syncResult2 = hashMap2.get(o2);
                            if (syncResult2.status != 2 && syncResult2.status != 213) {
                                continue;
                            }
                            this.mapping.removeSyncInf(syncResult2.id);
                        }
                    }
                    this.mapping.setLastStartSync(this.openTime);
                    this.mapping.setLastEndSync(System.currentTimeMillis());
                    this.mapping.saveSyncState();
                    break;
                case 2:
                    this.mapping.persistSyncState();
                    break;
            }
        }
        try {
            if (dataOutputStream != null) {
                // The partialItems flag goes out before the connector's own state, matching the
                // order the constructor reads.
                dataOutputStream.writeBoolean(this.partialItems);
            }
            this.connector.close(dataOutputStream);
            this.changeRequired = this.connector.checkNumberOfChangeRequired();
        }
        catch (SyncException ex) {
            Log.e(CoreConfig.serviceName, "SYNC", ex);
        }
        catch (IOException ex2) {
            Log.e(CoreConfig.serviceName, "SYNC", ex2);
        }
        // terminate runs even after a logged close failure, and partialItems is cleared for any
        // later session.
        this.connector.terminate();
        this.partialItems = false;
    }
    
    /**
     * Switches a running session to a full send. It resets the mapping, drops queued updates and
     * sets forceAll so createListIds asks for every id. Queued deletions stay, but nextDeletedId
     * returns null once refreshMode is set.
     */
    public final void forceRefresh() throws SyncException {
        this.refreshMode = true;
        this.forceAll = true;
        this.itemCount = 0;
        this.deleteCount = 0;
        if (this.updatedIds != null) {
            this.updatedIds = null;
        }
        this.mapping.reset();
        this.itemCount = this.connector.getCount();
    }
    
    public final boolean isRefreshMode() {
        return this.refreshMode;
    }
    
    public final long getLastStartSyncDate() {
        return this.mapping.getLastStartSync();
    }
    
    public final long getOpenTime() {
        return this.openTime;
    }
    
    /**
     * Returns 0 on success or 8200 when the connector throws a SyncException; IOException
     * propagates. The mapping entry is removed only after the connector deletion succeeds.
     */
    public final int deleteItem(final String s) throws IOException {
        try {
            this.connector.deleteEntry(s);
            this.mapping.removeSyncInf(s);
            return 0;
        }
        catch (SyncException ex) {
            Log.e(CoreConfig.serviceName, "SYNC", ex);
            return 8200;
        }
    }
    
    /**
     * An empty or null id is never mapped. Without UseMapping any non-empty id counts as mapped,
     * so saveItem treats it as a replace.
     */
    public final boolean isMappedId(final String s) {
        return !TextUtils.isEmpty(s) && (!this.capabilities.UseMapping || this.mapping.exists(s));
    }
    
    /**
     * Ids that are already mapped are replaced and the others added. A replace returns 200 and an
     * add 201. Exception type 18 gives 420 and other failures give 500, and on a replace type 21
     * also drops the mapping entry. On an add, the new local id is written back into ClientId.
     */
    public final int saveItem(final TSyncItem tSyncItem) throws IOException {
        if (this.isMappedId(tSyncItem.ClientId)) {
            try {
                final long replaceEntry = this.connector.replaceEntry(null, tSyncItem);
                // Only hash-code connectors store the new hash, so the next checkModifications
                // does not see this server write as a local change.
                if (this.capabilities != null && this.capabilities.UseHashCode) {
                    this.mapping.updateSyncInf(tSyncItem.ClientId, tSyncItem.ServerId, replaceEntry, 0, System.currentTimeMillis(), tSyncItem.ServerEtag, false);
                }
                return 200;
            }
            catch (SyncException ex) {
                Log.e(CoreConfig.serviceName, "SYNC", ex);
                if (ex.getExceptionType() == 18) {
                    return 420;
                }
                if (ex.getExceptionType() == 21) {
                    this.mapping.removeSyncInf(tSyncItem.ClientId);
                }
                return 500;
            }
        }
        TSyncId addEntry;
        try {
            addEntry = this.connector.addEntry(tSyncItem);
        }
        catch (SyncException ex2) {
            Log.e(CoreConfig.serviceName, "SYNC", ex2);
            if (ex2.getExceptionType() == 18) {
                return 420;
            }
            return 500;
        }
        if (addEntry != null) {
            tSyncItem.ClientId = addEntry.getId();
            addEntry.setSyncDate(System.currentTimeMillis());
            this.mapping.addSyncInf(addEntry, false);
            return 201;
        }
        // A null add result is reported as 213 for a truncated item and as 500 otherwise.
        if (tSyncItem.Truncated) {
            return 213;
        }
        return 500;
    }
    
    public final boolean supportsTruncatedItem() {
        return this.capabilities.SupportTruncatedItem;
    }
    
    public final boolean oneItemPerPackage() {
        return this.capabilities.OneItemPerPackage;
    }
    
    /**
     * Only ids still buffered in this session are touched. The status is set to 1, the value
     * applyItemStatus sets for codes of 500 and up, and the server id is cleared.
     */
    public final void markItemPending(final String s) {
        if (s == null) {
            return;
        }
        final TSyncId buffered = this.mapping.getBuffered(s);
        if (buffered == null) {
            return;
        }
        if (this.refreshMode) {
            buffered.setState(1);
        }
        buffered.setStatus(1);
        this.mapServerId(buffered.getId(), null);
    }
    
    public final void applyItemStatus(final TStatus tStatus) {
        // Statuses for cmd 3 go straight to the connector with a new id in state 3, and the server
        // id is cleared.
        if (tStatus.cmd == 3) {
            this.connector.itemStatus(new TSyncId(tStatus.sourceRef, 3, null), tStatus.targetRef, tStatus.code);
            this.mapServerId(tStatus.sourceRef, null);
            return;
        }
        TSyncId syncId;
        // When the id is not buffered, a new one in state 1 stands in, so the connector still
        // receives the status.
        if ((syncId = this.mapping.getBuffered(tStatus.sourceRef)) == null) {
            syncId = new TSyncId(tStatus.sourceRef, null);
            syncId.setState(1);
        }
        else if (this.refreshMode) {
            syncId.setState(1);
        }
        // Code 611 sets status 2, which makes checkModifications resend the item on the next sync;
        // codes of 500 and up set status 1.
        if (tStatus.code == 611) {
            syncId.setStatus(2);
        }
        else if (tStatus.code >= 500) {
            syncId.setStatus(1);
        }
        // Codes 215 and 213 leave the server id unrecorded. Code 420 first sets state 0 and then
        // still records the server id.
        if (tStatus.code != 215 && tStatus.code != 213) {
            if (tStatus.code == 420) {
                syncId.setState(0);
            }
            this.mapServerId(tStatus.sourceRef, tStatus.targetRef);
        }
        if (tStatus.items != null && tStatus.items.length > 0) {
            final TItem[] items = tStatus.items;
            for (int length = items.length, j = 0; j < length; ++j) {
                final TItem tItem = items[j];
                // An item with the stream-hash meta type carries the hash as UTF-8 text. A
                // NumberFormatException from setStreamHashCode is logged, and processing goes on.
                if (tItem != null && tItem.meta != null && tItem.meta.type != null && tItem.meta.type.equals("voxmobili/stream-hash") && tItem.data != null) {
                    try {
                        syncId.setStreamHashCode(new String(tItem.data, "UTF-8"));
                    }
                    catch (NumberFormatException ex) {
                        Log.e(CoreConfig.serviceName, "SYNC", ex);
                    }
                    catch (UnsupportedEncodingException ex2) {
                        Log.e(CoreConfig.serviceName, "SYNC", ex2);
                    }
                }
            }
        }
        // The connector gets the status after the mapping updates above, with any stream hash
        // already set.
        this.connector.itemStatus(syncId, tStatus.targetRef, tStatus.code);
    }
    
    public final String getLocalName() {
        return this.connector.getLocalName();
    }
    
    public final String getLocalId() {
        return this.connector.getLocalName();
    }
    
    public final String getParameters() {
        return this.connector.getParameters();
    }
    
    public final String getFilterRecord() {
        return this.connector.getFilterRecord();
    }
    
    public final TProperty[] getFilterFields() {
        return this.connector.getFilterFields();
    }
    
    public final TDataStore getDataStore() {
        return this.connector.getDataStore();
    }

    public final void setDataStore(final TDataStore store) {
        this.connector.setDataStore(store);
    }
    
    public final boolean shouldSendDevInf() {
        return this.connector.sendDevInf();
    }
    
    public final boolean sendsMapping() {
        return this.capabilities.SendMapping;
    }
    
    public final boolean useServerIdForDelete() {
        return this.capabilities.ServerIdForDelete;
    }
    
    public final boolean useServerIdForAllCmds() {
        return this.capabilities.ServerIdForAllCmds;
    }
    
    public final boolean useBatchMode() {
        return this.capabilities.UseBatchMode;
    }
    
    /**
     * As in getNextItem, continuation data the connector already holds takes priority, so the item
     * returned may not be the one for s.
     */
    public final TSyncItem getItemForId(final String s, final int n) throws SyncException {
        if (this.connector.hasMoreData()) {
            try {
                return this.connector.getEntry(null, n, false);
            }
            catch (SyncException ex) {
                Log.e(CoreConfig.serviceName, "SYNC", ex);
            }
        }
        return this.connector.getEntry(new TSyncId(s, true), n, false);
    }
    
    public final void cancel() {
        this.cancelled = true;
    }
    
    /**
     * Commands add new mapping entries. The map's values update server id, hash and etag with the
     * current time, and both calls pass true; commitMapping then commits them through commitBatch.
     */
    public final void updateBatchMapping(final List<TBatchCmd> list, final Map<TSyncItem, TSyncId> map) {
        if (list != null) {
            final Iterator<TBatchCmd> iterator = list.iterator();
            while (iterator.hasNext()) {
                this.mapping.addSyncInf(iterator.next().SyncId, true);
            }
        }
        if (map != null) {
            final Iterator<TSyncId> iterator2 = map.values().iterator();
            while (iterator2.hasNext()) {
                final TSyncId syncId = iterator2.next();
                this.mapping.updateSyncInf(syncId.getId(), syncId.getServerId(), syncId.getHashcode(), 0, System.currentTimeMillis(), syncId.getServerEtag(), true);
            }
        }
    }
    
    public final void commitMapping() {
        this.mapping.commitBatch();
    }
    
    /**
     * Does nothing when both inputs are null or empty. Hash codes are pushed only for hash-code
     * connectors.
     */
    public final void batchSaveItems(final List<TBatchCmd> list, final Map<TSyncItem, TSyncId> map) {
        if ((list != null && list.size() > 0) || (map != null && map.size() > 0)) {
            this.connector.batchModeOnSaveItems(list, map);
            if (this.capabilities.UseHashCode) {
                this.connector.batchModeUpdateItemsHashcode(list, map);
            }
        }
    }
    
    /**
     * Runs each context's command against the connector between batchModeStart and batchModeEnd
     * and stores a RetCode on each command. Example: when an add throws exception type 18, that
     * command gets 420 and the parameters' status becomes 8212. Every later add or replace in the
     * run is then skipped with 420 and no connector call.
     */
    public final IBatchModeCollector.BatchModeResult runBatch(final BBatchModeManager bBatchModeManager, final TDataBaseParameters tDataBaseParameters, final int n) {
        if (this.batchInf == null) {
            this.batchInf = new TSyncInf();
        }
        bBatchModeManager.computeReplacedIds();
        this.connector.batchModeStart(bBatchModeManager.getReplacedIds());
        this.batchInf.total = n;
        for (final TBatchContext tBatchContext : bBatchModeManager.getContexts()) {
            final TBatchCmd cmd = tBatchContext.batchCmd;
            if (cmd == null) {
                continue;
            }
            if (cmd.Type == 3 && cmd.ItemId != null) {
                try {
                    this.connector.deleteEntry(cmd.ItemId);
                    cmd.RetCode = 200;
                }
                catch (SyncException ex) {
                    Log.e(CoreConfig.serviceName, "commitBatchCmds: sync exception while batch-deleting item " + cmd.ItemId, ex);
                    cmd.RetCode = 8200;
                }
                catch (IOException ex2) {
                    Log.e(CoreConfig.serviceName, "commitBatchCmds: io exception while batch-deleting item " + cmd.ItemId, ex2);
                    cmd.RetCode = 8200;
                }
                // The mapping entry is deleted even when the connector deletion failed with 8200.
                this.mapping.deleteSyncInf(cmd.ItemId, true);
            }
            else if (cmd.SyncItem != null && (cmd.Type == 1 || cmd.Type == 2)) {
                if (tDataBaseParameters.status == 8212) {
                    cmd.RetCode = 420;
                }
                else {
                    try {
                        // RetCode starts at 500, so an exception type other than 18 or 19 leaves
                        // it at 500.
                        cmd.RetCode = 500;
                        if (cmd.Type == 1) {
                            cmd.SyncId = this.connector.addEntry(cmd.SyncItem);
                            // The server id and etag are copied only when both are present on the
                            // incoming item.
                            if (cmd.SyncItem.ServerId != null && cmd.SyncItem.ServerEtag != null) {
                                cmd.SyncId.setServerEtag(cmd.SyncItem.ServerEtag);
                                cmd.SyncId.setServerId(cmd.SyncItem.ServerId);
                            }
                            cmd.RetCode = 201;
                            cmd.VirtualId = cmd.SyncId.getId();
                        }
                        else if (cmd.Type == 2) {
                            // A replace builds a new id from the client id; the connector's return
                            // value becomes its hash, and the current time its modification date.
                            cmd.SyncId = new TSyncId(cmd.SyncItem.ClientId, 0L, 0L);
                            cmd.SyncId.setServerId(cmd.SyncItem.ServerId);
                            cmd.SyncId.setServerEtag(cmd.SyncItem.ServerEtag);
                            final long replaceEntry = this.connector.replaceEntry(cmd.SyncId, cmd.SyncItem);
                            cmd.SyncId.setHashcode(replaceEntry);
                            cmd.SyncId.setModificationDate(System.currentTimeMillis());
                            cmd.RetCode = 200;
                        }
                    }
                    catch (SyncException ex3) {
                        final StringBuilder append = new StringBuilder("SYNC -  SyncException when ");
                        String s;
                        if (cmd.Type == 1) {
                            s = "add";
                        }
                        else {
                            s = "replace";
                        }
                        Log.e(CoreConfig.serviceName, append.append(s).append(" in batch mode with type ").append(ex3.getExceptionType()).toString(), ex3);
                        if (ex3.getExceptionType() == 18) {
                            cmd.RetCode = 420;
                            tDataBaseParameters.status = 8212;
                        }
                        else if (ex3.getExceptionType() == 19) {
                            cmd.RetCode = 424;
                        }
                    }
                    catch (IOException ex4) {
                        final StringBuilder append2 = new StringBuilder("SYNC -  IOException when ");
                        String s2;
                        if (cmd.Type == 1) {
                            s2 = "add";
                        }
                        else {
                            s2 = "replace";
                        }
                        Log.e(CoreConfig.serviceName, append2.append(s2).append(" in batch mode").toString(), ex4);
                        cmd.RetCode = 500;
                    }
                }
                this.batchInf.display = cmd.SyncItem.Display;
            }
            // Progress counts every non-null command, including deletions and skipped ones,
            // against the total n.
            ++this.batchInf.current;
            if (this.syncEvents != null) {
                this.syncEvents.onSyncEvent(5, this.dbId, this.batchInf);
            }
        }
        return this.connector.batchModeEnd();
    }
    
    /**
     * Returns 0 when there is no mapping.
     */
    public final int getMappingSize() {
        if (this.mapping != null) {
            return this.mapping.countPending();
        }
        return 0;
    }
    
    /**
     * Returns null when there is no mapping.
     */
    public final LinkedHashMap<Long, Integer> getMappingEntries() {
        if (this.mapping != null) {
            return this.mapping.countPendingByAccount();
        }
        return null;
    }
    
    public final boolean isChangeRequired() {
        return this.changeRequired;
    }
    
    static {
        BDataManager.traceEnabled = (CoreConfig.DEBUG && false);
    }
}
