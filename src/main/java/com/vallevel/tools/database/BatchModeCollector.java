package com.vallevel.tools.database;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.engine.engineclient.IBatchModeCollector;
import com.vallevel.tools.systrace.SqlTools;
import com.vallevel.tools.systrace.StackTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects content provider operations fed in through the IBatchModeCollector interface and
 * applies them to the content provider.
 * <p>
 * The job is done by the addInsert, addUpdate and addDelete methods.
 * </p>
 * <p>
 * Operations are applied in batches by flushOps() once more than BATCH_MODE_MAX_OPS of them are
 * stored, and the remaining operations and bulk values are applied by commit().
 * </p>
 * @see com.vallevel.sync.client.engine.engineclient.IBatchModeCollector
 */
public class BatchModeCollector implements IBatchModeCollector {

    /**
     * Debug variables.
     */
    private static final boolean LOCAL_DEBUG = CoreConfig.DEBUG && false;
    private static final String TAG = "BatchModeCollector - ";

    /** Define the maximum number of rows handled by each batch mode. */
    private static final int BATCH_MODE_MAX_OPS = 400;

    /** Value assigned to indicate that an index is invalid. */
    private static final int INVALID_INDEX = -1;
    /** Value assigned to a virtual ID field that is not defined yet. */
    private static final int INVALID_VIRTUAL_ID = -1;
    /** Value assigned to a virtual ID field to show it is an empty one. */
    private static final String EMPTY_ID = "empty";
    /**
     * Numerical code used to indicate that execution of the item corresponding to key cannot be
     * performed.
     */
    private static final int COMMAND_FAILED = 500;

    /**
     * Enum defining the operation types that can be handled by the add method.
     */
    private enum OpType {
        TYPE_INSERT, TYPE_UPDATE, TYPE_DELETE
    }

    /** Content provider authority. */
    private String _authority;
    /** Application context, to use inside ContentProvider. */
    private Context _context;
    /** ContentProvider operations (IN-PROCESS batch mode). */
    private ArrayList<ContentProviderOperation> _ops;
    /** ContentProvider bulk values, applied at commit. */
    private Map<Uri, List<ContentValues>> _bulkValues;
    /** Virtual id mappings and errors detected during this batch insertion. */
    private IBatchModeCollector.BatchModeResult _results;
    /** Ids used for IN-PROCESS batch mode results. */
    private int _virtualId;
    /**
     * Set ids used for IN-PROCESS batch mode results. It maps set start position with corresponding
     * set id.
     */
    private SparseArray<String> _setIds;
    /** Set start index. */
    private int _startSetIndex;

    /**
     * Instantiates a new BatchModeCollector with no set started.
     * @param context the application context.
     * @param authority the content provider authority.
     */
    public BatchModeCollector(final Context context, final String authority) {
        this._context = context;
        this._authority = authority;
        this._ops = new ArrayList<ContentProviderOperation>();
        this._bulkValues = new HashMap<Uri, List<ContentValues>>();
        this._results = new IBatchModeCollector.BatchModeResult();
        // Virtual ids are pre-decremented in add(), so the first one is -2 and none ever equals
        // INVALID_VIRTUAL_ID.
        this._virtualId = INVALID_VIRTUAL_ID;
        this._setIds = new SparseArray<String>();
        // INVALID_INDEX means no set is open, and add() only flushes in that state.
        this._startSetIndex = INVALID_INDEX;
    }

    /**
     * Creates a new set.<br>
     * The parameter is used as set id.
     */
    @Override
    public int startSet(final String setId) {
        if (LOCAL_DEBUG) {
            Log.d(CoreConfig.serviceName, TAG + "startSet, with setId=" + setId);
        }
        // An explicit set id stops add() from creating a virtual id for this set, so its first
        // insert gets no entry in mapVirtualIds. The id is still used to report errors.
        int currentSetId = startSet();
        // store set id
        _setIds.put(_startSetIndex, setId);
        return currentSetId;
    }

    /**
     * Creates a new set starting at the next operation position.
     */
    @Override
    public int startSet() {
        if (LOCAL_DEBUG) {
            Log.d(CoreConfig.serviceName, TAG + "startSet");
        }
        // A set starts at the position its first operation will take; flushOps() later reads the
        // result at that position.
        _startSetIndex = _ops.size();
        return _startSetIndex;
    }

    @Override
    public int getNextOperationPosition() {
        if (LOCAL_DEBUG) {
            Log.d(CoreConfig.serviceName, TAG + "getNextOperationPosition");
        }
        return _ops.size();
    }

    /**
     * Ends the current set.
     */
    @Override
    public void endSet() {
        if (LOCAL_DEBUG) {
            Log.d(CoreConfig.serviceName, TAG + "endSet");
        }
        // No operation was added since startSet(), so any id stored for this position is dropped.
        if (_startSetIndex == _ops.size()) {
            // set is empty => delete its id
            if (LOCAL_DEBUG) {
                Log.d(CoreConfig.serviceName, TAG + "endSet: set is empty.");
            }
            _setIds.delete(_startSetIndex);
        }
        // Flushing only after a set is closed keeps all its operations, including back references,
        // in one applyBatch. A batch can therefore exceed BATCH_MODE_MAX_OPS by up to one set.
        _startSetIndex = INVALID_INDEX;
        // flush ops if too many stored
        if (_ops.size() > BATCH_MODE_MAX_OPS) {
            if (LOCAL_DEBUG) {
                Log.d(CoreConfig.serviceName, TAG + "endSet: flush ops.");
            }
            flushOps();
        }
    }

