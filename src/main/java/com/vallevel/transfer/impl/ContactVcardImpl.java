/*
 * Moves contacts to and from transfer streams and imports SIM contacts into the device's default
 * account. The constructor builds a stream processor for export, plus a PIM processor wired to a
 * contact connector and to an account controller for the given account id. exportContacts must run
 * first: it installs the exporter, opens the PIM processor and sets the initialized flag under a
 * lock. Until then the count, stream, import and partial-item methods throw IllegalStateException.
 * reset clears the flag, closes the PIM processor and cancels the stream processor, while cancel
 * marks both cancelled and shuts the PIM processor down.
 */
package com.vallevel.transfer.impl;

import android.content.Context;
import android.util.Log;

import com.vallevel.api.contactsimport.Account;
import com.vallevel.api.contactsimport.impl.ContactsImportApiTools;
import com.vallevel.api.contactsimport.impl.ContactsImportTool;
import com.vallevel.app.CoreConfig;
import com.vallevel.service.sync.AccountController;
import com.vallevel.sync.client.connector.BConnectorFactory;
import com.vallevel.sync.client.devices.DeviceFactory;
import com.vallevel.tools.account.ContactAccount;
import com.vallevel.transfer.IContactImportListener;
import com.vallevel.transfer.IContactVcard;
import com.vallevel.transfer.IPIMPartiallyTransferredItem;
import com.vallevel.transfer.ITransferListener;
import com.vallevel.transfer.client.ContactExportToFileImpl;
import com.vallevel.transfer.client.StreamProcessor;
import com.vallevel.transfer.parser.xml.XmlParserException;
import com.vallevel.transfer.server.contact.BContactConnector;
import com.vallevel.transfer.server.handler.pim.PimProcessor;
import com.minonia.syncdrive.android.nab.vox.imports.ContactsImportControllerSim;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ContactVcardImpl implements
IContactVcard
{
	/**
	 * Package-visible so the nested import listener can tag its log lines with it.
	 */
	static final String logTag = ContactVcardImpl.class.getSimpleName() + " - ";

	private StreamProcessor streamProcessor;
	private PimProcessor pimProcessor;
	private Context context;
	private boolean initialized;
	private int accountId;
	private int sourceType;
	/**
	 * When true, getIgnoredCount returns zero without querying any accounts.
	 */
	private boolean aggregated = true;
	private boolean cancelled = false;
	/**
	 * Serializes the open in exportContacts with the close in reset.
	 */
	private Object lock = new Object();
	/**
	 * @param context
	 * @param aggregated
	 * @param accountId
	 * @param sourceType
	 * @throws IOException 
	 */
	public ContactVcardImpl(final Context context, final boolean aggregated, final int accountId, final int sourceType) throws IOException {
		this.context = context;

		DeviceFactory.getInstance(this.context);

		this.accountId = accountId;
		this.sourceType = sourceType;
		this.aggregated = aggregated;

		streamProcessor = new StreamProcessor();
		pimProcessor = new PimProcessor(this.context, BConnectorFactory.createConnector(this.context, 
				BContactConnector.class.getName(),
				2, new HashMap<>(), 
				new AccountController(this.context, "accountstoolsmctprefsfile", this.accountId,
						null, true, false, null), null), 
						2);
	}


	/**
	 * Aggregated instance without a source type.
	 * @param context
	 * @param accountId
	 * @throws IOException
	 */
	public ContactVcardImpl(Context context, int accountId) throws IOException {
		// Delegates with aggregated set and source type -1, which getIgnoredCount never reads
		// because its aggregated path returns first.
		this(context, true, accountId, -1);
	}

	@Override
	public final void exportContacts() throws IOException {
		// The exporter is replaced on every call, even when the instance is already initialized.
		streamProcessor.setExporter(new ContactExportToFileImpl(context, aggregated, accountId));
		
			// Later calls stop here, so the PIM processor is opened only once per reset.
			if(initialized)
				return;
			synchronized (lock) {
				streamProcessor.setExporter(new ContactExportToFileImpl(context, aggregated, accountId));
				pimProcessor.open();
				initialized = true;
			}
	}

	
	@Override
	public final void cancel(boolean cleanup) {
		// The cleanup argument is not read, and the PIM processor is both closed and shut down.
		cancelled = true;
		streamProcessor.setCancelled(true);
		if(pimProcessor!=null){
			pimProcessor.cancelled = true;
			pimProcessor.close();
			pimProcessor.shutdown();
		}

	}

	@Override
	public final int getExtractedCount() {
		checkInitialized();
		int count = streamProcessor.getProcessedCount();
		return count;
	}

	@Override
	public final int getIgnoredCount() {
		// for restore, ignored count is the count delta of accounts/device
		int ignoredCount = 0;
		if(aggregated){
			ignoredCount=0;
			return ignoredCount;
		}
		try {
			// Sums the contact counts of the tool's accounts and subtracts the stream processor's
			// count; for example, accounts holding 40 and 25 contacts with a count of 60 give 5.
			ContactsImportTool contactsImportTool = new ContactsImportTool(context, sourceType);
			List<Account> accountList = contactsImportTool.getAccounts(2, true);
			if(accountList!=null){
				for (Iterator iterator = accountList.iterator(); iterator.hasNext();) {
					Account account = (Account) iterator.next();
					if(account.getContactCount()>0){
						ignoredCount += account.getContactCount();
					}
				}
				// On an uninitialized instance this throws, the catch below logs it, and the
				// method returns the unsubtracted sum.
				checkInitialized();
				ignoredCount-=streamProcessor.getCount();
			}
			// A count above the sum, such as 70 against 65, would give -5, which is clamped to 0.
			if(ignoredCount<0)
				ignoredCount=0;
		} catch (Exception e) {
			Log.e(CoreConfig.serviceName, logTag, e);
		}
		return ignoredCount;
	}

	@Override
	public final InputStream getStream(ITransferListener listener, String filename) throws IOException {
		InputStream file = null;
		checkInitialized();
		file = streamProcessor.exportToFile(listener, filename);
		return file;		
	}

	@Override
	public final void importContacts(InputStream stream, ITransferListener listener) throws IOException {
		// Initialization is checked before the null test, so an uninitialized instance gets
		// IllegalStateException rather than IOException.
		checkInitialized();
		if (pimProcessor == null) {
			throw new IOException("Invalid parameter");
		}
		try {
			pimProcessor.parse(stream, listener);
		} catch (XmlParserException e) {
			// Type 4 parse errors are swallowed silently; other types are logged, and the
			// processor is closed either way.
			if(e.getExceptionType() != 4) {
				Log.e(CoreConfig.serviceName, logTag, e);
			}
		}
		pimProcessor.close();
	}

	@Override
	public final void reset() {
		synchronized (lock) {
			initialized = false;
			if(pimProcessor != null) {
				pimProcessor.close();
			}
			if(streamProcessor != null) {
				streamProcessor.cancel();
			}
		}
	}

	@Override
	public final List<IPIMPartiallyTransferredItem> getPartiallyTransferredContacts() {
		checkInitialized();
		// Returns the PIM processor's list as it is; no copy is made here.
		List<IPIMPartiallyTransferredItem> result = pimProcessor.getPartiallyTransferredItems();
		return result;
	}

	@Override
	public final void importFromSim(IContactImportListener contactImportListener) throws IOException {
		try {
			ContactsImportTool importtool = new ContactsImportTool(this.context, this.accountId);
			boolean hasDefaultAccount = false;
			boolean hasSimAccount = false;
			ContactVcardImpl$ContactImportListener importListener = new ContactVcardImpl$ContactImportListener(this, contactImportListener);
			ContactAccount[] simAccounts, dstAccounts;
			Account defaultAccount = null;

			List<Account> accounts = importtool.getAccounts(0, false);

			// Only the first account flagged as default becomes the import destination.
			for (Account account : accounts) {
				if (account.isDefault()) {
					hasDefaultAccount = true;
					defaultAccount = account;
					break;
				}
			}

			// Without a default account nothing is imported and the listener receives no event.
			if (hasDefaultAccount == false) {
				Log.e(logTag, "No default account");
				return;
			}

			ContactsImportControllerSim importTransaction = null;
			try {
				// Only the first SIM account is imported, because the break stops the loop after
				// it whether or not its query started.
				for (Account account : accounts) {
					if (account.isSim()) {
						hasSimAccount = true;
						simAccounts = new ContactAccount[1];
						simAccounts[0] = ContactsImportApiTools.toContactAccount(account);
						dstAccounts = new ContactAccount[1];
						dstAccounts[0] = ContactsImportApiTools.toContactAccount(defaultAccount);

						// creates transaction
						importTransaction = new ContactsImportControllerSim(this.context, importListener, null, simAccounts, dstAccounts[0], 2);
						// runImport is reached only when startQuery returns true; a false result
						// is logged and no other SIM account is tried.
						if(importTransaction.startQuery()) { // succeed
							
							importTransaction.runImport();
						} else {
							Log.e(logTag, " importContacts - startQuery failed no import invoked ");
						}
						break;
					}
				}
				if (hasSimAccount == false) {
					Log.e(logTag, "No Sim account");
				}
			} catch (InterruptedException e) {
				Log.e(logTag, " importContacts - InterruptedException: " + e);
			}
		} catch (Exception e) {
			Log.e(logTag, "ContactsImportException: " + e);
		}
	}
	
	/**
	 * Guards every reader of processor state; only getIgnoredCount's account sum and importFromSim
	 * work without a prior exportContacts.
	 */
	private void checkInitialized() throws IllegalStateException {
		if(!initialized) {
			throw new IllegalStateException("Not initialized");
		}
	}
}
