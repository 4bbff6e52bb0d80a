/*
 * Connects the contact store to the sync engine. initConnector builds a BContactList from the
 * container info, reads its field support and capabilities, and may replace the default vCard 2.1
 * version; init then applies the size limit, which relies on that list already existing. Server
 * item statuses are turned into acknowledge or delete calls on the list. Conflicts either return
 * the server item, re-read the device entry, or merge server fields into a fresh load of the
 * device contact. The encoder is created lazily by initEncoder and keeps whatever version was set
 * at that moment.
 */
package com.vallevel.sync.client.connector.contact;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.sync.AccountController;
import com.vallevel.sync.client.connector.BConnectorFactory;
import com.vallevel.sync.client.connector.syncaccount.BSyncAccountConnector;
import com.vallevel.sync.client.engine.engineclient.IDataConnector;
import com.vallevel.sync.client.engine.engineclient.SyncException;
import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.engine.engineclient.TSyncItem;
import com.vallevel.sync.client.pim.BPimConnector;
import com.vallevel.sync.client.pim.api.Contact;
import com.vallevel.sync.client.pim.api.FieldFullException;
import com.vallevel.sync.client.pim.api.PIMException;
import com.vallevel.sync.client.pim.api.PIMItem;
import com.vallevel.sync.client.pim.api.UnsupportedFieldException;
import com.vallevel.tools.BUtils;
import com.vallevel.tools.account.ContactAccount;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Every cast of _pimList to BContactList in this class assumes initConnector has already assigned
 * it, since that is the only shown place that sets the list.
 */
public class BContactConnector extends BPimConnector {
    //******************************** CLASS MEMBER *******************************************************
    private static final boolean LOCAL_DEBUG = BPimConnector.LOCAL_DEBUG;

    /**
     * Key looked up in clientContainerInfo by initConnector; a non-empty value replaces the
     * default encoding version.
     */
    private static final String VCARD_VERSION = "vCardVersion";
    /**
     * Key read from containerSyncOptions by init; its value is cast to Long, so any other type
     * throws ClassCastException.
     */
    public static final String MAX_RESOURCE_SIZE = "MAX_RESOURCE_SIZE";

    //******************************** MEMBER ***************************************************************
    protected boolean _supportName;
    /**
     * Both flags are set in initConnector from the list's support for fields 105 and 106, and they
     * decide which path getDisplayName takes; with both false it returns null.
     */
    protected boolean _supportFormattedName;
    /**
     * Taken from the "AC" entry of domainParams and handed to the BContactList constructor; a
     * missing entry passes null.
     */
    private AccountController _accountController;
    
    //******************************** PUBLIC  *************************************************************
    public BContactConnector() {
        // Defaults that stay in effect until initConnector reads a requested vCard version.
        _clientDbName = BConnectorFactory.getDbName(2);

        //Defaults to vCard 2.1 unless the client asks for another version.
        _encodingContentType = "text/x-vcard";
        _encodingVersion = "2.1";
    }

    //***********************************************************************
    @Override
    public void init(Map<String,Object> containerSyncOptions, DataInputStream optionsRaws) throws SyncException {
        // The base class handles its options first; only the contact-specific size limit is added
        // here.
        super.init(containerSyncOptions, optionsRaws);

        // Null options leave the list's size limit as it was; the cast below needs _pimList to
        // already be a BContactList.
        if( containerSyncOptions != null ) {
            //** MAX_RESOURCE_SIZE
            if( containerSyncOptions.containsKey(MAX_RESOURCE_SIZE) ) {
                ((BContactList)_pimList).setMaxResourceSize(((Long)containerSyncOptions.get(MAX_RESOURCE_SIZE)).longValue());
            }
        }
    }

