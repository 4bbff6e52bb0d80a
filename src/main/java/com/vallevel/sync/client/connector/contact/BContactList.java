/*
 * Exposes the device's raw contacts to the sync engine as a PIM list. The constructor reads
 * options from the params map, picks an ID enumeration by account-controller mode, and loads the
 * sync accounts. ids() drives enumeration and, in native mode, tracks the reported raw contact IDs
 * in pendingIds; acknowledgeContact removes them and suspend/resume persist them across sessions.
 * Writes are queued as ContentProviderOperations in a BatchModeCollector and committed by
 * batchModeEnd, suspend or close. Change detection compares hashcodes computed from each raw
 * contact's version and starred flag.
 */
package com.vallevel.sync.client.connector.contact;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseBooleanArray;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.sync.AccountController;
import com.vallevel.service.sync.AccountController.AccountControllerMode;
import com.vallevel.sync.client.connector.BConnectorFactory;
import com.vallevel.sync.client.engine.engineclient.IBatchModeCollector;
import com.vallevel.sync.client.engine.engineclient.IBatchModeCollector.BatchModeResult;
import com.vallevel.sync.client.engine.engineclient.SyncException;
import com.vallevel.sync.client.engine.engineclient.TBatchCmd;
import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.engine.engineclient.TSyncItem;
import com.vallevel.sync.client.pim.BPimConnector;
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
import com.vallevel.tools.account.AccountTools;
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

public class BContactList implements PIMList {

    /**
     * Gates the verbose logging used throughout the class.
     */
    private static final boolean localDebug = BPimConnector.LOCAL_DEBUG;

    protected int dbId;
    protected Context context;
    /**
     * Mode last passed to ids(); close checks it for 1 before purging rows flagged as deleted.
     */
    protected int idsMode;
    protected int[] supportedFields;
    /**
     * Lookup behind isSupportedField, built by initSupportedFields from supportedFields, with
     * field 1410 removed outside raw-contacts mode.
     */
    protected SparseBooleanArray supportedFieldSet;

    protected boolean usePhotoFull;
    protected String dbName;

    /**
     * Base URI for every raw-contact query, update and delete here, supplied by the account
     * controller at construction.
     */
    protected Uri rawContactUri;
    private ISyncIdEnumeration idEnumeration;

    /**
     * Keyed by the local ID from AccountTools.getAccountLocalId. It is filled by initAccounts and
     * by bindAccount during version enumeration, and read by getItem to resolve an item's account.
     */
    protected LongSparseArray<ContactAccount> contactAccounts;
    protected AccountController accountController;
    protected Map<String, String> params;
    /**
     * Raw contact IDs not yet acknowledged, used only in native mode. ids() creates the list for
     * ids mode 1, or resume restores it; acknowledgeContact removes entries, suspend writes them
     * out and close drops the list.
     */
    protected ArrayList<Long> pendingIds;
    /**
     * Created lazily by onNewGeneratedUID or getGeneratedUids; maps a data row ID to the UID
     * reported for it.
     */
    protected LongSparseArray<String> generatedUids;
    protected ListIAdditionalPIM additionalPim;
    /**
     * True only in native mode; it makes toSyncAdapterUri add the sync-adapter flag and enables
     * acknowledgeContact and deleteContact.
     */
    protected boolean personalSyncAdapter = false;
    protected boolean manageEmptyPhoneType = true;
    protected boolean rawContactsMode = false;
    protected boolean includeEmptyAccount = false;
    /**
     * Collects operations for the "com.android.contacts" authority. batchModeEnd replaces it with
     * a new collector, while close and suspend commit it and set it to null.
     */
    protected BatchModeCollector batchModeCollector;
    protected boolean dontReverseFormattedName;

    protected long maxResourceSize = -1;

