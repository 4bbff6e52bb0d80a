/*
 * Exposes the device's Android contacts provider to the sync engine as a PIM list, with the
 * provider mode set by the AccountController. The constructor reads client parameters, picks
 * native or raw-contacts mode from the controller, builds the supported-field set and caches all
 * display names. A sync starts with ids(), which hands control to one reused
 * DefaultRawIdEnumeration; that enumeration calls readVersionAndId(), which fills contactAccounts,
 * and getItem() later reads contactAccounts to attach a server account id to each BContact.
 * Deletes and acknowledgements are queued in batchCollector and only reach the provider when
 * batchModeEnd(), suspend() or close() commits it. In native mode with address mode 1, pendingIds
 * holds raw ids across a suspend()/resume() pair, and acknowledgeContact() removes ids from it.
 */
package com.vallevel.transfer.server.contact;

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
import com.vallevel.service.sync.AccountController;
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

/**
 * PIM list implementation backed by the Android contacts provider.
 */
public class BContactList implements PIMList {
  
  /**
   * Always false, whatever CoreConfig.DEBUG holds, so the verbose trace in readVersionAndId does
   * not run.
   */
  private static final boolean verboseLog = CoreConfig.DEBUG && false;
  
  protected Context context;
  /**
   * Private and only assigned in the constructor, so containsDisplayName checks the names present
   * when the list was built.
   */
  private List<String> displayNames = null;
  /**
   * Refers to BContact.allFields itself rather than a copy; the lookup set below is built from it.
   */
  protected int[] supportedFields;
  /**
   * Base URI from the controller. Raw ids are appended to it for queued deletes and updates, and
   * batchModeUpdateItemsHashcode queries it directly.
   */
  protected Uri rawContactUri;
  /**
   * Replaced after each batchModeEnd commit and set to null by suspend and close, so queuing
   * methods need a list that has not been suspended or closed.
   */
  protected BatchModeCollector batchCollector;
  protected boolean dontReverseFormattedName;
  /**
   * Last addressMode given to ids(). The value 1 in native mode turns on pendingIds and makes
   * close purge rows flagged deleted.
   */
  protected int enumerationMode;
  protected SparseBooleanArray supportedFieldSet;
  protected int dbId;
  /**
   * True only in MODE_NATIVE. It decides whether URIs carry CALLER_IS_SYNCADAPTER and whether
   * acknowledgeContact and removeContact do anything.
   */
  protected boolean personalSyncAdapter = false;
  /**
   * Stays true unless the parameter is present and non-empty; Boolean.parseBoolean then yields
   * false for any text other than a case-insensitive "true".
   */
  protected boolean manageEmptyPhoneType = true;
  protected boolean usePhotoFull;
  /** Largest full-size photo read with a contact, in bytes; 0 = no limit. */
  protected long maxPhotoSize = 0;
  /**
   * True only in MODE_RAWCONTACTS. Both this flag and personalSyncAdapter compare the same mode
   * against different constants, so at most one of them is true.
   */
  protected boolean syncAccountSupported = false;
  protected boolean includeEmptyAccount = false;
  protected long lastContactId = -1;
  /**
   * Stays null until ids() runs in native mode with address mode 1, or until resume reads a
   * positive count. Holds raw contact ids; suspend writes them out and acknowledgeContact removes
   * entries.
   */
  protected ArrayList<Long> pendingIds;
  protected String dbName;
  protected Map<String, String> parameters;
  /**
   * Created lazily by onNewGeneratedUID or getGeneratedUids and maps raw contact id to UID.
   */
  protected LongSparseArray<String> generatedUids;
  /**
   * Keyed by the account local id from AccountTools. readVersionAndId fills it during enumeration,
   * getItem reads it, and close clears it.
   */
  protected LongSparseArray<ContactAccount> contactAccounts;
  protected AccountController accountController;
  protected ListIAdditionalPIM additionalPIM;
  /**
   * One instance serves the whole list. Each ids() call re-initialises it and returns the same
   * object.
   */
  private ISyncIdEnumeration syncIdEnumeration;
  