    /**
     * Allow to init the connector during the initialisation
     *
     * @param context             application context
     * @param clientContainerId   id of the client container
     * @param clientContainerInfo information of the client container
     * @param domainParams        params to init the pim list client with
     * @throws IOException problem during initialisation
     */
    @Override
    public void initConnector(Context context, int clientContainerId, Map<String,String> clientContainerInfo, Map<String, Object> domainParams) throws IOException {
        // Base initialisation runs before the version and the list are set up here.
        super.initConnector(context, clientContainerId, clientContainerInfo, domainParams);

        //> The VCardVersion request by client
        String vCardVersion = clientContainerInfo.get(VCARD_VERSION);
        // A missing or empty value keeps the "2.1" default from the constructor.
        if( !TextUtils.isEmpty(vCardVersion) ) {
            _encodingVersion = vCardVersion;
        }
        
        // Casts the "AC" entry directly, so a value of another type throws ClassCastException.
        this._accountController = (AccountController)domainParams.get("AC");
        
        //> Build list for Pim list
        this._pimList = new BContactList(_accountController, clientContainerId, context, clientContainerInfo, _ListIAdditionalPIM);
        // ask some availables fields in this list to determine others settings of the connector
        _supportFormattedName = _pimList.isSupportedField(105);
        // Queried right after the list is built, because getDisplayName depends on these two
        // flags.
        _supportName          = _pimList.isSupportedField(106);

        // retreive additional capabilities from specific service
        if( _ListIAdditionalPIM != null ) {
            // FieldLevel and SupportStreamHash both take the result of the same isSupported(1411,
            // 0) query, and both stay unchanged when there is no additional PIM service.
            getCapabilities().FieldLevel = _ListIAdditionalPIM.isSupported(1411, 0);
            getCapabilities().SupportStreamHash = _ListIAdditionalPIM.isSupported(1411, 0);
        }

        //Sync account
        getCapabilities().SupportSyncAccount = _pimList.supportSyncAccount();

        // Soft delete follows sync-account support, so manageSoftDelete only acts on lists that
        // support sync accounts.
        _capabilities.UseSoftDelete = _pimList.supportSyncAccount();
        if( LOCAL_DEBUG )
            Log.d(CoreConfig.serviceName, "initConnector - VCardVersion:"+this._encodingVersion+" softDelete:"+ _capabilities.UseSoftDelete);
    }

    //******************************* PROTECTED ****************************************************************

    //**************************************************************
    @Override
    public boolean useNatifSyncAdapter() {
        // Delegates the choice entirely to the contact list.
        return _pimList.usePersonalSyncAdapter();
    }

    //**************************************************************
    @Override
    protected PIMItem createItem() {
        // Delegates to the contact list; the cast requires initConnector to have run.
        return ((BContactList)_pimList).createEmptyContact();
    }

    //**************************************************************
    @Override
    protected String getDisplayName(PIMItem pimItem) {
        // Prefers field 105 as a single string. When that read throws IndexOutOfBoundsException,
        // or field 105 is unsupported, it joins the first two entries of field 106 with a space.
        // Example: {"Doe","John","X"} gives "Doe John", and {null,"John"} gives "John".
        String displayName = null;
        Contact contact = (Contact)pimItem;

        try {
            if( _supportFormattedName ) {
                //Crash insurance
                try {
                    //Try to use formatted name field
                    return contact.getString(105, 0);
                } catch( IndexOutOfBoundsException ioobExcn ) {
                    Log.e(CoreConfig.serviceName, "SYNC - getDisplayName() - No Formatted name, we build it");
                }
            }
            // Reached when field 105 is unsupported or holds no value; without field 106 support
            // the method ends at the final return null.
            if( _supportName ) {
                //Build it from the first two name parts
                String[] names = contact.getStringArray(106, 0);
                if( names != null ) {
                    String firstName = null;

                    // Only the first two array slots count; any further name parts are ignored.
                    if( names.length > 0 && names[0] != null )
                        firstName = names[0];

                    if( names.length > 1 && names[1] != null ) {
                        if( firstName != null )
                            firstName += " " + names[1];
                        else
                            firstName = names[1];
                    }

                    displayName = firstName;

                    if( LOCAL_DEBUG ) 
                        Log.d(CoreConfig.serviceName, "SYNC - getDisplayName() - " + displayName);
                }
                // Null when the array is null or both of its first two slots are null.
                return displayName;
            }
        } catch(IllegalArgumentException iaExcn) {
            Log.e(CoreConfig.serviceName, "getDisplayName ", iaExcn);
        } catch(IndexOutOfBoundsException ioobExcn) {
            Log.e(CoreConfig.serviceName, "getDisplayName ", ioobExcn);
        } catch(UnsupportedFieldException ufExcn) {
            Log.e(CoreConfig.serviceName, "getDisplayName ", ufExcn);
        }
        // Reached when neither name field is supported, or after one of the caught exceptions has
        // been logged.
        return null;
    }