    /**
     * Order matters: the mode flags are set before initSupportedFields, which reads
     * rawContactsMode, and before initAccounts, which reads supportSyncAccount. Failures while
     * getting the raw contact URI or building the enumeration are logged and rethrown as
     * IOException.
     */
    public BContactList(AccountController accountController, int dbId, Context context, Map<String, String> params,
            ListIAdditionalPIM additionalPim) throws IOException {

        this.context = context;
        this.dbId = dbId;
        this.accountController = accountController;
        this.params = params;
        this.additionalPim = additionalPim;
        contactAccounts = new LongSparseArray<ContactAccount>();

        // Boolean.parseBoolean returns false for a missing key, so the flag is set only when the
        // value is "true", ignoring case.
        includeEmptyAccount = Boolean.parseBoolean(this.params.get("includeEmptyAccount"));

        // A missing or empty value keeps the default of true. Any other value except "true",
        // ignoring case, turns the option off; for example "yes" gives false.
        String str = this.params.get("manageEmptyPhoneType");
        if (!TextUtils.isEmpty(str)) {
            manageEmptyPhoneType = Boolean.parseBoolean(str);
        }

        usePhotoFull = true;
        str = this.params.get("usePhotoFull");
        if (!TextUtils.isEmpty(str)) {
            usePhotoFull = Boolean.parseBoolean(str);
        }

        // Both flags come from the same mode, so at most one of them is true, and in MODE_DEFAULT
        // both are false.
        rawContactsMode = (this.accountController.getMode() == AccountControllerMode.MODE_RAWCONTACTS);
        personalSyncAdapter = (this.accountController.getMode() == AccountControllerMode.MODE_NATIVE);
        // A non-empty "DbName" param overrides the name the factory derives from dbId.
        final String dbNameFromParams = params.get("DbName");
        if (!TextUtils.isEmpty(dbNameFromParams)) {
            this.dbName = dbNameFromParams;
        } else {
            this.dbName = BConnectorFactory.getDbName(this.dbId);
        }
        initSupportedFields();
        this.batchModeCollector = new BatchModeCollector(this.context, "com.android.contacts");

        try {
            rawContactUri = this.accountController.getRawContactUri();
        } catch (PIMException e) {
            Log.e(CoreConfig.serviceName, "SYNC - BContactList - BContactList: error while retrieving raw contact URI", e);
            throw new IOException("Bad raw contact URI");
        }
        try {
            // Each listed mode gets its own enumeration, all built with this list as their owner.
            // Any other mode leaves idEnumeration null.
            switch (this.accountController.getMode()) {
                case MODE_NATIVE:
                    idEnumeration = new NativeRawIdEnumeration(this.context, this);
                    break;
                case MODE_RAWCONTACTS:
                    idEnumeration = new RawContactsIdEnumeration(this.context, this);
                    break;
                case MODE_DEFAULT:
                    idEnumeration = new DefaultRawIdEnumeration(this.context, this);
                    break;
                default:
                    break;
            }
        } catch (PIMException e) {
            Log.e(CoreConfig.serviceName, "SYNC - BContactList - BContactList: error creating contact enumeration", e);
            throw new IOException("error creating contact enumeration");
        }
        initAccounts();
    }

    /**
     * Does nothing outside raw-contacts mode. If two accounts share a local ID, the one loaded
     * later replaces the earlier one.
     */
    private void initAccounts() {
        if (this.accountController != null && supportSyncAccount()) {
            List<ContactAccount> contactAccounts = accountController.loadContactAccounts();
            long localId;
            for (ContactAccount account : contactAccounts) {
                localId = AccountTools.getAccountLocalId(account);
                if (localDebug) {
                    Log.v(CoreConfig.serviceName, "SYNC - BContactList - SYNC - initAccounts - Account LocalId = " + localId);
                }
                this.contactAccounts.put(localId, account);
            }
        }
    }

    public final AccountController getAccountController() {
        return accountController;
    }

    public boolean usePersonalSyncAdapter() {
        return personalSyncAdapter;
    }

    /**
     * Sync-account handling is tied exactly to raw-contacts mode.
     */
    public boolean supportSyncAccount() {
        return rawContactsMode;
    }

    public int getDbId() {
        return dbId;
    }

    public Object getContext() {
        return context;
    }

    public boolean getDontReverseFormattedName() {
        return dontReverseFormattedName;
    }

