/*
 * Presents the device's contact accounts as a sync data store that the engine can list, read and
 * delete, but not add to or replace. initConnector takes the account controller and the store
 * name. open loads the accounts into a sparse array keyed by local account id, and listing,
 * reading and deleting all use that array, so open must come first. createListIds builds sync ids
 * from non-slave accounts, each hashed from name, type and read-only flag, and records the hash
 * codes of slave accounts in shared preferences. getEntry encodes one account through
 * BSyncAccountObjectEncoder, and deleteEntry removes one account and writes the rest back through
 * the controller.
 */
package com.vallevel.sync.client.connector.syncaccount;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.sync.AccountController;
import com.vallevel.sync.client.connector.BConnectorFactory;
import com.vallevel.sync.client.connector.TConnectorParameters;
import com.vallevel.sync.client.engine.engineclient.BMapping;
import com.vallevel.sync.client.engine.engineclient.IBatchModeCollector;
import com.vallevel.sync.client.engine.engineclient.IBatchModeCollector.BatchModeResult;
import com.vallevel.sync.client.engine.engineclient.IDataConnector;
import com.vallevel.sync.client.engine.engineclient.IDataConnector.ConflictRules;
import com.vallevel.sync.client.engine.engineclient.SyncException;
import com.vallevel.sync.client.engine.engineclient.TBatchCmd;
import com.vallevel.sync.client.engine.engineclient.TConnectorCapabilities;
import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.engine.engineclient.TSyncItem;
import com.vallevel.sync.client.engine.parser.PARSERENUM$SyncMode;
import com.vallevel.sync.client.engine.parser.TDataStore;
import com.vallevel.sync.client.engine.parser.TEncodingInf;
import com.vallevel.sync.client.engine.parser.TProperty;
import com.vallevel.sync.client.engine.parser.TSyncCapabilities;
import com.vallevel.tools.account.AccountTools;
import com.vallevel.tools.account.ContactAccount;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BSyncAccountConnector implements IDataConnector {
	protected final static boolean LOCAL_DEBUG = CoreConfig.DEBUG && false;
	private final static String TAG = "SYNC - BSyncAccountConnector - ";
	protected int _DbId;

	private String _clientDbName;

	private TConnectorParameters _parameters;

	/**
	 * Ids loaded by createListIds and kept for two listings in a row; null between pairs of
	 * listings.
	 */
	private List<TSyncId> _ids;
	private Iterator<TSyncId> _idsEnum;

	/**
	 * Accounts keyed by local account id, filled by open and shrunk by deleteEntry.
	 */
	private SparseArray<ContactAccount> _items;
	/**
	 * Set when deleteEntry removes an account; cleared by open and createListIds; reported by
	 * checkNumberOfChangeRequired.
	 */
	private boolean _bNewCheckNumberOfChangedRequired = false;

	private TConnectorCapabilities _capabilities = new TConnectorCapabilities();

	/**
	 * Counts createListIds calls within the current pair; always 0 or 1 between calls.
	 */
	private int _listIdCount;
	private Context _context;

	public BSyncAccountConnector() {
		// The content type set here is the same string used in getDataStore and getEntry.
		_capabilities.UseHashCode = true;
		_capabilities.UseMapping = true;
		_capabilities.UseSoftDelete = false;
		_capabilities.IsHierarchical = false;
		_capabilities.OneItemPerPackage = false;
		_capabilities.SupportTruncatedItem = false;
		_capabilities.FolderContentType = null;
		_capabilities.ContentType = "application/sync-account+wbxml";
	}

	private AccountController _accountController;

	@Override
	public void initConnector(Context applicationContext, int dbId, Map<String, String> serverConfiguration, Map<String, Object> initParameters)
			throws IOException {
		_DbId = dbId;
		_context = applicationContext;
		// The account controller must be stored under "AC"; open calls it, and deleteEntry refuses
		// to work without it.
		_accountController = (AccountController) initParameters
				.get("AC");
		String tmpClientDBName = serverConfiguration
				.get("DbName");
		// A non-empty DbName from the server configuration wins; otherwise the factory name for
		// dbId is used.
		if (!TextUtils.isEmpty(tmpClientDBName))
			_clientDbName = tmpClientDBName;
		else
			_clientDbName = BConnectorFactory.getDbName(dbId);
	}

	@Override
	public final TConnectorCapabilities getCapabilities() {
		return _capabilities;
	}

	@Override
	public String getFilterRecord() {
		return null;
	}

	@Override
	public boolean hasMoreData() {
		return false;
	}

	@Override
	public TProperty[] getFilterFields() {
		return null;
	}

	@Override
	public boolean useNatifSyncAdapter() {
		return false;
	}

	@Override
	public boolean sendDevInf() {
		return false;
	}

	@Override
	public String getLocalName() {
		return _clientDbName;
	}

	@Override
	public String getParameters() {
		return null;
	}

	@Override
	public void init(Map<String, Object> initParameters, DataInputStream izConnectorParameters) throws SyncException {

		_parameters = (TConnectorParameters) initParameters.get("UI");

	}

	@Override
	public boolean open(int syncMode) throws SyncException {
		if (LOCAL_DEBUG) {
			String tag = CoreConfig.TAG;
		}
		_bNewCheckNumberOfChangedRequired = false;


		List<ContactAccount> accounts = _accountController
				.loadContactAccounts();
		// The capacity is sized to the account count; if two accounts share a local id, the later
		// put replaces the earlier one.
		_items = new SparseArray<>(
				accounts.size());

		for (ContactAccount account : accounts) {
			_items.put(AccountTools.getAccountLocalId(account), account);
		}
		// The return value only reports whether the sync mode is a marked mode; loading the
		// accounts happens either way.
		boolean retValue = PARSERENUM$SyncMode.isMarkedMode(syncMode);

		return retValue;
	}

	@Override
	public TDataStore getDataStore() {
		TDataStore dataStore = new TDataStore();
		dataStore.SourceRef = _clientDbName;
		dataStore.EncodingPref = new TEncodingInf();
		dataStore.EncodingPref.ContentType = "application/sync-account+wbxml";
		dataStore.EncodingPref.Version = "1.0";
		// Decoding and encoding share one TEncodingInf object, so a change to one also changes the
		// other.
		dataStore.DecodingPref = dataStore.EncodingPref;
		dataStore.SyncModes = new int[] { 3, 4 };

		dataStore.SyncCapabilities = new TSyncCapabilities[1];

		dataStore.SyncCapabilities[0] = getSyncCapabilities();

		dataStore.SupportHierarchicalSync = false;
		dataStore.MaxGuidSize = 0;
		dataStore.Memory = null;
		return dataStore;
	}

	private TSyncCapabilities getSyncCapabilities() {
		TSyncCapabilities syncCapabilities = new TSyncCapabilities();
		syncCapabilities.ContentType = "application/sync-account+wbxml";
		syncCapabilities.Version = "1.0";
		syncCapabilities.Properties = new TProperty[3];

		syncCapabilities.Properties[0] = new TProperty();
		syncCapabilities.Properties[0].Name = "NAME";

		syncCapabilities.Properties[1] = new TProperty();
		syncCapabilities.Properties[1].Name = "TYPE";

		syncCapabilities.Properties[2] = new TProperty();
		syncCapabilities.Properties[2].Name = "MODE";
		// These values match the "1" and "2" that the encoder writes for the read-only flag.
		syncCapabilities.Properties[2].ValEnums = new String[] { "1", "2" };

		return syncCapabilities;
	}

	@Override
	public boolean hasNextFolderId() {
		return false;
	}

	@Override
	public TSyncId nextFolderId() {
		return null;
	}

	@Override
	public void createListIds(boolean resume, boolean testOnly, long deviceHashCode) throws SyncException {
		if (LOCAL_DEBUG) {
			String tag = CoreConfig.TAG;
		}
		_bNewCheckNumberOfChangedRequired = false;

		// Ids are loaded only on the first call of a pair; the second call walks the same list
		// again with a fresh iterator.
		if (_listIdCount == 0) {
			_ids = loadIds();
		}

		if (_ids != null && _ids.size() > 0) {
			_idsEnum = _ids.iterator();
		}

		// the loaded ids are dropped after the second listing
		_listIdCount++;
		// Call one loads the ids and the count becomes 1; call two reuses them, and the count
		// reaches 2 and drops back to 0 with _ids cleared, so call three reloads.
		if (_listIdCount == 2) {
			_ids = null;
			_listIdCount = 0;
		}

	}

	private List<TSyncId> loadIds() {
		if (LOCAL_DEBUG) {
			String tag = CoreConfig.TAG;
		}
		List<TSyncId> ids = new ArrayList<TSyncId>();

		ArrayList<Integer> slaveIds = getSlaveIds(_context);
		boolean slaveChanged = false;
		for (int i = 0; i < _items.size(); i++) {
			int key = _items.keyAt(i);
			ContactAccount account = _items.get(key);
			// For name "a", type "b" and read-only false, this hashes "a|#|b|#|false", so the hash
			// changes whenever any of the three fields changes.
			int hashCode = (account.name + "|#|" + account.type + "|#|" + account.readOnly).hashCode();

			// Only non-slave accounts become sync ids; slave accounts only have their hash codes
			// recorded.
			if (!account.isSlave()) {
				if (CoreConfig.DEBUG) {
					String tag = CoreConfig.TAG;
				}
				// The sync id is the account's local key written as a string.
				ids.add(new TSyncId(String.valueOf(key), 0,
								hashCode));
			} else {
				if (CoreConfig.DEBUG) {
					String tag = CoreConfig.TAG;
				}
				int caHash = account.hashCode();
				if(!slaveIds.contains(caHash)) {
					slaveIds.add(caHash);
					slaveChanged = true;
				}
			}
		}
		// Preferences are written only when a new hash was added; this method never removes stored
		// hashes.
		if(slaveChanged && slaveIds.size() > 0) {
			saveSlaveIds(_context, slaveIds);
		}
		return ids;
	}

	private static void saveSlaveIds(Context c, ArrayList<Integer> ids) {
		if (ids != null && c != null) {
			// Mode 0 is Context.MODE_PRIVATE.
			SharedPreferences settings = c.getSharedPreferences("slaveAccounts", 0);
			SharedPreferences.Editor prefEditor = settings.edit();
			// The layout is "count" followed by "hashcode_0" up to "hashcode_" plus count minus
			// one, and apply writes it in the background.
			prefEditor.putInt("count", ids.size());

			int counter = 0;
			for (Integer id : ids) {
				prefEditor.putInt("hashcode_" + counter, id);
				counter++;
				if (CoreConfig.DEBUG) {
					String tag = CoreConfig.TAG;
				}
			}

			prefEditor.apply();
		}
	}
	public static ArrayList<Integer> getSlaveIds(Context c) {
		SharedPreferences settings = c.getSharedPreferences("slaveAccounts", 0);
		ArrayList<Integer> ids = new ArrayList<Integer>();

		// Get value
		int count = settings.getInt("count", 0);
		for (int index = 0; index < count; ++index) {
			// A hash of 0 counts as absent, so a missing key or a stored 0 is left out of the
			// result.
			int caHash = settings.getInt("hashcode_" + index, 0);
			if(caHash != 0) {
				if (CoreConfig.DEBUG) {
					String tag = CoreConfig.TAG;
				}
				ids.add(caHash);
			}
		}
		return ids;
	}
	@Override
	public boolean hasNextId() {
		if (_idsEnum == null) {
			return false;
		}
		return _idsEnum.hasNext();

	}

	@Override
	public TSyncId nextSyncId(boolean withItemInfo) {

		// Returns null when no listing has been created yet or when all listed ids have been
		// handed out.
		if (!hasNextId()) {
			return null;
		}

		return _idsEnum.next();

	}

	@Override
	public long replaceEntry(TSyncId id, TSyncItem syncItem) throws SyncException {

		// Replacing an account is always refused.
		throw new SyncException(11);

	}

	@Override
	public TSyncId addEntry(TSyncItem syncItem) throws SyncException {
		// Adding an account is always refused.
		throw new SyncException(14);
	}

	@Override
	public void moveEntry(TSyncId sourceId, TSyncId destinationId) throws SyncException {

	}

	@Override
	public void deleteEntry(String serverId) throws SyncException {
		if (LOCAL_DEBUG) {
			String tag = CoreConfig.TAG;
		}

		if (_accountController == null) {
			throw new SyncException(11);
		}
		// Both a missing controller and an empty id are rejected before parsing; a non-numeric id
		// makes Integer.parseInt throw NumberFormatException.
		if (TextUtils.isEmpty(serverId)) {
			throw new SyncException(11);
		}
		int iSyncId = Integer.parseInt(serverId);
		if (LOCAL_DEBUG) {
			String tag = CoreConfig.TAG;
		}
		List<ContactAccount> toKeepItems = new ArrayList<ContactAccount>();
		// The loop walks a clone because _items is changed inside it, and removing while indexing
		// by position would shift the entries still to be visited.
		SparseArray<ContactAccount> clone = _items.clone();
		for (int clientId = 0; clientId < clone.size(); clientId++) {
			int key = clone.keyAt(clientId);
			if (LOCAL_DEBUG) {
				String tag = CoreConfig.TAG;
			}
			ContactAccount account = clone.get(key);
			if (account != null) {
				// Every other account is kept; the matching one is dropped from _items, its
				// mappings are removed and the change flag is set. If no key matches, every
				// account is kept and still written back.
				if (key != iSyncId) {
					if (LOCAL_DEBUG) {
						String tag = CoreConfig.TAG;
					}
					toKeepItems.add(account);
				} else {
					_items.remove(key);
					if (LOCAL_DEBUG) {
						String tag = CoreConfig.TAG;
					}
					_bNewCheckNumberOfChangedRequired = true;
					BMapping.removeByAccount(_context, 2, key);
				}
			} else {
				if (CoreConfig.DEBUG)
					Log.e(CoreConfig.TAG, "SYNC - BSyncAccountConnector - deleteEntry: account invalid");
			}
		}
		// Replaces the controller's accounts with every account except the deleted one.
		_accountController.setContactAccounts(toKeepItems);
	}

	@Override
	public TSyncItem getEntry(TSyncId id, int syncMode, boolean addMainContent) throws SyncException {
		if (LOCAL_DEBUG) {
			String tag = CoreConfig.TAG;
		}

		if (id == null) {
			Log.w(CoreConfig.TAG, "SYNC - bad id");
			return null;
		}

		ContactAccount contactAccount = _items
				.get(Integer.valueOf(id.getId()));
		if (contactAccount == null)
			throw new SyncException(11);

		BSyncAccountObjectEncoder converter = new BSyncAccountObjectEncoder(
				contactAccount);

		TSyncItem syncItem = new TSyncItem();
		syncItem.EncodingType = "application/sync-account+wbxml";
		// The client id is the same string as the sync id, which is the account's local key.
		syncItem.ClientId = id.getId();
		byte[] datas = converter.encode();
		syncItem.Data = datas;

		return syncItem;
	}

	@Override
	public boolean manageSoftDelete(ArrayList<TSyncId> list) {
		return false;
	}

	@Override
	public void itemStatus(TSyncId id, String serverId, int state) {
		if (CoreConfig.DEBUG) {
			String tag = CoreConfig.TAG;
		}
	}

	@Override
	public void close(DataOutputStream prf) throws SyncException {

	}

	@Override
	public void terminate() {

	}

	@Override
	public void setDataStore(TDataStore dataStoreToSet) {

	}

	@Override
	public int getCount() {
		int count = 0;
		// Between the two listings of a pair the cached ids are counted; otherwise the ids are
		// loaded again without being stored, which needs _items from open.
		if (_ids != null) {
			count = _ids.size();
			if (LOCAL_DEBUG) {
				String tag = CoreConfig.TAG;
			}
		} else {
			count = loadIds().size();
			if (LOCAL_DEBUG) {
				String tag = CoreConfig.TAG;
			}

		}
		return count;
	}

	@Override
	public boolean checkNumberOfChangeRequired() {
		if (LOCAL_DEBUG) {
			String tag = CoreConfig.TAG;
		}
		return _bNewCheckNumberOfChangedRequired;
	}

	@Override
	public TSyncItem compareAndUpdate(TSyncItem newItem, IDataConnector.ConflictRules conflictRules) throws SyncException {
		return null;
	}

	@Override
	public void batchModeUpdateItemsHashcode(List<TBatchCmd> batchs, Map<TSyncItem, TSyncId> addedItems) {

	}

	@Override
	public void batchModeOnSaveItems(List<TBatchCmd> batchModeItems, Map<TSyncItem, TSyncId> addedSyncItems) {

	}

	@Override
	public IBatchModeCollector.BatchModeResult batchModeEnd() {
		return null;
	}

	@Override
	public void batchModeStart(List<String> batchClientIdList) {

	}
}