    //**************************************************************
    @Override
    protected void initEncoder() {
        // Built once and then reused, so a version change after the first call does not reach the
        // encoder.
        if( _pimObjectEncoder == null )
            _pimObjectEncoder = new BContactObjectEncoder(_encodingVersion, _pimList, _xmlStrParam, _ListIAdditionalPIM, false);
    }

    @Override
    public int getAttributes(PIMItem pimItem, int aField, int index) {
        // Clears bit 0x80 only for field 114, and only when the encoder reports support for it.
        // Example: 0x81 becomes 0x01. This needs initEncoder to have run whenever field 114
        // carries that bit.
        int result = super.getAttributes(pimItem, aField, index);

        //Field 114 carrying attribute 0x80: clear it when the encoder supports that attribute
        if( aField == 114 && ((result & 0x80) > 0)
                && _pimObjectEncoder.isFieldSupported(aField, 0x80) ) {
            result &= ~0x80;
        }
        return result;
    }

    //**************************************************************
    @Override
    protected long getHashCode(PIMItem pimItem, boolean onAppleConfig) {
        // Returns -1 for Apple configurations; otherwise the item's int hashCode is widened to
        // long.
        if( onAppleConfig ) {
            return -1;
        }

        return pimItem.hashCode();
    }

    //******************************** PACKAGE *******************************************************************
    @Override
    public void itemStatus(TSyncId syncItemId, String displayName, int errorStatusCode) {
        // Status 213 is ignored unless SupportTruncatedItem is set. Items in state 1 or 2 are
        // acknowledged unless the status is 420. Items in state 3 are deleted when the status is
        // below 500. Example: state 1 with status 420 takes no local action, but the additional
        // PIM service is still notified.
        if( LOCAL_DEBUG )  Log.d(CoreConfig.serviceName, "SYNC - BContactConnector.itemStatus  - Item id : " + syncItemId._id + " with status " + errorStatusCode);
        if( errorStatusCode == 213
                && (!this.getCapabilities().SupportTruncatedItem) ) {
            return;//Not manage => do nothing
        }

        if(  errorStatusCode != 420 &&
                (syncItemId._state == 1 || syncItemId._state == 2)) {
            ((BContactList)_pimList).acknowledgeContact(syncItemId._id);
        } else if( syncItemId._state == 3 && errorStatusCode < 500 ) {
            ((BContactList)_pimList).deleteContact(syncItemId._id);
        }

        //Call connector status manager
        if( this._ListIAdditionalPIM != null ) {
            this._ListIAdditionalPIM.itemStatus(syncItemId, errorStatusCode);
        }
    }

    //*************************************************************
    public LongSparseArray<String> getNewContactsUIDs() {
        // Exposes the UIDs the contact list generated, keyed by long id.
        return ((BContactList)_pimList).getGeneratedUids();
    }