    public void setDontReverseFormattedName(boolean dontReverseFormattedName) {
        this.dontReverseFormattedName = dontReverseFormattedName;
    }

    /**
     * Closes the enumeration and clears the account map. After a mode-1 enumeration in native mode
     * it also deletes every raw contact under rawContactUri with DELETED > 0. Last, it drops the
     * pending IDs and commits whatever operations are still queued.
     */
    public void close() {
        idEnumeration.close();
        contactAccounts.clear();
        // Remove all raw contacts still flagged as deleted
        if (idsMode == 1 && accountController.getMode() == AccountControllerMode.MODE_NATIVE) {
            if (localDebug) {
                Log.i(CoreConfig.serviceName, "SYNC - BContactList - removeAllFlagDeleted: start");
            }

            Uri uri = rawContactUri;
            // Native mode implies personalSyncAdapter, so the caller-is-syncadapter flag is always
            // appended here, which makes the provider remove the flagged rows instead of only
            // marking them.
            uri = toSyncAdapterUri(uri);

            int deleted = context.getContentResolver().delete(uri, RawContacts.DELETED + ">0", null);
            if (localDebug) {
                Log.i(CoreConfig.serviceName, "SYNC - BContactList - removeAllFlagDeleted: deleted = " + deleted);
            }
        }
        pendingIds = null;
        // Committing before clearing the reference keeps queued acknowledgements and deletes from
        // being lost on close.
        if (batchModeCollector != null) {
            batchModeCollector.commit();
            batchModeCollector = null;
        }
    }

    /**
     * In native mode with a non-null stream, writes an int count followed by that many longs. For
     * example, pending IDs [12, 40] give writeInt(2), writeLong(12), writeLong(40), and a null
     * list gives a single 0. Write errors are only logged. Queued operations are committed in
     * every mode.
     */
    public void suspend(DataOutputStream out) {
        if (out != null && accountController.getMode() == AccountControllerMode.MODE_NATIVE) {
            final int count = pendingIds == null ? 0 : pendingIds.size();
            if (localDebug) {
                Log.v(CoreConfig.serviceName, "SYNC - BContactList - suspend: saving items count = " + count);
            }
            try {
                out.writeInt(count);
                if (pendingIds != null && pendingIds.size() > 0) {
                    for (Long contactId : pendingIds) {
                        out.writeLong(contactId.longValue());
                    }
                    if (localDebug) {
                        Log.v(CoreConfig.serviceName, "SYNC - BContactList - suspend, contact count = " + pendingIds.size());
                    }
                }
            } catch (IOException e) {
                Log.e(CoreConfig.serviceName, "SYNC - BContactList -  suspend", e);
            }
        }
        batchModeCollector.commit();
        batchModeCollector = null;
    }

    /**
     * Reads the format written by suspend, and only in native mode. A count of zero leaves
     * pendingIds unchanged, so a fresh instance keeps null and ids() creates an empty list later.
     * Read failures become SyncException(26).
     */
    public void resume(DataInputStream in) throws SyncException {
        if (accountController.getMode() == AccountControllerMode.MODE_NATIVE) {
            if (localDebug) {
                Log.v(CoreConfig.serviceName, "SYNC - BContactList - resume in");
            }
            try {
                final int readCount = in.readInt();
                if (readCount > 0) {
                    pendingIds = new ArrayList<Long>(readCount);
                    if (localDebug) {
                        Log.v(CoreConfig.serviceName, "SYNC - BContactList - resume, contact count = " + readCount);
                    }
                }
                for (int i = 0; i < readCount; i++) {
                    Long contactId = Long.valueOf(in.readLong());
                    pendingIds.add(contactId);
                }
            } catch (IOException e) {
                Log.e(CoreConfig.serviceName, "SYNC - BContactList - resume: can't read items.", e);
                throw new SyncException(26);
            }
        }
    }

    public String getName() {
        return dbName;
    }

    public void addCategory(String category) {

    }