    /**
     * This method receives data to insert into the Content Provider.
     */
    @Override
    public int addInsert(final ContentProviderOperation operation) {
        // Returns a virtual id (-2, -3, ...) only when this insert is the first operation of a set
        // without an id; otherwise it returns INVALID_VIRTUAL_ID.
        return add(operation, OpType.TYPE_INSERT);
    }

    /**
     * This method receives data to insert into the Content Provider using ContentProvider bulk
     * insert.<br>
     * The bulk insert is applied when commit is called.
     */
    @Override
    public void addInsert(final Uri uri, final ContentValues values) {
        // get the current list of values for this uri
        List<ContentValues> bulkList = _bulkValues.get(uri);
        // Bulk values are kept apart from _ops and applied per URI at commit(). They get no
        // virtual ids and no error reports.
        if (bulkList == null) {
            // first insert for this uri
            bulkList = new ArrayList<ContentValues>();
            _bulkValues.put(uri, bulkList);
        }
        bulkList.add(values);
    }

    /**
     * This method receives data to update into the Content Provider.
     */
    @Override
    public void addUpdate(final ContentProviderOperation operation) {
        add(operation, OpType.TYPE_UPDATE);
    }

    /**
     * This method receives data to delete from the Content Provider.
     */
    @Override
    public void addDelete(final ContentProviderOperation operation) {
        add(operation, OpType.TYPE_DELETE);
    }

    /**
     * This method receives an operation to add into Content Provider.
     * 
     * @param operation is the operation to add (update/insert/delete).
     * @param type is the type of operation to add.
     * @return the virtual id assigned to the inserted item in this operation, or INVALID_VIRTUAL_ID.
     *         This id can be mapped with the real id thanks to the BatchModeResult given by the
     *         commit method.
     */
    private int add(final ContentProviderOperation operation, final OpType type) {
        int virtualId = INVALID_VIRTUAL_ID;

        // flush stored ops first if too many and no set is in progress
        if (_startSetIndex == INVALID_INDEX && _ops.size() > BATCH_MODE_MAX_OPS) {
            if (LOCAL_DEBUG) {
                Log.d(CoreConfig.serviceName, TAG + "add: _ops.size() > BATCH_MODE_MAX_OPS before body, call flushOps.");
            }
            flushOps();
        }

        // if current set has no id, then create it
        if (_startSetIndex != INVALID_INDEX && _setIds.get(_startSetIndex) == null) {
            // Only the first operation of a set may assign its id; if the set already holds
            // operations and still has no id, add() throws.
            if (_startSetIndex != _ops.size()) {
                Log.e(CoreConfig.serviceName, TAG + "add: set doesn't have id.");
                throw new IllegalAccessError(TAG + "add: set doesn't have id.");
            }

            // An insert's virtual id stays mapped to EMPTY_ID until flushOps() replaces it with
            // the real id. For updates and deletes the last URI segment becomes the set id, e.g.
            // "42" from .../raw_contacts/42, used only for error reporting.
            if (type == OpType.TYPE_INSERT) {
                // get a virtual id
                virtualId = --_virtualId;
                String id = String.valueOf(virtualId);

                // create the virtualId Map if required
                if (_results.mapVirtualIds == null) {
                    _results.mapVirtualIds = new HashMap<String, String>(BATCH_MODE_MAX_OPS);
                }

                // add the entry in the mapVirtualIds
                _results.mapVirtualIds.put(id, EMPTY_ID);

                // Store virtual id as set id
                _setIds.put(_startSetIndex, id);

            } else {
                // store the last URI segment as set id
                _setIds.put(_startSetIndex, operation.getUri().getLastPathSegment());
            }
        }

        // add op to the list to send to ContentProvider
        _ops.add(operation);
        return virtualId;
    }