    /**
     * Compare item on device and item on web
     *
     * @param fromServerItem container on item on server
     * @param conflictRule type of resolution of conflict
     * @return container with result to apply on server
     * @throws SyncException exception thrown on error
     */
    @Override
    public TSyncItem compareAndUpdate(TSyncItem fromServerItem, IDataConnector.ConflictRules conflictRule) throws SyncException {
        // SERVER_WIN returns the server item untouched, CLIENT_WIN re-reads the device entry, and
        // every other rule takes the merge path.
        if( conflictRule == IDataConnector.ConflictRules.SERVER_WIN ) {
            //Nothing to do, server item win.
            return fromServerItem;
        }

        if( conflictRule == IDataConnector.ConflictRules.CLIENT_WIN ) {
            //In this case we just have to send back device card.
            try {
                // A failed read is logged and then falls through to the final return null.
                return getEntry(new TSyncId(fromServerItem.ClientId, false), 0, false);
            } catch(SyncException ioExcn) {
                Log.e(CoreConfig.serviceName, "compareAndUpdate ", ioExcn);
            }
        } else { //conflictRule == ConflictRules.MERGE

            //Compare and merge our server item with our device item
            PIMItem serverEnvPimItem = getPimItem(fromServerItem, new TSyncId(fromServerItem.ClientId, false));

            //Load the device item twice: one copy to merge into, one to compare against
            PIMItem deviceWorkingPimItem = getPimItem(new TSyncId(fromServerItem.ClientId, false), true);

            // This second independent load is never written to; compare uses it only to collect
            // existing values, while deviceWorkingPimItem receives the merge.
            PIMItem clientSyncPimItem = getPimItem(new TSyncId(fromServerItem.ClientId, false), true);

            //And merge
            PIMItem mergePimItem = null;

            // compare asks the encoder for field types and support, so the encoder must exist
            // before merging.
            initEncoder();

            // When the server item could not be decoded, or the encoder is another type, no merge
            // happens and the result carries only the encoding type and version.
            if( serverEnvPimItem != null && _pimObjectEncoder != null && _pimObjectEncoder instanceof BContactObjectEncoder ) {
                try {
                    mergePimItem = compare(serverEnvPimItem, deviceWorkingPimItem, clientSyncPimItem);
                } catch(PIMException pimExcn ) {
                    Log.e(CoreConfig.serviceName, "compareAndUpdate ", pimExcn);
                }
            }

            TSyncItem returnedTSyncItem = new TSyncItem();
            returnedTSyncItem.EncodingType = _encodingContentType;
            // The version is fixed to "2.1" here regardless of _encodingVersion.
            returnedTSyncItem.EncodingVersion = "2.1";//Version of vCard

            // When there is no merged item, ClientId, Display and Data keep their TSyncItem
            // defaults.
            if( mergePimItem != null ) {
                returnedTSyncItem.ClientId = mergePimItem.getId();
                returnedTSyncItem.Display  = getDisplayName(mergePimItem);

                try {
                    // An encoding failure is logged and Data stays unset, while ClientId and
                    // Display are already filled.
                    returnedTSyncItem.Data = _pimObjectEncoder.encodeItem(mergePimItem);//Encode datas
                } catch(SyncException sncExcn) {
                    Log.e(CoreConfig.serviceName, "compareAndUpdate ", sncExcn);
                }
            }

            return returnedTSyncItem;
        }
        // Only reached when the CLIENT_WIN read fails; the other rules return earlier.
        return null;
    }

