package com.vallevel.sync.client;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

/**
 * Test helper: the address book of a test device (raw_contacts, data and settings in SQLite,
 * under authority com.android.contacts). A change made without caller_is_syncadapter marks the
 * raw contact dirty and raises its version, as the platform's provider does.
 */
public class FakeContactsProvider extends ContentProvider
{
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate()
	{
		helper = new SQLiteOpenHelper(getContext(), null, null, 1)
		{
			@Override
			public void onCreate(SQLiteDatabase db)
			{
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT, account_type TEXT,"
					+ " sourceid TEXT, version INTEGER DEFAULT 1, dirty INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, starred INTEGER DEFAULT 0,"
					+ " sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT, display_name TEXT, custom_ringtone TEXT, send_to_voicemail INTEGER DEFAULT 0,"
					+ " aggregation_mode INTEGER DEFAULT 0)");
				StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
					+ " is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0, data_version INTEGER DEFAULT 0");
				for (int i = 1; i <= 15; i++)
					data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
				for (int i = 1; i <= 4; i++)
					data.append(", data_sync").append(i).append(" TEXT");
				db.execSQL(data.append(")").toString());
				db.execSQL("CREATE VIEW data_view AS SELECT data.*, raw_contacts.contact_id AS contact_id, raw_contacts.account_name AS account_name,"
					+ " raw_contacts.account_type AS account_type, raw_contacts.version AS version, raw_contacts.deleted AS deleted,"
					+ " raw_contacts.starred AS starred, raw_contacts.display_name AS display_name,"
					+ " (SELECT MIN(p._id) FROM data p WHERE p.raw_contact_id = data.raw_contact_id AND p.mimetype = 'vnd.android.cursor.item/photo') AS photo_id"
					+ " FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id");
				db.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, data_set TEXT,"
					+ " ungrouped_visible INTEGER DEFAULT 1, should_sync INTEGER DEFAULT 1)");
				db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, title TEXT,"
					+ " sourceid TEXT, deleted INTEGER DEFAULT 0, group_visible INTEGER DEFAULT 1, system_id TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
			{
			}
		};
		return true;
	}

	private static boolean fromSyncAdapter(Uri uri)
	{
		return "true".equals(uri.getQueryParameter("caller_is_syncadapter"));
	}

	private static String table(Uri uri)
	{
		List<String> s = uri.getPathSegments();
		String t = s.isEmpty() ? "" : s.get(0);
		if ("contacts".equals(t))
			return "raw_contacts";
		return t;
	}

	private static String withId(Uri uri, String selection)
	{
		List<String> s = uri.getPathSegments();
		if (s.size() > 1 && s.get(1).matches("\\d+"))
		{
			String byId = "_id=" + s.get(1);
			return selection == null || selection.isEmpty() ? byId : "(" + selection + ") AND " + byId;
		}
		return selection;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
	{
		String t = table(uri);
		if ("data".equals(t))
			t = "data_view";
		return helper.getReadableDatabase().query(t, projection, withId(uri, selection), args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		String t = table(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues v = new ContentValues(values);
		if ("raw_contacts".equals(t))
		{
			v.put("dirty", fromSyncAdapter(uri) ? 0 : 1);
			long id = db.insert(t, null, v);
			db.execSQL("UPDATE raw_contacts SET contact_id=_id WHERE _id=" + id);
			changed(uri);
			return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
		}
		long id = db.insert(t, null, v);
		if ("data".equals(t) && values.containsKey("raw_contact_id"))
			touch(db, uri, "_id=" + values.getAsLong("raw_contact_id"));
		changed(uri);
		return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
	}

	/** Tells the observers of the address book, as the platform's provider does after a change. */
	private void changed(Uri uri)
	{
		getContext().getContentResolver().notifyChange(uri.buildUpon().clearQuery().build(), null, !fromSyncAdapter(uri));
	}

	private static void touch(SQLiteDatabase db, Uri uri, String where)
	{
		db.execSQL("UPDATE raw_contacts SET version=version+1" + (fromSyncAdapter(uri) ? "" : ", dirty=1") + " WHERE " + where);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args)
	{
		String t = table(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		String where = withId(uri, selection);
		String column = "data".equals(t) ? "raw_contact_id" : "_id";
		StringBuilder ids = new StringBuilder();
		if ("data".equals(t) || "raw_contacts".equals(t))
		{
			Cursor c = db.query(t, new String[] { column }, where, args, null, null, null);
			while (c.moveToNext())
				ids.append(ids.length() == 0 ? "" : ",").append(c.getLong(0));
			c.close();
		}
		int n = db.update(t, values, where, args);
		if (ids.length() > 0 && !values.containsKey("version") && !values.containsKey("dirty"))
			touch(db, uri, "_id IN (" + ids + ")");
		changed(uri);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args)
	{
		String t = table(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		String where = withId(uri, selection);
		if ("raw_contacts".equals(t))
		{
			if (!fromSyncAdapter(uri))
			{
				ContentValues v = new ContentValues();
				v.put("deleted", 1);
				v.put("dirty", 1);
				int n = db.update(t, v, where, args);
				changed(uri);
				return n;
			}
			Cursor c = db.query(t, new String[] { "_id" }, where, args, null, null, null);
			while (c.moveToNext())
				db.delete("data", "raw_contact_id=" + c.getLong(0), null);
			c.close();
		}
		int n = db.delete(t, where, args);
		changed(uri);
		return n;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	/** Adds a contact with a display name and a mobile phone, as the user would. */
	public static long addContact(Context context, String givenName, String familyName, String phone)
	{
		return addContact(context, null, null, givenName, familyName, phone);
	}

	/** Adds a contact of an account (name, type) with a display name and a mobile phone. */
	public static long addContact(Context context, String accountName, String accountType, String givenName, String familyName, String phone)
	{
		android.content.ContentResolver r = context.getContentResolver();
		ContentValues account = new ContentValues();
		account.put("account_name", accountName);
		account.put("account_type", accountType);
		Uri raw = r.insert(Uri.parse("content://com.android.contacts/raw_contacts"), account);
		long id = ContentUris.parseId(raw);
		ContentValues name = new ContentValues();
		name.put("raw_contact_id", id);
		name.put("mimetype", "vnd.android.cursor.item/name");
		name.put("data1", givenName + " " + familyName);
		name.put("data2", givenName);
		name.put("data3", familyName);
		r.insert(Uri.parse("content://com.android.contacts/data"), name);
		ContentValues tel = new ContentValues();
		tel.put("raw_contact_id", id);
		tel.put("mimetype", "vnd.android.cursor.item/phone_v2");
		tel.put("data1", phone);
		tel.put("data2", 2);
		r.insert(Uri.parse("content://com.android.contacts/data"), tel);
		return id;
	}
}
