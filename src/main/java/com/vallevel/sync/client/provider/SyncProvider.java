/*
 * Serves sync bookkeeping: a content provider over seven SQLite tables plus one in-memory record,
 * and static helpers that write and prune histories through the content resolver. query, insert,
 * update and delete each map the URI through uriMatcher to a table, and item URIs add an _id
 * filter; the current-sync record lives only in the static currentSyncInf, guarded by lock.
 * onCreate builds the full schema and onUpgrade walks an older database forward step by step.
 * saveHistory, cleanHistory and saveLastOperations batch or sequence resolver calls, so a history,
 * its database histories and its account histories stay linked by syncId.
 */
package com.vallevel.sync.client.provider;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.impl.BAbstractDatabaseComponent;
import com.vallevel.sync.client.engine.engineclient.TDataBaseParameters;
import com.vallevel.sync.client.engine.engineclient.TSyncResult;
import com.vallevel.tools.database.BatchModeCollector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;

public class SyncProvider extends BAbstractDatabaseComponent
{
	/**
	 * When true, onUpgrade logs each upgrade as a warning; within this class it is read nowhere
	 * else.
	 */
	protected static boolean verbose = false;

	/**
	 * State of the current sync, held only in memory and lost with the process; null means none is
	 * set. insert at the currentsyncinf URI replaces it, update changes it only if it is set,
	 * delete clears it, and query hands its values, or null, to CurrentSyncInfCursor.
	 */
	private static SyncProvider$TCurrentSyncInf currentSyncInf = null;
	/**
	 * Every read or write of currentSyncInf happens inside synchronized(lock), so calls on
	 * different threads never see a half-replaced record.
	 */
	private static Object lock = new Object();

	private static final int COMMAND_HISTORY = 3;
	private static final int COMMAND_HISTORY_ID = 4;
	private static final int COMMAND_DATABASE_HISTORY = 5;
	private static final int COMMAND_DATABASE_HISTORY_ID = 6;
	private static final int COMMAND_SYNCINF = 7;
	private static final int COMMAND_SYNCINF_ID = 8;
	private static final int COMMAND_SYNCIDS = 9;
	private static final int COMMAND_SYNCIDS_ID = 10;
	private static final int COMMAND_CURRENTSYNCINF = 15;
	private static final int COMMAND_SYNCLASTOPERATION = 16;
	private static final int COMMAND_SYNCLASTOPERATION_ID = 17;
	private static final int COMMAND_ADDITIONALFIELD = 20;
	private static final int COMMAND_ADDITIONALFIELD_ID = 21;
	private static final int COMMAND_SYNCACCOUNTHISTORY = 22;
	private static final int COMMAND_SYNCACCOUNTHISTORY_ID = 23;
	
	private static final UriMatcher uriMatcher;
	
	/**
	 * Registers each path under the provider authority. The '#' wildcard matches digits only, so
	 * sync/history/12 gives COMMAND_HISTORY_ID while sync/history/abc gives NO_MATCH, which query,
	 * insert, delete, update and getType turn into IllegalArgumentException.
	 */
	static
	{
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(getProviderAuthorities(), "sync/history", COMMAND_HISTORY);
		uriMatcher.addURI(getProviderAuthorities(), "sync/history" + "/#", COMMAND_HISTORY_ID);
		uriMatcher.addURI(getProviderAuthorities(), "sync/databasehistory", COMMAND_DATABASE_HISTORY);
		uriMatcher.addURI(getProviderAuthorities(), "sync/databasehistory" + "/#", COMMAND_DATABASE_HISTORY_ID);
		uriMatcher.addURI(getProviderAuthorities(), "sync/syncinf", COMMAND_SYNCINF);
		uriMatcher.addURI(getProviderAuthorities(), "sync/syncinf" + "/#", COMMAND_SYNCINF_ID);
		uriMatcher.addURI(getProviderAuthorities(), "sync/syncids", COMMAND_SYNCIDS);
		uriMatcher.addURI(getProviderAuthorities(), "sync/syncids" + "/#", COMMAND_SYNCIDS_ID);
		uriMatcher.addURI(getProviderAuthorities(), "sync/synclastoperation", COMMAND_SYNCLASTOPERATION);
		uriMatcher.addURI(getProviderAuthorities(), "sync/synclastoperation" + "/#", COMMAND_SYNCLASTOPERATION_ID);
		uriMatcher.addURI(getProviderAuthorities(), "sync/currentsyncinf", COMMAND_CURRENTSYNCINF);
		uriMatcher.addURI(getProviderAuthorities(), "sync/additionalfield", COMMAND_ADDITIONALFIELD);
		uriMatcher.addURI(getProviderAuthorities(), "sync/additionalfield" + "/#", COMMAND_ADDITIONALFIELD_ID);
		uriMatcher.addURI(getProviderAuthorities(), "sync/syncaccounthistory", COMMAND_SYNCACCOUNTHISTORY);
		uriMatcher.addURI(getProviderAuthorities(), "sync/syncaccounthistory" + "/#", COMMAND_SYNCACCOUNTHISTORY_ID);
	}
	
	public SyncProvider() 
	{
	}