    /**
     * Returns a fixed attribute table for each listed field ID; any other field gets null.
     */
    public int[] getSupportedAttributes(int nField) {
        switch (nField) {
            case 100:
                return new int[] {
                    32, 8, 512
                };
            case 103:
                return new int[] {
                    8, 512, 32, 16, 131072
                };
            case 107:
                return new int[] {
                    1, 2, 4, 8, 16, 131072
                };
            case 110:
                return new int[] {
                    1, 2
                };
            case 114:
                return new int[] {
                    8, 12, 512, 516, 528, 576, 4608, 32, 36, 131072, 1, 2, 16, 64, 1024, 2048,
                    4096, 8192, 16384, 32768, 65536
                };
            case 117:
                return new int[] {
                    8, 512, 32, 1
                };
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
                return new int[] {
                    32, 131072
                };
            default:
                return null;
        }
    }

    /**
     * supportedFields holds the BContact.fieldIds array itself. Field 1410 is removed only from
     * the lookup set, so outside raw-contacts mode getSupportedFields still lists 1410 while
     * isSupportedField(1410) is false.
     */
    private void initSupportedFields() {
        this.supportedFields = BContact.fieldIds;
        supportedFieldSet = new SparseBooleanArray(supportedFields.length);
        for (int supportedField : supportedFields) {
            supportedFieldSet.put(supportedField, true);
        }
        if (!rawContactsMode) {
            supportedFieldSet.delete(1410);
        }
    }

    public int[] getSupportedFields() {
        return supportedFields;
    }

    public boolean isSupportedField(int nField) {
        return supportedFieldSet.get(nField);
    }

    /**
     * Records the mode and clears the controller's server ID cache. A pending list restored by
     * resume is kept rather than replaced. The same enumeration instance is re-initialized and
     * returned on every call, so a new call resets any enumeration still in progress.
     */
    public Enumeration<TSyncId> ids(int idsMode, IFields fields, IPIMFilterRecord accounts) throws PIMException {
        this.idsMode = idsMode;
        accountController.clearServerIdCache();

        if (pendingIds == null && idsMode == 1 && accountController.getMode() == AccountControllerMode.MODE_NATIVE) {
            pendingIds = new ArrayList<Long>();
        }
        idEnumeration.initialize(idsMode, fields, additionalPim, pendingIds);
        return idEnumeration;
    }

    public int maxValues(int field) {
        return 0;
    }

    public boolean isSupportedArrayElement(int nField, int nArrayElement) {
        return false;
    }

    public int[] getSupportedArrayElements(int nField) {
        return null;
    }

    public String getArrayElementLabel(int nField, int nArrayElement) {
        return null;
    }

    public boolean isSupportedAttribute(int nField, int nAttribute) {
        return false;
    }

    public String getAttributeLabel(int nAttribute) {
        return null;
    }

    public Enumeration<PIMItem> items() {
        return null;
    }

    public Enumeration<PIMItem> items(PIMItem matchingExample) {
        return null;
    }

    public Enumeration<PIMItem> itemsByCategory(String category) {
        return null;
    }

    public void deleteCategory(String category, boolean deleteItems) {

    }

    public Enumeration<PIMItem> items(String category) {
        return null;
    }

    /**
     * Fixed type codes per field ID; any field not listed maps to 4.
     */
    public int getFieldDataType(int nField) {

        switch (nField) {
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
            case 110:
                return 0;
            case 1315:
                return 1;
            default:
                return 4;
        }
    }

    public String getFieldLabel(int nField) {
        return null;
    }

    public boolean isCategory(String category) {
        return false;
    }

    public void renameCategory(String currentCategory, String newCategory) {

    }

    public void setGroupId(String groupId) {
    }

    /**
     * When grouping is supported and the attribute is 1400, the position equals the main field's
     * array size, which is the slot just after its elements. For example, field 106 has size 5 and
     * gives 5. Any other attribute, or unsupported grouping, gives -1.
     */
    public int groupingArrayPos(int mainField, int groupArrayAttribute, IFields fields) {

        if (isGroupingSupported(mainField, fields)) {
            int firstField = stringArraySize(mainField);

            int nbField = -1;
            switch (groupArrayAttribute) {
                case 1400:
                    nbField = firstField;
                    break;
                default:
                    break;
            }
            return nbField;
        } else {
            return -1;
        }
    }