    //******************************** PRIVATE *****************************************************************
    /**
     * Merge the fields of serverEnvItem into workingItem and return workingItem.
     * String array values already present in clientSyncItem are not copied again.
     *
     * @param serverEnvItem item in server
     * @param workingItem item receiving the merged values
     * @param clientSyncItem item whose existing values are compared against
     * @return workingItem after the merge
     * @throws com.vallevel.sync.client.pim.api.PIMException exception thrown on error
     */
    private PIMItem compare(PIMItem serverEnvItem, PIMItem workingItem, PIMItem clientSyncItem) throws PIMException {
        int valueCount;

        // Walks every field of the server item and asks the encoder for its type, skipping type 0.
        // For each value whose attribute the encoder supports, it copies the value into
        // workingItem by type: 1 binary, 2 int, 3 date, 4 string, 5 string array, 6 boolean.
        if(serverEnvItem == null)
            return workingItem;

        int[] fields = serverEnvItem.getFields();

        for(int f = 0; f<fields.length; f++) {

            try {
                // Counting and type lookup sit inside the outer try, so a failure here skips only
                // this field.
                valueCount = serverEnvItem.countValues(fields[f]);

                int fieldType = _pimObjectEncoder.getFieldType(fields[f]);

                if(fieldType == 0) {
                    continue;
                }

                // The index only advances at the bottom of the loop, so unsupported attributes and
                // values that throw still move on to the next value.
                for(int valueNumber = 0; valueNumber < valueCount; ) {

                    int attribute = serverEnvItem.getAttributes(fields[f], valueNumber);
                    if( _pimObjectEncoder.isFieldSupported(fields[f], attribute) )
                    {
                        try {
                            if( fieldType == 1 ) {
                                // Null or empty binaries are not copied; full, illegal or
                                // unsupported fields are logged and skipped.
                                byte[] binaryData = serverEnvItem.getBinary(fields[f], valueNumber);
                                if( (binaryData != null) && (binaryData.length > 0)) {
                                    try {
                                        workingItem.addBinary(fields[f], valueNumber, binaryData, 0, binaryData.length);
                                    } catch(FieldFullException ffExcn) {
                                        Log.e(CoreConfig.serviceName, "compare ", ffExcn);
                                    } catch(IllegalArgumentException iaExcn) {
                                        Log.e(CoreConfig.serviceName, "compare ", iaExcn);
                                    } catch(UnsupportedFieldException ufExcn) {
                                        Log.e(CoreConfig.serviceName, "compare ", ufExcn);
                                    }
                                }
                            } else {
                                // When the encoder supports this field's group id, and both items
                                // are BContact, values are de-duplicated against clientSyncItem.
                                // Otherwise type 5 falls through to the plain fill-in branch
                                // further down.
                                if( (fieldType == 5) && _pimObjectEncoder.isFieldSupported(_pimObjectEncoder.getGroupId(fields[f]), 0) ) {
                                    if(serverEnvItem != null && workingItem != null) {
                                        if(workingItem instanceof BContact) {
                                            if(serverEnvItem instanceof BContact) {
                                                final String[] fromServerArray = serverEnvItem.getStringArray(fields[f], valueNumber);

                                                // Gathers the first element of each value of the
                                                // same field in clientSyncItem. Example: values
                                                // {"a","home"} and {"b","work"} give the set
                                                // {"a","b"}.
                                                Set<String> oldValuesSet = new HashSet<String>();
                                                int[] serverFields=clientSyncItem.getFields();

                                                for (int serverFieldIndex=0;serverFieldIndex<serverFields.length;serverFieldIndex++){
                                                    if (serverFields[serverFieldIndex]==fields[f]){

                                                            int valCount=clientSyncItem.countValues(serverFields[serverFieldIndex]);
                                                            for (int serverValue=0;serverValue<valCount;serverValue++){
                                                                String[] oldValues=clientSyncItem.getStringArray(serverFields[serverFieldIndex], serverValue);

                                                                if (oldValues!=null && oldValues.length>0){
                                                                    oldValuesSet.add(oldValues[0]);
                                                                }

                                                        }
                                                    }
                                                }

                                                // The whole server array is written each time one of
                                                // its non-empty elements is absent from the set, so
                                                // it may be written several times. Example with set
                                                // {"a"}: {"a",""} is not written, but {"a","home"}
                                                // is written once, because of "home".
                                                for (int j=0;j<fromServerArray.length;j++){
                                                    if( ! TextUtils.isEmpty(fromServerArray[j]) && (TextUtils.isEmpty(fromServerArray[j]) || !oldValuesSet.contains(fromServerArray[j])))
                                                    {
                                                        workingItem.setStringArray(fields[f], valueNumber, attribute, fromServerArray);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if(fieldType == 2) {
                                    // The int goes to a string and is parsed back, so the value
                                    // copied equals the server int.
                                    String value = String.valueOf(serverEnvItem.getInt(fields[f], valueNumber));

                                    if ((value != null) && (value.length() != 0)) {
                                        int s = Integer.parseInt(value);

                                        try {
                                            workingItem.setInt(fields[f], valueNumber, attribute, s);
                                        } catch(FieldFullException fullExcn) {
                                            Log.e(CoreConfig.serviceName, "", fullExcn);
                                        }
                                    }
                                } else if(fieldType == 3) {
                                    // The date round-trips through BUtils formatting and parsing,
                                    // and only a non-empty formatted value is set.
                                    String value = BUtils.formatDate(serverEnvItem.getDate(fields[f], valueNumber));

                                    if( value != null && value.length() > 0 ) {
                                        long date = BUtils.parseDate(value, false, false).getTime();

                                        workingItem.setDate(fields[f], valueNumber, attribute, date);
                                    }
                                } else if(fieldType == 6) {
                                    // Boolean.parseBoolean(String.valueOf(b)) yields b. If the
                                    // field is full, the value is written at index 0 instead, and
                                    // both failures are logged.
                                    String value = String.valueOf(serverEnvItem.getBoolean(fields[f], valueNumber));
                                    if( value != null && (value.length() != 0) ) {
                                        try {
                                            workingItem.setBoolean(fields[f], valueNumber, attribute, Boolean.parseBoolean(value));
                                        } catch(FieldFullException fullExcn) {
                                            //Retry on the first value
                                            try {
                                                workingItem.setBoolean(fields[f], 0, attribute, Boolean.parseBoolean(value));
                                            } catch(Exception retryExcn) {
                                                Log.e(CoreConfig.serviceName, "SYNC - encoder.pim.BPimObjectEncoder.java.setString --> setBoolean() failed with Excn: ", fullExcn);
                                            }

                                            if( CoreConfig.DEBUG ) Log.d(CoreConfig.serviceName, "SYNC - Max nb of values reached for field " + fields[f] + " attributes " + attribute);
                                            Log.e(CoreConfig.serviceName, "", fullExcn);
                                        }
                                    }
                                } else if(fieldType == 5) {
                                    // Keeps the working item's text wherever the server slot is
                                    // empty. Example: server {"","John"} and working {"Doe","Jon"}
                                    // give {"Doe","John"}. Length mismatches throw and are logged
                                    // by the catch below.
                                    String[] strings = serverEnvItem.getStringArray(fields[f], valueNumber);

                                    if((strings != null) && (strings.length != 0)) {
                                        String[] workingstrings = serverEnvItem.getStringArray(fields[f], valueNumber);
                                        String[] getstrings = workingItem.getStringArray(fields[f], valueNumber);
                                        for( int j = 0; j < getstrings.length; j++ ) {
                                            if( (!TextUtils.isEmpty(getstrings[j])) && TextUtils.isEmpty(workingstrings[j])) {
                                                workingstrings[j] = getstrings[j];
                                            }
                                        }
                                        
                                        workingItem.setStringArray(fields[f], valueNumber, attribute, workingstrings);
                                    }
                                } else if(fieldType == 4) {

                                    // Null or empty server strings are not copied, so they never
                                    // blank a device value.
                                    String value = serverEnvItem.getString(fields[f], valueNumber);

                                    if((value != null) && (value.length() != 0)) {
                                        workingItem.setString(fields[f], valueNumber, attribute, value);
                                    }
                                }
                            }
                        } catch(Exception excn) {
                            // Logs the failure and continues with the next value of the same
                            // field.
                            Log.e(CoreConfig.serviceName, excn.getMessage() + ", continue to encode field at position +1", excn);
                        } 

                    }

                    valueNumber++;
                }
            } catch(Exception excn) {
                // Logs the failure and continues with the next field.
                Log.e(CoreConfig.serviceName, excn.getMessage() + ", continue to encode other fields");
            }
        }

        // The working item returned here is the device contact with the server values applied.
        return workingItem;
    }

    /**
     * Soft-deletes the items whose account is not a known contact account and not a slave account.
     * @param activeItemList The list of items to check
     * @return always false
     */
    @Override
    public boolean manageSoftDelete(ArrayList<TSyncId> activeItemList) {
        // Each non-null id whose account id is missing from contactAccounts is soft-deleted,
        // unless that account id is a slave id. Example: account 9 absent and not a slave is
        // deleted, while account 7 absent but listed as a slave is kept. The slave list is loaded
        // at most once per call, and every path returns false.
        if(_capabilities.UseSoftDelete) {
            if(activeItemList != null) {
                ArrayList<Integer> slaveList = null;
                for (TSyncId id : activeItemList){
                    if(id != null && ((BContactList)_pimList).contactAccounts!=null) {
                        long localAccountId = id.getAccountId();
                        ContactAccount fullContactAccount = ((BContactList) _pimList).contactAccounts.get(localAccountId);
                        if (fullContactAccount == null) {
                            if(slaveList == null)//we initialize here only if needed
                                slaveList = BSyncAccountConnector.getSlaveIds(_context);

                            if(LOCAL_DEBUG)
                                Log.d(CoreConfig.serviceName, "SYNC - manageSoftDelete(): " + id._id + ", localAccountId = " + localAccountId);

                            // The cast to int makes contains look for an Integer; a boxed Long
                            // would never equal an element of the list.
                            if(slaveList != null && slaveList.contains((int) localAccountId))
                                continue;
                            if(LOCAL_DEBUG)
                                Log.d(CoreConfig.serviceName, "SYNC - manageSoftDelete(): id._id not found in the contact account list -> will be delete!");

                            id.softDelete();
                        }
                    }
                }
            } else if(CoreConfig.DEBUG)
                Log.d(CoreConfig.serviceName, "SYNC - manageSoftDelete called with childs = null");
        } else {
            if( CoreConfig.DEBUG ) Log.d(CoreConfig.serviceName, "SYNC - manageSoftDelete called but no soft delete suported on this Plateform");
        }
        return false;
    }

    @Override
    protected PIMItem convertItemAfterDecode(int scenario, PIMItem itemToReadFinal) throws SyncException {
        // The decoded item is returned unchanged.
        return itemToReadFinal;
    }

    @Override
    protected String getExtendedFieldValue(PIMItem item, int field) {
        // No extended value is produced for any field.
        return null;
    }



}