	/**
	 * Every statement uses IF NOT EXISTS, so onUpgrade can call this after dropping only some
	 * tables, and the tables it kept are left as they are.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS history (" +
			"_id" + " INTEGER PRIMARY KEY," 
			+ "dbId" + " INTEGER," 
			+ "status" + " INTEGER," 
			+ "date" + " INTEGER," 
			+ "duration" + " INTEGER," 
			+ "size" + " INTEGER,"
			+ "type" + " INTEGER,"
			+ "itemaction" + " INTEGER,"
			+ "itemname" + " TEXT,"
			+ "auto" + " INTEGER"
			+ ");");

		// first defaults to 1 and numberItemsInSyncTotal to 0 when an insert leaves them out.
		db.execSQL("CREATE TABLE IF NOT EXISTS databasehistory (" + "_id" + " INTEGER PRIMARY KEY," 
			+ "syncId" + " INTEGER,"
			+ "database" + " TEXT,"
			+ "databaseId" + " INTEGER," 
			+ "syncMode" + " INTEGER," 
			+ "status" + " INTEGER," 
			+ "first" + " INTEGER default '1'," 

			+ "clientAdded" + " INTEGER," 
			+ "clientUpdated" + " INTEGER," 
			+ "clientDeleted" + " INTEGER," 
			
			+ "serverAdded" + " INTEGER," 
			+ "serverUpdated" + " INTEGER," 
			+ "serverDeleted" + " INTEGER," 
			
			+ "clientAddedTotal" + " INTEGER," 
			+ "clientUpdatedTotal" + " INTEGER," 
			+ "clientDeletedTotal" + " INTEGER," 

			+ "serverAddedTotal" + " INTEGER," 
			+ "serverUpdatedTotal" + " INTEGER," 
			+ "serverDeletedTotal" + " INTEGER," 
			
			+ "numberItemsInSyncTotal" + " INTEGER default '0'" 
			
			+ ");");

		db.execSQL("CREATE TABLE IF NOT EXISTS syncinf (" + "_id" + " INTEGER PRIMARY KEY," 
				+ "dbId" + " INTEGER," 
				+ "lastStartSync" + " INTEGER," 
				+ "lastEndSync" + " INTEGER"
				+ ");");

		// status defaults to 0, matching the default added for older databases in the version 7
		// upgrade step.
		db.execSQL("CREATE TABLE IF NOT EXISTS syncids (" + "_id" + " INTEGER PRIMARY KEY," 
				+ "dbId" + " INTEGER,"
				+ "syncId" + " TEXT," 
				+ "itemId" + " TEXT," 
				+ "hashcode" + " INTEGER,"
				+ "status" + " INTEGER default '0',"
				+ "extraLParam" + " INTEGER,"
				+ "extraSParam" + " TEXT,"
				+ "syncDate" + " INTEGER"
				+ ");");

		db.execSQL("CREATE TABLE IF NOT EXISTS synclastoperation (" + "_id" + " INTEGER PRIMARY KEY," 
			+ "dbId" + " INTEGER,"
			+ "cmd" + " INTEGER," 
			+ "info" + " TEXT," 
			+ "localID" + " TEXT," 
			+ "operatorType" + " INTEGER,"
			+ "remoteID" + " TEXT,"
			+ "retCmdCode" + " INTEGER,"
			+ "storageDate" + " INTEGER,"
			+ "syncDate" + " INTEGER"
			+ ");");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + "additionalfield" + " (" + "_id" + " INTEGER PRIMARY KEY," 
			+ "itemid" + " TEXT,"
			+ "dbId" + " INTEGER," 
			+ "version" + " INTEGER," 
			+ "hashcode" + " TEXT," 
			+ " lastmodified" + " INTEGER"
			+ ");");

		db.execSQL("CREATE TABLE IF NOT EXISTS syncaccounthistory (" + "_id" + " INTEGER PRIMARY KEY," 
				+ "databaseHistoryId" + " INTEGER,"
				+ "accountId" + " INTEGER," 
				+ "numberItemsInSource" + " INTEGER default '0',"
				+ " syncId" + " INTEGER"
				+ ");");

	}

	/**
	 * Each if block advances version and the next block tests the new value, so an old database
	 * passes through every later step in one call. For example, oldV 38 adds
	 * numberItemsInSyncTotal, then creates syncaccounthistory at 39, then adds its syncId column
	 * at 40. The blocks must stay in ascending order for this fall-through to work.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) 
	{
		if(verbose)
			Log.w(CoreConfig.serviceName, "SYNC - SyncProvider - Upgrading database from version " + oldV + " to " + newV);

		int version = oldV;
		// Version 1 jumps straight to 7, so it skips the rebuild at 5 and only gets the three
		// syncids columns added at step 7.
		if(version == 1)
			version = 7;
		
		if(version == 2)
			version++;
		
		if(version == 3)
			version++;
		
		if(version == 4)
			version++;
		
		// This step drops four tables and rebuilds through onCreate, which already has the columns
		// step 7 would add. Jumping to 8 skips those unguarded ALTERs, which SQLite would reject
		// as duplicate columns.
		if(version == 5)
		{
			if(verbose)
				Log.w(CoreConfig.serviceName, "SYNC - SyncProvider - Upgrading database from version " + oldV + " to 6 which will destroy all old data");
			
			db.execSQL("DROP TABLE IF EXISTS history");
			db.execSQL("DROP TABLE IF EXISTS databasehistory");
			db.execSQL("DROP TABLE IF EXISTS syncinf");
			db.execSQL("DROP TABLE IF EXISTS syncids");
			onCreate(db);
			
			version = 8;
		}
		
		if(version == 6)
			version++;

		if(version == 7)
		{
			db.execSQL("ALTER TABLE syncids ADD COLUMN status INTEGER default '0'");
			db.execSQL("ALTER TABLE syncids ADD COLUMN extraLParam INTEGER");
			db.execSQL("ALTER TABLE syncids ADD COLUMN extraSParam TEXT");
			
			version++;
		}

		// Every path from versions 1 to 7 arrives here as 8, and this step raises it to 9.
		if(version < 9)
			version++;

		// settingsserviceinfo is created only here, never in onCreate, and step 12 adds its data1
		// column; no URI in uriMatcher maps to it.
		if(version == 9)
		{
			db.execSQL("CREATE TABLE IF NOT EXISTS settingsserviceinfo (" + "_id" + " INTEGER PRIMARY KEY," 
				+ "appstatus" + " TEXT," 
				+ "appstatuswifi" + " TEXT"
				+ ");");
			
			version++;
		}

		if(version == 10)
		{
			// The hasColumn guard is needed because a database rebuilt by onCreate at step 5
			// already has syncDate, and adding the column again would throw.
			if(!hasColumn(db, "syncids", "syncDate"))
				db.execSQL("ALTER TABLE syncids ADD COLUMN syncDate INTEGER");
			
			version++;
		}
		
		if(version == 11)
			version++;
		
		if(version == 12)
		{
			db.execSQL("ALTER TABLE settingsserviceinfo ADD COLUMN data1 TEXT");
			
			version++;
		}
		
		if(version == 13)
			version++;
		
		// Guarded for the same reason as step 10: onCreate's history table already has both
		// columns.
		if(version == 14)
		{ /* new columns in the Sync History table */
			if(!hasColumn(db, "history", "itemaction"))
				db.execSQL("ALTER TABLE history ADD COLUMN itemaction INTEGER");
			if(!hasColumn(db, "history", "itemname"))
				db.execSQL("ALTER TABLE history ADD COLUMN itemname TEXT");
			