    /**
     * Returns 1400 only when the main field supports grouping and the caller's fields support 1400
     * at element 0; otherwise it returns -1.
     */
    public int getGroupingField(int mainField, IFields fields) {

        if (isGroupingSupported(mainField, fields)) {
            if (fields.isSupported(1400, 0)) {
                return 1400;
            }
        }
        return -1;
    }

    public boolean isGroupingField(int mainField) {
        return mainField == 1400;
    }

    /**
     * Grouping support is read from the caller's IFields: the main field must report attribute
     * 131072.
     */
    private static boolean isGroupingSupported(final int mainField, final IFields fields) {
        boolean isSupported = fields.isSupported(mainField, 131072);
        if (localDebug) {
            Log.v(CoreConfig.serviceName, "SYNC - BContactList - isFieldSupportGrouping() mainField : " + mainField
                    + " support " + isSupported);
        }
        return isSupported;
    }

    public int maxCategories() {
        return 0;
    }

    public String[] getCategories() {
        return null;
    }

    /**
     * Element counts of array fields; for example, 100 gives 7 and 109 gives 2. Unlisted fields
     * give 0, so groupingArrayPos returns 0 for them when grouping is supported.
     */
    public int stringArraySize(int field) {

        switch (field) {
            case 103:
            case 114:
            case 125:
            case 126:
            case 1100:
                return 1;
            case 109:
                return 2;
            case 106:
                return 5;
            case 100:
                return 7;
            default:
                return 0;
        }
    }

    public IBatchModeCollector getBatchModeCollector() {
        return batchModeCollector;
    }

    @Override
    public void batchModeStart(List<String> listModifiedIds) {
        if (VersionTools.getSdkVersion() < 5) {
        }
    }

    /**
     * Commits the queued operations and starts a fresh collector, so later writes go into the next
     * batch. A null result or an empty virtual-ID map counts as no mapping, and only in that case
     * is additionalPim told the batch ended.
     */
    @Override
    public BatchModeResult batchModeEnd() {
        BatchModeResult batchResult = batchModeCollector.commit();
        batchModeCollector = new BatchModeCollector(context, "com.android.contacts");
        boolean hasMapping = batchResult == null ? false : batchResult.mapVirtualIds != null && batchResult.mapVirtualIds.size() > 0;
        if (additionalPim != null && !hasMapping) {
            additionalPim.batchModeEnd();
        }
        return batchResult;
    }

    /**
     * Only in native mode: queues an update through the sync-adapter URI that sets SYNC1 to 1 and
     * DIRTY to 0. nativeId must parse as a long, or Long.parseLong throws NumberFormatException.
     */
    public final void acknowledgeContact(String nativeId) {
        if (personalSyncAdapter) {
            if (localDebug) {
                Log.v(CoreConfig.serviceName, "SYNC - BContactList - onContactAcknowledged: update contact " + nativeId);
            }

            Uri uri = ContentUris.withAppendedId(rawContactUri, Long.parseLong(nativeId));
            uri = toSyncAdapterUri(uri);

            ContentValues values = new ContentValues(2);
            values.put(RawContacts.SYNC1, Integer.valueOf(1));
            values.put(RawContacts.DIRTY, Integer.valueOf(0));
            batchModeCollector.addUpdate(ContentProviderOperation.newUpdate(uri).withValues(values).build());
            if (pendingIds != null && accountController.getMode() == AccountControllerMode.MODE_NATIVE) {
                // Passing a Long selects List.remove(Object), so the ID is removed by value rather
                // than by index; only its first occurrence is removed.
                pendingIds.remove(Long.valueOf(nativeId));
            }
        }
    }

    public final String getServerAccountId(String accountName, String accountType) {
        return accountController.getServerId(accountName, accountType);
    }

    /**
     * The guarded entry point. delete itself queues the removal in any mode, and adds the
     * sync-adapter flag only in native mode.
     */
    public final void deleteContact(String nativeId) {
        if (personalSyncAdapter) {
            delete(nativeId);
        }
    }

