package com.vallevel.transfer.client;

import android.content.Context;

import com.vallevel.service.sync.AccountController;
import com.vallevel.sync.client.connector.BConnectorFactory;
import com.vallevel.sync.client.connector.contact.BContactConnector;

import java.io.IOException;
import java.util.HashMap;

public class ContactExportToFileImpl extends BPIMItemsExportToFileImpl {
	private static final String 	logTag = ContactExportToFileImpl.class.getSimpleName() + " - ";

	public ContactExportToFileImpl(Context context, boolean useTransferConnector, int accountResId) throws IOException {
		// The regular contact connector is paired with an AccountController built from the given
		// account config resource id; the transfer-package BContactConnector gets none.
		if (!useTransferConnector){
			connector = BConnectorFactory.createConnector(context, BContactConnector.class.getName(), 2, new HashMap(), new AccountController(context, "accountstoolsmctprefsfile", accountResId, null, false, false, null), null);
		} else {
			connector = BConnectorFactory.createConnector(context, com.vallevel.transfer.client.contact.BContactConnector.class.getName(), 2, new HashMap(), null, null);
		}
	}
}
