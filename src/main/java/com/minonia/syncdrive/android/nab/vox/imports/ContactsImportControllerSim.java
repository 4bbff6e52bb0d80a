/*
 * Imports contacts stored on the SIM card, reading name, number and comma-separated emails from
 * the SIM phonebook provider. startQuery opens the cursor that the base runImport walks, and this
 * class serves as its query, looking each field up by column name.
 */
package com.minonia.syncdrive.android.nab.vox.imports;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.tools.VersionTools;
import com.vallevel.tools.account.ContactAccount;
import com.vallevel.tools.systrace.SqlTools;
import com.vallevel.tools.systrace.StackTools;

import java.util.ArrayList;

public class ContactsImportControllerSim extends BContactsImportController implements
BContactsImportController$IContactsImportController,BContactsImportController$IQuery {

private static String[] projection = { "_id", "name", "number", "emails" };

public ContactsImportControllerSim(Context ctx, BContactsImportController$IImportEventListener listener,
	ArrayList<Integer> contactIds, Object[] accountsAsObject, ContactAccount accountASingle, int importMode)
{
	super(ctx, listener, contactIds, accountsAsObject, accountASingle, importMode);
	query = this;
}

@Override
public final boolean startQuery() {
	Uri adnUri;
	// SDK level 4 or newer uses the icc authority; older levels use the sim one.
	if (VersionTools.getSdkVersion() >= 4)
		adnUri = Uri.parse("content://icc/adn");
	else {
		adnUri = Uri.parse("content://sim/adn");
	}
	try {
		if (CoreConfig.TRACE_SQL) {
			SqlTools.trace("ContactsImportControllerSim - ", "startQuery uri=" + adnUri + ", CALLER=", StackTools.getCaller());
		}
		if (this.contactIds == null) {
			cursor = context.getContentResolver().query(adnUri, projection, null, null, null);
		}else {
			// Each id gets one placeholder: [3, 7] gives "_id IN (?,?)" with the arguments "3" and
			// "7".
			StringBuilder where = new StringBuilder("_id IN (");

			String[] selectionArgsArray = new String[contactIds.size()];
			for (int i = 0; i < contactIds.size(); i++) {
				selectionArgsArray[i] = String.valueOf(contactIds.get(i));
				if (i > 0) {
					where.append(",");
				}
				where.append("?");
			}
			where.append(")");
			cursor = context.getContentResolver().query(adnUri, projection, where.toString(), selectionArgsArray, null);
		}
	} catch (Exception e) {
		// Only a thrown exception returns false; a null cursor leaves runImport just reporting
		// finished.
		Log.e(CoreConfig.serviceName, "ContactsImportControllerSim - startQuery ", e);
		return false;
	}
	return true;
}

@Override
public final String getName() {
	return cursor.getString(cursor.getColumnIndex("name"));
}

@Override
public final String getNumber() {
	return cursor.getString(cursor.getColumnIndex("number"));
}

@Override
public final String getEmails() {
	// The fourth projected column lets runImport call this; a null value is treated there as no
	// emails.
	return cursor.getString(cursor.getColumnIndex("emails"));
}
}