    /**
     * Apply the stored ContentProviderOperations into ContentProvider using the appropriate batch
     * mode.<br>
     * This method is automatically called if the number of IN-PROCESS data is greater than the
     * set limit. Also, it is called by commit to flush the remaining data.
     */
    public void flushOps() {
        if (LOCAL_DEBUG) {
            Log.d(CoreConfig.serviceName, TAG + "flushOps: # of ops = " + _ops.size() + " for authority " + _authority);
        }

        try {
            if (CoreConfig.enabled) {
                SqlTools.trace(TAG, "flushOps applyBatch", StackTools.callerLocation());
            }
            // requesting content provider to apply batch
            ContentProviderResult[] results = _context.getContentResolver().applyBatch(_authority, _ops);

            // Real ids are read only when every operation has a result, since results are indexed
            // by operation position.
            if (results != null && results.length == _ops.size()) {
                if (LOCAL_DEBUG) {
                    Log.d(CoreConfig.serviceName, TAG + "flushOps: Operation successful.");
                }
                // successful operation, browse results to register real ids
                if (_results.mapVirtualIds != null) {
                    if (_setIds != null) {

                        // browse the set ids
                        for (int i = 0; i < _setIds.size(); i++) {
                            // The set start index points at the set's first operation, the insert
                            // that created the virtual id; the last segment of its result URI is
                            // the real row id.
                            int setStartIndex = _setIds.keyAt(i);
                            String virtualId = _setIds.valueAt(i);
                            // Explicit set ids and URI-segment ids are not keys of mapVirtualIds
                            // unless their text happens to match one.
                            if (_results.mapVirtualIds.containsKey(virtualId)) {
                                // this setId is checked in map virtual ids
                                String realId = results[setStartIndex].uri.getLastPathSegment();
                                // update with real id
                                _results.mapVirtualIds.put(virtualId, realId);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An error occurred during application of batch
            Log.e(CoreConfig.serviceName, TAG + "flushOps: Exception while applying batch.", e);
            // report all operations like in error
            if (_results.cmdErrors == null) {
                _results.cmdErrors = new HashMap<String, Integer>(_ops.size());
            }

            String lastIndexedId = null;
            // Each operation takes the id of the nearest set starting at or before it, because
            // SparseArray.get returns the default when no set starts at i. Operations before any
            // set get a null id. Each id is recorded once, with COMMAND_FAILED.
            for (int i = 0; i < _ops.size(); i++) {
                String id = _setIds.get(i, lastIndexedId);
                if (!_results.cmdErrors.containsKey(id)) {
                    _results.cmdErrors.put(id, COMMAND_FAILED);
                }
                lastIndexedId = id;
            }
        }

        // reset batch operation list
        _setIds.clear();
        // Set ids are keyed by positions in _ops, which restart at 0, so both are cleared together
        // after success or failure.
        _ops.clear();
    }

    /**
     * Fill-out the content provider with data using the ContentProvider bulk-insert method.
     * <p>
     * This method is called by commit to flush remaining data.
     * </p>
     */
    private void flushBulks() {
        if (LOCAL_DEBUG) {
            Log.d(CoreConfig.serviceName, TAG + "flushBulks: # of bulks = " + _bulkValues.size());
        }
        if (_bulkValues.size() > 0) {
            // Iteration follows HashMap order, so the order of inserts across URIs is not fixed.
            for (Map.Entry<Uri, List<ContentValues>> bulkEntry : _bulkValues.entrySet()) {
                // convert values to array
                List<ContentValues> values = bulkEntry.getValue();
                ContentValues[] bulkData = new ContentValues[values.size()];
                values.toArray(bulkData);
                values.clear();

                if (LOCAL_DEBUG) {
                    Log.d(CoreConfig.serviceName, TAG + "flushOps: bulk size = " + bulkData.length + " for URI "
                            + bulkEntry.getKey());
                }
                if (CoreConfig.enabled) {
                    SqlTools.trace(TAG, "flushBulks bulkInsert", StackTools.callerLocation());
                }
                // The returned count is only logged. Exceptions from bulkInsert are not caught
                // here and leave commit() before any queued operation is flushed.
                int nbBulks = _context.getContentResolver().bulkInsert(bulkEntry.getKey(), bulkData);

                if (LOCAL_DEBUG) {
                    Log.d(CoreConfig.serviceName, TAG + "flushOps: # of successfully inserted = " + nbBulks);
                }
            }
            _bulkValues.clear();
        }
    }

    /**
     * This method can be called at the end of a data burst to make sure that the content provider
     * is always up to date. It performs the following steps:
     * <ul>
     * <li>1. Insert data using bulk insert if any</li>
     * <li>2. Insert, update, delete (content provider applyBatch). Only the remaining (not
     * executed) operations are inserted.</li>
     * </ul>
     * 
     * @return the BatchModeResult with the virtual id mappings and the command error codes.
     */
    @Override
    public BatchModeResult commit() {
        if (LOCAL_DEBUG) {
            Log.d(CoreConfig.serviceName, TAG + "commit");
        }

        // reset set pointer for new sets
        _startSetIndex = INVALID_INDEX;

        // Flush bulk data if any
        if (_bulkValues.size() > 0) {
            if (LOCAL_DEBUG) {
                Log.d(CoreConfig.serviceName, TAG + "commit: flush bulks");
            }
            // Bulk inserts run before the queued operations, so those operations can find
            // bulk-inserted rows by value but cannot back-reference them.
            flushBulks();
        }

        // Flush batch operations if any
        if (_ops.size() > 0) {
            if (LOCAL_DEBUG) {
                Log.d(CoreConfig.serviceName, TAG + "commit: flush ops");
            }
            flushOps();
        }

        // clean-out
        _bulkValues = null;
        // After commit the collector cannot take new data: _ops and _bulkValues are null, so later
        // add calls throw NullPointerException.
        _ops = null;
        // This one result object accumulates mappings and errors from every flush since
        // construction.
        return _results;
    }

}