    public void delete(String nativeId) {
        if (localDebug) {
            Log.v(CoreConfig.serviceName, "SYNC - BContactList - SYNC - deleteContact " + nativeId);
        }

        // The delete is only queued; it reaches the provider when the collector is next committed.
        Uri uri = ContentUris.withAppendedId(rawContactUri, Long.parseLong(nativeId));
        uri = toSyncAdapterUri(uri);
        batchModeCollector.addDelete(ContentProviderOperation.newDelete(uri).build());
    }

    /**
     * The count comes entirely from the mode-specific enumeration.
     */
    public int count() throws PIMException {
        int count = idEnumeration.getCount();

        if (localDebug) {
            Log.i(CoreConfig.serviceName, "SYNC - BContactList - count() # of contacts: " + count);
        }
        return count;
    }

    /**
     * Logs only positive sizes in debug builds, but any value is stored.
     */
    public final void setMaxResourceSize(long a_MaxResourceSize) {

        if (CoreConfig.DEBUG && a_MaxResourceSize > 0) {
            Log.d(CoreConfig.serviceName, "SYNC - BContactList - setMaxResourceSize - a_MaxResourceSize  = " + a_MaxResourceSize);
        }
        maxResourceSize = a_MaxResourceSize;
    }

    /**
     * A null sync ID leaves contactId at -1. In raw-contacts mode the sync ID's account ID selects
     * a ContactAccount: slave accounts get server ID "0", and other accounts need a non-empty
     * server ID or the call fails. A missing account fails only when getFields is true; otherwise
     * the contact is returned without a server ID. Every PIMException is logged and turned into a
     * null result.
     */
    public PIMItem getItem(TSyncId pTSyncId, boolean getFields, IFields fields) {
        long contactId = -1;
        Contact contact = null;
        try {
            if (pTSyncId != null) {
                contactId = Long.parseLong(pTSyncId.getId());
            }
            if (localDebug) {
                Log.v(CoreConfig.serviceName, "SYNC - BContactList - SYNC - getContact - Id = " + contactId);
            }
            BContact bContact = (BContact) createContact(contactId);
            if (supportSyncAccount() && pTSyncId != null) {
                contact = bContact;
                long accountId = pTSyncId.getAccountId();
                if (contactAccounts != null) {
                    ContactAccount contactAccount = contactAccounts.get(accountId);

                    if (contactAccount != null) {
                        if (contactAccount.isSlave()) {
                            if (localDebug) {
                                Log.v(CoreConfig.serviceName, "SYNC - BContactList - SYNC - getContact - Account Server Id = 0, Slave account " + accountId);
                            }
                            bContact.setAccountServerId("0");
                        } else {
                            String serverAccountId = getServerAccountId(contactAccount.getName(), contactAccount.getType());
                            if (localDebug) {
                                Log.v(CoreConfig.serviceName, "SYNC - BContactList - SYNC - getContact - Account Server Id = " + accountId);
                            }
                            if (!TextUtils.isEmpty(serverAccountId)) {
                                bContact.setAccountServerId(serverAccountId);
                            } else {
                                throw new PIMException("Contact has unknown sync account server ID", 12);
                            }
                        }
                    } else if (getFields) {
                        Log.w(CoreConfig.serviceName, "SYNC - BContactList - SYNC - getContact - ContactAccount is null for id = "
                                + contactId);
                        throw new PIMException("Sync account not found", 12);
                    }
                } else {
                    Log.w(CoreConfig.serviceName, "SYNC - BContactList - SYNC - getContact - Map of ContactAccount is null for id = "
                            + contactId);
                    throw new PIMException("No sync account", 12);
                }
            } else {
                contact = bContact;
            }
            // getFields loads only the requested fields; otherwise load(true) is used.
            if (getFields) {
                bContact.loadFields(fields);
            } else {
                bContact.load(true);
            }
        } catch (PIMException e) {
            Log.e(CoreConfig.serviceName, "SYNC - BContactList - getItem ", e);
            return null;
        }
        return contact;
    }

    private Contact createContact(long contactId) throws PIMException {
        return new BContact(context, contactId, this);
    }

