package com.vallevel.sync.client.pim;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vallevel.service.SyncCoreDatabaseProvider;
import com.vallevel.sync.client.FakeContactsProvider;
import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.pim.api.IFields;
import com.vallevel.sync.client.pim.api.PIMItem;
import com.vallevel.sync.client.provider.Sync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The X-PHOTO-HASH records that ContactPhotoHash keeps per contact in the additional-field table,
 * across the batches of one sync, against the photo versions of the address book.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactPhotoHashTest
{
	private static final IFields FIELDS = (IFields) Proxy.newProxyInstance(IFields.class.getClassLoader(),
		new Class<?>[] { IFields.class }, (p, m, a) -> m.getName().equals("isSupported") ? Boolean.TRUE : null);

	private Context context;
	private ContactPhotoHash hash;

	@Before
	public void setUp()
	{
		context = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(FakeContactsProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(SyncCoreDatabaseProvider.class, context.getPackageName() + ".sync.core.provider");
		hash = new ContactPhotoHash();
		hash.init(context);
	}

	/** A contact with a photo of the given data version, and its stored hash record if hashCode is set. */
	private String contact(String name, int photoVersion, String hashCode, int recordVersion)
	{
		String id = String.valueOf(FakeContactsProvider.addContact(context, name, "Test", "+33100000000"));
		ContentValues photo = new ContentValues();
		photo.put("raw_contact_id", id);
		photo.put("mimetype", "vnd.android.cursor.item/photo");
		photo.put("data_version", photoVersion);
		context.getContentResolver().insert(Uri.parse("content://com.android.contacts/data"), photo);
		if (hashCode != null)
		{
			ContentValues record = new ContentValues();
			record.put("dbId", 2);
			record.put("itemid", id);
			record.put("version", recordVersion);
			record.put("hashcode", hashCode);
			context.getContentResolver().insert(Sync.AdditionalField.CONTENT_URI, record);
		}
		return id;
	}

	private static PIMItem item(String id)
	{
		return (PIMItem) Proxy.newProxyInstance(PIMItem.class.getClassLoader(), new Class<?>[] { PIMItem.class },
			(p, m, a) -> m.getName().equals("getId") ? id : null);
	}

	/** The stored records of a contact, as "hash@version" each. */
	private String records(String id)
	{
		StringBuilder all = new StringBuilder();
		Cursor c = context.getContentResolver().query(Sync.AdditionalField.CONTENT_URI, new String[] { "hashcode", "version" },
			"itemid=?", new String[] { id }, null);
		while (c.moveToNext())
			all.append(all.length() == 0 ? "" : ",").append(c.getString(0)).append('@').append(c.getInt(1));
		c.close();
		return all.toString();
	}

	@Test
	public void aSecondBatchReadsThePhotoVersionsOfItsOwnContacts()
	{
		String ada = contact("Ada", 3, "ada-hash", 3);
		String alan = contact("Alan", 5, "alan-hash", 5);
		hash.batchModeStart(Arrays.asList(ada), FIELDS);
		hash.batchModeEnd();

		hash.batchModeStart(Arrays.asList(alan), FIELDS);
		hash.load(item(alan), FIELDS, null, false);
		assertEquals("alan-hash", hash.getString(1411, 0));
		hash.batchModeEnd();
		assertEquals("alan-hash@5", records(alan));
	}

	@Test
	public void aChangedPhotoGetsTheNewHashSavedAfterTheOldRecordIsDeleted()
	{
		String ada = contact("Ada", 4, "old-hash", 3);
		hash.batchModeStart(Arrays.asList(ada), FIELDS);
		hash.load(item(ada), FIELDS, null, false);
		hash.setString(1411, 0, 0, "new-hash");
		hash.save(ada, FIELDS, true, null);
		hash.batchModeEnd();
		assertEquals("new-hash@4", records(ada));
	}

	@Test
	public void aContactWithoutRecordKeepsOneRecordWhenItsHashIsSetTwice()
	{
		String ada = contact("Ada", 2, null, 0);
		hash.batchModeStart(Arrays.asList(ada), FIELDS);
		hash.setString(1411, 0, 0, "first-hash");
		hash.save(ada, FIELDS, false, null);
		TSyncId status = new TSyncId(ada, 1, null);
		status.setStreamHashCode("server-hash");
		hash.itemStatus(status, 200);
		hash.batchModeEnd();
		assertEquals("server-hash@2", records(ada));
	}
}