  /**
   * Creates a new instance of the BContactList class
   * @param accountController
   * @param db device DB identifier
   * @param context Context
   * @param parameters received from the client
   * @param additionalPIM 
   * @throws IOException If raw contact uri retrieved by accountController not valid
   */
  public BContactList(AccountController accountController, int db, Context context, Map<String, String> parameters, ListIAdditionalPIM additionalPIM) throws IOException {
    // Order matters here: parameters must be stored before they are read, and syncAccountSupported
    // must be set before initSupportedFields uses it.
    this.context = context;
    this.dbId = db;
    this.accountController = accountController;
    
    this.parameters = parameters;
    
    this.additionalPIM = additionalPIM;
    
    contactAccounts = new LongSparseArray<ContactAccount>();
    
    // Boolean.parseBoolean(null) returns false, so a missing parameter leaves empty accounts
    // excluded.
    includeEmptyAccount = Boolean.parseBoolean(this.parameters.get("includeEmptyAccount"));
    
    // we fetch the display names now (will be used in some tuning features)
    displayNames = fetchDisplayNames(context);
    
    String value = this.parameters.get("manageEmptyPhoneType");
    if ((value != null) && (value.length() > 0)) {
      manageEmptyPhoneType = Boolean.parseBoolean(value);
    }
    
    // Defaults to true; only a non-empty parameter can change it, as with manageEmptyPhoneType.
    usePhotoFull = true;
    value = this.parameters.get("usePhotoFull");
    if ((value != null) && (value.length() > 0)) {
      usePhotoFull = Boolean.parseBoolean(value);
    }
    
    // Derived from the controller mode once; later mode changes are not seen by this flag.
    syncAccountSupported = this.accountController.getMode() == AccountController.AccountControllerMode.MODE_RAWCONTACTS;
    
    personalSyncAdapter = this.accountController.getMode() == AccountController.AccountControllerMode.MODE_NATIVE;
    
    // A non-empty DbName parameter overrides the name the connector factory derives from dbId.
    String paramDbName = parameters.get("DbName");
    if ((paramDbName != null) && (paramDbName.length() > 0)) {
      dbName = paramDbName;
    } else {
      dbName = BConnectorFactory.getDbName(dbId);
    }
    
    // Must run after the mode checks above, because it drops field 1410 from the lookup set when
    // sync accounts are unsupported.
    initSupportedFields();
    
    batchCollector = new BatchModeCollector(context, ContactsContract.AUTHORITY);
    
    // A failure here aborts construction with an IOException, although batchCollector has already
    // been created.
    try {
      rawContactUri = this.accountController.getRawContactUri();
    } catch (PIMException pimex) {
      Log.e(CoreConfig.LOG_TAG, "BContactList - BContactList: error while retrieving raw contact URI", pimex); //$NON-NLS-1$
      throw new IOException("Bad raw contact URI"); //$NON-NLS-1$
    }
    
    // Created last and given this list, so the enumeration sees fully initialised state.
    syncIdEnumeration = new DefaultRawIdEnumeration(this.context, this);
  }
  
