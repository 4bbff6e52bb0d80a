/*
 * Loads the display names of the target account's raw contacts and, for a name match, works out
 * which phone number and emails an incoming record would add to that contact. loadContacts must
 * run first: it fills displayNames, which findRawIdByDisplayName scans and the importer reads
 * through getDisplayNames. prepareContactData then reads the matched contact's data rows of the
 * requested types and drops what is already stored, and hasContactData tells whether anything is
 * left to write.
 */
package com.minonia.syncdrive.android.nab.vox.imports;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.tools.account.ContactAccount;
import com.vallevel.tools.systrace.SqlTools;
import com.vallevel.tools.systrace.StackTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ContactsImportCheckContacts
{
	private Context context;
	private Cursor cursor = null;
	private final String[] projection = { "_id", "display_name", "account_name" };
	/**
	 * Raw contact id to display name; null until loadContacts reaches a first row.
	 */
	private HashMap<String, String> displayNames;


	public ContactsImportCheckContacts(Context context)
	{
		this.context = context;
	}

	public final HashMap<String, String> getDisplayNames()
	{
		return displayNames;
	}

	public final boolean loadContacts(ContactAccount defaultAccount)
	{
		Uri contactsUri = android.provider.ContactsContract.RawContacts.CONTENT_URI;
		StringBuilder where = new StringBuilder();
		List selectionArgs = new ArrayList();
		// A filter is built only when an account is given; it keeps non-deleted rows that either
		// have no account type or have exactly that account name and type.
		if(defaultAccount != null){
			where.append("deleted");
			where.append("<>1");
			where.append(" AND (");

			where.append("account_type");
			where.append(" IS NULL OR (");

			where.append("( ");
			where.append("account_name");
			where.append("=? AND ");
			where.append("account_type");
			where.append("=? )");
			selectionArgs.add(defaultAccount.name);
			selectionArgs.add(defaultAccount.type);

			where.append("))");
		}
		try
		{
			String[] selectionArgsArray = new String[selectionArgs.size()];
			selectionArgs.toArray(selectionArgsArray);
			if (CoreConfig.TRACE_SQL)
			{
				SqlTools.trace("ContactsImportCheckContacts - ", "startQuery uri=" + contactsUri + ", CALLER=", StackTools.getCaller());
			}
			cursor = this.context.getContentResolver().query(contactsUri, this.projection, where.toString(), selectionArgsArray, null);
			if (cursor == null)
			{
				return false;
			}
			// An empty result returns false and leaves displayNames as it was.
			if (cursor.getCount() <= 0)
			{
				if (CoreConfig.DEBUG) Log.i(CoreConfig.serviceName, "ContactsImportCheckContacts - CheckContacts start query no contacts in Default Account");
				return false;
			}
			if (cursor.moveToFirst())
			{
				displayNames = new HashMap();

				do
				{

					String rawContactId = cursor.getString(cursor.getColumnIndex("_id"));
					String displayName = cursor.getString(cursor.getColumnIndex("display_name"));

					this.displayNames.put(rawContactId, displayName);
				} while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			Log.e(CoreConfig.serviceName, "ContactsImportCheckContacts - startQuery Exception ", e);
			return false;
		}
		finally
		{
			// The finally block closes the cursor on every path, including the early false
			// returns.
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		return true;
	}

	/**
	 * Scans the map and returns the first id whose name equals recDisplayName; with duplicate
	 * names the pick follows HashMap order, which is unspecified. Returns null for a null name, no
	 * match, or a map that was never loaded.
	 */
	public final String findRawIdByDisplayName(String recDisplayName)
	{
		String rawContactId = null;
		if (this.displayNames != null)
		{
			Iterator<String> idIterator = this.displayNames.keySet().iterator();
			while (idIterator.hasNext())
			{
				String accessName = idIterator.next();
				if (this.displayNames.get(accessName) == null) {
					continue;
				}
				if ((recDisplayName != null) && (this.displayNames.get(accessName).equals(recDisplayName)))
				{
					rawContactId = accessName;
					break;
				}
			}
		}
		else
		{
			Log.e(CoreConfig.serviceName, "ContactsImportCheckContacts - getContactRawIdFromDisplayName _mapCheckContacts is null ");
		}
		return rawContactId;
	}

	/**
	 * Collects the raw contact's phone numbers whose data2 type equals phoneType and emails whose
	 * data2 type equals emailType, taking each value from data1; rows of other MIME types are
	 * ignored.
	 */
	private ContactsImportCheckContacts$ContactData loadContactData(String rawContactId, int phoneType, int emailType)
	{
		ContactsImportCheckContacts$ContactData rawContactIdWithThisNumber = new ContactsImportCheckContacts$ContactData(this, (byte)0);
		ContentResolver contentResolver = this.context.getContentResolver();
		Cursor contactsCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, new String[] { "starred", "_id", "mimetype", "is_primary", "data1", "data2", "data3", "data4", "data5", "data6", "data7", "data8", "data9", "data10", "data14", "data15" }, "raw_contact_id=?", new String[] { String.valueOf(rawContactId) }, null);
		if (contactsCursor != null) {
			try
			{
				if (contactsCursor.moveToFirst())
				{
					do
					{
						String mimeType = contactsCursor.getString(contactsCursor.getColumnIndex("mimetype"));
						String data;
						if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equalsIgnoreCase(mimeType))
						{
							// data2 is read as a string and parsed to compare with the type; a row
							// with a null type is skipped before parsing.
							if (!contactsCursor.isNull(contactsCursor.getColumnIndex("data2")) && phoneType == Integer.parseInt(contactsCursor.getString(contactsCursor.getColumnIndex("data2"))))
							{
								data = contactsCursor.getString(contactsCursor.getColumnIndex("data1"));
								rawContactIdWithThisNumber.phones.add(data);
							}
						}
						else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equalsIgnoreCase(mimeType))
						{
							if (!contactsCursor.isNull(contactsCursor.getColumnIndex("data2")) && emailType == Integer.parseInt(contactsCursor.getString(contactsCursor.getColumnIndex("data2"))))
							{
								data = contactsCursor.getString(contactsCursor.getColumnIndex("data1"));
								rawContactIdWithThisNumber.emails.add(data);
							}
						}
					} while (contactsCursor.moveToNext());
				}
			}
			finally
			{
				contactsCursor.close();
			}
		}
		return rawContactIdWithThisNumber;
	}

	public final ContactsImportCheckContacts$ContactData prepareContactData(String rawContactId, int type, String phone, int emailType, List<String> emails)
	{
		ContactsImportCheckContacts$ContactData contactDataExist = loadContactData(rawContactId, type, emailType);
		ContactsImportCheckContacts$ContactData contactDataAdd = new ContactsImportCheckContacts$ContactData(this, (byte)0);

		// The result's phones holds exactly one entry: the empty string when phone is empty or
		// already stored under this type, else phone itself. Existing work numbers ["555"] and
		// incoming "555" give [""].
		if(((contactDataExist.phones != null ) && (TextUtils.isEmpty(phone))) || (contactDataExist.phones.contains(phone))){
			contactDataAdd.phones.add("");
		}else {

			contactDataAdd.phones.add( phone);
		}

		// Drops already stored addresses from the caller's list itself, then copies the rest:
		// existing ["a@x"] with incoming ["a@x", "b@x"] leaves both the caller's list and the
		// result as ["b@x"].
		if((emails != null ) && (emails.size() > 0) && (contactDataExist.emails != null))
		{
			Iterator<String> emailsIterator = emails.iterator();
			while (emailsIterator.hasNext())
			{
				String email = emailsIterator.next();
				if (contactDataExist.emails.contains(email)) {
					emailsIterator.remove();
				}
			}
			contactDataAdd.emails.addAll(emails);
		}
		return contactDataAdd;
	}

	/**
	 * True when the single phone entry is non-empty or any email remains; it reads phones.get(0),
	 * which prepareContactData always fills.
	 */
	public static boolean hasContactData(ContactsImportCheckContacts$ContactData contactDatas)
	{
		if (((contactDatas != null) && (!TextUtils.isEmpty(contactDatas.phones.get(0)))) || (contactDatas.emails.size() > 0)) {
			return true;
		}
		return false;
	}
}