			version++;
		}
		
		if(version == 15)
		{
			db.execSQL("CREATE TABLE IF NOT EXISTS synclastoperation (" + "_id" + " INTEGER PRIMARY KEY," 
				+ "dbId" + " INTEGER,"
				+ "cmd" + " INTEGER," 
				+ "info" + " TEXT," 
				+ "localID" + " TEXT," 
				+ "operatorType" + " INTEGER,"
				+ "remoteID" + " TEXT,"
				+ "retCmdCode" + " INTEGER,"
				+ "storageDate" + " INTEGER,"
				+ "syncDate" + " INTEGER"
				+ ");");
			
			version++;
		}
		
		if(version == 16)
			version = 20;

		if(version == 20)
			version++;
		
		if(version == 21)
			version++;

		if(version == 22)
			version++;
		
		if(version == 23)
			version++;
		
		if(version == 24)
			version++;
		
		// additionalfield is also defined in onCreate, hence IF NOT EXISTS in case a rebuild
		// already made it.
		if(version == 25)
		{
			db.execSQL("DROP TABLE IF EXISTS contactphoto");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + "additionalfield" + " (" + "_id" + " INTEGER PRIMARY KEY," 
					+ "itemid" + " TEXT,"
					+ "dbId" + " INTEGER," 
					+ "version" + " INTEGER," 
					+ "hashcode" + " TEXT," 
					+ " lastmodified" + " INTEGER"
					+ ");");
			
			version++;
		}
		
		if(version == 26)
			version++;
		
		if(version == 27)
			version++;
		
		if(version == 28)
			version++;
		
		if(version == 29)
		{ /* Contact Revision Table is removed */
			db.execSQL("DROP TABLE IF EXISTS contactrevision");
			
			version++;
		}
		
		// The second full rebuild: onCreate recreates the four dropped tables with every current
		// column. synclastoperation and additionalfield stay as they were because IF NOT EXISTS
		// skips them. After this, databasehistory already has numberItemsInSyncTotal and
		// syncaccounthistory already has syncId, which is why steps 38 to 40 check first.
		if(version == 30)
		{ /* history tables are dropped and created again */
			db.execSQL("DROP TABLE IF EXISTS history");
			db.execSQL("DROP TABLE IF EXISTS databasehistory");
			db.execSQL("DROP TABLE IF EXISTS syncinf");
			db.execSQL("DROP TABLE IF EXISTS syncids");
			onCreate(db);

			version++;
		}

		if(version == 31)
			version++;
		
		if(version == 32)
			version++;
		
		if(version == 33)
			version++;
		
		if(version == 34)
			version++;

		if(version == 35)
		{ /* SyncAccount Table is removed */
			db.execSQL("DROP TABLE IF EXISTS syncaccount");
			
			version++;
		}

		if(version == 36)
		{ /* Account Table is removed */
			db.execSQL("DROP TABLE IF EXISTS account");
			
			version++;
		}

		if(version == 37)
		{ /* Storage Table is removed */
			db.execSQL("DROP TABLE IF EXISTS storage");
			
			version++;
		}

		if(version == 38)
		{
			if(!hasColumn(db, "databasehistory", "numberItemsInSyncTotal"))
				db.execSQL("ALTER TABLE databasehistory ADD COLUMN " + "numberItemsInSyncTotal" + " INTEGER default '0'");

			version++;
		}		

		if(version == 39)
		{ 
			db.execSQL("CREATE TABLE IF NOT EXISTS syncaccounthistory (" + 
				"_id" + " INTEGER PRIMARY KEY," 
				+ "databaseHistoryId" + " INTEGER,"
				+ "accountId" + " INTEGER," 
				+ "numberItemsInSource" + " INTEGER default '0'"
				+ ");");
		
			version++;
		}		

		// Final step. version is not advanced here; a new step would need version++ here, a
		// following if(version == 41) block, and a raised getProviderVersion.
		if(version == 40)
		{ 
			if(!hasColumn(db, "syncaccounthistory", "syncId"))
				db.execSQL("ALTER TABLE syncaccounthistory ADD COLUMN " + "syncId" + " INTEGER");
		
			/* latest version: 41 */
		}		
		
	}


	private static boolean hasColumn(SQLiteDatabase db, String table, String column)
	{
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		try
		{
			while(c.moveToNext())
				if(column.equalsIgnoreCase(c.getString(c.getColumnIndexOrThrow("name"))))
					return true;
			return false;
		}
		finally
		{
			c.close();
		}
	}

	@Override
	public String getProviderId() 
	{
		return "sync";
	}

	/**
	 * The schema version that onUpgrade ends on; it has to move together with any new upgrade
	 * step.
	 */
	@Override
	public int getProviderVersion() 
	{
		return 41;
	}

  /**
   * Item URIs add _id=<segment> through appendWhere, and SQLiteQueryBuilder ANDs this with the
   * caller's selection. currentsyncinf returns an in-memory cursor without opening the database.
   * Unknown URIs throw IllegalArgumentException.
   */
  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) 
	{
      SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

      switch (uriMatcher.match(uri)) {
      	case COMMAND_HISTORY:
          qb.setTables("history");
          break;
      	case COMMAND_HISTORY_ID:
      		qb.setTables("history");
      		// The '#' pattern only lets digits through, so the concatenated segment is always a
      		// number.
      		qb.appendWhere("_id" + "=" + uri.getLastPathSegment());
      		break;
      	case COMMAND_DATABASE_HISTORY:
          qb.setTables("databasehistory");
          break;
      	case COMMAND_DATABASE_HISTORY_ID:
      		qb.setTables("databasehistory");
      		qb.appendWhere("_id" + "=" + uri.getLastPathSegment());
      		break;
      	case COMMAND_SYNCINF:
          qb.setTables("syncinf");
          break;
      	case COMMAND_SYNCINF_ID:
      		qb.setTables("syncinf");
      		qb.appendWhere("_id" + "=" + uri.getLastPathSegment());
      		break;
      	case COMMAND_SYNCIDS:
          qb.setTables("syncids");
          break;
      	case COMMAND_SYNCIDS_ID:
      		qb.setTables("syncids");
      		qb.appendWhere("_id" + "=" + uri.getLastPathSegment());
      		break;
      	case COMMAND_SYNCLASTOPERATION:
      	case COMMAND_SYNCLASTOPERATION_ID:
      		qb.setTables("synclastoperation");
      		// Both codes share one case, so this second match call decides whether to add the _id
      		// filter.
      		if(uriMatcher.match(uri) == COMMAND_SYNCLASTOPERATION_ID)
        		qb.appendWhere("_id" + "=" + uri.getLastPathSegment());
      		break;
      	case COMMAND_CURRENTSYNCINF:
      		// The record is read while holding lock, so no insert, update or delete can change it
      		// as its values are taken. The return leaves the method before any database query.
      		synchronized (lock) 
      		{
      			if(currentSyncInf == null)
      			{
      				return new CurrentSyncInfCursor(null);
      			}
      			else
      				return new CurrentSyncInfCursor(currentSyncInf.getValues());
      		}
      	case COMMAND_ADDITIONALFIELD:
        	qb.setTables("additionalfield");
          break;
      	case COMMAND_ADDITIONALFIELD_ID:
      		qb.setTables("additionalfield");
      		qb.appendWhere("_id" + "=" + uri.getLastPathSegment());
      		break;
      	case COMMAND_SYNCACCOUNTHISTORY:
          qb.setTables("syncaccounthistory");
          break;
      	case COMMAND_SYNCACCOUNTHISTORY_ID:
      		qb.setTables("syncaccounthistory");
      		qb.appendWhere("_id" + "=" + uri.getLastPathSegment());
      		break;
      		
      	default:
      		throw new IllegalArgumentException("Unknown URL " + uri);
      }

      // If no sort order is specified use an empty one
      String orderBy;
      // An empty or null sortOrder becomes "", for which SQLiteQueryBuilder adds no ORDER BY
      // clause.
      if (TextUtils.isEmpty(sortOrder)) {
          orderBy = "";
      } else {
          orderBy = sortOrder;
      }
      SQLiteDatabase db = _openHelper.getReadableDatabase();
      Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
      return c;
  }

  /**
   * Directory codes map to a cursor.dir type and item codes to a cursor.item type. Both
   * synclastoperation codes give the dir type, and the single currentsyncinf record gives an item
   * type.
   */
  @Override
  public String getType(Uri uri) {
  // Return the MIME type based on the incoming URI pattern
  switch (uriMatcher.match(uri)) {
          case COMMAND_HISTORY:
              return "vnd.voxmobili.cursor.dir/vnd.voxsync.history";
          case COMMAND_HISTORY_ID:
              return "vnd.voxmobili.cursor.item/vnd.voxsync.history";
          case COMMAND_DATABASE_HISTORY:
              return "vnd.voxmobili.cursor.dir/vnd.voxsync.databasehistory";
          case COMMAND_DATABASE_HISTORY_ID:
              return "vnd.voxmobili.cursor.item/vnd.voxsync.databasehistory";
          case COMMAND_SYNCINF:
              return "vnd.voxmobili.cursor.dir/vnd.voxsync.syncinf";
          case COMMAND_SYNCINF_ID:
              return "vnd.voxmobili.cursor.item/vnd.voxsync.syncinf";
          case COMMAND_SYNCIDS:
              return "vnd.voxmobili.cursor.dir/vnd.voxsync.syncids";
          case COMMAND_SYNCIDS_ID:
              return "vnd.voxmobili.cursor.item/vnd.voxsync.syncids";
          case COMMAND_CURRENTSYNCINF:
          	return "vnd.voxmobili.cursor.item/vnd.voxsync.currentsyncinf";
        	case COMMAND_SYNCLASTOPERATION:
        	case COMMAND_SYNCLASTOPERATION_ID:
          	return "vnd.voxmobili.cursor.dir/vnd.voxsync.synclastoperation";
        	case COMMAND_ADDITIONALFIELD:
          	return "vnd.voxmobili.cursor.dir/vnd.voxsync.additionalfield";
        	case COMMAND_ADDITIONALFIELD_ID:
          	return "vnd.voxmobili.cursor.item/vnd.voxsync.additionalfield";
          case COMMAND_SYNCACCOUNTHISTORY:
              return "vnd.voxmobili.cursor.dir/vnd.voxsync.syncaccounthistory";
          case COMMAND_SYNCACCOUNTHISTORY_ID:
              return "vnd.voxmobili.cursor.item/vnd.voxsync.syncaccounthistory";
          default:
              throw new IllegalArgumentException("Unknown URL " + uri);
	    }
	}

  /**
   * Copies the caller's values, inserts into the table of a directory URI, and returns that
   * directory URI with the new row id appended; row 12 in history gives
   * Sync.History.CONTENT_URI/12. Item URIs are rejected as unknown. SQLiteDatabase.insert returns
   * -1 on failure, which the rowId > 0 check turns into SQLException.
   */
  @Override
  public Uri insert(Uri uri, ContentValues initialValues) 
	{
      ContentValues values;
      if (initialValues != null) {
          values = new ContentValues(initialValues);
      } else {
          values = new ContentValues();
      }

      long rowId;
      Uri actUri;
      
      if(uriMatcher.match(uri) == COMMAND_HISTORY)
      {
	      rowId = _openHelper.getWritableDatabase().insert(
	      			"history", 
	      			"history", 
	      			values);
	      actUri = Sync.History.CONTENT_URI;
      }
      else if(uriMatcher.match(uri) == COMMAND_DATABASE_HISTORY)
      {
	      rowId = _openHelper.getWritableDatabase().insert(
	      			"databasehistory",
	      			"databasehistory", 
	      			values);
	      actUri = Sync.DatabaseHistory.CONTENT_URI;
      }
      else if(uriMatcher.match(uri) == COMMAND_SYNCINF)
      {
	      rowId = _openHelper.getWritableDatabase().insert(
	      			"syncinf", 
	      			"syncinf", 
	      			values);
	      actUri = Sync.LastSyncInf.CONTENT_URI;
      }
      else if(uriMatcher.match(uri) == COMMAND_SYNCIDS)
      {
	      rowId = _openHelper.getWritableDatabase().insert(
	      			"syncids", 
	      			"syncids",
	      			values);
	      actUri = Sync.Ids.CONTENT_URI;
      }
      else if(uriMatcher.match(uri) == COMMAND_SYNCLASTOPERATION)
      {
	      rowId = _openHelper.getWritableDatabase().insert(
	      			"synclastoperation", 
	      			"synclastoperation",
	      			values);
	      actUri = Sync.SyncLastOperation.CONTENT_URI;
      }
      else if(uriMatcher.match(uri) == COMMAND_CURRENTSYNCINF)
      {
      	/* the current sync information is kept in memory only */
      	rowId = 1;
      	actUri = Sync.CurrentSyncInf.CONTENT_URI;
      	
      	// Each insert replaces the whole record with a new one holding only dbId and syncMode from
      	// the values. rowId stays 1, so the caller gets CurrentSyncInf.CONTENT_URI/1.
      	synchronized (lock) 
      	{
     			currentSyncInf = new SyncProvider$TCurrentSyncInf(this);
     			currentSyncInf.dbId = values.getAsInteger("dbId"); 
     			currentSyncInf.syncMode = values.getAsInteger("syncMode"); 
				}
      }
      else if(uriMatcher.match(uri) == COMMAND_ADDITIONALFIELD)
      {
  		  rowId = _openHelper.getWritableDatabase().insert(
  		  		"additionalfield", 
  		  		"additionalfield", 
  		  		values);
  		  actUri = Sync.AdditionalField.CONTENT_URI;
      }
      else if(uriMatcher.match(uri) == COMMAND_SYNCACCOUNTHISTORY)
      {
	      rowId = _openHelper.getWritableDatabase().insert(
	      			"syncaccounthistory", 
	      			"syncaccounthistory", 
	      			values);
	      actUri = Sync.SyncAccountHistory.CONTENT_URI;
      }
      else
      	throw new IllegalArgumentException("Unknown URL " + uri);

      if (rowId > 0) 
      {
	      return Uri.withAppendedPath(actUri, Long.toString(rowId));
      }
      throw new SQLException("Failed to insert row into " + uri);
  }

  /**
   * Directory URIs pass where and whereArgs straight to SQLiteDatabase.delete, so a null where
   * removes every row; clearHistory relies on this. Item URIs prepend _id=<segment> and wrap any
   * caller clause in parentheses, so an OR inside it cannot widen the match: sync/syncids/5 with
   * where "status=1" runs "_id=5 AND (status=1)".
   */
  @Override
  public int delete(Uri uri, String where, String[] whereArgs) 
	{
      SQLiteDatabase db = _openHelper.getWritableDatabase();
      int count;
      switch(uriMatcher.match(uri)) {
      	case COMMAND_HISTORY:
      		count = db.delete("history", where, whereArgs);
      		break;
      	case COMMAND_HISTORY_ID:
      		String historyId = uri.getLastPathSegment();
      		count = db.delete("history", "_id" + "=" + historyId
    				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      		break;
      	case COMMAND_DATABASE_HISTORY:
      		count = db.delete("databasehistory", where, whereArgs);
      		break;
      	case COMMAND_DATABASE_HISTORY_ID:
      		historyId = uri.getLastPathSegment();
      		count = db.delete("databasehistory", "_id" + "=" + historyId
      				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      		break;
      	case COMMAND_SYNCINF:
      		count = db.delete("syncinf", where, whereArgs);
      		break;
      	case COMMAND_SYNCINF_ID:
      		historyId = uri.getLastPathSegment();
      		count = db.delete("syncinf", "_id" + "=" + historyId
      				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      		break;
      	case COMMAND_SYNCIDS:
      		count = db.delete("syncids", where, whereArgs);
      		break;
      	case COMMAND_SYNCIDS_ID:
      		historyId = uri.getLastPathSegment();
      		count = db.delete("syncids", "_id" + "=" + historyId
      				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      		break;
      	case COMMAND_SYNCLASTOPERATION:
      		count = db.delete("synclastoperation", where, whereArgs);
      		break;
      	case COMMAND_SYNCLASTOPERATION_ID:
      		String id = uri.getLastPathSegment();
      		count = db.delete("synclastoperation", "_id" + "=" + id
    				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      		break;
      	// Returns 1 only if a record was actually cleared and 0 otherwise, mirroring a row count.
      	case COMMAND_CURRENTSYNCINF:
      	{
      		count = 0;
      		synchronized (lock) 
      		{
        		if(currentSyncInf != null)
        		{
        			currentSyncInf = null;
        			count = 1;
        		}
					}
      	}
      		break;
      	case COMMAND_ADDITIONALFIELD:
      		count = db.delete("additionalfield", where, whereArgs);
      		break;
      	case COMMAND_ADDITIONALFIELD_ID:
      		historyId = uri.getLastPathSegment();
      		count = db.delete("additionalfield", "_id" + "=" + historyId
    				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      		break;
      	case COMMAND_SYNCACCOUNTHISTORY:
      		count = db.delete("syncaccounthistory", where, whereArgs);
      		break;
      	case COMMAND_SYNCACCOUNTHISTORY_ID:
      		historyId = uri.getLastPathSegment();
      		count = db.delete("syncaccounthistory", "_id" + "=" + historyId
      				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      		break;
      	default:
      		throw new IllegalArgumentException("Unknown URL " + uri);
        }
      return count;
  }

  /**
   * Uses the same URI and where handling as delete, applying values to the matched rows. For
   * currentsyncinf, fields change only when a record exists, so an update before any insert
   * returns 0 and creates nothing.
   */
  @Override
  public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
      SQLiteDatabase db = _openHelper.getWritableDatabase();
      int count;
      switch(uriMatcher.match(uri)) {
      	case COMMAND_HISTORY:
      		count = db.update("history", values, where, whereArgs);
      		break;
      	case COMMAND_HISTORY_ID:
      		String historyId = uri.getLastPathSegment();
      		count = db.update("history", values, "_id" + "=" + historyId
    				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      		break;
      	case COMMAND_DATABASE_HISTORY:
      		count = db.update("databasehistory", values, where, whereArgs);
      		break;
      	case COMMAND_DATABASE_HISTORY_ID:
      		historyId = uri.getLastPathSegment();
      		count = db.update("databasehistory", values, "_id" + "=" + historyId
      				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      		break;
      	case COMMAND_SYNCINF:
      		count = db.update("syncinf", values, where, whereArgs);
      		break;
      	case COMMAND_SYNCINF_ID:
      		historyId = uri.getLastPathSegment();
      		count = db.update("syncinf", values, "_id" + "=" + historyId
      				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      		break;
      	case COMMAND_SYNCIDS:
      		count = db.update("syncids", values, where, whereArgs);
      		break;
      	case COMMAND_SYNCIDS_ID:
      		historyId = uri.getLastPathSegment();
      		count = db.update("syncids", values, "_id" + "=" + historyId
      				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      		break;
      	case COMMAND_SYNCLASTOPERATION:
      		count = db.update("synclastoperation", values, where, whereArgs);
      		break;
      	case COMMAND_SYNCLASTOPERATION_ID:
      		String id = uri.getLastPathSegment();
      		count = db.update("synclastoperation", values, "_id" + "=" + id
    				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      		break;
      	case COMMAND_CURRENTSYNCINF:
      		count = 0;
      		
      		synchronized (lock) 
      		{
	      		if(currentSyncInf != null)
	      		{
	       			currentSyncInf.dbId = values.getAsInteger("dbId"); 
	       			currentSyncInf.syncMode = values.getAsInteger("syncMode"); 
	       			count = 1;
	      		}
					}
      		break;
      	case COMMAND_ADDITIONALFIELD:
      		count = db.update("additionalfield", values, where, whereArgs);
      		break;
      	case COMMAND_ADDITIONALFIELD_ID:
      		historyId = uri.getLastPathSegment();
      		count = db.update("additionalfield", values, "_id" + "=" + historyId
    				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      		break;
      	case COMMAND_SYNCACCOUNTHISTORY:
      		count = db.update("syncaccounthistory", values, where, whereArgs);
      		break;
      	case COMMAND_SYNCACCOUNTHISTORY_ID:
      		historyId = uri.getLastPathSegment();
      		count = db.update("syncaccounthistory", values, "_id" + "=" + historyId
      				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      		break;
      	default:
      		throw new IllegalArgumentException("Unknown URL " + uri);
        }
      return count;
  }

	/**
	 * Returns the last sync history, or null if there is none
	 */
	public static SyncProvider$TVoxSyncHistory getLastSyncHistory(Context context)
	{
		// An id of -1 makes getSyncHistory select without a filter and take the first row of the
		// _id DESC order, which is the newest history.
		return getSyncHistory(context, -1);
	}

	/**
	 * 
	 * @param context
	 * @param id if > 0, identifier of sync history. if <= 0 last sync history
	 * @return the sync history with its database histories, or null if not found
	 */
	public static SyncProvider$TVoxSyncHistory getSyncHistory(Context context, long id)
	{
		// With no selection and _id DESC order, the first row is the newest history; with id > 0,
		// at most one row can match.
		String lastSelect = null;
		if(id > 0)
			lastSelect = "_id" + "=" + id; 
		Cursor c = context.getContentResolver().query(
				Sync.History.CONTENT_URI, 
				null, 
				lastSelect,
				null,
				"_id" + " DESC");
		// Only the first row is read. A null cursor or an empty result returns null.
		if(c != null && c.moveToFirst())
		{
    	SyncProvider$TVoxSyncHistory history = new SyncProvider$TVoxSyncHistory();
    	history.id = c.getLong(c.getColumnIndexOrThrow("_id"));
    	history.date = c.getLong(c.getColumnIndexOrThrow("date"));
    	history.duration = c.getLong(c.getColumnIndexOrThrow("duration"));
    	history.type = c.getInt(c.getColumnIndexOrThrow("type"));
    	history.itemAction = c.getInt(c.getColumnIndexOrThrow("itemaction"));
    	history.itemName = c.getString(c.getColumnIndexOrThrow("itemname"));
    	if(c.getInt(c.getColumnIndexOrThrow("auto")) != 0)
    		history.auto = true;
    	else
    		history.auto = false;
    	history.status = c.getInt(c.getColumnIndexOrThrow("status"));
    	history.size = c.getInt(c.getColumnIndexOrThrow("size"));
    	

    	// The history cursor is closed before c is reused for the database histories.
    	c.close();

    	/* retrieve the database history */
    	c = context.getContentResolver().query(
    			Sync.DatabaseHistory.CONTENT_URI,
    			null, 
    			"syncId" + "=?", 
    			new String[] { Long.toString(history.id) }, 
    			null);
    	// Child rows are linked by syncId to the history _id. If there are none, the history is
    	// still returned, without setting databaseParameters.
    	if(c != null && c.moveToFirst()) 
    	{
    		history.databaseParameters = new ArrayList<TDataBaseParameters>(c.getCount());
    		
    		do 
    		{
    		  TDataBaseParameters databaseParameters = new TDataBaseParameters();
    			
    		  databaseParameters.databaseId  = c.getInt(c.getColumnIndexOrThrow("databaseId"));
    		  databaseParameters.syncMode = c.getInt(c.getColumnIndexOrThrow("syncMode"));
    		  databaseParameters.status = c.getInt(c.getColumnIndexOrThrow("status"));
    		  databaseParameters.first = c.getInt(c.getColumnIndexOrThrow("first"));
    		  databaseParameters.numberItemsInSyncTotal = c.getInt(c.getColumnIndexOrThrow("numberItemsInSyncTotal"));
    		  
    		  // counters is [4][3]. Rows 0 to 3 hold server, server total, client and client
    		  // total; columns 0 to 2 hold added, deleted and updated. insertDatabaseHistories
    		  // reads it in the same layout when saving.
    		  databaseParameters.counters = new int[4][3];
    		  
      		databaseParameters.counters[0][0] = c.getInt(c.getColumnIndexOrThrow("serverAdded"));
      		databaseParameters.counters[0][1] = c.getInt(c.getColumnIndexOrThrow("serverDeleted"));
      		databaseParameters.counters[0][2] = c.getInt(c.getColumnIndexOrThrow("serverUpdated"));

      		databaseParameters.counters[1][0] = c.getInt(c.getColumnIndexOrThrow("serverAddedTotal"));
      		databaseParameters.counters[1][1] = c.getInt(c.getColumnIndexOrThrow("serverDeletedTotal"));
      		databaseParameters.counters[1][2] = c.getInt(c.getColumnIndexOrThrow("serverUpdatedTotal"));

      		databaseParameters.counters[2][0] = c.getInt(c.getColumnIndexOrThrow("clientAdded"));
      		databaseParameters.counters[2][1] = c.getInt(c.getColumnIndexOrThrow("clientDeleted"));
      		databaseParameters.counters[2][2] = c.getInt(c.getColumnIndexOrThrow("clientUpdated"));

      		databaseParameters.counters[3][0] = c.getInt(c.getColumnIndexOrThrow("clientAddedTotal"));
      		databaseParameters.counters[3][1] = c.getInt(c.getColumnIndexOrThrow("clientDeletedTotal"));
      		databaseParameters.counters[3][2] = c.getInt(c.getColumnIndexOrThrow("clientUpdatedTotal"));

      		history.databaseParameters.add(databaseParameters);
    		}
    		while(c.moveToNext()); 
    		c.close();
    		return history;
    	}
    	if(c!=null)
    		c.close();
  		return history;
		}
		if(c!=null)
			c.close();
		return null;
	}	

	/**
	 * Queues one databasehistory insert per parameter set into the open batch set. syncId is
	 * filled by back reference to the operation at position insertSyncId, so it receives the
	 * history's new _id only when the batch is applied. A null or empty list queues nothing.
	 */
	private static void insertDatabaseHistories(Context context, BatchModeCollector synchronizedSets, int insertSyncId, ArrayList<TDataBaseParameters> databaseParms)
  {
    ContentValues databaseHistoryValues;

    if(databaseParms == null)
    	return; /* nothing to do ... */
    
    if(databaseParms.size() == 0)
    	return; /* nothing to do ... */
    
		databaseHistoryValues = new ContentValues(17);
    for (TDataBaseParameters v : databaseParms) 
    {
			// One ContentValues object is reused, so clear() drops the previous set's keys before
			// the next row is filled.
			databaseHistoryValues.clear();
			
			databaseHistoryValues.put("databaseId", v.databaseId);
			databaseHistoryValues.put("database", "");
			databaseHistoryValues.put("syncMode", v.syncMode);
			databaseHistoryValues.put("status", v.status);
			databaseHistoryValues.put("first", v.first);
			databaseHistoryValues.put("numberItemsInSyncTotal", v.numberItemsInSyncTotal);
			
  		// Index 1 of each counter row is deleted and index 2 updated, the same order
  		// getSyncHistory reads back.
  		int a = v.counters[0][0]; // added
  		int u = v.counters[0][2]; // updated
  		int d = v.counters[0][1]; // deleted

      int at = v.counters[1][0];
  		int ut = v.counters[1][2];
  		int dt = v.counters[1][1];

  		int la = v.counters[2][0]; // added
  		int lu = v.counters[2][2]; // updated
  		int ld = v.counters[2][1]; // deleted

  		int lat = v.counters[3][0];
  		int lut = v.counters[3][2];
  		int ldt = v.counters[3][1];

  		databaseHistoryValues.put("serverAdded", a);
  		databaseHistoryValues.put("serverUpdated", u);
  		databaseHistoryValues.put("serverDeleted", d);

      databaseHistoryValues.put("serverAddedTotal", at);
      databaseHistoryValues.put("serverUpdatedTotal", ut);
      databaseHistoryValues.put("serverDeletedTotal", dt);

  		databaseHistoryValues.put("clientAdded", la);
    	databaseHistoryValues.put("clientUpdated", lu);
  		databaseHistoryValues.put("clientDeleted", ld);
  		
  		databaseHistoryValues.put("clientAddedTotal", lat);
    	databaseHistoryValues.put("clientUpdatedTotal", lut);
    	databaseHistoryValues.put("clientDeletedTotal", ldt);
      
  		synchronizedSets.addInsert(ContentProviderOperation
    	    .newInsert(Sync.DatabaseHistory.CONTENT_URI)
    	    .withValueBackReference("syncId",
    	    		insertSyncId)
    	    .withValues(databaseHistoryValues).build());
  		
    	// The account history inserts back-reference this position, so their databaseHistoryId
    	// becomes the _id that this databasehistory insert receives when the batch runs.
    	int insertDatabaseHistoryIndex = synchronizedSets.getNextOperationPosition() - 1; // index to reach the last inserted operation inside account history
    	/* insert account histories */
    	if(v.accountItemCounts!=null)
    	insertAccountHistories(synchronizedSets, 
    			insertSyncId, 
    			insertDatabaseHistoryIndex, 
    			v.accountItemCounts
			);
      							
    }
  }

	/**
	 * Queues one syncaccounthistory insert per map entry, in the map's insertion order; the key
	 * becomes accountId and the value numberItemsInSource. databaseHistoryId and syncId come by
	 * back reference from the results of the earlier operations at the two given positions in the
	 * same batch.
	 */
	private static void insertAccountHistories(BatchModeCollector synchronizedSets, int insertSyncId, int insertDatabaseHistoryIndex, LinkedHashMap<Long, Integer> accountHistories)
  {
		ContentValues accountHistoryValues = new ContentValues(2);
		
		if(accountHistories!=null)
		{
      Iterator<Entry<Long, Integer>> iterator = accountHistories.entrySet().iterator();
      while(iterator.hasNext())
      {
      	accountHistoryValues.clear();
      	Entry<Long, Integer> accountEntry = iterator.next();
      	if(accountEntry!=null)
      	{
      		Long accountId = accountEntry.getKey();
      		Integer numberItemsInSource = accountEntry.getValue();
      		accountHistoryValues.put("accountId", accountId);
      		accountHistoryValues.put("numberItemsInSource", numberItemsInSource);
          synchronizedSets.addInsert(ContentProviderOperation
        	    .newInsert(Sync.SyncAccountHistory.CONTENT_URI)
        	    .withValueBackReference("databaseHistoryId",
        	    		insertDatabaseHistoryIndex)
        	    .withValueBackReference("syncId",
        	    		insertSyncId)
        	    .withValues(accountHistoryValues).build());
    	  		
      	}
      }
		}
  }

	/**
	 * Save an history into the sync history table.
	 * When the maximum number of histories is reached, the oldest one is deleted first.
	 * Nothing is saved if historyEnabled is false or the status is 8228.
	 * @param context
	 * @param deleteSyncHistoryId
	 * @param syncDate
	 * @param duration
	 * @param type
	 * @param auto
	 * @param status
	 * @param size
	 * @param databaseHistory
	 * @param historyEnabled
	 * @param itemAction
	 * @param displayName
	 * @param limit
	 */
	public static void saveHistory(Context context, long deleteSyncHistoryId, long syncDate, long duration, int type, boolean auto, int status, int size, ArrayList<TDataBaseParameters> databaseHistory, boolean historyEnabled, int itemAction, String displayName, int limit)
	{
			int insertSyncId;
			BatchModeCollector synchronizedSets;
			ContentProviderOperation operation;
			
			if(historyEnabled && status != 8228)
			{
				// Ids are read oldest first, so the first row is the oldest history. Only that one
				// is removed, and only when the count has reached limit, so a table already above
				// limit (limit 5 with 7 rows) still holds 7 after this insert; cleanHistory trims
				// further. These deletes are separate resolver calls, not part of the batch below.
				Cursor c = context.getContentResolver().query(
						Sync.History.CONTENT_URI, 
						new String[]{ "_id" }, 
						null, 
						null,
						"_id" + " ASC");
				if(c != null && c.moveToFirst())
				{
					if(c.getCount()>=limit){
						/* Sync History extras deletion */
						long historyId = c.getLong(0);
						c.close();
						
						Uri syncUri = ContentUris.withAppendedId(Sync.History.CONTENT_URI, historyId); 
						context.getContentResolver().delete(syncUri, null, null);
						context.getContentResolver().delete(Sync.DatabaseHistory.CONTENT_URI, "syncId" + "=?", new String[] { Long.toString(historyId) });
						context.getContentResolver().delete(Sync.SyncAccountHistory.CONTENT_URI, "syncId" + "=?", new String[] { Long.toString(historyId) });
					}else
						c.close();
				} else if(c!=null)
					c.close();

				// The history insert is the first operation queued after startSet, and
				// insertSyncId is the position that the database and account history inserts
				// back-reference for its new _id. endSet and commit then send the whole set to the
				// provider at Sync.AUTHORITY.
				synchronizedSets = new BatchModeCollector(context, Sync.AUTHORITY);
				insertSyncId = synchronizedSets.startSet();
				
				ContentValues contentValues = new ContentValues(8);
				
				contentValues.put("date", syncDate);
				contentValues.put("duration", duration);
				contentValues.put("type", type);
				contentValues.put("status", status);
				contentValues.put("size", size);
				contentValues.put("itemaction", itemAction);
				contentValues.put("itemname", displayName);
				// auto is stored as 1 or 0, and getSyncHistory reads any nonzero value back as
				// true.
				if(auto)
					contentValues.put("auto", 1L);
				else
					contentValues.put("auto", 0L);
				
		  	operation = ContentProviderOperation
					.newInsert(Sync.History.CONTENT_URI)	    
					.withValues(contentValues)
					.build();
		  	
		  	synchronizedSets.addInsert(operation);
				
		  	insertDatabaseHistories(context, synchronizedSets, insertSyncId, databaseHistory);

		  	synchronizedSets.endSet();
				synchronizedSets.commit();
			}
	}

  /**
   * Delete all histories and last operations
   * 
   * @param context the context
   */
  public static void clearHistory(Context context)
	{
  	// Each delete passes a null selection, so all rows of these four tables go. syncinf, syncids,
  	// additionalfield and the in-memory current-sync record are kept.
  	context.getContentResolver().delete(Sync.History.CONTENT_URI, null, null);
		context.getContentResolver().delete(Sync.DatabaseHistory.CONTENT_URI, null, null);
		context.getContentResolver().delete(Sync.SyncLastOperation.CONTENT_URI, null, null);
		context.getContentResolver().delete(Sync.SyncAccountHistory.CONTENT_URI, null, null);
	}

  /**
   * Delete all but given maximum histories in database
   * @param context
   * @param maxHistory
   */
  public static void cleanHistory(Context context, int maxHistory)
	{
  	// A negative limit is logged and ignored. Zero delegates to clearHistory, which also empties
  	// synclastoperation.
  	if(maxHistory < 0)
  	{
  		Log.e(CoreConfig.serviceName, "SYNC - SyncProvider - cleanHistory: invalid history limit " + maxHistory);
  		return;
  	}
  	
  	if(maxHistory == 0)
  	{
  		clearHistory(context);
  		return;
  	}
  	
  	Cursor c = null;
  	
  	try 
  	{
			// Rows are sorted newest date first, so positions 0 to maxHistory-1 are the ones kept.
			// With maxHistory 3 and 5 rows, the cursor moves to position 2, then the loop visits
			// positions 3 and 4 and queues three deletes for each of those ids, all in one batch.
			c = context.getContentResolver().query(Sync.History.CONTENT_URI, 
					new String[] { "_id" }, 
					null, 
  				null, 
  				"date" + " DESC");
			if(c != null && c.getCount() > maxHistory)
			{
				if(c.moveToPosition(maxHistory-1)) { // position on the last history to keep
	      	// remove all sync infos for last operation
	      	BatchModeCollector batchModeCollector = new BatchModeCollector(context, Sync.AUTHORITY);

        	// clear last operation table entirely                                                          
	      	batchModeCollector.addDelete(
	        		ContentProviderOperation.newDelete(Sync.SyncLastOperation.CONTENT_URI).build());

	      	while(c.moveToNext()) 
	      	{ // remove each sync history (batch(delete history + dbs histo + acc histo)
	      		long id = c.getLong(0);
	      		// delete sync history
	      		batchModeCollector.addDelete(
		        		ContentProviderOperation.newDelete(Sync.History.CONTENT_URI)
	    	    	.withSelection("_id" + "=?", new String[] {String.valueOf(id)})
	    	    	.build());
	      		// delete db histo for sync
	      		batchModeCollector.addDelete(
		        		ContentProviderOperation.newDelete(Sync.DatabaseHistory.CONTENT_URI)
	    	    	.withSelection("syncId" + "=?", new String[] {String.valueOf(id)})
	    	    	.build());
	      		// delete account histo for sync
	      		batchModeCollector.addDelete(
		        		ContentProviderOperation.newDelete(Sync.SyncAccountHistory.CONTENT_URI)
	    	    	.withSelection("syncId" + "=?", new String[] {String.valueOf(id)})
	    	    	.build());
	      		
	      	}

	      	// commit entire transaction
	      	batchModeCollector.commit();
				}
			}
			
		} catch (Exception ex) 
		{
			// Any exception, including one thrown by the commit, is only logged, so the caller
			// gets no signal; the finally block still closes the cursor.
			Log.e(CoreConfig.serviceName, "SYNC - SyncProvider - cleanHistory: exception", ex);
		} finally
		{
	    if (c != null) {
	        c.close();
    }
		}
	}
  /**
   * Update the Last Sync Infos with the sync results 
   * keep only the given number of success and error results
   * @param aContext
   * @param DBID
   * @param SyncDate
   * @param SyncResults
   * @param pLastOperationLimit number of sync result kept in history
   */
	public static void saveLastOperations(Context aContext, long DBID, long SyncDate, LinkedHashMap<String, TSyncResult> SyncResults, int pLastOperationLimit)
	{
    // Results are gathered newest first, up to pLastOperationLimit successes (status 200 to 299)
    // and as many errors. With limit 2 and results S1 E1 S2 S3 E2 in map order, the loop keeps E2,
    // S3, S2, E1 and then stops because both counters have reached 2.
    ArrayList<SyncProvider$TSyncLastOperation> resultsToStore = new ArrayList<SyncProvider$TSyncLastOperation>(); 
    SyncProvider$TSyncLastOperation oneToStore = null;
    
		int successResultCounter = 0;
		int errorResultCounter = 0;
		
		// A null or empty map stores nothing and also skips the cleanup below.
		if(SyncResults!=null&&!SyncResults.isEmpty())
		{
	    Object[] keys = SyncResults.keySet().toArray();
	    TSyncResult syncResult = null;
	    
	    /* iterate from the last result backwards to count successes and errors and add elements 
	     * to the store array until both limits are reached */
	    
	    for(int index = keys.length - 1;
	    		index >= 0 && (successResultCounter < pLastOperationLimit || errorResultCounter < pLastOperationLimit);
	    		index--)
	    {
			syncResult = SyncResults.get(keys[index]);
			
			if ((syncResult.statusCode >= 200) && (syncResult.statusCode <= 299))  // success
			{
				if(successResultCounter < pLastOperationLimit)
				{
					oneToStore = createLastOperation(syncResult, DBID, SyncDate);
					resultsToStore.add(oneToStore);
					successResultCounter ++;
				}
			}
			else
			{
				if(errorResultCounter < pLastOperationLimit)
				{
					oneToStore = createLastOperation(syncResult, DBID, SyncDate);
					resultsToStore.add(oneToStore);
					errorResultCounter ++;
				}
			}
	    }

	    if(resultsToStore.size()>0)
	    {
	    	/* store the results in database */
				storeLastOperations(aContext, resultsToStore);
	    }
	    
	    /* clean Sync Last Operations history base after insertion
	     * we can really delete the samples over the specified limit
	     * since all the samples are inserted  */
	    cleanLastOperations(aContext, pLastOperationLimit, true);
	    // Pruning runs separately for the success and error groups after storing. It filters by
	    // code only, not by DBID, so each group ends with at most pLastOperationLimit rows across
	    // all databases.
	    cleanLastOperations(aContext, pLastOperationLimit, false);
			
		}
	}
	
	/**
	 * create a SyncProvider$TSyncLastOperation object 
	 * with the input param. 
	 * A success result has a command code between 200 and 299.
	 * Other codes are considered errors.
	 * @param syncResult
	 * @param DBID
	 * @param SyncDate
	 * @return SyncProvider$TSyncLastOperation Object already filled
	 */
	private static SyncProvider$TSyncLastOperation createLastOperation(TSyncResult syncResult, long DBID, long SyncDate)
	{
		// statusCode becomes retCmdCode, the value that cleanLastOperations tests against 200 to
		// 299. storageDate is set later by storeLastOperations.
		return new SyncProvider$TSyncLastOperation(0,DBID, 0, syncResult.info, syncResult.localId, syncResult.operatorType,null,syncResult.statusCode, 0, SyncDate);
	}
	
	
	/**
	 * Saves from the end of the list to the start, so the oldest kept result gets the lowest _id.
	 * This keeps _id order the same as result order, which the _id DESC pruning depends on. The
	 * result of save is not checked, and 0 is returned in every case.
	 */
	private static int storeLastOperations(Context aContext, ArrayList<SyncProvider$TSyncLastOperation> resultsToStore)
	{		
		if(resultsToStore.size() > 0)
		{
			SyncProvider$TSyncLastOperation lastOperationToStore = null;
			for(int i = resultsToStore.size() - 1; i >= 0; i-- )
			{
				lastOperationToStore = resultsToStore.get(i);
				lastOperationToStore.storageDate = System.currentTimeMillis();
				lastOperationToStore.save(aContext);
			}
		}
		
		return 0;
	}

	/**
	 * Delete all but given maximum successful or fail sync command and results in database,
	 * @param context
	 * @param pLimitHistory maxHistory
	 * @param pSuccessOnly true for treatment on success sample, false on fail samples
	 */
	private static int cleanLastOperations(Context context, int pLimitHistory, boolean pSuccessOnly)
	{		
		// A limit of 0 or less keeps every row, unlike cleanHistory, where 0 clears all.
		if(pLimitHistory <= 0)
		{
			return 0;
		}
		String whereClause;
    // The error clause is the negation of the success range, so each non-null code falls in
    // exactly one group; a NULL retCmdCode matches neither.
    if(pSuccessOnly)
			whereClause = "(? <=retCmdCode AND retCmdCode <= ?)";
    else
    	whereClause = "(? > retCmdCode OR  retCmdCode > ?)";
    
    // The bound strings are compared against the INTEGER column, so SQLite's affinity rules turn
    // them into numbers before comparing.
    String[] whereClauseElements = new String[] { Integer.toString(200), Integer.toString(299) };

		/*select the results from the one over the limit */
		Cursor cursor = context.getContentResolver().query(
				Sync.SyncLastOperation.CONTENT_URI, 
				new String[] { "_id" }, 
				whereClause, 
				whereClauseElements, 
				"_id" + " DESC");
		if (cursor != null) 
		{
			// move(pLimitHistory) from before the first row lands on position pLimitHistory-1, the
			// oldest row to keep. With limit 3 and ids 9, 7, 5, 4, 2, firstId is 5 and the delete
			// removes ids 4 and 2.
			if(cursor.getCount() > pLimitHistory && cursor.move(pLimitHistory))
			{
				int firstId = cursor.getInt(cursor.getColumnIndex("_id"));

				// The new placeholder is the third one, matching the third argument added below.
				// The group clause is kept, so rows of the other group are left untouched.
				whereClause +=  " AND ? > " + "_id";

				ArrayList<String> argmtArray = new ArrayList<String>(Arrays.asList(whereClauseElements));
				argmtArray.add(Integer.toString(firstId));
        String argmt[] = argmtArray.toArray(new String[1]);
				
				context.getContentResolver().delete(Sync.SyncLastOperation.CONTENT_URI, whereClause, argmt);

			}
			cursor.close();
		}
  		
  	return 0;
	}

}