  /**
   * Returns the used accountController
   */
  public final AccountController getAccountController() {
    return accountController;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#usePersonalSyncAdapter()
   */
  @Override
  public boolean usePersonalSyncAdapter() {
    return personalSyncAdapter;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#supportSyncAccount()
   */
  @Override
  public boolean supportSyncAccount() {
    return syncAccountSupported;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#getDbId()
   */
  @Override
  public int getDbId() {
    return dbId;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#getContext()
   */
  @Override
  public Object getContext() {
    return context;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#getDontReverseFormattedName()
   */
  @Override
  public boolean getDontReverseFormattedName() {
    return dontReverseFormattedName;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#setDontReverseFormattedName(boolean)
   */
  @Override
  public void setDontReverseFormattedName(boolean boolParam) {
    dontReverseFormattedName = boolParam;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#close()
   */
  @Override
  public void close() {
    // Teardown runs in order: release the enumeration, drop cached accounts, purge rows flagged
    // deleted in native mode with address mode 1, then commit queued operations.
    syncIdEnumeration.release();
    contactAccounts.clear();
    if (enumerationMode == 1 && (accountController.getMode() == AccountController.AccountControllerMode.MODE_NATIVE)) {
      if (CoreConfig.DEBUG) {
        Log.d(CoreConfig.LOG_TAG, "BContactList - removeAllFlagDeleted: start ..."); //$NON-NLS-1$
      }
      // In native mode personalSyncAdapter is true, so the URI carries CALLER_IS_SYNCADAPTER. The
      // provider then removes the rows matching deleted>0 instead of only flagging them.
      int deleted = context.getContentResolver().delete(toSyncAdapterUri(rawContactUri), "deleted>0", null); //$NON-NLS-1$
      if (CoreConfig.DEBUG) {
        Log.d(CoreConfig.LOG_TAG, "BContactList - removeAllFlagDeleted: deleted = " + deleted); //$NON-NLS-1$
      }
    }
    pendingIds = null;
    
    // Null-checked because an earlier suspend may already have committed and cleared the
    // collector.
    if (batchCollector != null) {
      batchCollector.commit();
      batchCollector = null;
    }
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#suspend(java.io.DataOutputStream)
   */
  @Override
  public void suspend(DataOutputStream out) {
    // Saved state is an int count followed by that many longs. For example, pendingIds [17, 42] is
    // written as 2, 17, 42, and a null pendingIds is written as a single 0. Writing happens only
    // in native mode with a non-null stream.
    if (out != null && (accountController.getMode() == AccountController.AccountControllerMode.MODE_NATIVE)) {
      try {
        int size;
        if (pendingIds == null) {
          size = 0;
        } else {
          size = pendingIds.size();
        }
        if (CoreConfig.DEBUG) {
          Log.d(CoreConfig.LOG_TAG, "BContactList - suspend: saving items count = " + size); //$NON-NLS-1$
        }
        out.writeInt(size);
        if ((pendingIds != null) && (pendingIds.size() > 0)) {
          for (Long rawId : pendingIds) {
            if (CoreConfig.DEBUG) {
              Log.d(CoreConfig.LOG_TAG, "BContactList - suspend: writing id " + rawId); //$NON-NLS-1$
            }
            out.writeLong(rawId);
          }
          if (CoreConfig.DEBUG) {
            Log.d(CoreConfig.LOG_TAG, "BContactList - suspend, contact count = " + pendingIds.size()); //$NON-NLS-1$
          }
        }
      } catch (IOException e) {
        Log.e(CoreConfig.LOG_TAG, "BContactList -  suspend", e); //$NON-NLS-1$
      }
    }
    
    // Queued operations are committed whether the id write succeeded, failed or was skipped.
    batchCollector.commit();
    batchCollector = null;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#resume(java.io.DataInputStream)
   */
  @Override
  public void resume(DataInputStream in) throws SyncException {
    // Reads the layout suspend writes, with the same native-mode condition. The stream 2, 17, 42
    // restores pendingIds as [17, 42]; a count of 0 leaves pendingIds as it was.
    if (accountController.getMode() == AccountController.AccountControllerMode.MODE_NATIVE) {
      if (CoreConfig.DEBUG) {
        Log.d(CoreConfig.LOG_TAG, "BContactList@BContactList - resume - start ..."); //$NON-NLS-1$
      }
      try {
        int size = in.readInt();
        if (size > 0) {
          pendingIds = new ArrayList<Long>(size);
          if (CoreConfig.DEBUG) {
            Log.d(CoreConfig.LOG_TAG, "BContactList - resume, contact count = " + size); //$NON-NLS-1$
          }
        }
        for (int i = 0; i < size; i++) {
          Long rawColumnIndex = in.readLong();
          if (CoreConfig.DEBUG) {
            Log.d(CoreConfig.LOG_TAG, "BContactList - resume: reading id " + rawColumnIndex); //$NON-NLS-1$
          }
          pendingIds.add(rawColumnIndex);
        }
      } catch (IOException e) {
        Log.e(CoreConfig.LOG_TAG, "BContactList - resume: can't read items.", e); //$NON-NLS-1$
        // Any read failure is reported to the engine as a SyncException instead of an IOException.
        throw new SyncException(26);
      }
      
    }
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#getName()
   */
  @Override
  public String getName() {
    return dbName;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#items()
   */
  @Override
  public Enumeration<PIMItem> items() {
    return null;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#items(com.vallevel.sync.client.pim.api.PIMItem)
   */
  @Override
  public Enumeration<PIMItem> items(PIMItem paramPIMItem) {
    return null;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#items(java.lang.String)
   */
  @Override
  public Enumeration<PIMItem> items(String matchingAll) {
    return null;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#getSupportedAttributes(int)
   */
  @Override
  public int[] getSupportedAttributes(int field) {
    // Returns a newly allocated array on each call, so callers may modify it. Fields not listed
    // get null.
    switch (field) {
    case 100:
      return new int[] {32, 8, 512};
    case 103:
      return new int[] {8, 512, 32, 16, 131072};
    case 107:
      return new int[] {1, 2, 4, 8, 16, 131072};
    case 110:
      return new int[] {1, 2};
    case 114:
      return new int[] {8, 12, 512, 516, 528, 576, 4608, 32, 36, 131072, 1, 2, 16, 64, 1024, 2048,
          4096, 8192, 16384, 32768, 65536};
    case 117:
      return new int[] {8, 512, 32, 1};
    case 1100:
      return new int[] {1048584, 8388616, 67108872, 1073741832, 536870920, 268435464, 2097160,
          4194312, -2147483640, 1049088, 8389120, 67109376, 1073742336, 536871424,
          268435968, 2097664, 4194816, -2147483136, 1048608, 8388640, 67108896,
          1073741856, 536870944, 268435488, 2097184, 4194336, -2147483616, 1310720,
          8650752, 67371008, 1074003968, 537133056, 268697600, 2359296, 4456448,
          -2147221504, 131072};
    case 125:
      return new int[] {1, 2, 4, 8, 16, 64, 65536, 512, 1024, 2048, 4096, 8192, 16384,
          32768, 131072};
    case 126:
      return new int[] {32, 131072};
    default:
      return null;
    }
  }
  
  /**
   * Initialize Supported Fields
   */
  private void initSupportedFields() {
    // The array is shared with BContact, while the SparseBooleanArray gives lookups without
    // scanning it.
    supportedFields = BContact.allFields;
    supportedFieldSet = new SparseBooleanArray(supportedFields.length);
    for (int field : supportedFields) {
      supportedFieldSet.put(field, true);
    }
    
    if (!syncAccountSupported) {
      // Only the lookup set loses 1410, so getSupportedFields can still list a field that
      // isSupportedField rejects.
      supportedFieldSet.delete(1410);
    }
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#getSupportedFields()
   */
  @Override
  public int[] getSupportedFields() {
    return supportedFields;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#maxValues(int)
   */
  @Override
  public int maxValues(int arg0) {
    return 0;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#isSupportedField(int)
   */
  @Override
  public boolean isSupportedField(int field) {
    // SparseBooleanArray.get returns false for keys never put, so unknown field ids report as
    // unsupported.
    return supportedFieldSet.get(field);
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#getFieldDataType(int)
   */
  @Override
  public int getFieldDataType(int field) {
    // Any field not listed falls through to data type 4.
    switch (field) {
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
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#getSupportedArrayElements(int)
   */
  @Override
  public int[] getSupportedArrayElements(int field) {
    return null;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#isSupportedArrayElement(int, int)
   */
  @Override
  public boolean isSupportedArrayElement(int field, int arrayElement) {
    return false;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#isSupportedAttribute(int, int)
   */
  @Override
  public boolean isSupportedAttribute(int field, int attribute) {
    return false;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#stringArraySize(int)
   */
  @Override
  public int stringArraySize(int field) {
    // Returns 0 for fields not listed, including 101, 110 and 118, which getFieldDataType does
    // handle.
    switch (field) {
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
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#getArrayElementLabel(int, int)
   */
  @Override
  public String getArrayElementLabel(int field, int index) {
    return null;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#getAttributeLabel(int)
   */
  @Override
  public String getAttributeLabel(int index) {
    return null;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#getFieldLabel(int)
   */
  @Override
  public String getFieldLabel(int index) {
    return null;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#ids(int, com.vallevel.sync.client.pim.api.IFields, com.vallevel.sync.client.pim.api.IPIMFilterRecord)
   */
  @Override
  public Enumeration<TSyncId> ids(int addressMode, IFields fieldFilter, IPIMFilterRecord pimFilter) throws PIMException {
    // The server-id cache is cleared so each enumeration resolves account server ids afresh.
    enumerationMode = addressMode;
    accountController.clearServerIdCache();
    
    // A list created here, or one restored by resume, is kept; the null check stops a later ids()
    // call from discarding restored ids.
    if (pendingIds == null && enumerationMode == 1 && (accountController.getMode() == AccountController.AccountControllerMode.MODE_NATIVE)) {
      pendingIds = new ArrayList<Long>();
    }
    
    // The pendingIds reference itself is handed over, so the enumeration and acknowledgeContact
    // work on the same list.
    syncIdEnumeration.init(addressMode, fieldFilter, additionalPIM, pendingIds);
    
    return syncIdEnumeration;
  }
  
  /**
   * Creates a new, empty contact for this list.
   * @return the new contact, or null if it could not be created
   */
  public final Contact createContact() {
    // Id -1 marks a contact with no provider row yet. A construction failure is logged and turned
    // into null.
    try {
      return newContact(-1);
    } catch (PIMException e) {
      Log.e(CoreConfig.LOG_TAG, "BContactList -  createContact", e); //$NON-NLS-1$
      return null;
    }
  }
  
  /** 
   * Factory method to create a Contact object for this list. <br>
   * This allows the PIM API to support different Contact implementations.
   * @return An object that implements the Contact interface.
   * @throws PIMException if something goes wrong in creating or reading the Contact.
   */
  private Contact newContact(long androidId) throws PIMException {
    return new BContact(context, androidId, this);
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#delete(java.lang.String)
   */
  @Override
  public void delete(final String id) {
    if (CoreConfig.DEBUG) {
      Log.d(CoreConfig.LOG_TAG, "BContactList - delete"); //$NON-NLS-1$
    }
    // The id must be a decimal raw contact id; Long.parseLong throws NumberFormatException
    // otherwise, and that exception is not caught here.
    final long androidId = Long.parseLong(id);
    
    Uri uri = ContentUris.withAppendedId(rawContactUri, androidId);
    uri = toSyncAdapterUri(uri);
    ContentProviderOperation op = ContentProviderOperation.newDelete(uri).build();
    // Queued only; the row is removed when the collector is next committed.
    batchCollector.addDelete(op);
  }
  
  public final void acknowledgeContact(final String id) {
    // Outside personal sync adapter mode nothing is written or removed.
    if (personalSyncAdapter) {
      if (CoreConfig.DEBUG) {
        Log.d(CoreConfig.LOG_TAG, "BContactList - onContactAcknowledged: update contact " + id); //$NON-NLS-1$
      }
      final long androidId = Long.parseLong(id);
      Uri uri = ContentUris.withAppendedId(this.rawContactUri, androidId);
      uri = toSyncAdapterUri(uri);
      ContentValues values = new ContentValues(2);
      // Setting DIRTY to 0 through the sync-adapter URI clears the change flag. An update without
      // CALLER_IS_SYNCADAPTER would make the provider set DIRTY again.
      values.put(ContactsContract.RawContacts.SYNC1, Integer.valueOf(1));
      values.put(ContactsContract.RawContacts.DIRTY, Integer.valueOf(0));
      batchCollector.addUpdate(ContentProviderOperation.newUpdate(uri).withValues(values).build());
      if ((pendingIds != null)
          && (accountController.getMode() == AccountController.AccountControllerMode.MODE_NATIVE)) {
        // Long.valueOf selects List.remove(Object), so the matching id is removed and not the
        // element at that index.
        pendingIds.remove(Long.valueOf(androidId));
      }
    }
  }
  
  public final void removeContact(final String id) {
    // Deletion happens only in personal sync adapter mode; otherwise the call does nothing.
    if (personalSyncAdapter) {
      delete(id);
    }
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#count()
   */
  @Override
  public int count() throws PIMException {
    // Delegates to the shared enumeration, so the count reflects the state ids() last set up.
    final int count = syncIdEnumeration.count();
    if (CoreConfig.DEBUG) {
      Log.d(CoreConfig.LOG_TAG, "BContactList - count() # of contacts: " + count); //$NON-NLS-1$
    }
    return count;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#getItem(com.vallevel.sync.client.engine.engineclient.TSyncId, boolean, com.vallevel.sync.client.pim.api.IFields)
   */
  @Override
  public PIMItem getItem(TSyncId id, boolean fullLoad, IFields fields) {
    // A null id keeps -1, so a new, unsaved BContact is returned.
    long androidId = -1;
    try {
      BContact contact = null;
      if (id != null) {
        androidId = Long.parseLong(id.getId());
      }
      if (CoreConfig.DEBUG) {
        Log.d(CoreConfig.LOG_TAG, "BContactList - SYNC - getContact - Id = " + androidId); //$NON-NLS-1$
      }
      contact = (BContact) newContact(androidId);
      // Account resolution needs sync-account support and a non-null id, and depends on
      // readVersionAndId having stored the account during enumeration.
      if (supportSyncAccount()) {
        if (id != null) {
          long accountId = id.getAccountId();
          if (contactAccounts == null) {
            Log.w(CoreConfig.LOG_TAG, "BContactList - SYNC - getContact - Map of ContactAccount is null for id = " //$NON-NLS-1$ 
                + androidId);
            throw new PIMException("No sync account", 12); //$NON-NLS-1$
          }
          // When the account is missing and fullLoad is false, the contact is returned without a
          // sync account id.
          ContactAccount contactAccount = contactAccounts.get(accountId);
          if (contactAccount != null) {
            String serverId = accountController.getServerId(contactAccount.getName(), contactAccount.getType());
            if (CoreConfig.DEBUG) {
              Log.d(CoreConfig.LOG_TAG, "BContactList - SYNC - getContact - Account Server Id = " + accountId); //$NON-NLS-1$
            }
            // A known account whose server id is null or empty is treated as an error, even for a
            // partial load.
            if (TextUtils.isEmpty(serverId)) {
              throw new PIMException("Contact has unknown sync account server ID", 12); //$NON-NLS-1$
            }
            contact.setSyncAccountId(serverId);
          } else if (fullLoad) {
            Log.w(CoreConfig.LOG_TAG, "BContactList - SYNC - getContact - ContactAccount is null for id = " + androidId); //$NON-NLS-1$ 
            throw new PIMException("Sync account not found", 12); //$NON-NLS-1$
          }
        }
      }
      
      // A full load reads the requested fields; otherwise the contact is only marked modified.
      if (fullLoad) {
        contact.refresh(fields);
      } else {
        contact.markModified(true);
      }
      return contact;
    } catch (PIMException e) {
      // Any PIMException is logged and turned into null, so callers must handle a null item.
      Log.e(CoreConfig.LOG_TAG, "BContactList - getItem ", e); //$NON-NLS-1$
      return null;
    }
  }
  
  /**
   * Add param to Uri to call as SyncAdapter if personalSyncAdapter is selected
   * @param uri Uri to process
   * @return processed Uri
   */
  protected final Uri toSyncAdapterUri(Uri uri) {
    // For example, .../raw_contacts/12 becomes .../raw_contacts/12?caller_is_syncadapter=true; in
    // raw-contacts mode the URI is returned unchanged.
    if (personalSyncAdapter) {
      return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build(); //$NON-NLS-1$
    }
    return uri;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#supportDetectionModifications()
   */
  @Override
  public boolean supportDetectionModifications() {
    // Only native mode reports modification detection.
    return (accountController.getMode() == AccountController.AccountControllerMode.MODE_NATIVE);
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#itemsByCategory(java.lang.String)
   */
  @Override
  public Enumeration<PIMItem> itemsByCategory(String arg0) {
    return null;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#addCategory(java.lang.String)
   */
  @Override
  public void addCategory(String category) {
    // not supported
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#deleteCategory(java.lang.String, boolean)
   */
  @Override
  public void deleteCategory(String category, boolean arg1) {
    // not supported
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#getCategories()
   */
  @Override
  public String[] getCategories() {
    // not supported
    return null;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#isCategory(java.lang.String)
   */
  @Override
  public boolean isCategory(String category) {
    // not supported
    return false;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#maxCategories()
   */
  @Override
  public int maxCategories() {
    // not supported
    return 0;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#renameCategory(java.lang.String, java.lang.String)
   */
  @Override
  public void renameCategory(String currentCategory, String newCategory) {
    // not supported
  }
  
  /**
   * Checks the field against the attributes of the Android device.
   * 
   * @param fieldId the index of the field
   * @return the result of the device check for this field
   */
  private static boolean isDeviceSupported(int fieldId) {
    DeviceFactory.getExistingInstance();
    // The instance fetched above is not used; the result comes only from
    // AndroidDevice.hasAttributes.
    return AndroidDevice.hasAttributes(fieldId);
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#groupingArrayPos(int, int, com.vallevel.sync.client.pim.api.IFields)
   */
  @Override
  public int groupingArrayPos(int fieldId, int attribute, IFields arg2) {
    // Attribute 1400 on a device-supported field returns that field's stringArraySize, for example
    // 7 for field 100. Any other attribute, or a field the device does not support, returns -1.
    if (isDeviceSupported(fieldId)) {
      int size = stringArraySize(fieldId);
      
      switch (attribute) {
      case 1400:
        return size;
      default:
        return -1;
      }
    }
    return -1;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#getGroupingField(int, com.vallevel.sync.client.pim.api.IFields)
   */
  @Override
  public int getGroupingField(int fieldId, IFields fields) {
    if (isDeviceSupported(fieldId)) {
      // fields is dereferenced only when the device supports the field, so it may be null
      // otherwise.
      if (fields.isSupported(1400, 0)) {
        return 1400;
      }
    }
    return -1;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#setGroupId(java.lang.String)
   */
  @Override
  public void setGroupId(String arg0) {
    // not supported
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#getBatchModeCollector()
   */
  @Override
  public IBatchModeCollector getBatchModeCollector() {
    return batchCollector;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#batchModeStart(java.util.List)
   */
  @Override
  public void batchModeStart(List<String> contactsIdToRead) {
    if (VersionTools.getSdkVersion() < 5) {
      
    }
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#batchModeEnd()
   */
  @Override
  public IBatchModeCollector.BatchModeResult batchModeEnd() {
    // The committed collector is replaced at once, so operations queued after this call go into a
    // new batch.
    IBatchModeCollector.BatchModeResult result = batchCollector.commit();
    batchCollector = new BatchModeCollector(context, ContactsContract.AUTHORITY);
    // A null result or an empty virtual-id map leaves this false, so additionalPIM.batchModeEnd
    // runs in that case.
    boolean hasMapVirtualIds = (result != null && (result.mapVirtualIds != null) && (result.mapVirtualIds.size() > 0));
    // the additional PIM is finalized here only when no virtual ids were mapped
    if ((additionalPIM != null) && !hasMapVirtualIds) {
      additionalPIM.batchModeEnd();
    }
    return result;
  }
  
  /**
   * Returns the server id of the given sync account.
   */
  public final String getAccountServerId(String accountName, String accountType) {
    return accountController.getServerId(accountName, accountType);
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#batchModeUpdateItemsHashcode(java.util.List, java.util.Map)
   */
  @Override
  public void batchModeUpdateItemsHashcode(List<TBatchCmd> listBatchCmd, Map<TSyncItem, TSyncId> listNewItems) {
    if (CoreConfig.DEBUG) {
      Log.d(CoreConfig.LOG_TAG, "BContactList - SYNC - batchModeUpdateNewItemsHashcode"); //$NON-NLS-1$
    }
    // Column order fixes the cursor indexes read below (0 id, 1 version, 2 starred), which differ
    // from the layout readVersionAndId expects.
    final String[] columns = new String[] {ContactsContract.RawContacts._ID, ContactsContract.RawContacts.VERSION, ContactsContract.RawContacts.STARRED};
    
    // Used only as initial HashMap capacity. Duplicate keys mean the map can end up smaller.
    int size = ((listBatchCmd == null) ? 0 : listBatchCmd.size());
    size += ((listNewItems == null) ? 0 : listNewItems.size());
    Map<String, TSyncId> map = new HashMap<String, TSyncId>(size);
    
    if (listBatchCmd != null) {
      for (TBatchCmd batchCmd : listBatchCmd) {
        // Batch commands are keyed by their existing raw id.
        map.put(batchCmd.SyncId._id, batchCmd.SyncId);
      }
    }
    
    if (listNewItems != null) {
      for (Map.Entry<TSyncItem, TSyncId> entry : listNewItems.entrySet()) {
        // New items are keyed by ClientId and point at their new TSyncId. A key already added from
        // the batch commands is overwritten by the new item.
        map.put(entry.getKey().ClientId, entry.getValue());
      }
    }
    
    // An empty map skips the provider query entirely.
    if (map.size() > 0) {
      SelectInIterator iterator = new SelectInIterator(context, rawContactUri, columns,
          ContactsContract.RawContacts._ID + " IN ", null, map.keySet().iterator(), map.size()); //$NON-NLS-1$
      while (iterator.hasNext()) {
        // Each cursor is read at its current row without moving it, so the iterator must return it
        // already positioned.
        Cursor cursor = iterator.next();
        if (cursor != null) {
          String id = cursor.getString(0);
          int version = cursor.getInt(1);
          int starred = cursor.getInt(2);
          // Same computation from version and starred as readVersionAndId, so hashes stored here
          // match those produced during enumeration.
          int hashcode = BUtils.computeHashcode(version, starred);
          // A returned id missing from the map is logged and skipped; ids the provider does not
          // return keep their previous hashcode.
          TSyncId syncId = map.get(id);
          if (syncId != null) {
            syncId.setHashcode(hashcode);
          } else {
            Log.e(CoreConfig.LOG_TAG, "BContactList - SYNC - batchModeUpdateNewItemsHashcode: TSyncId not found."); //$NON-NLS-1$
          }
        }
      }
      // Closed only after the loop; an exception thrown inside the loop would leave it open.
      iterator.close();
    }
  }
  
  /**
   * Read version for the found id
   */
  public final TSyncId readVersionAndId(final BContactList list, final Cursor cursor) {
    if (CoreConfig.DEBUG) {
      Log.d(CoreConfig.LOG_TAG, "BContactList - SYNC - getVersionAndId"); //$NON-NLS-1$
    }
    // Expects columns in the order 0 id, 1 starred, 2 version; columns 3 and 4 (account name and
    // type) are read only when sync accounts are supported.
    int version = cursor.getInt(2);
    long id = cursor.getLong(0);
    int starred = cursor.getInt(1);
    int hashcode = BUtils.computeHashcode(version, starred);
    if (verboseLog) {
      Log.v(CoreConfig.LOG_TAG,
          "BContactList - SYNC - getVersionAndId - Version = " + version + " Starred = " + starred + " HashCode = " + hashcode); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
    
    // The account id starts at 0 and is set below only when sync accounts are supported.
    TSyncId syncId = new TSyncId(Long.toString(id), 0L, hashcode);
    // Support is checked on the list passed in, while context and contactAccounts come from this
    // instance.
    if (list.supportSyncAccount()) {
      String accountName = cursor.getString(3);
      String accountType = cursor.getString(4);
      if (CoreConfig.DEBUG) {
        Log.d(CoreConfig.LOG_TAG, "BContactList - SYNC - getVersionAndId - Account name = " + accountName + " type = " + accountType); //$NON-NLS-1$ //$NON-NLS-2$
      }
      ContactAccount contactAccount = new ContactAccount(context, accountName, accountType);
      long accountId = AccountTools.getAccountLocalId(contactAccount);
      if (CoreConfig.DEBUG) {
        Log.d(CoreConfig.LOG_TAG, "BContactList - SYNC - getVersionAndId - Account LocalId = " + accountId); //$NON-NLS-1$
      }
      // Contacts sharing an account overwrite the same entry, so the map holds one ContactAccount
      // per local account id.
      contactAccounts.put(accountId, contactAccount);
      syncId.setAccountId(accountId);
    }
    
    return syncId;
  }
  
  /* (non-Javadoc)
   * @see com.vallevel.sync.client.pim.api.PIMList#onNewGeneratedUID(long, java.lang.String)
   */
  @Override
  public void onNewGeneratedUID(long rawContactId, String uid) {
    if (CoreConfig.DEBUG) {
      Log.d(CoreConfig.LOG_TAG, "BContactList - SYNC - onNewGeneratedUID - " + rawContactId + " <--> " + uid); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
    // A second UID for the same raw contact id replaces the first.
    if (generatedUids == null) {
      generatedUids = new LongSparseArray<String>();
    }
    generatedUids.put(rawContactId, uid);
  }
  
  /**
   * Get a SparseArray containing UIDs generated during process
   */
  public final LongSparseArray<String> getGeneratedUids() {
    // Never returns null, and it returns the live array, so changes made by the caller affect this
    // list.
    if (generatedUids == null) {
      generatedUids = new LongSparseArray<String>();
    }
    return generatedUids;
  }
  
  /**
   * @return true if contact with displayName is in already present in Database. False otherwise
   */
  public final boolean containsDisplayName(String displayName) {
    // Null or empty names always give false. contains does a linear, case-sensitive search of the
    // construction-time snapshot.
    if (!TextUtils.isEmpty(displayName) && (displayNames != null)) {
      return displayNames.contains(displayName);
    }
    return false;
  }
  
  /**
   * Retrieve list of all display names
   * @param context
   * @return List of all display names
   */
  private static List<String> fetchDisplayNames(Context context) {
    List<String> allDisplayNames = new ArrayList<String>();
    Cursor cursor = null;
    try {
      // Queries aggregated Contacts rather than raw contacts, and rows with a null display name
      // are added as null.
      cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[] {ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
      
      if ((cursor != null) && (cursor.getCount() > 0)) {
        while (cursor.moveToNext()) {
          allDisplayNames.add(cursor.getString(0));
        }
      }
    } catch (Exception ex) {
      Log.e(CoreConfig.LOG_TAG, "BContactList - SYNC - fetchContactsForDeDuplication Exception", ex); //$NON-NLS-1$
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return allDisplayNames;
  }
  
}