    /**
     * Uses ID -1 for a contact with no backing row and returns null if creation fails.
     */
    public final Contact createEmptyContact() {
        Contact empty = null;
        try {
            empty = createContact(-1);
        } catch (PIMException e) {
            Log.e(CoreConfig.serviceName, "SYNC - BContactList -  createContact", e);
        }
        return empty;
    }

    /**
     * Only the personal sync adapter marks its calls as coming from a sync adapter; in other modes
     * the URI is returned unchanged.
     */
    final protected Uri toSyncAdapterUri(Uri uri) {

        if (personalSyncAdapter) {
            uri = uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
        }
        return uri;
    }

    /**
     * Only native mode reports that it supports detecting modifications.
     */
    public boolean supportDetectionModifications() {
        return accountController.getMode() == AccountControllerMode.MODE_NATIVE;
    }

    /**
     * Builds a full contact from the cursor row and keys the sync ID by its raw contact ID. The
     * account is bound without adding it to contactAccounts.
     */
    final public TSyncId newSyncIdFromContact(Context context, Cursor cursor, IFields fields) throws PIMException {

        if (localDebug) {
            Log.v(CoreConfig.serviceName, "SYNC - BContactList - newSyncIdFromContact");
        }

        BContact contact = BContact.load(context, this, cursor, fields);
        TSyncId syncId = new TSyncId(Long.toString(contact.rawContactId), contact);
        bindAccount(syncId, cursor, false);
        return syncId;
    }

    /**
     * Expects cursor columns 0 = ID, 1 = starred, 2 = version and, in raw-contacts mode, 3 and 4 =
     * account name and type for bindAccount. Because the hash is built from version and starred,
     * any change to either one changes it.
     */
    public final TSyncId newSyncIdWithVersion(Cursor cursor) {

        if (localDebug) {
            Log.v(CoreConfig.serviceName, "SYNC - BContactList - SYNC - getVersionAndId");
        }

        int Version = cursor.getInt(2);
        long contactId = cursor.getLong(0);
        int starred = cursor.getInt(1);

        // Arguments are passed as (version, starred), the same order batchModeUpdateItemsHashcode
        // uses, so hashes from both paths match for unchanged rows.
        int hashCode = BUtils.computeHashcode(Version, starred);

        if (localDebug) {
            Log.v(CoreConfig.serviceName, "SYNC - BContactList - SYNC - getVersionAndId - Version = " + Version + " Starred = " + starred
                    + " HashCode = " + hashCode);
        }

        TSyncId syncId = new TSyncId(Long.toString(contactId), 0, hashCode);
        // Passing true records the account under its local ID, so getItem can find it later.
        bindAccount(syncId, cursor, true);
        return syncId;
    }

    /**
     * Only in raw-contacts mode with a cursor: resolves the account from columns 3 and 4 and
     * stores its local ID in the sync ID.
     */
    private void bindAccount(TSyncId syncId, Cursor cursor, boolean updateContactAccounts) {
        if (supportSyncAccount() && cursor != null) {
            String name = cursor.getString(3);
            String type = cursor.getString(4);

            if (localDebug) {
                Log.v(CoreConfig.serviceName, "SYNC - BContactList - SYNC - getAccountLocalId - Account name = " + name + " type = " + type);
            }
            ContactAccount account = accountController.getContactAccount(name, type);

            long id = AccountTools.getAccountLocalId(account);

            if (localDebug) {
                Log.v(CoreConfig.serviceName, "SYNC - BContactList - SYNC - getAccountLocalId - Account LocalId = " + id);
            }

            syncId.setAccountId(id);
            if (updateContactAccounts) {
                contactAccounts.put(id, account);
            }
        }
    }

    /**
     * A repeated dataId overwrites the UID stored earlier.
     */
    @Override
    public void onNewGeneratedUID(long dataId, String uid) {
        if (localDebug) {
            Log.d(CoreConfig.serviceName, "SYNC - BContactList - SYNC - onNewGeneratedUID - " + dataId + " <--> " + uid);
        }
        if (generatedUids == null) {
            generatedUids = new LongSparseArray<String>();
        }
        generatedUids.put(dataId, uid);
    }

