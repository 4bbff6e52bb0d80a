/*
 * Adapts a PIM list to the sync engine's data connector interface, so that local records can be
 * exported, imported and deleted during a sync. After initConnector, the engine drives init, open
 * and the data store exchange, then createListIds followed by hasNextId/nextSyncId/getEntry to
 * read items, and addEntry/replaceEntry/deleteEntry to write them, with close and terminate at the
 * end. Almost every method works through _pimList and _pimObjectEncoder, so both must be set
 * before use; subclasses create items, build the encoder in initEncoder and compute display names
 * and hash codes. An optional companion store, _ListIAdditionalPIM, is loaded, saved and deleted
 * alongside each item, and in batch mode new items are saved to it only after the batch.
 */
package com.vallevel.sync.client.pim;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.engine.engineclient.IBatchModeCollector;
import com.vallevel.sync.client.engine.engineclient.IDataConnector;
import com.vallevel.sync.client.engine.engineclient.SyncException;
import com.vallevel.sync.client.engine.engineclient.TBatchCmd;
import com.vallevel.sync.client.engine.engineclient.TConnectorCapabilities;
import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.engine.engineclient.TSyncItem;
import com.vallevel.sync.client.engine.parser.TDataStore;
import com.vallevel.sync.client.engine.parser.TEncodingInf;
import com.vallevel.sync.client.engine.parser.TPropParam;
import com.vallevel.sync.client.engine.parser.TProperty;
import com.vallevel.sync.client.engine.parser.TSyncCapabilities;
import com.vallevel.sync.client.pim.api.IPIMFilterRecord;
import com.vallevel.sync.client.pim.api.PIMException;
import com.vallevel.sync.client.pim.api.PIMItem;
import com.vallevel.sync.client.pim.api.PIMList;
import com.vallevel.sync.client.pim.api.UnsupportedFieldException;
import com.vallevel.tools.InvalidNextElementException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public abstract class BPimConnector implements IDataConnector {
    
    private static final String TAG = "SYNC - BPimConnector - ";
    
    /**
     * Public and mutable, defaulting to the global debug flag; it gates only the verbose logs,
     * while some logs check CoreConfig.DEBUG directly.
     */
    public static boolean LOCAL_DEBUG = CoreConfig.DEBUG;
    
    /**
     * Property names that start with this prefix are read in setDataStore as compound components,
     * keyed by the rest of the name, so "X-COMPOUND-FOO" sets the components of "FOO".
     */
    private static final String COMPOUND = "X-COMPOUND-";
    
    /**
     * The same parameter name is written by getFieldProperty when attributes are advertised and
     * matched by setDataStore when they are read back, so the two stay in step.
     */
    private static final String TYPE = "TYPE";

    /**
     * getDataStore hands out this array instance itself, not a copy, so any change a caller makes
     * to a store's SyncModes is seen by every later store.
     */
    private static final int[] SYNC_DEFAULT_SUPPORTED_MODES = {
        1, 
        2, 
        6, 
        7, 
    };

    /**
     * Stays null unless the "PF" factory in initConnector returns one; every use checks for null,
     * so the connector works without it.
     */
    protected ListIAdditionalPIM _ListIAdditionalPIM;

    /**
     * Set from the index given to initConnector; here it appears only in the getCount log.
     */
    protected int _DbId;

    /**
     * Replaced in initConnector only by a non-empty "DbName", and reported both as the data
     * store's SourceRef and by getLocalName.
     */
    protected String _clientDbName;

    protected Context _context;
    
    /**
     * Passed to _pimList.ids when the id list is built; while it is null, getFilterRecord returns
     * null.
     */
    protected IPIMFilterRecord _filterRecord = null;
    
    /**
     * Recorded by createListIds and read by getEntry, which fills in missing hash codes only
     * during a slow sync.
     */
    protected boolean mSlowSync;
    
    protected BPimObjectEncoder _pimObjectEncoder;
    
    protected TPimConnectorParameters _parameters;

    protected PIMList _pimList;

    /**
     * Built by createListIds and consumed by nextSyncId; hasNextId and close set it to null, after
     * which hasNextId returns false until createListIds runs again.
     */
    protected Enumeration<TSyncId> _ids;

    /**
     * The item getEntry is encoding; getEntry reuses it when it is not null and clears it in a
     * finally block, so it never outlives one call.
     */
    protected PIMItem _currentPimItem;

    protected TConnectorCapabilities _capabilities;
    
    /**
     * Set by open when the field settings fail to load, and reported by sendDevInf; no method in
     * this class sets it back to false.
     */
    private boolean _sendDevInf;

    protected String _encodingContentType;

    protected String _encodingVersion;

    protected Map<String, String> _xmlStrParam;
    
    /**
     * Fixed capability flags are set here; the mapping, hash code and batch mode flags are set
     * later, by init.
     */
    public BPimConnector() {
        super();    
        _capabilities = new TConnectorCapabilities();
        
        _capabilities.UseSoftDelete = false;
        _capabilities.IsHierarchical = false;
        _capabilities.SupportTruncatedItem = false;   
        _capabilities.OneItemPerPackage = false;
        _capabilities.FolderContentType = null;
        _capabilities.ContentType = null;
    }
    
    /* (non-Javadoc)
     * @see com.vallevel.sync.client.engine.engineclient.IDataConnector#getCapabilities()
     */
    @Override
    public final TConnectorCapabilities getCapabilities() {
        // The same instance is returned on every call, so changes init makes afterwards are seen
        // by anyone who holds it.
        return _capabilities;
    }

    /* (non-Javadoc)
     * @see com.vallevel.sync.client.engine.engineclient.IDataConnector#init
     */
    @Override
    public void init(Map<String, Object> params, DataInputStream in) throws SyncException {
        // Applies the "UI" parameters to the list, decides how changes are tracked and restores
        // state that close saved earlier; it needs _pimList to be non-null.
        if (LOCAL_DEBUG) {
            Log.d(CoreConfig.serviceName, TAG + "init() " + _clientDbName);
        }
        
        if(params != null) {
            // The value under "UI" must be a TPimConnectorParameters or null, or the cast throws
            // ClassCastException.
            _parameters = (TPimConnectorParameters) params.get("UI");
            if (_parameters != null) {
                _pimList.setGroupId(_parameters.groupId);
                _pimList.setDontReverseFormattedName(_parameters.dontReverseFormattedName);
                // These options can only turn SendMapping off and ServerIdForAllCmds on; when an
                // option is false, the flag keeps the value it already had.
                if(_parameters.disableMapping) {
                    _capabilities.SendMapping = false;    
                }
                if(_parameters.serverIdForAllCmds) {
                    _capabilities.ServerIdForAllCmds = true;
                }
            }
        }
        else {
            // With no parameter map, the method returns before UseMapping, UseBatchMode and
            // UseHashCode are set and before any state is resumed.
            return;
        }
        
        // Mapping and hash codes are used only when the list itself can't detect modifications: a
        // list that can gives UseMapping false and UseHashCode false.
        _capabilities.UseMapping = !_pimList.supportDetectionModifications();
        _capabilities.UseBatchMode = true;
        _capabilities.UseHashCode = _capabilities.UseMapping;
    
        if(in != null) {
            // Reads back the state that close wrote with suspend, so the stream must come from an
            // earlier close of the same kind of list.
            _pimList.resume(in);
        }
    }

    /* (non-Javadoc)
     * @see com.vallevel.sync.client.engine.engineclient.IDataConnector#terminate()
     */
    @Override
    public void terminate() {
        // A failure to close is logged, not thrown, and _pimList is set to null either way, so
        // methods that use the list can't be called after this.
        try {
            _pimList.close();
        } catch (PIMException e) {
            Log.e(CoreConfig.serviceName, TAG + "terminate: exception", e);
        }

        _pimList  = null;
    }

    /* (non-Javadoc)
     * @see com.vallevel.sync.client.engine.engineclient.IDataConnector#close
     */
    @Override
    public void close(DataOutputStream out) throws SyncException {
        // Drops the encoder and the id enumeration but leaves the list open; the list's state is
        // written to the stream only when one is given.
        _pimObjectEncoder = null;
        _ids              = null;
        
        if(out != null) {
            _pimList.suspend(out);
        }
    }
    
    /* (non-Javadoc)
     * @see com.vallevel.sync.client.engine.engineclient.IDataConnector#createListIds
     */
    @Override
    public void createListIds(final boolean slowSync, final boolean androidHasChange, final long androidTimestamp) throws SyncException {
        // The list is asked for type 1 in a slow sync and type 0 otherwise; the encoder's field
        // set limits what is loaded for each id.
        mSlowSync = slowSync;
        int type = 0;
        
        if (slowSync) {
            type = 1;
            if (LOCAL_DEBUG) {
                Log.d(CoreConfig.serviceName, TAG + "createListIds : slow sync");
            }
        }
        else {
            if (LOCAL_DEBUG) {
                Log.d(CoreConfig.serviceName, TAG + "createListIds : two way");
            }
        }
        
        try {
            // A PIMException and a SecurityException are each turned into a SyncException with its
            // own code; _pimObjectEncoder must already be set.
            _ids = _pimList.ids(type, _pimObjectEncoder.getFields(), _filterRecord);
        } catch (PIMException e) {
            throw new SyncException(6);
        } catch (SecurityException e1) {
            throw new SyncException(1);
        }
    }

    /* (non-Javadoc)
     * @see com.vallevel.sync.client.engine.engineclient.IDataConnector#getCount()
     */
    @Override
    public int getCount() throws SyncException {
        // Counts through the list itself, not through _ids, so the result does not depend on how
        // far the id enumeration has been read.
        try {
            int count = _pimList.count();
            
            if(CoreConfig.DEBUG) {
                Log.d(CoreConfig.serviceName, TAG + "database : " + _DbId + " getCount - " + count);
            }
            return count;
        } catch (PIMException e) {
            throw new SyncException(5);
        }
    }
   
    /* (non-Javadoc)
     * @see com.vallevel.sync.client.engine.engineclient.IDataConnector#getDataStore()
     */
    @Override
    public TDataStore getDataStore() {
        
        // One encoding is declared and the same object serves as both the encoding and the
        // decoding preference, so the connector reads and writes a single format.
        TDataStore tDataStore = new TDataStore();
        tDataStore.SourceRef = _clientDbName;
        
        tDataStore.EncodingPref = new TEncodingInf();
        tDataStore.EncodingPref.ContentType = _encodingContentType;
        tDataStore.EncodingPref.Version     = _encodingVersion;
        
        tDataStore.Encoding = new TEncodingInf[1];
        tDataStore.Encoding[0] = tDataStore.EncodingPref;
        
        tDataStore.DecodingPref = tDataStore.EncodingPref;
        
        tDataStore.Decoding = tDataStore.Encoding;
        
        tDataStore.FilterRx = null;
        tDataStore.FilterCapabilities = null;
       
        tDataStore.SupportHierarchicalSync = false;
        tDataStore.MaxGuidSize = 0;
        tDataStore.Memory = null;
        
        tDataStore.SyncModes = SYNC_DEFAULT_SUPPORTED_MODES;
        tDataStore.SyncCapabilities = new TSyncCapabilities[1];
        // This entry is null when the encoder's field list is null or empty, since
        // getSyncCapabilities returns null in that case.
        tDataStore.SyncCapabilities[0] = getSyncCapabilities();

        return tDataStore;
    }
     
    /* (non-Javadoc)
     * @see com.vallevel.sync.client.engine.engineclient.IDataConnector#hasNextId()
     */
    @Override
    public boolean hasNextId() {
        // Besides answering the question, this clears _currentPimItem and _ids once the
        // enumeration runs out, so every later call returns false until createListIds runs again.
        boolean hasNext = false;
        if(_ids != null) {
            hasNext = _ids.hasMoreElements();
            if(!hasNext){
                if(LOCAL_DEBUG)
                    Log.d(CoreConfig.serviceName, TAG + "hasNextId: hasNext false");
                
                _currentPimItem = null;
                _ids            = null;
            }
        }
        
        return hasNext;
    }

    /**
     * Folders are not supported (IsHierarchical is false), so there is never a folder id.
     */
    @Override
    public boolean hasNextFolderId() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.vallevel.sync.client.engine.engineclient.IDataConnector#nextSyncId
     */
    @Override
    public TSyncId nextSyncId(boolean throwExcep) throws SyncException {

        // Returns the next readable id and skips over elements that fail, unless throwExcep asks
        // for failures to be thrown. For example, with elements [bad, good] and throwExcep false,
        // the first pass logs an InvalidNextElementException, the loop goes round again and good
        // is returned.
        if(!hasNextId())
        {
            if(CoreConfig.DEBUG)
                Log.d(CoreConfig.serviceName, TAG + "nextSyncId: no more ids");
            return null;
        }
            
        TSyncId id = null;
        boolean noNext = true;
        do {
            try {
                id = _ids.nextElement();

                if(LOCAL_DEBUG) {
                    Log.d(CoreConfig.serviceName, TAG + "nextSyncId() id=" + id);
                }

                if (id == null) {
                    Log.w(CoreConfig.serviceName, TAG + "nextSyncId - id is null");
                    // A null element ends the call with null at once, even if more elements
                    // remain.
                    return null;
                }

                noNext = false;
            } catch (InvalidNextElementException e) {
                Log.e(CoreConfig.serviceName, TAG + "nextSyncId() - invalid next element: " + e);
                // Only these two kinds of failure can be thrown, carrying the message and, for an
                // invalid element, its id; any other exception is logged and skipped whatever
                // throwExcep is.
                if (throwExcep) {
                    throw new SyncException(
                            9,
                            e.getMessage(), e.getId());
                }
            } catch (NoSuchElementException e) {
                Log.e(CoreConfig.serviceName, TAG + "nextSyncId() - no such element: " + e);
                if (throwExcep) {
                    throw new SyncException(
                            9,
                            e.getMessage());
                }
            } catch (Exception e) {
                Log.e(CoreConfig.serviceName, TAG + "nextSyncId() - unexpected exception: " + e);
            }
        } while (noNext && hasNextId());

        if (noNext) {
            Log.e(CoreConfig.serviceName, TAG + "nextSyncId - error");
            return null;
        }

        return id;
    }

    @Override
    public TProperty[] getFilterFields() {
        return null;
    }
    
    /**
     * Returns 0 when the field, the index or the attributes are not valid for the item; exceptions
     * other than these three still propagate.
     */
    public int getAttributes(PIMItem item, int field, int index) {
        try {
            return item.getAttributes(field, index);
        } catch (IllegalArgumentException e) {
        } catch (IndexOutOfBoundsException e) {
        } catch (UnsupportedFieldException e) {
        }

        return 0;
    }
    /* (non-Javadoc)
     * @see com.vallevel.sync.client.engine.engineclient.IDataConnector#addEntry
     */
    @Override
    public TSyncId addEntry(TSyncItem tsyncItem) throws SyncException {
        // Creates the item through setPimItem, which also fills the sync item's ClientId and
        // AccountId, and returns an id built from those values and the new hash code.
        if(CoreConfig.DEBUG) {
            Log.d(CoreConfig.serviceName, TAG + "addEntry ");
        }
        TSyncId syncId;
        try {
            long hashcode = setPimItem(tsyncItem, null, false);
            syncId = new TSyncId(tsyncItem.ClientId, tsyncItem.ServerId, hashcode, false, true);
            syncId.setAccountId(tsyncItem.AccountId);
        } catch (SyncException e) {
            Log.e(CoreConfig.serviceName, TAG + "addEntry: exception", e);
            if(CoreConfig.DEBUG) {
                Log.d(CoreConfig.serviceName, TAG + "problem adding item " + new String(tsyncItem.Data));
            }
            // A SyncException from setPimItem is passed on unchanged; any other exception becomes
            // a SyncException with a single generic code.
            throw e;
        } catch (Exception e) {
            Log.e(CoreConfig.serviceName, "addEntry ", e);
            if(CoreConfig.DEBUG) {
                if(tsyncItem != null && tsyncItem.Data != null) {
                    Log.d(CoreConfig.serviceName, TAG + "problem adding item " + new String(tsyncItem.Data));
                }
                else {
                    Log.d(CoreConfig.serviceName, TAG + "problem adding item ");
                }
            }
            throw new SyncException(9);
        }
        return syncId;
    }

    /* (non-Javadoc)
     * @see com.vallevel.sync.client.engine.engineclient.IDataConnector#replaceEntry
     */
    @Override
    public long replaceEntry(TSyncId syncId, TSyncItem tsyncItem) throws SyncException {
        // Overwrites the stored item with the incoming data and returns its new hash code, also
        // storing that hash code on syncId when it is given.
        if(CoreConfig.DEBUG) {
            Log.d(CoreConfig.serviceName, TAG + "replaceEntry ");
        }
        
        try {
            long hashcode = setPimItem(tsyncItem, syncId, true);
            if(syncId != null) {
                syncId.setHashcode(hashcode);
            }
            return hashcode;
        } catch (SyncException e) {
            throw e;
        } catch (Exception e) {
            Log.e(CoreConfig.serviceName, TAG + "problem replacing item " + new String(tsyncItem.Data), e);
            throw new SyncException(9);
        }
    }

    /* (non-Javadoc)
     * @see com.vallevel.sync.client.engine.engineclient.IDataConnector#deleteEntry
     */
    @Override
    public void deleteEntry(String id) throws SyncException {
        // Deletes from the list first and then from the companion store under the same id; nothing
        // here catches a failure between the two.
        if(CoreConfig.DEBUG) {
            Log.d(CoreConfig.serviceName, TAG + "deleteEntry() - Id = " + id);
        }
        
        _pimList.delete(id);
        if (_ListIAdditionalPIM != null)
            _ListIAdditionalPIM.delete(id);
    }

    /* (non-Javadoc)
     * @see com.vallevel.sync.client.engine.engineclient.IDataConnector#moveEntry
     */
    @Override
    public void moveEntry(TSyncId syncId, TSyncId tsyncId) throws SyncException {
    }

    /**
     * Must return a new empty item; it is used both for items being added and as the target when
     * getPimItem parses incoming data.
     */
    protected abstract PIMItem createItem();

    /**
     * cloneIt is passed through unchanged: getEntry asks for a clone and setPimItem does not.
     */
    protected PIMItem getPimItem(TSyncId id, boolean cloneIt) {
        return _pimList.getItem(id, cloneIt, _pimObjectEncoder.getFields());
    }

    /**
     * Builds an unsaved item from incoming data: the companion store loads into the empty item
     * first, then the data is parsed as a new item, not a replacement, and the display name is
     * copied back onto tsyncItem.
     */
    protected PIMItem getPimItem(TSyncItem tsyncItem, TSyncId oldId) throws SyncException {
    	PIMItem item = createItem();
    	if (_ListIAdditionalPIM != null) {
    		_ListIAdditionalPIM.load(item, _pimObjectEncoder.getFields(), null, false);
    	}
	    _pimObjectEncoder.parseItem(false, tsyncItem.Data, item, tsyncItem.UnsupportedFields);
	    tsyncItem.Display = getDisplayName(item);
    	return item;
    }
    
    protected abstract String getExtendedFieldValue(PIMItem pimItem, int field);

    /**
     * Get the display name of the item
     * @param pimItem
     * @return display name
     */
    protected abstract String getDisplayName(PIMItem pimItem);
    
    /**
     * This method return the SyncCapabilities.
     * This return null if FieldList is null or empty.
     * @return the SyncCapabilities will be null if FieldList is null or empty.
     */
    public TSyncCapabilities getSyncCapabilities() {
        // Calls initEncoder each time, then advertises one property for each field name, carrying
        // the connector's field-level, stream-hash and account flags. For example, a field "TEL"
        // with attributes HOME and WORK gives a property TEL whose TYPE parameter lists HOME and
        // WORK.
        initEncoder();
        
        BFields pimFields = _pimObjectEncoder.getFields();
        if (pimFields == null) {
            return null;
        }
        
        TSyncCapabilities syncCapabilities = null;
        String[] fieldList = pimFields.getFieldsList();
        if (fieldList != null && fieldList.length > 0) {
            syncCapabilities = new TSyncCapabilities();
            ArrayList<TProperty> properties = new ArrayList<TProperty>();
            
            syncCapabilities.ContentType    = _encodingContentType;
            syncCapabilities.Version        = _encodingVersion;
            syncCapabilities.FieldLevel     = getCapabilities().FieldLevel;
            syncCapabilities.SupportStreamHash = getCapabilities().SupportStreamHash;
            syncCapabilities.SupportSyncAccount = getCapabilities().SupportSyncAccount;
            
            for (int i = 0; i < fieldList.length; i++) {
                properties.add(getFieldProperty(pimFields, fieldList[i]));
            }
            
            if(properties.size() > 0) {
                syncCapabilities.Properties = new TProperty[properties.size()];
                properties.toArray(syncCapabilities.Properties);
            }
        }
        
        return syncCapabilities;
    }

    /**
     * PropParams stays null when a field has no attributes, and ValEnums refers to the array the
     * fields returned, with no copy made.
     */
    protected TProperty getFieldProperty(BFields fields, String fieldName) {
        TProperty property = new TProperty();
        property.Name   = fieldName;
        
        String[] attrList = fields.getAttributesList(fieldName);                
        if(attrList != null && attrList.length > 0) {
            property.PropParams = new TPropParam[1];
            property.PropParams[0] = new TPropParam();
            property.PropParams[0].ParamName = TYPE;
            property.PropParams[0].ValEnums = attrList;            
        } 
   
        return property;
    }
    
    /**
     * Must leave _pimObjectEncoder set, since getSyncCapabilities, setDataStore and open call this
     * and then read the encoder straight away; it is called again on each of those calls.
     */
    protected abstract void initEncoder();
    
    /**
     * This method restricts the supported fields to those declared in the given datastore.
     */
    @Override
    public void setDataStore(TDataStore tDataStore) {
        // Only the first SyncCapabilities entry is read, and the field settings are reset and
        // saved only when that entry has a property array; otherwise the current settings stay as
        // they are.
        initEncoder();
        
        BFields pimFields = _pimObjectEncoder.getFields();
        
        if(pimFields != null && tDataStore !=null && tDataStore.SyncCapabilities!=null && tDataStore.SyncCapabilities.length>0 &&  tDataStore.SyncCapabilities[0].Properties != null) {
            // Every field is cleared first, so only what the store lists is supported afterwards:
            // a store listing TEL, with a TYPE parameter HOME, leaves just TEL with the attribute
            // HOME.
            pimFields.resetSupported();
            for(int i = 0; i< tDataStore.SyncCapabilities[0].Properties.length; i++) {
                if(tDataStore.SyncCapabilities[0].Properties[i] != null 
                        && tDataStore.SyncCapabilities[0].Properties[i].Name != null) {
                    // A compound entry sets only components and never becomes a supported field;
                    // one with no ValEnums changes nothing.
                    if(tDataStore.SyncCapabilities[0].Properties[i].Name.startsWith(COMPOUND)) {
                        if(tDataStore.SyncCapabilities[0].Properties[i].ValEnums != null
                                && tDataStore.SyncCapabilities[0].Properties[i].ValEnums.length > 0) {
                            pimFields.setSupportedComponents(tDataStore.SyncCapabilities[0].Properties[i].Name.substring(COMPOUND.length()), 
                                    tDataStore.SyncCapabilities[0].Properties[i].ValEnums);
                        }
                        continue;
                    }
                    
                    pimFields.setSupportedField(tDataStore.SyncCapabilities[0].Properties[i].Name);
                    
                    if(tDataStore.SyncCapabilities[0].Properties[i].PropParams != null) {
                        for(int j = 0; j< tDataStore.SyncCapabilities[0].Properties[i].PropParams.length; j++) {
                            if(tDataStore.SyncCapabilities[0].Properties[i].PropParams[j] != null) {
                                // Parameters other than TYPE are ignored, and an empty TYPE list
                                // leaves the field with no attribute restriction set.
                                if(TYPE.equals(tDataStore.SyncCapabilities[0].Properties[i].PropParams[j].ParamName)) {
                                    if(tDataStore.SyncCapabilities[0].Properties[i].PropParams[j].ValEnums != null
                                            && tDataStore.SyncCapabilities[0].Properties[i].PropParams[j].ValEnums.length > 0) {
                                        pimFields.setSupportedAttributes(tDataStore.SyncCapabilities[0].Properties[i].Name,
                                                tDataStore.SyncCapabilities[0].Properties[i].PropParams[j].ValEnums);
                                    }
                                }
                            }
                        }
                    } 
                }
            }
            
            pimFields.save();
        }
    }

    /* (non-Javadoc)
     * @see com.vallevel.sync.client.engine.engineclient.IDataConnector#getEntry
     */
    @Override
    public TSyncItem getEntry(TSyncId syncId, int fieldlevel, boolean enableNestedTag) throws SyncException {
    	// Encodes one stored item for sending. The item comes from the PIMItem attached to syncId,
    	// which is used once and then detached, or else from a cloned read of the list; a missing
    	// item raises a SyncException carrying the id.
    	TSyncItem tsyncItem = new TSyncItem();
        if(LOCAL_DEBUG) {
            Log.d(CoreConfig.serviceName, TAG + "loadSync()");
        }
        
        if(_currentPimItem == null) 
        {
            if(syncId.getParameters() != null) {
                _currentPimItem = (PIMItem)syncId.getParameters();
                syncId.setParameters(null);
            } else {
                _currentPimItem = getPimItem(syncId, true);
            }
            
            if(_currentPimItem == null) {
                throw new SyncException(11, "", syncId.getId());
            }
        	// If the companion load throws, the finally block clears _currentPimItem so that the
        	// exception leaves no half-loaded item behind.
        	if (_ListIAdditionalPIM != null) {
        		boolean loaded = false;
        		try {
        			_ListIAdditionalPIM.load(_currentPimItem, _pimObjectEncoder.getFields(), tsyncItem, syncId.isSendingResults());
        			loaded = true;
        		} finally {
        			if (!loaded) {
        				_currentPimItem = null;
        			}
        		}
        	}
        }

        try
        {
            tsyncItem.EncodingType      = _encodingContentType;
            // The version is fixed here, while the content type follows the connector's encoding
            // setting.
            tsyncItem.EncodingVersion   = "2.1";
            tsyncItem.ClientId          = syncId.getId();
            
            tsyncItem.Display           = getDisplayName(_currentPimItem);
            
            long time1 = System.currentTimeMillis();
           
            tsyncItem.Data = _pimObjectEncoder.encodeItem(_currentPimItem);
            
            long time2 = System.currentTimeMillis();
           
            if(LOCAL_DEBUG) {
                Log.d(CoreConfig.serviceName, "loadSync - encoding - due = " + (time2-time1));
            }
            
            // A hash code of 0 counts as not yet computed, so a slow sync fills it in only for ids
            // that have none.
            if(mSlowSync && syncId.getHashcode() == 0) {
                syncId.setHashcode(getHashCode(_currentPimItem, false));
                
                if(LOCAL_DEBUG) {
                    long time3 = System.currentTimeMillis();
                    Log.d(CoreConfig.serviceName, "loadSync - hashcode - due = " + (time3-time2));
                }
            }
        }
        catch(SyncException e) {
            Log.e(CoreConfig.serviceName, "", e);
            
            throw e;
        }   
        catch(Exception e) {
            Log.e(CoreConfig.serviceName, "", e);
            
            throw new SyncException(12);
        }
        finally
        {
            // Runs whether encoding succeeds or fails, so the next call always loads its item
            // again.
            _currentPimItem = null;
        }
        
        return tsyncItem;
    }

    /**
     * addNewItem is true when called after a commit in setPimItem and false when getEntry fills in
     * a missing hash.
     */
    protected abstract long getHashCode(PIMItem pimItem, boolean addNewItem) throws SyncException;

    /**
     * Shared by addEntry and replaceEntry: gets a new or stored item, lets the companion store
     * load into it, parses the incoming data over it, commits it and returns its hash code.
     */
    protected long setPimItem(TSyncItem tsyncItem, TSyncId syncId, boolean isReplace) throws SyncException {
        long hash = 0;
        PIMItem pimItem     = null;

        if(!isReplace) {
            if(LOCAL_DEBUG) {
                Log.d(CoreConfig.serviceName, TAG + "setPimItem- create new item");
            }
            pimItem = createItem();
        }
        else {
            if(LOCAL_DEBUG) {
                Log.d(CoreConfig.serviceName, TAG + "setPimItem - modify item");
            }
            // For a replace the item is read without cloning, so the parsed changes are committed
            // to the stored record.
            pimItem = getPimItem(syncId, false);
        }
        
        if(pimItem == null) {
            Log.e(CoreConfig.serviceName, TAG + "setPimItem() - Cannot obtain a PimItem");
            throw new SyncException(14);
        } else {
            if(LOCAL_DEBUG)
                Log.d(CoreConfig.serviceName, TAG + "setPimItem - success getting pimItem");
        }
        
        if (_ListIAdditionalPIM != null) {
            _ListIAdditionalPIM.load(pimItem, _pimObjectEncoder.getFields(), null, false);
        }
        
        // decode pim item
        _pimObjectEncoder.parseItem(isReplace, tsyncItem.Data, pimItem, tsyncItem.UnsupportedFields);

        // Try to commit the item
        if(LOCAL_DEBUG) {
            Log.d(CoreConfig.serviceName, TAG + "setPimItem - try to commit the item");
        }

        // Commit the item on the phone
        try
        {
            pimItem.commit(_pimObjectEncoder.getFields(), tsyncItem.FieldLevel);
            // In batch mode a new item is not saved to the companion store here;
            // batchModeOnSaveItems saves it later, using the command's virtual id.
            if (!_capabilities.UseBatchMode || isReplace) {
                if (_ListIAdditionalPIM != null) {
                    try {
                        // A failure in the companion save is logged only, so the item stays
                        // committed in the list.
                        _ListIAdditionalPIM.save(pimItem.getId(), _pimObjectEncoder.getFields(), isReplace, null);
                    } catch (Exception e) {
                        Log.e(CoreConfig.serviceName, "create contact", e);
                    }
                }
            }
            tsyncItem.Display = getDisplayName(pimItem);

            if (LOCAL_DEBUG) {
                Log.d(CoreConfig.serviceName, TAG + "pimItem Commited");
            }

        }
        catch(OutOfMemoryError e) {
            Log.e(CoreConfig.serviceName, TAG + "setPimItem() - OutOfMemoryError reason = " + e.getMessage() + " , database is full" , e);
            throw new SyncException(18, "the database " + _clientDbName + " is full.");
        }
        catch(PIMException e)
        {
            Log.e(CoreConfig.serviceName, TAG + "setPimItem() - PIMException reason = " + e.getReason() + ", msg = " + e.getMessage(), e);

            // A PIMException whose reason is 9 is given its own SyncException code; every other
            // failure of the commit uses the generic code.
            if(e.getReason() == 9 )
                throw new SyncException(21);
            throw new SyncException(14);
        }
        catch(Exception e) {
            Log.e(CoreConfig.serviceName, TAG + "setPimItem() - Exception msg = " + e.getMessage(), e);
            throw new SyncException(14);
        }

        if(!isReplace) {
            // The id and the account are read only after the commit, which is when a new item has
            // them.
            tsyncItem.ClientId  = pimItem.getId();
            tsyncItem.AccountId = pimItem.getAccountId();
        }           

        if(pimItem != null) {
            hash = getHashCode(pimItem, true);

            if (LOCAL_DEBUG) {
                Log.d(CoreConfig.serviceName, TAG + "setPimItem() - Id = "
                        + tsyncItem.ClientId + ", Hash code = " + hash);
            }
        }
        return hash;
    }
    
    /* (non-Javadoc)
     * @see com.vallevel.sync.client.engine.engineclient.IDataConnector#initConnector
     */
    @Override
    public void initConnector(Context context, int index, Map<String, String> xmlStrParam, Map<String, Object> objParam) throws IOException {
        // Both maps must be non-null, since each is read without a check; _clientDbName keeps its
        // earlier value when "DbName" is missing or empty.
        _context        = context;
        _DbId           = index;
        _xmlStrParam    = xmlStrParam;
        
        String clientDbName = xmlStrParam.get("DbName");
        if( !TextUtils.isEmpty( clientDbName) ) {
            _clientDbName = clientDbName;
        }

        // The "PF" entry must be an IListAdditionalPIMFactory or null; the companion store is
        // initialised with the same context.
        IListAdditionalPIMFactory factory = (IListAdditionalPIMFactory) objParam.get("PF");
        if (factory != null) {
        	_ListIAdditionalPIM = factory.create();
        	if (_ListIAdditionalPIM != null) {
        		_ListIAdditionalPIM.init(context);    		
        	}
        }
    }
    
    @Override
    public boolean checkNumberOfChangeRequired() {
        return false;
    }

    @Override
    public void batchModeOnSaveItems(final List<TBatchCmd> batchCmdList, final Map<TSyncItem, TSyncId> storedIdsCollector) {
        // Saves each batched item to the companion store under its virtual id, then ends the
        // companion's batch. The first exception stops the remaining saves and the batch end, and
        // is logged, not thrown.
        if (_ListIAdditionalPIM != null) {
            if (batchCmdList == null) {
                return;
            }
            try {
            	BFields fields = _pimObjectEncoder.getFields();
                for (TBatchCmd batchCmd : batchCmdList) {
                    _ListIAdditionalPIM.save(batchCmd.SyncId._id, fields, false, batchCmd.VirtualId);
                }
                if (LOCAL_DEBUG) {
                    Log.d(CoreConfig.serviceName, "batchModeOnSaveItems: call _ListIAdditionalPIM.batchModeEnd()");
                }
                _ListIAdditionalPIM.batchModeEnd();
            } catch (Exception e) {
                Log.e(CoreConfig.serviceName, "batchModeOnSaveNewItems: _ListIAdditionalPIM.save() failed.", e);
            }
        }
    }

    @Override
    public void batchModeUpdateItemsHashcode(final List<TBatchCmd> batchCmdList, final Map<TSyncItem, TSyncId> storedIdsCollector) {
        // Passed on to the list, which updates the stored hash codes for the batch commands and
        // the collected ids.
        _pimList.batchModeUpdateItemsHashcode(batchCmdList, storedIdsCollector);
    }

    @Override
    public void batchModeStart(final List<String> list) {
        // The list's batch starts first; a companion failure is logged and does not undo it.
        _pimList.batchModeStart(list);
        if (_ListIAdditionalPIM != null) {
            try {
                _ListIAdditionalPIM.batchModeStart(list, _pimObjectEncoder.getFields());
            } catch (Exception e) {
                Log.e(CoreConfig.serviceName, "batchModeStart: _ListIAdditionalPIM.batchModeStart() failed.", e);
            }
        }
    }

    @Override
    public IBatchModeCollector.BatchModeResult batchModeEnd() {
        // Ends only the list's batch; the companion's batch is ended in batchModeOnSaveItems.
        return _pimList.batchModeEnd();
    }
    
    public IBatchModeCollector getBatchModeCollector() {
        // Returns null once terminate has cleared the list.
        if(_pimList != null) {
            return _pimList.getBatchModeCollector();
        } else {
            return null;
        }
    }
    
    protected abstract PIMItem convertItemAfterDecode(int encodingType, PIMItem tabItems) throws SyncException;

    @Override
    public void itemStatus(TSyncId id, String entryStatus, int status) {
    }

    /* (non-Javadoc)
     * @see com.vallevel.sync.client.engine.engineclient.IDataConnector#getFilterRecord()
     */
    @Override
    public String getFilterRecord() {
        // Empty when no filter is set, so the list is read unfiltered.
        return _filterRecord == null ? null : _filterRecord.getFilterRecord();
    }

    /* (non-Javadoc)
     * @see com.vallevel.sync.client.engine.engineclient.IDataConnector#nextFolderId()
     */
    @Override
    public TSyncId nextFolderId() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.vallevel.sync.client.engine.engineclient.IDataConnector#hasMoreData()
     */
    @Override
    public boolean hasMoreData() {
        return false;
    }
    
    /* (non-Javadoc)
     * @see com.vallevel.sync.client.engine.engineclient.IDataConnector#open(int)
     */
    @Override
    public boolean open(int append) throws SyncException {
        // Loads the saved field settings and counts the items. It returns true only when the "UI"
        // parameters ask to skip an empty database and the count is 0: with that option, 0 items
        // gives true and 3 items gives false.
        if (LOCAL_DEBUG) {
            Log.d(CoreConfig.serviceName, "BPimConnector.open()");
        }

        // Set pimObjectEncoder
        initEncoder();
        
        BFields tempFields = _pimObjectEncoder.getFields();
        if(tempFields != null ) {
            tempFields.load();
            // Settings that fail to load make sendDevInf return true, so device information is
            // sent.
            if(!tempFields.isLoadSuccessfully()) {
                _sendDevInf = true;
            }
        }
        
        int count = 0;

        try
        {
            count = _pimList.count();
        }
        catch(PIMException e) {
            Log.e(CoreConfig.serviceName, TAG + "open: PIM exception", e);
            throw new SyncException(5);
        }

        // _parameters is set by init, so before init this check never applies and open returns
        // false.
        if ((_parameters != null) && _parameters.skipEmptyDatabase) {
            if (count == 0) {
                if(CoreConfig.DEBUG) {
                    Log.d(CoreConfig.serviceName, "BPimConnector.open() - Database not open");
                }
                return true;
            }
        }

        if(LOCAL_DEBUG) {
            Log.d(CoreConfig.serviceName, "BPimConnector.open() - Database open");
        }

        return false;
    }
    
    @Override
    public boolean sendDevInf() {
        // Reports the flag open sets when the field settings fail to load.
        return _sendDevInf;
    }
    
    @Override
    public String getParameters() {
        // Builds a query string from the "UI" options: with deleteOnExport and disableMapping both
        // set it gives "?delete-on-export=true&server-mapping=false&mapping=false", and with
        // neither it gives null.
        if (_parameters != null) {
            List<String> parameters = new ArrayList<String>();
            if (_parameters.deleteOnExport) {
                parameters.add("delete-on-export=true");
            }
            
            if (_parameters.disableMapping) {
                parameters.add("server-mapping=false");
                parameters.add("mapping=false");
            }
            
            if (parameters.size() > 0) {
                return "?" + TextUtils.join("&", parameters);
            }
        }
        
        return null;
    }
    @Override
    public String getLocalName () {
        // The same name is sent as the data store's SourceRef in getDataStore.
        return _clientDbName;
    }
}
