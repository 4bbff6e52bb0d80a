/*
 * Presents the Android contacts provider as a PIMList for the sync engine. Ids are read through
 * one shared ContactIdEnumeration and each contact through a BContact built for its id. Deletes
 * and acknowledgement updates are queued in a BatchModeCollector and reach the provider only when
 * it commits, in close, suspend or batchModeEnd. When personalSyncAdapter is set, each queued URI
 * is flagged as a sync adapter call. Category, label and items members return null, false or 0 or
 * do nothing, and field support comes from BContact.fieldIds.
 */
package com.vallevel.transfer.client.contact;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseBooleanArray;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.connector.BConnectorFactory;
import com.vallevel.sync.client.devices.DeviceFactory;
import com.vallevel.sync.client.devices.android.AndroidDevice;
import com.vallevel.sync.client.engine.engineclient.IBatchModeCollector;
import com.vallevel.sync.client.engine.engineclient.SyncException;
import com.vallevel.sync.client.engine.engineclient.TBatchCmd;
import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.engine.engineclient.TSyncItem;
import com.vallevel.sync.client.pim.ISyncIdEnumeration;
import com.vallevel.sync.client.pim.ListIAdditionalPIM;
import com.vallevel.sync.client.pim.api.Contact;
import com.vallevel.sync.client.pim.api.IFields;
import com.vallevel.sync.client.pim.api.IPIMFilterRecord;
import com.vallevel.sync.client.pim.api.PIMException;
import com.vallevel.sync.client.pim.api.PIMItem;
import com.vallevel.sync.client.pim.api.PIMList;
import com.vallevel.tools.BUtils;
import com.vallevel.tools.VersionTools;
import com.vallevel.tools.account.ContactAccount;
import com.vallevel.tools.database.BatchModeCollector;
import com.vallevel.tools.database.SelectInIterator;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BContactList implements PIMList
{
    // always false
    private static final boolean debugFlag = CoreConfig.DEBUG && false;

    protected Context           context;
    protected boolean           usePhotoFull;
    protected boolean           manageEmptyPhoneType = true;
    protected boolean           includeEmptyAccount = false;
    protected boolean           dontReverseFormattedName;
    /**
     * Handed to each startEnumeration call and dropped in close.
     */
    protected ArrayList<Long>   pendingIds;
    protected int[]             supportedFields;
    /**
     * Built from supportedFields so isSupportedField can answer by id without scanning the array.
     */
    protected SparseBooleanArray supportedFieldSet;
    protected int               enumerationFlags;
    protected LongSparseArray<ContactAccount> accountsById;
    protected ListIAdditionalPIM additionalPim;

    /**
     * Replaced by a fresh collector in batchModeEnd and set to null by close and suspend, after
     * which delete and onContactAcknowledged have no collector to queue into.
     */
    protected BatchModeCollector batchModeCollector;
    
    protected Map<String, String> connectorParams;

    protected String             name;

    protected int dbId;
    protected long lastId = -1;

    /**
     * Shared by ids and count, so both work on the same cursor state.
     */
    private ISyncIdEnumeration idEnumeration;
    protected boolean personalSyncAdapter = false;
    /**
     * Raw contact id to generated UID; created lazily by onNewGeneratedUID or getNewContactUids.
     */
    protected LongSparseArray<String> newContactUids;
    
    /**
     * Base URI that delete and acknowledgement updates append raw contact ids to, and that the
     * hash query reads.
     */
    protected Uri contactsUri;
    protected boolean syncAccountSupported = false;
    
    public BContactList(int dbId, Context context, Map<String, String> connectorParams, ListIAdditionalPIM additionalPim)
        throws IOException
    {
        this.context = context;
        this.dbId = dbId;
        this.connectorParams = connectorParams;
        this.additionalPim = additionalPim;
        this.accountsById = new LongSparseArray<ContactAccount>();
        // parseBoolean gives false for a missing key, so includeEmptyAccount defaults to false;
        // connectorParams itself must not be null.
        this.includeEmptyAccount = Boolean.parseBoolean(this.connectorParams.get("includeEmptyAccount"));
        String value = this.connectorParams.get("manageEmptyPhoneType");
        // Only a non-empty value overrides the default true, and any text other than "true" in any
        // letter case, such as "yes", turns it off.
        if (!TextUtils.isEmpty(value))
        {
            this.manageEmptyPhoneType = Boolean.parseBoolean(value);
        }
        
        this.usePhotoFull = true;
        value = this.connectorParams.get("usePhotoFull");
        if (!TextUtils.isEmpty(value))
        {
            this.usePhotoFull = Boolean.parseBoolean(value);
        }

        // A non-empty DbName parameter takes precedence over the factory name for this dbId.
        String dbNameFromParams = connectorParams.get("DbName");
        if (!TextUtils.isEmpty(dbNameFromParams))
        {
            this.name = dbNameFromParams;
        }
        else
        {
            this.name = BConnectorFactory.getDbName(this.dbId);
        }

        initSupportedFields();
        this.batchModeCollector = new BatchModeCollector(this.context,
                ContactsContract.AUTHORITY);

        // No cursor is opened yet; the enumeration queries on the first ids or count call.
        idEnumeration=new ContactIdEnumeration(this.context,this);
    }
    
    public boolean usePersonalSyncAdapter()
    {
        return this.personalSyncAdapter;
    }
    
    public boolean supportSyncAccount()
    {
        return this.syncAccountSupported;
    }
    
    public int getDbId()
    {
        return this.dbId;
    }

    @Override
    public Object getContext()
    {
        return this.context;
    }
   
    @Override
    public boolean supportDetectionModifications()
    {
        return false;
    }

    public boolean getDontReverseFormattedName()
    {
        return this.dontReverseFormattedName;
    }

    public void setDontReverseFormattedName(boolean value)
    {
        this.dontReverseFormattedName = value;
    }

    @Override
    public void close()
    {        
        // Closing the cursor first means the next ids or count call runs a fresh query.
        idEnumeration.closeCursor();
                
        this.accountsById.clear();
        this.pendingIds = null;
        // Pending operations are committed before the collector is dropped; a second close skips
        // this because the field is then null.
        if (this.batchModeCollector != null)
        {
            this.batchModeCollector.commit();
            this.batchModeCollector = null;
        }
    }

    @Override
    public void suspend(DataOutputStream outputStream)
    {
        /* *
         * FIXME To implement
         * read the javadoc for saving the state of a connector
         */
        this.batchModeCollector.commit();
        // The commit just above runs first, so queued operations reach the provider before the
        // collector is dropped.
        this.batchModeCollector = null;
    }

    @Override
    public void resume(DataInputStream inputStream) throws SyncException
    {
        /* *
         * FIXME To implement
         * read the javadoc for restoring the state of a connector
         */
    }
    
    @Override
    public String getName()
    {
        return name;
    }

    public String[] getCategories()
    {
        return null;
    }

    public boolean isCategory(String name)
    {
        return false;
    }

    public void addCategory(String name)
    {
    }

    public void deleteCategory(String name, boolean allEvents)
    {
    }

    public void renameCategory(String currentCategory, String newCategory)
    {
    }

    public int maxCategories()
    {
        return 0;
    }

    public int maxValues(int contactField)
    {
        return 0;
    }

    public String getFieldLabel(int contactField)
    {
        return null;
    }

    public String getAttributeLabel(int attribute)
    {
        return null;
    }

    /**
     * Maps field ids to type codes, e.g. 101 and 118 give 2, 1315 gives 1, 110 gives 0, and an
     * unlisted id such as 999 gets the default 4.
     */
    public int getFieldDataType(int field)
    {
        switch (field)
        {
            case 100:
            case 103:
            case 106:
            case 109:
            case 114:
            case 125:
            case 126:
            case 1100:
                return 5;
            case 101:
            case 118:
                return 2;
            case 1315:
                return 1;
            case 110:
                return 0;
            default:
                return 4;
        }
    }

    public String getArrayElementLabel(int field, int element)
    {
        return null;
    }

    public boolean isSupportedArrayElement(int field, int element)
    {
        return false;
    }

    public int[] getSupportedArrayElements(int contactField)
    {
        return null;
    }

    /**
     * Any field not listed, such as 101, gets null rather than an empty array, so callers must
     * check for null.
     */
    public int[] getSupportedAttributes(int field)
    {
        switch (field)
        {
            case 100:
                return new int[] {32, 8, 512};
            case 103:
                return new int[] {8, 512, 32, 16, 131072};
            case 107:
                return new int[] {1, 2, 4, 8, 16, 131072};
            case 110:
                return new int[] {1, 2};
            case 114:
                return new int[] {
                    8, 12, 512, 516, 528, 576, 4608, 32, 36, 131072, 1, 2, 16, 64,
                    1024, 2048, 4096, 8192, 16384, 32768, 65536
                };
            case 117:
                return new int[] {8, 512, 32, 1};
            case 1100:
                return new int[] {
                    1048584, 8388616, 67108872, 1073741832, 536870920, 268435464, 2097160,
                    4194312, -2147483640, 1049088, 8389120, 67109376, 1073742336, 536871424,
                    268435968, 2097664, 4194816, -2147483136, 1048608, 8388640, 67108896,
                    1073741856, 536870944, 268435488, 2097184, 4194336, -2147483616, 131072
                };
            case 125:
                return new int[] {
                    1, 2, 4, 8, 16, 64, 65536, 512, 1024, 2048, 4096, 8192, 16384,
                    32768, 131072
                };
            case 126:
                return new int[] {32, 131072};
        }
        return null;
    }

    public boolean isSupportedAttribute(int field, int attr)
    {
        return false;
    }

    /* **************************************************************
     * know supportedFields array must not be null at the end of method
     ****************************************************************/
    private void initSupportedFields()
    {
        // supportedFields refers to the BContact.fieldIds array itself, not a copy.
        supportedFields = BContact.fieldIds;
        supportedFieldSet = new SparseBooleanArray(supportedFields.length);
        for (int field : supportedFields) {
            supportedFieldSet.put(field, true);
        }
        // While syncAccountSupported is false, field 1410 is removed from the lookup set only, so
        // isSupportedField(1410) is false even though getSupportedFields still returns the full
        // array.
        if (!syncAccountSupported) supportedFieldSet.delete(1410);
    }

    public int[] getSupportedFields()
    {
        return supportedFields;
    }

    public boolean isSupportedField(int field)
    {
        return supportedFieldSet.get(field);
    }

    /**
     * E.g. 100 gives 7, 106 gives 5, and any unlisted id gives 0.
     */
    public int stringArraySize(int field)
    {
        switch (field)
        {
            case 100:
                return 7;
            case 106:
                return 5;
            case 103:
            case 109:
            case 114:
            case 125:
            case 126:
            case 1100:
                return 1;
            default:
                return 0;
        }
    }

    public int groupingArrayPos(int field, int groupingField, IFields fields)
    {
        // Only grouping field 1400 on a device-supported field yields a position, equal to the
        // field's string array size, e.g. 5 for field 106 and 7 for field 100; every other case
        // gives -1.
        if (isDeviceSupported(field))
        {
            int arrayPos = stringArraySize(field);
            switch (groupingField)
            {
                default:
                    return -1;
                case 1400:
                    return arrayPos;
            }
        }
        else
        {
            return -1;
        }
    }
    
    public int getGroupingField(int field, IFields fields)
    {
        // Both the device and the given field set must support the grouping; otherwise -1.
        return isDeviceSupported(field) && fields.isSupported(1400, 0)?
                1400 : -1;
    }

    public boolean isGroupingField(int groupingField)
    {
        return groupingField == 1400;
    }

    public void setGroupId(String groupId)
    {
        
    }
    
    public Enumeration<PIMItem> itemsByCategory(String category)
    {
        return null;
    }

    private static boolean isDeviceSupported(int field)
    {
        // The returned instance is discarded; the answer comes from AndroidDevice.hasAttributes
        // alone.
        DeviceFactory.getExistingInstance();

        return AndroidDevice.hasAttributes(field);
    }

    public Enumeration<PIMItem> items()
    {
        return null;
    }

    public Enumeration<PIMItem> items(PIMItem match)
    {
        return null;
    }

    public Enumeration<PIMItem> items(String elements)
    {
        return null;
    }

    /**
     * Returns an enumeration on the ids of the visible contacts.
     * @param enumerationFlags
     * @param fields
     * @param matchingValue
     * @return an enumeration on the contact ids.
     * @throws PIMException
     */
    public Enumeration<TSyncId> ids(int enumerationFlags, IFields fields, IPIMFilterRecord matchingValue) throws PIMException
    {        
        // The same enumeration object comes back on every call. initEnumeration queries only when
        // no cursor is open, so calling ids again mid-iteration continues from the current row
        // instead of rewinding.
        this.enumerationFlags = enumerationFlags;
        idEnumeration.startEnumeration(enumerationFlags, fields, this.additionalPim, this.pendingIds);
        return idEnumeration;
    }

    public void delete(String syncId)
    {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // The id must be numeric or Long.parseLong throws NumberFormatException; the delete is
        // only queued and runs when the collector commits.
        Uri deleteUri =  addSyncAdapterParam(ContentUris.withAppendedId(this.contactsUri , Long.parseLong(syncId)));
        operations.add(ContentProviderOperation.newDelete(deleteUri).build());

        this.batchModeCollector.addDelete(operations.get(0));        
    }

    final public void onContactAcknowledged(String syncId)
    {
        // Without a personal sync adapter nothing is queued.
        if(this.personalSyncAdapter)
        {
            if(CoreConfig.DEBUG) Log.d(CoreConfig.serviceName, "BContactList - onContactAcknowledged: update contact " + syncId);
            Uri updateUri =  addSyncAdapterParam(ContentUris.withAppendedId(this.contactsUri , Long.parseLong(syncId)));
            ContentValues values = new ContentValues(2); 
            // SYNC1 = 1 and DIRTY = 0 go out as one update on the raw contact row, held until the
            // collector commits.
            values.put(ContactsContract.RawContacts.SYNC1, 1);
            values.put(ContactsContract.RawContacts.DIRTY, 0);
            
            this.batchModeCollector.addUpdate(ContentProviderOperation.newUpdate(updateUri).withValues(values).build());
        }
    }
    
    final public void deleteIfPersonalAdapter(String syncId)
    {
        // Only with a personal sync adapter; otherwise an acknowledged deletion changes nothing
        // locally.
        if(this.personalSyncAdapter)
        this.delete(syncId);
    }
    /**
     * Counts the number of visible contacts.
     * @return number of PIMItems
     * @throws PIMException
     */
    public int count() throws PIMException
    {
        // Shares the enumeration cursor. With no visible contacts the cursor closes at once, so
        // this returns -1 rather than 0. After a finished enumeration it runs a fresh query.
        int len = idEnumeration.countItems();
        if (CoreConfig.DEBUG) {
            Log.d(CoreConfig.serviceName, "BContactList - count() # of contacts: " + len);
        }

        return len;
    }

    public PIMItem getItem(TSyncId syncId, boolean isAllFields, IFields fields)
    {
        long rawContactId = -1;
        try
        {
            // A null syncId leaves the id at -1, the value createContact uses for a new contact; a
            // non-numeric id throws NumberFormatException, which is not caught here.
            if (syncId != null)
            {
                rawContactId = Long.parseLong(syncId.getId());
            }

            if (CoreConfig.DEBUG) Log.d(CoreConfig.serviceName, "BContactList - SYNC - getContact - Id = " + rawContactId);

            BContact item = (BContact) newContact(rawContactId);

            // With isAllFields the fields are loaded now; otherwise the item is only marked dirty.
            if (isAllFields)
            {
                item.loadFields(fields);
            }
            else
            {
                item.markDirty(true);
            }

            return item;
        }
        catch (PIMException ex)
        {
            Log.e(CoreConfig.serviceName,"BContactList - getItem ", ex);
            return null;
        }
    }
    
    /**
     * Creates a new PIMItem instance.
     * @return a new PIMItem
     */
    public final Contact createContact()
    {
        try
        {
            // -1 marks a contact with no raw contact row yet; a PIMException from the constructor
            // yields null.
            return newContact(-1);
        }
        catch (PIMException ex)
        {
            Log.e(CoreConfig.serviceName, "BContactList -  createContact", ex);
            return null;
        }
    }

    private Contact newContact(long rawContactId) throws PIMException
    {
        return new BContact(this.context, rawContactId, this);
    }



    private Uri addSyncAdapterParam(Uri uri)
    {
        if(this.personalSyncAdapter)
        {
            // Adds the CALLER_IS_SYNCADAPTER query parameter set to true; without a personal sync
            // adapter the URI is returned unchanged.
            return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
        }
        return uri;
    }

    @Override
    public void batchModeStart(List<String> updatedClientIds) 
    {
        if (VersionTools.getSdkVersion() < 5)
        {
        }
    }

    @Override
    public IBatchModeCollector getBatchModeCollector() 
    {
        return this.batchModeCollector;
    }

    @Override
    public IBatchModeCollector.BatchModeResult batchModeEnd() 
    {
        // The commit runs first, and a new collector replaces the old one so later operations form
        // a fresh batch.
        IBatchModeCollector.BatchModeResult result = this.batchModeCollector.commit();
        this.batchModeCollector = new BatchModeCollector(this.context, ContactsContract.AUTHORITY);

        // True when the commit produced at least one virtual id mapping. The additional PIM list
        // is told only when there is none, e.g. a null result or an empty map calls it, but three
        // mapped ids skip it.
        final boolean noMapping = result != null 
                && result.mapVirtualIds != null
                && result.mapVirtualIds.size() > 0;
        
        if (this.additionalPim != null && !noMapping)
        {
            this.additionalPim.batchModeEnd();
        }

        return result;
    }

    /* (non-Javadoc)
     * @see com.vallevel.sync.client.pim.api.PIMList#batchModeUpdateItemsHashcode(java.util.List, java.util.Map)
     */
    @Override
    public void batchModeUpdateItemsHashcode(List<TBatchCmd> updateCmds, Map<TSyncItem, TSyncId> newCmds) 
    {
        if(CoreConfig.DEBUG) Log.d(CoreConfig.serviceName, "BContactList - SYNC - batchModeUpdateNewItemsHashcode");

        String[] projection = {
                ContactsContract.RawContacts._ID,
                ContactsContract.RawContacts.VERSION,
                ContactsContract.RawContacts.STARRED
        };
        
        // Null arguments count as empty, and the sizes presize the map.
        int updateCmdSize = (updateCmds == null)? 0 : updateCmds.size();
        int newCmdSize = (newCmds == null)? 0 : newCmds.size();
        
        Map<String, TSyncId> clientIdMap = new HashMap<String, TSyncId>(updateCmdSize + newCmdSize);
        
        if (updateCmds != null)
        {
            for (TBatchCmd batchCmd : updateCmds)
            {
                clientIdMap.put(batchCmd.SyncId._id, batchCmd.SyncId);
            }
        }
        
        if (newCmds != null)
        {
            for (Map.Entry<TSyncItem, TSyncId> entry : newCmds.entrySet())
            {
                // New items are keyed by ClientId; if an update command already used that key, the
                // new command's TSyncId replaces it.
                clientIdMap.put(entry.getKey().ClientId, entry.getValue());
            }
        }
        
        if (clientIdMap.size() > 0)
        {
            // Fetches the raw contacts whose _ID is among the collected keys, with columns id,
            // VERSION, STARRED in that order, matching the indexes read below.
            SelectInIterator rawContactIterator = new SelectInIterator(
                    context, 
                    contactsUri, 
                    projection, 
                    ContactsContract.RawContacts._ID + " IN ", 
                    null,
                    clientIdMap.keySet().iterator(),
                    clientIdMap.size());
            
            while (rawContactIterator.hasNext())
            {
                Cursor rawContactCursor = rawContactIterator.next();
                if (rawContactCursor != null)
                {
                    String rawContactId = rawContactCursor.getString(0);
                    int version = rawContactCursor.getInt(1);
                    
                    // The hash depends only on VERSION and STARRED, so a change to either changes
                    // it; ids the query does not return keep their previous hash.
                    int hash = BUtils.computeHashcode(version,    // VERSION
                            rawContactCursor.getInt(2));    // STARRED
                    
                    TSyncId syncId = clientIdMap.get(rawContactId);
                    if (syncId != null)
                    {
                        syncId.setHashcode(hash);
                    }
                    else
                    {
                        // A returned row with no matching entry is only logged.
                        Log.e(CoreConfig.serviceName, "BContactList - SYNC - batchModeUpdateNewItemsHashcode: TSyncId not found.");
                    }
                }
            }
            
            rawContactIterator.close();
        }
    }

    @Override
    public void onNewGeneratedUID(long rawContactId, String uid)
    {
        if(CoreConfig.DEBUG) Log.d(CoreConfig.serviceName, "BContactList - SYNC - onNewGeneratedUID - " + rawContactId + " <--> " + uid);
        // Created lazily; a second UID for the same raw contact id replaces the first.
        if (this.newContactUids == null)
        {
            this.newContactUids = new LongSparseArray<String>();
        }
        this.newContactUids.put(rawContactId, uid);
    }

    public final LongSparseArray<String> getNewContactUids()
    {
        // Never null; the same instance is filled by later onNewGeneratedUID calls.
        if(this.newContactUids == null)
        {
            this.newContactUids = new LongSparseArray<String>();
        }
        return this.newContactUids;
    }
}