    /**
     * Never returns null; it creates an empty map on first access.
     */
    public final LongSparseArray<String> getGeneratedUids() {
        if (generatedUids == null) {
            generatedUids = new LongSparseArray<String>();
        }
        return generatedUids;
    }

    /**
     * Refreshes the hashcodes of just-written items so the next comparison sees their current
     * version and starred state. Batch commands are keyed by their sync ID's native ID and inserts
     * by their client ID. Inserts are added second, so they win when a key appears in both.
     */
    @Override
    public void batchModeUpdateItemsHashcode(List<TBatchCmd> listTBatchCmd, Map<TSyncItem, TSyncId> mapTSyncItemInsert) {
        if (localDebug) {
            Log.d(CoreConfig.serviceName, "SYNC - BContactList - SYNC - batchModeUpdateNewItemsHashcode");
        }
        // This projection orders version before starred, unlike the cursor expected by
        // newSyncIdWithVersion, so the column indexes below differ from that method's.
        final String[] projection = new String[] {
                RawContacts._ID,
                RawContacts.VERSION,
                RawContacts.STARRED,
        };
        final int sizeListTBatchCmd = listTBatchCmd == null ? 0 : listTBatchCmd.size();
        final int sizeMapNewTSyncItemId = mapTSyncItemInsert == null ? 0 : mapTSyncItemInsert.size();
        Map<String, TSyncId> mapNativeIdTSyncId = new HashMap<String, TSyncId>(sizeListTBatchCmd + sizeMapNewTSyncItemId);
        if (listTBatchCmd != null) {
            for (TBatchCmd batchCmd : listTBatchCmd) {
                mapNativeIdTSyncId.put(batchCmd.SyncId._id, batchCmd.SyncId);
            }
        }
        if (mapTSyncItemInsert != null) {
            for (Map.Entry<TSyncItem, TSyncId> entry : mapTSyncItemInsert.entrySet()) {
                mapNativeIdTSyncId.put(entry.getKey().ClientId, entry.getValue());
            }
        }
        if (mapNativeIdTSyncId.size() > 0) {
            // SelectInIterator receives all native IDs together with their count, to build the ID
            // IN queries.
            SelectInIterator iterator = new SelectInIterator(context, rawContactUri, projection, RawContacts._ID + " IN ", null,
                    mapNativeIdTSyncId.keySet().iterator(), mapNativeIdTSyncId.size());
            Cursor cursor = null;
            String id;
            int version;
            int starred;
            int hashCode;
            while (iterator.hasNext()) {
                cursor = iterator.next();
                if (cursor != null) {
                    if (localDebug) {
                        Log.d(CoreConfig.serviceName, "SYNC - BContactList - SYNC - batchModeUpdateNewItemsHashcode: cursor.getCount(): "
                                + cursor.getCount());
                    }
                    // Reads the current row of each cursor the iterator returns, looking up its
                    // sync ID by the string form of _ID.
                    id = cursor.getString(0);
                    version = cursor.getInt(1);
                    starred = cursor.getInt(2);
                    if (localDebug) {
                        Log.d(CoreConfig.serviceName, "SYNC - BContactList - SYNC - batchModeUpdateNewItemsHashcode: TSyncId id: " + id + " version: "
                                + version
                                + " starred" + starred);
                    }
                    hashCode = BUtils.computeHashcode(version, starred);
                    TSyncId tSyncId = mapNativeIdTSyncId.get(id);
                    if (tSyncId != null) {
                        tSyncId.setHashcode(hashCode);
                    } else {
                        Log.e(CoreConfig.serviceName, "SYNC - BContactList - SYNC - batchModeUpdateNewItemsHashcode: TSyncId not found.");
                    }
                } else {
                    if (CoreConfig.DEBUG) {
                        Log.e(CoreConfig.serviceName, "SYNC - BContactList - SYNC - batchModeUpdateNewItemsHashcode: cursor is null.");
                    }
                }
            }
            // The iterator is closed only after every cursor has been consumed.
            iterator.close();
        }
    }
}
