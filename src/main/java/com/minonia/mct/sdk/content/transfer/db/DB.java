package com.minonia.mct.sdk.content.transfer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.R;
import com.minonia.mct.sdk.content.transfer.TransferConstants;
import com.minonia.mct.sdk.content.transfer.utilities.TransferHandler;
import com.minonia.mct.sdk.nearby.NearbyMessage;
import com.minonia.mct.sdk.otg.OTGMtpObjectInfo;
import com.minonia.p2p.containers.AllTransferableCategories;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.TransferableCategory;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.p2p.helpers.Utils;
import com.minonia.p2p.utilities.MinoniaIOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Database of the items to be transferred via P2P.
 */
public class DB implements TransferConstants {
	protected DBHelper helper;
	protected SQLiteDatabase database;
	protected Context context;

	/** lock to consolidate DB operations */
	private static final ReentrantLock dbLock = new ReentrantLock();

	/**
	 * Attempts to acquire the DB lock waiting <code>seconds</code> to acquire.
	 * @param seconds Seconds to wait for lock
	 * @return <code>false</code> if the lock could not be acquired in time,
	 *         <code>true</code> otherwise (also when interrupted).
	 */
	private static boolean acquireLock(final int seconds) {
		try {
			// The lock is static, so it serialises these operations across all DB instances. It is
			// reentrant, so a thread that holds it can call another locking method.
			return dbLock.tryLock(seconds, TimeUnit.SECONDS);
		} catch (final InterruptedException e) {
			return true;
		}
	}

	/**
	 * Constructor. Open database or create.
	 * @param context the context
	 */
	public DB(final Context context) {
		this(context, true);
	}

	/**
	 * Constructor. Open database or create.
	 * 
	 * @param context the context
	 * @param init useless - just to distinguish from def ctor
	 */
	private DB(final Context context, boolean init) {
		this.context = context;
		helper = new DBHelper(context);
		// getWritableDatabase creates or upgrades the file on first use, so this constructor can
		// do disk I/O.
		database = helper.getWritableDatabase();
		Mct.getInstance().getLog().debug("MctDB", "DBHelper() DB created, helper DBname=" + helper.getDatabaseName());
	}

	/**
	 * This constructor leaves helper, database and context null. Every other method uses them, so
	 * they must be set before any call.
	 */
	public DB() {
	}

	/**
	 * Closes the database.
	 */
	public final void close() {
		try {
			database.close();
			Mct.getInstance().getLog().debug("MctDB", "DBHelper() DB closed, helper DBname=" + helper.getDatabaseName());
		} catch (final Exception e) {
			Mct.getInstance().getLog().debug("MctDB", "closing exception " + e.getMessage());
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// finalize runs only when the collector reclaims the object, at no fixed time, so close()
		// should be called explicitly.
		Mct.getInstance().getLog().debug("MctDB", "DBHelper() DB finalize helper object=" + helper);
		close();
		super.finalize();
	}

	/**
	 *
	 * @param photos
	 *            the OTG photo collection
	 * @param audios
	 *            the OTG audios collection
	 * @param videos
	 *            the OTG videos collection
	 * @param docs
	 *            the OTG document collection
	 */
	public final void populateOtg(final List<OTGMtpObjectInfo> photos,
								  final List<OTGMtpObjectInfo> audios,
								  final List<OTGMtpObjectInfo> videos,
								  final List<OTGMtpObjectInfo> docs) {
		Mct.getInstance().getLog().debug("MctDB", "otg_populate() (" + helper.getDatabaseName() + ")");
		Mct.getInstance().getLog().debug("MctDB", "otg_populate() photos=" + photos.size());
		Mct.getInstance().getLog().debug("MctDB", "otg_populate() videos=" + videos.size());
		Mct.getInstance().getLog().debug("MctDB", "otg_populate() audios=" + audios.size());
		Mct.getInstance().getLog().debug("MctDB", "otg_populate() docs=" + docs.size());
		// All four lists go in one transaction. Any exception rolls back every row inserted so far
		// and is swallowed, so the caller cannot tell a failed populate from an empty one.
		boolean locked = false;
		try {
			locked = acquireLock(20);
			if (!locked) {
				Mct.getInstance().getLog().debug("MctDB", "otg_populate() DB lock not acquired");
				return;
			}
			database.beginTransaction();
			try {

				// The flag changes only the insertion order, putting videos before photos; the
				// rows inserted are the same either way.
				final boolean isReorderCategory = context.getResources().getBoolean(R.bool.is_reorder_category);
				Mct.getInstance().getLog().debug("MctDB","OTG : populate Items : isReorderCategory = " +isReorderCategory);

				String[] orderedAry = { "photos.sync", "videos.sync", "music.sync", "document.sync" };
				if (isReorderCategory) {
					orderedAry = new String[] { "videos.sync", "photos.sync", "music.sync", "document.sync" };
				}

				// The order of the array decides which list is inserted first.
				for (final String type : orderedAry) {
					switch (type) {
						case "photos.sync":
							for (final OTGMtpObjectInfo item : photos) {
								insertPendingOtgItem(item, "photos.sync");
							}
							break;
						case "videos.sync":
							for (final OTGMtpObjectInfo item : videos) {
								insertPendingOtgItem(item, "videos.sync");
							}
							break;
						case "music.sync":
							for (final OTGMtpObjectInfo item : audios) {
								insertPendingOtgItem(item, "music.sync");
							}
							break;
						case "document.sync":
							for (final OTGMtpObjectInfo item : docs) {
								insertPendingOtgItem(item, "document.sync");
							}
							break;
					}
				}

				// endTransaction commits only when this line was reached; an exception before it
				// makes endTransaction roll back.
				database.setTransactionSuccessful();
			} catch (final Exception ignored) {
				// ignored, the transaction is rolled back
			} finally {
				database.endTransaction();
			}
		} catch (final Exception ignored) {
			// ignored
		} finally {
			// Runs in finally, so the lock is released on every path where it was taken.
			if (locked) {
				dbLock.unlock();
			}
		}
	}

	/**
	 * Populates the OTG database with app and system files
	 * @param standard to be transferred
	 */
	public final void populateOtgStandard(final List<OTGMtpObjectInfo> standard) {
		Mct.getInstance().getLog().debug("MctDB", "otg_populate_standard() (" + helper.getDatabaseName() + ")");
		Mct.getInstance().getLog().debug("MctDB", "otg_populate_standard() standard=" + standard.size());
		boolean locked = false;
		try {
			locked = acquireLock(20);
			if (!locked) {
				return;
			}
			database.beginTransaction();
			try {
				// The standard tables are emptied inside the transaction, so after a commit they
				// hold exactly this list, and a failure leaves the previous rows in place.
				clearStandardItems();
				for (final OTGMtpObjectInfo item : standard) {
					insertPendingOtgStandardItem(item);
				}
				database.setTransactionSuccessful();
			} catch (final Exception ignored) {
				// ignored, the transaction is rolled back
			} finally {
				database.endTransaction();
			}
		} catch (final Exception ignored) {
			// ignored
		} finally {
			if (locked) {
				dbLock.unlock();
			}
		}
	}

	/**
	 * Populates the database for transfer.
	 * @param collection items to be transferred
	 */
	public final void populate(final ItemCollection collection) {
		// Adds new collection items with fresh ids, rebuilds the standard table, records
		// non-transferable contacts and puts failed items back to pending, all in one transaction.
		// Any exception rolls all of it back without telling the caller.
		Mct.getInstance().getLog().debug("MctDB", "populate() (" + helper.getDatabaseName() + ")");

		boolean locked = false;
		try {
			// Items already in the database are not inserted again
			final ItemCollection origList = getItemCollection(null, null);

			// The snapshot above is read before this lock is taken; getItemCollection acquires
			// and releases the same lock itself.
			locked = acquireLock(20);
			if (!locked) {
				return;
			}

			// Next free local id
			int localID = getLastItemId();

			final boolean isReorderCategory = context.getResources().getBoolean(R.bool.is_reorder_category);
			Mct.getInstance().getLog().debug("MctDB","populate Items : isReorderCategory = " +isReorderCategory);
			String[] orderedCat;
			if (isReorderCategory) {
				orderedCat = moveVideosFirst(collection.getCategoryNames());
			} else {
				orderedCat = collection.getCategoryNames();
			}

			database.beginTransaction();
			try {
				for (final String type : orderedCat) {
					for (final Entry<String, Item> itemEntry : collection.getCategoryItems(type).entrySet()) {
						// Skipped when the same category and path were already in the table before
						// this call, so populating twice with the same items adds nothing.
						final Item item = itemEntry.getValue();

						// Look up local path in the original collection
						if (null != origList.findItemByPath(type, item.getPath())) {
							continue; 	// Yes, found, do not add again!
						}

						// getLastItemId gives the highest numeric id plus one, or 0 when there is
						// none. Example: highest id 41 numbers the new items 42, 43, ... in
						// insertion order. With 0, the ids the incoming items already carry are
						// kept.
						if (localID > 0) {
							item.setId(String.valueOf(localID));
							localID++;
						}
						Mct.getInstance().getLog().debug("MctDB", "insertPendingItem() (" + helper.getDatabaseName() + ") id=" + item.getId() + " type=" + type);
						// Starts from buildContentValues and then overrides it: status is forced
						// to pending, and both server and local path take the item path.
						final ContentValues values = buildContentValues(item, type);
						values.put("id", item.getId());
						values.put("type", type);
						values.put("status", "pending");
						values.put("mimetype", item.getMimetype());
						values.put("serverpath", item.getPath());
						values.put("localpath", item.getPath());
						values.put("length", item.getSize());
						values.put("progress", 0);
						values.put("modified", Utils.formatDate(item.getModified()));
						database.insert("collection", null, values);
					}
				}
				// The standard tables, standardwl included, are rebuilt from the collection's
				// indexed items, so earlier standard rows are dropped rather than merged.
				clearStandardItems();
				for (Entry<String, Item> itemEntry : collection.getIndexedItems().entrySet()) {
					insertStandardItem(itemEntry.getKey(), itemEntry.getValue(), false);
				}

				Mct.getInstance().getLog().debug("MctDB", "extractNonTransferableContacts() (" + helper.getDatabaseName() + ")");
				// The non-transferable contacts count arrives as a string in the additional map.
				// Only a positive integer creates a row; a value that does not parse is logged and
				// the transaction carries on.
				if (collection.getAdditional() != null && collection.getAdditional().getMap() != null
						&& collection.getAdditional().getMap().containsKey("contacts.sync.nonTransferrable")) {
					final String value = collection.getAdditional().getMap().get("contacts.sync.nonTransferrable");
					try {
						final int nonTransferable = Integer.parseInt(value);
						Mct.getInstance().getLog().debug("MctDB", "extractNonTransferableContacts() found %d", nonTransferable);
						if (nonTransferable > 0) {
							insertStandardItem("contacts.sync.nonTransferrable",
									new Item("contacts.sync.nonTransferrable", "", "pending", 0L, nonTransferable), false);
						}
					} catch (final Exception e) {
						Mct.getInstance().getLog().debug("MctDB", "extractNonTransferableContacts()", e, new Object[0]);
					}
				}

				// Items left in error by an earlier run go back to pending in both tables inside
				// the same transaction, so they are retried along with the new items.
				setAllStatus("error", "pending");
				database.setTransactionSuccessful();
			} catch (final Exception ignored) {
				// ignored, the transaction is rolled back
			} finally {
				database.endTransaction();
			}
		} catch (final Exception ignored) {
			// ignored
		} finally {
			if (locked) {
				dbLock.unlock();
			}
		}
	}

	/**
	 * Puts the video type first in the list of categories.
	 * @param categoryNames
	 * @return a String array with video in first if present
	 */
	private static String[] moveVideosFirst(String[] categoryNames) {
		// Moves every entry equal to "videos.sync", ignoring case, to the front and keeps the rest
		// in order. Example: ["photos.sync", "videos.sync", "music.sync"] becomes ["videos.sync",
		// "photos.sync", "music.sync"]. Each match is inserted at index 0, so several matches end
		// up in reverse order.
		String[] retCat;
		List<String> rCategoryNames = new ArrayList<>();
		for (int iCat=0; iCat<categoryNames.length; iCat++) {
			if (categoryNames[iCat].equalsIgnoreCase("videos.sync")) {
				rCategoryNames.add(0,categoryNames[iCat]);
			}else {
				rCategoryNames.add(categoryNames[iCat]);
			}
		}

		String[] strAry = new String[rCategoryNames.size()];
		retCat = rCategoryNames.toArray(strAry);
		return retCat;
	}

	/**
	 * Removes all items from the DB which files no longer exist on the
	 * local system.
	 */
	public final void removeNonExistingFiles() {
		// Compare existing items in local DB to be transferred to files existing on the local system
		Mct.getInstance().getLog().debug("MctDB", "removeNonExistingFiles() (" + helper.getDatabaseName() + ")");
		// Reads all rows first, then deletes those whose local path is empty or not a regular
		// file; directories count as missing. Deletes match on localpath, so every row sharing
		// that path goes. Only the read takes dbLock.
		final ItemCollection col = getItemCollection(null, null);
		final String[] orderedCat = col.getCategoryNames();
		database.beginTransaction();
		try {
			for (final String type : orderedCat) {
				for (Entry<String, Item> itemEntry : col.getCategoryItems(type).entrySet()) {
					final Item item = itemEntry.getValue();
					final String itemPath = item.getPath();
					final File file = (TextUtils.isEmpty(itemPath)) ? null : new File(itemPath);
					if (null == file || !file.isFile() || !file.exists()) {
						final int deleted = database.delete("collection",
								"localpath=?", new String[] { itemPath });
						Mct.getInstance().getLog().debug("MctDB", "removeNonExistingFiles() removed %s (%d)", itemPath, deleted);
					}
				}
			}
			database.setTransactionSuccessful();
		} catch (final Exception ignored) {
			// ignored, the transaction is rolled back
		} finally {
			database.endTransaction();
		}
	}


	/*
	 * Insert a standard item which is an OTG item
	 */
	private boolean insertPendingOtgStandardItem(final OTGMtpObjectInfo item) {
		Mct.getInstance().getLog().debug("MctDB", "insertPendingStandardItem() (" + helper.getDatabaseName() + ") id=" + item.getObjectInfo().getObjectHandle() + " type=" + item.getType());
		// The server path is the parent path plus the object name, with one leading "/" removed.
		// Example: "/DCIM/" + "a.jpg" becomes "DCIM/a.jpg".
		String serverPath = item.getParentPath()+item.getObjectInfo().getName();
		if (serverPath.startsWith("/")) {
			serverPath = serverPath.substring(1);
		}

		final ContentValues values = new ContentValues();
		values.put("type", item.getType());
		values.put("count", item.getCount());		// Number of files inside device backup
		values.put("status", "pending");
		values.put("localpath", serverPath);
		long size;
		// From API level 24 the size is read as a long. Older levels read an int, and when that
		// getter throws IllegalStateException the length stored is Integer.MAX_VALUE (2147483647).
		if(Build.VERSION.SDK_INT>=24){
			 size = item.getObjectInfo().getCompressedSizeLong();
		}else{
			try {
				size = item.getObjectInfo().getCompressedSize();
			}catch (IllegalStateException ise){
				size = Integer.MAX_VALUE;
			}
		}
		values.put("length", size);
		values.put("progress", 0);
		values.put("serverpath", String.valueOf(item.getObjectInfo().getObjectHandle())); // MTP object handle

		return (-1L != database.insert("standard", null, values));
	}

	/**
	 * Inserts an apps or system file into the database.
	 * @param category category name
	 * @param item the item to be inserted
	 */

	public final boolean insertStandardItem(final String category, final Item item, boolean isRetry) {
		// Wallpapers and wifi belong to settings and are not stored here. Any id containing those
		// words is skipped and still reported as inserted, which is why the "wallpapers" and
		// "wifi" calls in writeSettings never add a row.
		if (item.getId().contains("wallpapers")
				|| item.getId().contains("wifi")) {
			Mct.getInstance().getLog().debug("MctDB", "insertPendingStandardItem() this is part of the settings hence skipping " + item.getId());
			return true;
		}

		final String status = item.getStatus();

		Mct.getInstance().getLog().debug("MctDB", "insertPendingStandardItem() (" + helper.getDatabaseName() + ") id=" + item.getId() + " type=" + category + " status=" + status);

		final ContentValues values = new ContentValues();
		values.put("type", category);

		values.put("count", item.getCount());
		// A null or empty status defaults to pending.
		values.put("status", TextUtils.isEmpty(status) ? "pending" : status);

		// serverpath is written only on retry, taken from the display name; otherwise the column
		// keeps its table default.
		if (isRetry) {
			values.put("serverpath", item.getDisplayName());
		}

		values.put("localpath", item.getPath());
		values.put("length", item.getSize());
		values.put("progress", 0);

		return (-1L != database.insert("standard", null, values));
	}

	/**
	 * Add a standard item which was already transferred
	 * @param category String category
	 * @param item Itm
	 * @return true if insertion suceeded
	 */
	public final boolean insertTransferredStandardItem(final String category, final Item item) {
		Mct.getInstance().getLog().debug("MctDB",
				"insertPendingStandardItem() (" + helper.getDatabaseName() + ") id=" + item.getId() + " type=" + category);
		final ContentValues values = new ContentValues();
		values.put("type", category);

		values.put("count", item.getCount());
		values.put("status", "transferred");

		values.put("localpath", item.getPath());
		values.put("length", item.getSize());
		// Progress equal to size marks the row as complete for getTallyAllCategories.
		values.put("progress", item.getSize());

		return (-1L != database.insert("standard", null, values));
	}


	/**
	 * Writes to standardwl instead of standard, always as transferred and with progress equal to
	 * size.
	 */
	public final boolean insertSettingsWlItem(final String category, final Item item) {
		Mct.getInstance().getLog().debug("MctDB", "insertPendingSettingsWL() (" + helper.getDatabaseName() + ") id=" + item.getId() + " type=" + category);

		final ContentValues values = new ContentValues();
		values.put("type", category);

		values.put("count", item.getCount());
		values.put("status", "transferred");

			values.put("localpath", item.getPath());
			values.put("length", item.getSize());
			values.put("progress", item.getSize());

		return (-1L != database.insert("standardwl", null, values));
	}

	/**
	 * Retrieves all failed and pending file items from the collection DB.
	 * @return failed items
	 */
	public final Map<String, List<Item>> getFailedItems() {
		// Groups error and pending collection rows by type; standard rows are not included.
		Mct.getInstance().getLog().debug("MctDB", "getFailedItems() (" + helper.getDatabaseName() + ")");
		final Map<String, List<Item>> failed = new HashMap<>();
		final StringBuilder failedQuery = new StringBuilder(80)
														.append("SELECT * FROM ")
														.append("collection")
														.append(" WHERE ")
														.append("status")
														.append(" = '")
														.append("error")
														.append("' OR ")
														.append("status")
														.append(" = '")
														.append("pending")
														.append("'");
		// Only the StringBuilder query is executed. This formatted copy only feeds the log line
		// that reports whether the two match, so editing it alone changes nothing. The same
		// pairing recurs in the methods below.
		final String failedCheck = String.format("SELECT * FROM collection WHERE status = '%s' OR status = '%s'",
				"error", "pending");

		Mct.getInstance().getLog().debug("MctDB", "getFailedItems() query=%s (%s), identical=%b", failedCheck, failedQuery.toString(), failedCheck.equalsIgnoreCase(failedQuery.toString()));

		final Cursor c = database.rawQuery(failedQuery.toString(), null);

		if (null != c) {
			while (c.moveToNext()) {
				final Item item = itemFromCursor(c);
				final String type = c.getString(c.getColumnIndex("type"));
				if (failed.containsKey(type)) {
					failed.get(type).add(item);
				} else {
					final List<Item> list = new ArrayList<>();
					list.add(item);
					failed.put(type, list);
				}
			}

			c.close();
		}

		return failed;
	}

	/**
	 * Get pending items to be tried
	 * @return
	 *          number of pending item to be tried
	 */
	public final int getItemsToTryCount() {

		// Each standard row with a positive count outside the deferred categories counts as one,
		// whatever its count. Every pending or failed collection row counts individually. Example:
		// a pending contacts row with count 300, an sms row with count 0 and 5 pending files give
		// 1 + 5 = 6, provided contacts is not deferred.
		Mct.getInstance().getLog().debug("MctDB", "getItemsToTryCount() (" + helper.getDatabaseName() + ")");
		int count =0;

		final String standardPendingCheck = String.format("SELECT type, count from standard where status = 'pending' OR status = 'error'");
		final StringBuilder standardPendingQuery = new StringBuilder(120)
				.append("SELECT ")
				.append("type")
				.append(",")
				.append("count")
				.append(" FROM ")
				.append("standard")
				.append(" WHERE ")
				.append("status")
				.append(" = '")
				.append("pending")
				.append("' OR ")
				.append("status")
				.append(" = '")
				.append("error")
				.append("'");
		Mct.getInstance().getLog().debug("MctDB", "getItemsToTryCount() query=%s (%s), identical=%b", standardPendingCheck, standardPendingQuery.toString(), standardPendingCheck.equalsIgnoreCase(standardPendingQuery.toString()));

		final Cursor cStandard = database.rawQuery(standardPendingQuery.toString(), null);

		if (null != cStandard) {
			while (cStandard.moveToNext()) {
				final String type = cStandard.getString(cStandard.getColumnIndex("type"));
				int num = cStandard.getInt(cStandard.getColumnIndex("count"));
					if(!TransferHandler.getDeferredCategories().contains(type) ){
						if(num > 0) {
							//if not a deffered category just add 1
							count++;
						}
				}
			}
			cStandard.close();
		}
		final String misItemPendingCheck = String.format("SELECT COUNT(*) FROM collection WHERE status = '%s' OR status = '%s'",
				"error", "pending");
		final StringBuilder misItemPendingQuery = new StringBuilder(80)
				.append("SELECT COUNT(*) FROM ")
				.append("collection")
				.append(" WHERE ")
				.append("status")
				.append(" = '")
				.append("error")
				.append("' OR ")
				.append("status")
				.append(" = '")
				.append("pending")
				.append("'");
		Mct.getInstance().getLog().debug("MctDB", "getItemsToTryCount() B)query=%s (%s), identical=%b", misItemPendingCheck, misItemPendingQuery.toString(), misItemPendingCheck.equalsIgnoreCase(misItemPendingQuery.toString()));
		final Cursor cMisc = database.rawQuery(misItemPendingQuery.toString(), null);

		//check the no of misc item pending and add it to count.
		if (null != cMisc) {
			if (cMisc.moveToNext()) {
				int pendingMiscItemcount = cMisc.getInt(0);
				count += pendingMiscItemcount;
			}
			cMisc.close();
		}

		Mct.getInstance().getLog().debug("MctDB", "getItemsToTryCount() count = " + count);
		return count;
	}

	/**
	 * Retrieves an item from the database cursor.
	 * @param c database cursor
	 * @return item
	 */
	private static Item itemFromCursor(final Cursor c) {
		return new Item(c.getString(c.getColumnIndex("id")),
				c.getString(c.getColumnIndex("localpath")),
				c.getString(c.getColumnIndex("mimetype")),
				c.getString(c.getColumnIndex("status")),
				c.getLong(c.getColumnIndex("length")),
				Utils.parseDate(c.getString(c.getColumnIndex("modified"))));
	}

	/**
	 * Retrieves the items from the DB.
	 * @return item info
	 */
	public final AllTransferableCategories getTallyAllCategories() {
		// Builds one TransferableCategory for each category that has a row not marked na. A
		// standard category is read from its first matching row, with remaining bytes = length -
		// progress. When progress equals length, all count files are counted as transferred.
		// Example: length 5000, progress 5000 and count 120 give 0 remaining and 120 transferred.
		Mct.getInstance().getLog().debug("MctDB", "getTallyAllCategories() (" + helper.getDatabaseName() + ")");
		final AllTransferableCategories stats = new AllTransferableCategories();
		final List<String> items = getCategoriesWithApplicableItems();
		for (final String category : items) {
			Mct.getInstance().getLog().debug("MctDB", "getTallyAllCategories() (" + category + ")");
			if (isStandardCategory(category)) {
				Mct.getInstance().getLog().debug("MctDB", "getApplicableStandardCategoryStats() (" + helper.getDatabaseName() + ")");
				final String selectCheck = String.format("SELECT * FROM %s WHERE type = ? AND status <> '%s'",
						"standard", "na");
				final StringBuilder selectQuery = new StringBuilder(80)
						.append("SELECT * FROM ")
						.append("standard")
						.append(" WHERE ")
						.append("type")
						.append(" = ? AND ")
						.append("status")
						.append(" <> '")
						.append("na")
						.append("'");
				Mct.getInstance().getLog().debug("MctDB", "getApplicableStandardCategoryStats() query=%s (%s), identical=%b", selectCheck, selectQuery.toString(), selectCheck.equalsIgnoreCase(selectQuery.toString()));

				TransferableCategory stat = null;
				final Cursor c = database.rawQuery(selectQuery.toString(), new String[] { String.valueOf(category) });
				if (null != c) {
					if (c.moveToNext()) {
						final long length = c.getLong(c.getColumnIndex("length"));
						final long progress = c.getLong(c.getColumnIndex("progress"));
						final int count = c.getInt(c.getColumnIndex("count"));
						stat = new TransferableCategory(category, count, length, length - progress);
						if (length == progress) {
							stat.setTransferredFiles(count);
						}
					}
					c.close();
				}
				Mct.getInstance().getLog().debug("MctDB", "getApplicableStandardCategoryStats() result=%s", stat.toString());
				stats.add(stat);
			} else {
				Mct.getInstance().getLog().debug("MctDB", "getApplicableMediaCategoryStats() (" + helper.getDatabaseName() + ")");
				// Media categories are summed over their rows. Example: lengths 100, 200 and 300
				// with progress 100, 0 and 0 give count 3, total 600 and remaining 500.
				final String selectCheckA = String.format("SELECT COUNT(*), SUM(length), SUM(length) - SUM(progress) FROM collection WHERE type = ? AND status <> '%s'",
						"na");
				final StringBuilder selectQueryA = new StringBuilder(140)
						.append("SELECT COUNT(*), SUM(")
						.append("length")
						.append("), SUM(")
						.append("length")
						.append(") - SUM(")
						.append("progress")
						.append(") FROM ")
						.append("collection")
						.append(" WHERE ")
						.append("type")
						.append(" = ? AND ")
						.append("status")
						.append(" <> '")
						.append("na")
						.append("'");
				Mct.getInstance().getLog().debug("MctDB", "getApplicableMediaCategoryStats() A)query=%s (%s), identical=%b", selectCheckA, selectQueryA.toString(), selectCheckA.equalsIgnoreCase(selectQueryA.toString()));

				TransferableCategory stat = null;
				final Cursor c = database.rawQuery(selectQueryA.toString(), new String[] { String.valueOf(category) });
				if (null != c) {
					if (c.moveToNext()) {
						stat = new TransferableCategory(category, c.getInt(0), c.getLong(1), c.getLong(2));
					}
					c.close();
				}
				if (stat != null) {
					final String selectCheckB = String.format("SELECT COUNT(*) FROM collection WHERE type = ? AND (status = '%s' OR status = '%s')",
							"transferred", "error");
					// The transferred-file count comes from the rows whose status is transferred.
					final StringBuilder selectQueryB = new StringBuilder(140)
							.append("SELECT COUNT(*) FROM ")
							.append("collection")
							.append(" WHERE ")
							.append("type")
							.append(" = ? AND (")
							.append("status")
							.append(" = '")
							.append("transferred")
							.append("')");
					Mct.getInstance().getLog().debug("MctDB", "getApplicableMediaCategoryStats() B)query=%s (%s), identical=%b", selectCheckB, selectQueryB.toString(), selectCheckB.equalsIgnoreCase(selectQueryB.toString()));

					final Cursor cursorB = database.rawQuery(selectQueryB.toString(), new String[] { String.valueOf(category) });
					if (null != cursorB) {
						if (cursorB.moveToNext()) {
							stat.setTransferredFiles(cursorB.getInt(0));
						}
						cursorB.close();
					}
				}
				Mct.getInstance().getLog().debug("MctDB", "getApplicableMediaCategoryStats() result=%s", stat.toString());
				stats.add(stat);
			}
		}
		Mct.getInstance().getLog().debug("MctDB", "getTallyAllCategories() result=%s", stats.toString());
		return stats;
	}

	/**
	 * Returns a list of categories, which are supposed to transfered, but are tagged with:
	 * status <> 'na'
	 *
	 * @return category names
	 */
	private List<String> getCategoriesWithApplicableItems() {
		// The standard table is read first, then collection. DISTINCT works per table, so a type
		// present in both tables is listed twice.
		Mct.getInstance().getLog().debug("MctDB", "getCategoriesWithApplicableItems() (" + helper.getDatabaseName() + ")");
		final List<String> list = new ArrayList<String>();
		final String[] tables = new String[] { "standard", "collection" };

		for (int i = 0; i < tables.length; ++i) {

			final String unionCheck = String.format("SELECT distinct type from %s WHERE status <> '%s'", tables[i], "na");
			final StringBuilder unionQuery = new StringBuilder(60)
																.append("SELECT DISTINCT ")
																.append("type")
																.append(" FROM ")
																.append(tables[i])
																.append(" WHERE ")
																.append("status")
																.append(" <> '")
																.append("na")
																.append("'");
			Mct.getInstance().getLog().debug("MctDB", "getCategoriesWithApplicableItems() query=%s (%s), identical=%b", unionCheck, unionQuery.toString(), unionCheck.equalsIgnoreCase(unionQuery.toString()));

			final Cursor c = database.rawQuery(unionQuery.toString(), null);

			if (null != c) {
				while (c.moveToNext()) {
					list.add(c.getString(0));
				}

				c.close();
			}
		}

		return list;
	}

	/**
	 * Get items from collection
	 * @param directory directory to list, or empty for all items
	 * @param status status of the items to list, or empty for all
	 * @return
	 * 		list of items
	 */
	public final ItemCollection getItemCollection(final String directory, final String status) {
		// With no directory, returns every collection row, filtered by status if one is given.
		// With a directory, returns only the files directly inside it and records its immediate
		// subfolders in the additional map. Errors are swallowed and whatever was read so far is
		// returned.
		Mct.getInstance().getLog().debug("MctDB", "getItemCollection() (" + helper.getDatabaseName() + ")");
		final ItemCollection col = new ItemCollection();

		try {
			acquireLock(20);

			String query;
			String select = "*";
			String where = null;
			String[] whereArgs = null;

			if (TextUtils.isEmpty(directory)) {
				// Retrieve all from either a specific status or all
				if (!TextUtils.isEmpty(status)) {
					where = "status" + "=?";
					whereArgs = new String[]{ status };
				}
			} else {
				// Only specific directory
				String dir = directory;
				// The directory is normalised to start and end with "/" so that the slash count
				// and the LIKE prefix line up with stored paths. Example: "DCIM/Camera" becomes
				// "/DCIM/Camera/".
				if (!dir.startsWith("/")) {
					dir = "/" + dir;
				}
				if (!dir.endsWith("/")) {
					dir = dir + "/";
				}

				// Escape _ and % and \
				StringBuilder sb = new StringBuilder();
				// Backslash must be escaped first; doing it after "_" and "%" would double the
				// backslashes just inserted. The LIKE below uses '\' as its escape, so "/my_dir/"
				// becomes "/my\_dir/" and "_" then matches only itself instead of any single
				// character.
				String escaped = dir.replace("\\", "\\\\");
				escaped = escaped.replace("_", "\\_");
				escaped = escaped.replace("%", "\\%");
				if (!dir.equals(escaped)) {
					Mct.getInstance().getLog().debug("MctDB", "escapeForLike: %s => %s", dir, escaped);
				}
				final String pattern = sb.append(escaped).append("%").toString();

				// Number of slashes found in the path given
				int nr = dir.length() - dir.replace("/", "").length();
				// For "/DCIM/Camera/" the count is 3. Files directly in that folder have 3 slashes
				// in serverpath, and files in its subfolders have 4, which is why
				// collectSubfolders gets nr + 1.
				String slashes = String.valueOf(nr);

				// Add sub folders
				collectSubfolders(col, pattern, nr + 1);

				// Add number of slashes to query and compare it
				select += ",(length(serverpath) - length(replace(serverpath, '/', ''))) as numsl";

				where = "serverpath" + " LIKE ? escape '\\' AND numsl=" + slashes;
				// numsl counts slashes by comparing the path length with and without them. SQLite
				// lets this select-list alias be used in the WHERE clause.
				whereArgs = new String[]{ pattern };
			}

			if (where == null) {
				query = String.format("select %s from %s", select, "collection");
			} else {
				query = String.format("select %s from %s where %s", select, "collection", where);
			}

			Mct.getInstance().getLog().debug("MctDB", "getItemCollection() query=%s", query);
			final Cursor c = database.rawQuery(query, whereArgs);
			if (null != c) {
				while (c.moveToNext()) {
					col.addItem(itemFromCursor(c), c.getString(c.getColumnIndex("type")));
				}

				c.close();
			}

			// Standard items are added whatever directory was asked for, filtered by the same
			// status.
			col.getIndexedItems().putAll(getStandardItems(status));
		} catch (final Exception ignored) {
			// ignored, the collection read so far is returned
		} finally {
			dbLock.unlock();
		}

		return col;
	}

	/**
	 * Retrieve Item record from DB
	 * @param id of the item
	 * @return Item requested
	 */
	public final Item getCollectionItem(final String id){
		// Reads a collection row by id; standard rows are not searched.
		Mct.getInstance().getLog().debug("MctDB", "getItem() (" + helper.getDatabaseName() + ")");

		final String selectCheck = String.format("SELECT * FROM %s WHERE %s = ?", "collection", "id");
		final StringBuilder selectQuery = new StringBuilder(60)
				.append("SELECT * FROM ")
				.append("collection")
				.append(" WHERE ")
				.append("id")
				.append(" = ?");
		Mct.getInstance().getLog().debug("MctDB", "getItem() query=%s (%s), identical=%b", selectCheck, selectQuery.toString(), selectCheck.equalsIgnoreCase(selectQuery.toString()));

		Item item = null;
		final Cursor c = database.rawQuery(selectQuery.toString(), new String[] { String.valueOf(id) });
		if (null != c) {
			if (c.moveToFirst()) {
				item = itemFromCursor(c);
			}
			c.close();
		}
		return item;
	}

	/**
	 * Retrieve Item record from DB
	 * @param type of the item
	 * @return Item requested
	 */
	public final Item getStandardItem(final String type) {
		// Returns null when no row has this type; if several do, only the first is read. Only
		// mms.sync.attachments also carries serverpath.
		Mct.getInstance().getLog().debug("MctDB", "getStandardItem() (" + helper.getDatabaseName() + ")");

		final String selectCheck = String.format("SELECT * FROM %s WHERE %s = ?", "standard", "type");

		final StringBuilder selectQuery = new StringBuilder(60)
																.append("SELECT * FROM ")
																.append("standard")
																.append(" WHERE ")
																.append("type")
																.append(" = ?");
		Mct.getInstance().getLog().debug("MctDB", "getStandardItem() query=%s (%s), identical=%b", selectCheck, selectQuery.toString(), selectCheck.equalsIgnoreCase(selectQuery.toString()));

		Item item = null;
		final Cursor c = database.rawQuery(selectQuery.toString(), new String[] { String.valueOf(type) });
		if (null != c) {
			c.moveToFirst();
			if (c.getCount() > 0) {
				if (type.equals("mms.sync.attachments")) {
					item = new Item(type, c.getString(c.getColumnIndex("serverpath")),
							c.getString(c.getColumnIndex("localpath")),
							c.getString(c.getColumnIndex("status")),
							c.getLong(c.getColumnIndex("length")),
							c.getInt(c.getColumnIndex("count")));
				} else{
					item = new Item(type,
							c.getString(c.getColumnIndex("localpath")),
							c.getString(c.getColumnIndex("status")),
							c.getLong(c.getColumnIndex("length")),
							c.getInt(c.getColumnIndex("count")));
				}

			}
			c.close();
		}
		return item;
	}

	/**
	 * Retrieves all standard items from the standard database table.
	 *
	 * @param status status of records to retrieve. If not given, all records
	 *            regardless of status are returned
	 * @return all items
	 */
	public final Map<String, Item> getStandardItems(final String status) {
		Mct.getInstance().getLog().debug("MctDB", "getStandardItems() (" + helper.getDatabaseName() + ")");

		// Keyed by type, so when two rows share a type the later one overwrites the earlier. The
		// loop below only logs.
		final Map<String, Item> items = new HashMap<String, Item>();
		String selectCheck;
		if (!TextUtils.isEmpty(status)) {
			selectCheck = String.format("SELECT * FROM %s WHERE %s = ?", "standard", "status");
		} else {
			selectCheck = "SELECT * FROM " + "standard";
		}
		final StringBuilder selectQuery = new StringBuilder(60)
														.append("SELECT * FROM ")
														.append("standard");
		if (!TextUtils.isEmpty(status)) {
			selectQuery.append(" WHERE ")
						.append("status")
						.append(" = ?");
		}
		Mct.getInstance().getLog().debug("MctDB", "getStandardItems() query=%s (%s), identical=%b", selectCheck, selectQuery.toString(), selectCheck.equalsIgnoreCase(selectQuery.toString()));

		final String[] selectArgs = TextUtils.isEmpty(status) ? null : new String[] { status };
		final Cursor c = database.rawQuery(selectQuery.toString(), selectArgs);
		if (null != c) {
			while (c.moveToNext()) {
				final String type = c.getString(c.getColumnIndex("type"));
				items.put(type, new Item(type,
						c.getString(c.getColumnIndex("serverpath")),
						c.getString(c.getColumnIndex("localpath")),
						c.getString(c.getColumnIndex("status")),
						c.getLong(c.getColumnIndex("length")),
						c.getInt(c.getColumnIndex("count"))));
			}
			c.close();
		}

		for (final Entry<String, Item> itemEntry : items.entrySet()) {
			final String type = itemEntry.getKey();
			final ItemInfo info = new ItemInfo(itemEntry.getValue(), type);
			Mct.getInstance().getLog().debug("MctDB", "getStandardItems() type=%s  num=%d  status=%s",
					type, info.getItem().getCount(), info.getItem().getStatus());
		}

		return items;
	}

	/**
	 * Collect sub-folders
	 * @param col collection up to now
	 * @param pattern pattern to match in SQL where
	 * @param nrSlash nr of slashes when folder located
	 *
	 */
	private void collectSubfolders(final ItemCollection col, final String pattern, final int nrSlash) {
		// Stores each immediate subfolder of the directory in pattern as a key with an empty value
		// in the collection's additional map. Rows whose serverpath has exactly nrSlash slashes
		// lie one level below the directory, so their folder part is a direct subfolder. Deeper
		// files add nothing. Example: directory "/DCIM/" gives pattern "/DCIM/%" and nrSlash 3, so
		// "/DCIM/Camera/a.jpg" yields "/DCIM/Camera/", while "/DCIM/Camera/x/b.jpg" (4 slashes)
		// yields nothing.
		Mct.getInstance().getLog().debug("MctDB", "getSubfolders() (" + helper.getDatabaseName() + ")");

		Map<String, String> additional = col.getAdditional().getMap();

		String where = "serverpath" + " LIKE ? escape '\\' AND numsl="+String.valueOf(nrSlash);
		String[] args1 = new String[]{ pattern };
		// Strip all after the last slash
		String select = "distinct rtrim(" + "serverpath" + ", replace(" + "serverpath" + ", '/', '' ) ) as subfolder, (length(serverpath) - length(replace(serverpath, '/', ''))) as numsl";
		// The select trims each serverpath back to its last "/". rtrim's second argument is a set
		// of characters, here every non-slash character of that same path, so trimming stops at
		// the first "/" from the end and keeps the trailing slash. Example: "/DCIM/Camera/a.jpg"
		// becomes "/DCIM/Camera/". DISTINCT and the map keys collapse repeats.
		final String singleCheck = String.format("select %s from %s where %s", select, "collection", where);
		final StringBuilder singleQuery = new StringBuilder(220)
																.append("SELECT ")
																.append(select)
																.append(" FROM ")
																.append("collection")
																.append(" WHERE ")
																.append(where);
		Mct.getInstance().getLog().debug("MctDB", "getSubfolders() query=%s (%s), identical=%b", singleCheck, singleQuery.toString(), singleCheck.equalsIgnoreCase(singleQuery.toString()));
		Cursor c = database.rawQuery(singleQuery.toString(), args1);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					String folder = c.getString(0);
					additional.put(folder, "");
				}
			} finally {
				try {
					c.close();
				} catch (Exception ignored) {
					// ignored
				}
			}
		}
	}

	/**
	 * MimeTypeMap gives an empty extension for a name without one, and the lookup then returns
	 * null.
	 */
	public static String getMimeTypeFromUrl(final String url) {
		final String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		return (extension != null) ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null;
	}

	/**
	 * Insert OTG item into the collection table.
	 */
	private boolean insertPendingOtgItem(final OTGMtpObjectInfo otgItem, final String category) {
		Mct.getInstance().getLog().debug("MctDB",
				"insertPendingItem() (" + otgItem.getObjectInfo().getName() + ") id=" + otgItem.getObjectInfo().getObjectHandle() + " type=" + category);

		// The same path rule as the standard OTG insert: "/DCIM/" + "a.jpg" is stored as
		// "DCIM/a.jpg" in both path columns.
		String serverPath = otgItem.getParentPath()+otgItem.getObjectInfo().getName();
		if (serverPath.startsWith("/")) {
			serverPath = serverPath.substring(1);
		}

		final ContentValues values = new ContentValues();
		// The MTP object handle serves as the row id.
		values.put("id", String.valueOf(otgItem.getObjectInfo().getObjectHandle()));
		values.put("type", category);
		values.put("status", "pending");
		// Null when the name has no extension or the extension maps to no known type.
		values.put("mimetype", getMimeTypeFromUrl(otgItem.getObjectInfo().getName()));
		values.put("serverpath", serverPath);
		values.put("localpath", serverPath);

		// Integer.MAX_VALUE is the fallback length. It is kept when the size read below API level
		// 24 is negative or the getter throws. Example: a returned size of -1 is stored as
		// 2147483647.
		long size = Integer.MAX_VALUE;
		if(Build.VERSION.SDK_INT>=24) {
			size = otgItem.getObjectInfo().getCompressedSizeLong();
			Mct.getInstance().getLog().debug("MctDB", "insertPendingItem() (" + otgItem.getObjectInfo().getName() + ") ANDROID-N size returned=" + size);
		}else{
			try {
				int getSize =otgItem.getObjectInfo().getCompressedSize();
				Mct.getInstance().getLog().debug("MctDB", "insertPendingItem() (" + otgItem.getObjectInfo().getName() + ") size returned=" + getSize);
				if (getSize < 0) {
					Mct.getInstance().getLog().debug("MctDB", "insertPendingItem() (" + otgItem.getObjectInfo().getName() + ") size adjusted=" + size);
				} else {
					size = getSize;
				}
			}catch (IllegalStateException ise){
				Mct.getInstance().getLog().debug("MctDB", "insertPendingItem() (" + otgItem.getObjectInfo().getName() + ") failed size=" + size);
				size = Integer.MAX_VALUE;
			}
		}

		Mct.getInstance().getLog().debug("MctDB", "insertPendingItem() (" + otgItem.getObjectInfo().getName() +
						") id=" + otgItem.getObjectInfo().getObjectHandle() +
						" type=" + category +
						" size="+ size);

		values.put("length", size);
		values.put("progress", 0);
		values.put("modified", Utils.formatDate(otgItem.getObjectInfo().getDateModified()));

		return (-1L != database.insert("collection", null, values));
	}

	/**
	 * Inserts an item into the database.
	 *
	 * @param item the item to be inserted
	 * @param category category name
	 */
	public final boolean insertPendingItem(final Item item, final String category) {
		// Unlike populate, the server path here is the item's display name, not its path.
		Mct.getInstance().getLog().debug("MctDB", "insertPendingItem() (" + helper.getDatabaseName() + ") id=" + item.getId() + " type=" + category);

		final ContentValues values = buildContentValues(item, category);
		values.put("id", item.getId());
		values.put("type", category);
		values.put("status", "pending");
		values.put("mimetype", item.getMimetype());
		values.put("serverpath", item.getDisplayName());
		values.put("localpath", item.getPath());
		values.put("length", item.getSize());
		values.put("progress", 0);
		values.put("modified", Utils.formatDate(item.getModified()));

		return (-1L != database.insert("collection", null, values));
	}

	/**
	 * Creates content values from database item.
	 *
	 * @param item the item to retrieve it from
	 * @param category category name
	 * @return content values
	 */
	private ContentValues buildContentValues(final Item item, final String category) {
		// Progress always starts at 0. The callers then set most of these fields again.
		Mct.getInstance().getLog().debug("MctDB", "getContentValues() (" + helper.getDatabaseName() + ")");

		final ContentValues values = new ContentValues();
		values.put("id", item.getId());
		values.put("type", category);
		values.put("status", item.getStatus());
		values.put("mimetype", item.getMimetype());
		values.put("serverpath", item.getPath());
		values.put("localpath", item.getPath());
		values.put("length", item.getSize());
		values.put("progress", 0);
		values.put("modified", Utils.formatDate(item.getModified()));

		return values;
	}


	/**
	 * Remove all standard items
	 */
	private void clearStandardItems() {
		Mct.getInstance().getLog().debug("MctDB", "clearStandardItems() (" + helper.getDatabaseName() + ")");
		// The standard delete is not guarded. standardwl may not exist, so a failure there is only
		// logged.
		database.execSQL("DELETE from " + "standard");
		try {
			database.execSQL("DELETE from " + "standardwl");
		} catch ( Exception ex)
		{
			Mct.getInstance().getLog().debug("MctDB", "clearStandardItems() (" + helper.getDatabaseName() + ") : standardwl does not exits.");
		}
	}

	/**
	 * Removes all items from the collection table.
	 */
	public final void clearCollection() {
		// Clears collection, standard and standardwl outside any transaction and without the lock.
		Mct.getInstance().getLog().debug("MctDB", "clear() (" + helper.getDatabaseName() + ")");
		database.execSQL("DELETE from " + "collection");
		clearStandardItems();
	}

	/**
	 * Retrieves item categories and their stats.
	 *
	 * @return item categories
	 */
	public final List<ItemCategory> getItemCategories() {
		// Each standard row is all-or-nothing. Status transferred counts all its files and bytes
		// as done; any other status that is not na puts every file in the fourth argument and no
		// bytes in the last one. Example: count 120 and length 4096 give (120, 120, 0, 4096, 4096)
		// when transferred and (120, 0, 120, 4096, 0) otherwise. Collection rows are grouped by
		// type, with transferred and error counts from separate queries and transferred bytes
		// taken as the sum of progress.
		Mct.getInstance().getLog().debug("MctDB", "getItemCategories() (" + helper.getDatabaseName() + ")");
		final List<ItemCategory> categories = new ArrayList<ItemCategory>();

		final String selectCheckA = String.format("SELECT * FROM %s WHERE status != '%s'", "standard", "na");
		final StringBuilder selectQueryA = new StringBuilder(60)
																	.append("SELECT * FROM ")
																	.append("standard")
																	.append(" WHERE ")
																	.append("status")
																	.append(" != '")
																	.append("na")
																	.append("'");
		Mct.getInstance().getLog().debug("MctDB", "getItemCategories() A)query=%s (%s), identical=%b", selectCheckA, selectQueryA.toString(), selectCheckA.equalsIgnoreCase(selectQueryA.toString()));

		final Cursor resultA = database.rawQuery(selectQueryA.toString(), null);
		if (null != resultA) {
			ItemCategory category;
			while (resultA.moveToNext()) {
				final String type = resultA.getString(resultA.getColumnIndex("type"));
				final int files = resultA.getInt(resultA.getColumnIndex("count"));
				final long length = resultA.getLong(resultA.getColumnIndex("length"));
				final String status = resultA.getString(resultA.getColumnIndex("status"));
				final boolean transferred = status.equalsIgnoreCase("transferred");
				Mct.getInstance().getLog().debug("MctDB", "type=%s, files=%d, length=%d, status=%s", type, files, length, status);
				category = new ItemCategory(type
						,files
						,(transferred ? files : 0)
						,(transferred ? 0 : files)
						,length
						,(transferred ? length : 0));
				categories.add(category);
			}
			resultA.close();
		}

		final String selectCheckB = String.format("SELECT type, COUNT(*), SUM(length), SUM(progress) FROM collection" +
				" WHERE status != '%s' GROUP BY type", "na");
		final StringBuilder selectQueryB = new StringBuilder(120)
																	.append("SELECT ")
																	.append("type")
																	.append(", COUNT(*), SUM(")
																	.append("length")
																	.append("), SUM(")
																	.append("progress")
																	.append(") FROM ")
																	.append("collection")
																	.append(" WHERE ")
																	.append("status")
																	.append(" != '")
																	.append("na")
																	.append("' GROUP BY ")
																	.append("type");
		Mct.getInstance().getLog().debug("MctDB", "getItemCategories() B)query=%s (%s), identical=%b", selectCheckB, selectQueryB.toString(), selectCheckB.equalsIgnoreCase(selectQueryB.toString()));

		final Cursor resultB = database.rawQuery(selectQueryB.toString(), null);
		if (null != resultB) {
			ItemCategory category;
			while (resultB.moveToNext()) {
				final String type = resultB.getString(0);
				category = new ItemCategory(type
						,resultB.getInt(1)
						,getItemCategoryCount(type, "transferred")
						,getItemCategoryCount(type, "error")
						,resultB.getLong(2)
						,resultB.getLong(3));
				categories.add(category);
			}

			resultB.close();
		}

		return categories;
	}

	/**
	 * Same as the standard part of getItemCategories, but read from standardwl. If that table is
	 * missing or the query fails, the list comes back empty.
	 */
	public final List<ItemCategory> getItemCategoriesWL() {
		Mct.getInstance().getLog().debug("MctDB", "getItemCategoriesWL() (" + helper.getDatabaseName() + ")");
		final List<ItemCategory> categories = new ArrayList<ItemCategory>();

		final String selectCheckA = String.format("SELECT * FROM %s WHERE status != '%s'", "standardwl", "na");
		final StringBuilder selectQueryA = new StringBuilder(60)
				.append("SELECT * FROM ")
				.append("standardwl")
				.append(" WHERE ")
				.append("status")
				.append(" != '")
				.append("na")
				.append("'");
		try {
			Mct.getInstance().getLog().debug("MctDB", "getItemCategoriesWL() A)query=%s (%s), identical=%b", selectCheckA, selectQueryA.toString(), selectCheckA.equalsIgnoreCase(selectQueryA.toString()));
			final Cursor resultA = database.rawQuery(selectQueryA.toString(), null);
			if (null != resultA) {
				ItemCategory category;
				while (resultA.moveToNext()) {
					final String type = resultA.getString(resultA.getColumnIndex("type"));
					final int files = resultA.getInt(resultA.getColumnIndex("count"));
					final long length = resultA.getLong(resultA.getColumnIndex("length"));
					final String status = resultA.getString(resultA.getColumnIndex("status"));
					final boolean transferred = status.equalsIgnoreCase("transferred");
					Mct.getInstance().getLog().debug("MctDB", "type=%s, files=%d, length=%d, status=%s", type, files, length, status);
					category = new ItemCategory(type
							, files
							, (transferred ? files : 0)
							, (transferred ? 0 : files)
							, length
							, (transferred ? length : 0));
					categories.add(category);
				}
				resultA.close();
			}
		}catch (Exception ex){
			// table may not exist
			Mct.getInstance().getLog().debug("MctDB", "getItemCategoriesWL()", ex, new Object[0]);
		}

		return categories;
	}
	/**
	 * Retrieves item count for given category and status.
	 *
	 * @param category category name
	 * @param status item status
	 * @return item count
	 */
	private int getItemCategoryCount(final String category, final String status) {
		// Returns 0 when the query yields no row.
		Mct.getInstance().getLog().debug("MctDB", "getItemCategoryCount() (" + helper.getDatabaseName() + ")");
		int count = 0;

		final String selectCheck = String.format("SELECT Count(*) FROM %s WHERE type = ? AND status = ?",
				"collection");
		final StringBuilder selectQuery = new StringBuilder(60)
																.append("SELECT Count(*) FROM ")
																.append("collection")
																.append(" WHERE ")
																.append("type")
																.append(" = ? AND ")
																.append("status")
																.append(" = ?");
		Mct.getInstance().getLog().debug("MctDB", "getItemCategoryCount() query=%s (%s), identical=%b", selectCheck, selectQuery.toString(), selectCheck.equalsIgnoreCase(selectQuery.toString()));

		final Cursor c = database.rawQuery(selectQuery.toString(), new String[] { String.valueOf(category), String.valueOf(status) });
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				count = c.getInt(0);
			}
			c.close();
		}
		return count;
	}

	/**
	 * Sets status of all items where status is oldStatus to newStatus.
	 * @param oldStatus old status
	 * @param newStatus new status
	 */
	private void setAllStatus(final String oldStatus, final String newStatus) {
		// Both statuses are written into the SQL text as quoted literals, not bound, so only the
		// fixed status constants may be passed. Both tables are updated, and progress is left as
		// it was.
		Mct.getInstance().getLog().debug("MctDB", "setAllStatus() (" + helper.getDatabaseName() + ")");
		final String[] tables = new String[] { "standard", "collection" };
		for (int i = 0; i < tables.length; ++i) {
			final StringBuilder updateStatement = new StringBuilder()
																	.append("UPDATE ")
																	.append(tables[i])
																	.append(" set ")
																	.append("status")
																	.append(" = '")
																	.append(newStatus)
																	.append("' WHERE ")
																	.append("status")
																	.append(" = '")
																	.append(oldStatus)
																	.append("'");
			database.execSQL(updateStatement.toString());
		}
	}

	/**
	 * Sets item record to transferred with sent item.
	 * @param category Category set for table selection
	 * @param item      containing new info
	 */
	public final void setItemTransferred(final String category, final Item item) {
		// Standard rows are matched by type against item.getId(), so for a standard category the
		// item id must be the category name, as it is for the Items built in this class.
		// Collection rows are matched by id.
		Mct.getInstance().getLog().debug("MctDB", "setItemTransferred() (" + helper.getDatabaseName() + ") category = " + category);
		if (isStandardCategory(category)) {
			setStandardItemTransferred(item, true);
		} else {
			setCollectionItemTransferred(item, true);
		}
	}

	/**
	 * Sets item record to failed for one retry.
	 * @param category Category set for table selection
	 * @param item      containing new info
	 */
	public final void setItemFailed(final String category, final Item item, final boolean standardRetry) {
		// With standardRetry the item is marked error through the same update used for success.
		// Without it, only the status becomes error and progress is left unchanged.
		Mct.getInstance().getLog().debug("MctDB", "setItemFailed() (" + helper.getDatabaseName() + ") category = " + category);
		if (isStandardCategory(category)) {
			if (standardRetry) {
				setStandardItemTransferred(item, false);
			} else {
				Mct.getInstance().getLog().debug("MctDB", "setStandardItemFailedForRetry() (" + helper.getDatabaseName() + ")");
				final StringBuilder updateStr = new StringBuilder(100)
						.append("UPDATE ")
						.append("standard")
						.append(" SET ")
						.append("status")
						.append(" = '")
						.append("error")
						.append("' WHERE ")
						.append("type")
						.append(" = ?");
				final String updateCheck = String.format("UPDATE %s set status = '%s' WHERE type = ?",
						"standard", "error");
				Mct.getInstance().getLog().debug("MctDB", "setStandardItemFailedForRetry() query=%s (%s), identical=%b",
						updateCheck, updateStr.toString(), updateCheck.equalsIgnoreCase(updateStr.toString()));

				database.execSQL(updateStr.toString(), new Object[] { String.valueOf(item.getId()) });
			}
		} else {
			if (standardRetry) {
				setCollectionItemTransferred(item, false);
			} else {
				Mct.getInstance().getLog().debug("MctDB", "setItemFailedForRetry() (" + helper.getDatabaseName() + ")");

				final StringBuilder updateStr = new StringBuilder(100)
						.append("UPDATE ")
						.append("collection")
						.append(" SET ")
						.append("status")
						.append(" = '")
						.append("error")
						.append("' WHERE ")
						.append("id")
						.append(" = ?");
				final String updateCheck = String.format("UPDATE %s set status = '%s' WHERE id = ?",
						"collection", "error");
				Mct.getInstance().getLog().debug("MctDB", "setItemFailedForRetry() query=%s (%s), identical=%b",
						updateCheck, updateStr.toString(), updateCheck.equalsIgnoreCase(updateStr.toString()));

				database.execSQL(updateStr.toString(), new Object[] { String.valueOf(item.getId()) });
			}
		}
	}

	/**
	 * Sets item record to transferred.
	 * @param item containing new info
	 */
	private void setCollectionItemTransferred(final Item item, final boolean transferred) {
		// A success stores progress equal to the item size, and a failure resets it to 0. The
		// tallies read progress as bytes done.
		Mct.getInstance().getLog().debug("MctDB","setItemTransferred() (" + helper.getDatabaseName() + ")");
		final String updateCheck = String.format("UPDATE %s set status = '%s', progress = %d WHERE id = ?",
				"collection", (transferred ? "transferred" : "error"), item.getSize());
		final StringBuilder updateStr = new StringBuilder(100)
																.append("UPDATE ")
																.append("collection")
																.append(" SET ")
																.append("status")
																.append(" = '")
																.append(transferred ? "transferred" : "error")
																.append("', ")
																.append("progress")
																.append(" = ")
																.append(transferred ? item.getSize() : 0)
																.append(" WHERE ")
																.append("id")
																.append(" = ?");
		Mct.getInstance().getLog().debug("MctDB", "setItemTransferred() query=%s (%s), identical=%b", updateCheck, updateStr.toString(), updateCheck.equalsIgnoreCase(updateStr.toString()));

		database.execSQL(updateStr.toString(), new Object[] { String.valueOf(item.getId()) });
	}

	/**
	 * Sets item record to transferred.
	 * @param item containing new info
	 * @param state transferred, or error for failed one
	 */
	private void setStandardItemTransferred(final Item item, final boolean state) {
		Mct.getInstance().getLog().debug("MctDB", "setStandardItemTransferred() (" + helper.getDatabaseName() + ")");
		final String updateCheck = String.format("UPDATE %s set status = '%s', progress = %d WHERE type = ?",
				"standard", state ? "transferred" : "error", item.getSize());
		final StringBuilder updateStr = new StringBuilder(100)
																.append("UPDATE ")
																.append("standard")
																.append(" SET ")
																.append("status")
																.append(" = '")
																.append(state ? "transferred" : "error")
																.append("', ")
																.append("progress")
																.append(" = ")
																.append(item.getSize())
																.append(" WHERE ")
																.append("type")
																.append(" = ?");
		Mct.getInstance().getLog().debug("MctDB", "setStandardItemTransferred() query=%s (%s), identical=%b", updateCheck, updateStr.toString(), updateCheck.equalsIgnoreCase(updateStr.toString()));

		database.execSQL(updateStr.toString(), new Object[] { String.valueOf(item.getId()) });
	}

	/**
	 *
	 * @return Retrieve item information of least
	 * size for transfer and backup of this item, or null if none is pending.
	 */
	public final ItemInfo getNextPendingItem() {
		// Ordering is by type name first, then length, so the smallest pending file of the
		// alphabetically first category wins. "document.sync" rows come before "music.sync",
		// "photos.sync" and "videos.sync" whatever the insertion order. Only id, serverpath and
		// length are read; mimetype and status are empty and the date is null.
		Mct.getInstance().getLog().debug("MctDB", "getNextPendingItem() (" + helper.getDatabaseName() + ")");
		final String selectCheck = String.format("SELECT * from %s where status = '%s' ORDER by type, length LIMIT 1",
				"collection", "pending");
		final StringBuilder selectQuery = new StringBuilder(90)
																.append("SELECT * FROM ")
																.append("collection")
																.append(" WHERE ")
																.append("status")
																.append(" = '")
																.append("pending")
																.append("' ORDER by ")
																.append("type")
																.append(", ")
																.append("length")
																.append(" LIMIT 1");
		Mct.getInstance().getLog().debug("MctDB", "getNextPendingItem() query=%s (%s), identical=%b", selectCheck, selectQuery.toString(), selectCheck.equalsIgnoreCase(selectQuery.toString()));

		// Get best pending item that fits
		String type = "";
		Item item = null;
		final Cursor c = database.rawQuery(selectQuery.toString(), null);
		if (null != c) {
			if (c.moveToNext()) {
				item = new Item(c.getString(c.getColumnIndex("id")),
						c.getString(c.getColumnIndex("serverpath")),
						"",
						"",
						c.getLong(c.getColumnIndex("length")),
						null);
				type = c.getString(c.getColumnIndex("type"));
			}
			c.close();
		}
		return (item != null) ? new ItemInfo(item, type) : null;
	}


	/**
	 *
	 * @return Any pending item, not the current best one, or null if none
	 */
	public final ItemInfo getPendingItem() {
		// There is no ORDER BY, so SQLite decides which pending row comes back.
		Mct.getInstance().getLog().debug("MctDB", "getPendingItem() (" + helper.getDatabaseName() + ")");

		final String selectCheck = String.format("SELECT * from %s where status = '%s' LIMIT 1",
				"collection", "pending");
		final StringBuilder selectQuery = new StringBuilder(90)
				.append("SELECT * FROM ")
				.append("collection")
				.append(" WHERE ")
				.append("status")
				.append(" = '")
				.append("pending")
				.append("' LIMIT 1");
		Mct.getInstance().getLog().debug("MctDB", "getPendingItem() query=%s (%s), identical=%b", selectCheck, selectQuery.toString(), selectCheck.equalsIgnoreCase(selectQuery.toString()));

		String type = "";
		Item item = null;
		final Cursor c = database.rawQuery(selectQuery.toString(), null);
		if (null != c) {
			if (c.moveToNext()) {
				item = new Item(c.getString(c.getColumnIndex("id")),
						c.getString(c.getColumnIndex("serverpath")),
						"",
						"",
						c.getLong(c.getColumnIndex("length")),
						null);
				type = c.getString(c.getColumnIndex("type"));
			}
			c.close();
		}
		return (item != null) ? new ItemInfo(item, type) : null;
	}



	/**
	 *
	 * @return Any failed item, not the current best one
	 */
	public final ItemInfo getFailedItem() {
		// Errors are logged and give null, the same result as when no failed row exists.
		try{
			Mct.getInstance().getLog().debug("MctDB", "getFailedItem() (" + helper.getDatabaseName() + ")");

			final String selectCheck = String.format("SELECT * from %s where status = '%s' LIMIT 1",
					"collection", "error");
			final StringBuilder selectQuery = new StringBuilder(90)
					.append("SELECT * FROM ")
					.append("collection")
					.append(" WHERE ")
					.append("status")
					.append(" = '")
					.append("error")
					.append("' LIMIT 1");
			Mct.getInstance().getLog().debug("MctDB", "getPendingItem() query=%s (%s), identical=%b", selectCheck, selectQuery.toString(), selectCheck.equalsIgnoreCase(selectQuery.toString()));

			String type = "";
			Item item = null;
			final Cursor c = database.rawQuery(selectQuery.toString(), null);
			if (null != c) {
				if (c.moveToNext()) {
					item = new Item(c.getString(c.getColumnIndex("id")),
							c.getString(c.getColumnIndex("serverpath")),
							"",
							"",
							c.getLong(c.getColumnIndex("length")),
							null);
					type = c.getString(c.getColumnIndex("type"));
				}
				c.close();
			}
			if(item != null) {
				return new ItemInfo(item, type);
			}
		}catch(Exception e){
			Mct.getInstance().getLog().debug("MctDB", "Exception in getFailedItem() : DB", new Object[] { e });
			e.printStackTrace();
		}

		return null;
	}

	/**
	 *
	 * @return Any pending item, not the current best one, or null if none
	 */
	public final ItemInfo getPendingItemWithLocalPath() {
		// Same unordered selection as getPendingItem, but the item also carries localpath.
		Mct.getInstance().getLog().debug("MctDB", "getPendingItem() (" + helper.getDatabaseName() + ")");

		final String selectCheck = String.format("SELECT * from %s where status = '%s' LIMIT 1",
				"collection", "pending");
		final StringBuilder selectQuery = new StringBuilder(90)
				.append("SELECT * FROM ")
				.append("collection")
				.append(" WHERE ")
				.append("status")
				.append(" = '")
				.append("pending")
				.append("' LIMIT 1");
		Mct.getInstance().getLog().debug("MctDB", "getPendingItem() query=%s (%s), identical=%b", selectCheck, selectQuery.toString(), selectCheck.equalsIgnoreCase(selectQuery.toString()));

		String type = "";
		Item item = null;
		final Cursor c = database.rawQuery(selectQuery.toString(), null);
		if (null != c) {
			if (c.moveToNext()) {
				item = new Item(c.getString(c.getColumnIndex("id")),
						c.getString(c.getColumnIndex("serverpath")),
						c.getString(c.getColumnIndex("localpath")),
						"",
						c.getLong(c.getColumnIndex("length")),
						0);
				type = c.getString(c.getColumnIndex("type"));
			}
			c.close();
		}
		return (item != null) ? new ItemInfo(item, type) : null;
	}


	/**
	 *
	 * @return Retrieve item information of least
	 * size for transfer and backup of this item, or null if none is pending.
	 */
	public final ItemInfo getNextPendingItemWithLocalPath() {
		// Same selection and ordering as getNextPendingItem, but the item also carries localpath.
		Mct.getInstance().getLog().debug("MctDB", "getNextPendingItem() (" + helper.getDatabaseName() + ")");
		final String selectCheck = String.format("SELECT * from %s where status = '%s' ORDER by type, length LIMIT 1",
				"collection", "pending");
		final StringBuilder selectQuery = new StringBuilder(90)
				.append("SELECT * FROM ")
				.append("collection")
				.append(" WHERE ")
				.append("status")
				.append(" = '")
				.append("pending")
				.append("' ORDER by ")
				.append("type")
				.append(", ")
				.append("length")
				.append(" LIMIT 1");
		Mct.getInstance().getLog().debug("MctDB", "getNextPendingItem() query=%s (%s), identical=%b", selectCheck, selectQuery.toString(), selectCheck.equalsIgnoreCase(selectQuery.toString()));

		// Get best pending item that fits
		String type = "";
		Item item = null;
		final Cursor c = database.rawQuery(selectQuery.toString(), null);
		if (null != c) {
			if (c.moveToNext()) {
				item = new Item(c.getString(c.getColumnIndex("id")),
						c.getString(c.getColumnIndex("serverpath")),
						c.getString(c.getColumnIndex("localpath")),
						"",
						c.getLong(c.getColumnIndex("length")),
						0);
				type = c.getString(c.getColumnIndex("type"));
			}
			c.close();
		}
		return (item != null) ? new ItemInfo(item, type) : null;
	}

	/**
	 * Retrieves information for all categories and optionally filters them.
	 *
	 * @param maxAge maximum file age in days of items to be kept
	 * @param populate also add categories which only contain transferred items
	 * @return all categories
	 */
	public final List<TransferableCategory> getCategories(final int maxAge, final boolean populate) {
		// filterCategories rewrites statuses before anything is counted. Every row not yet
		// transferred, including na and error rows, becomes pending again, and only the age filter
		// can then mark rows na. A category unchecked through setCategoryStatus is therefore
		// re-enabled by this call.
		Mct.getInstance().getLog().debug("MctDB", "getCategories() (" + helper.getDatabaseName() + ")");

		// Filter list
		filterCategories(maxAge);

		// Convert items in temp list
		final Map<String, TransferableCategory> categories = new HashMap<String, TransferableCategory>();

		final String selectCheckA = "SELECT type, COUNT(*), SUM(length), SUM(length) - SUM(progress)" +
				" FROM collection WHERE status = 'pending' GROUP BY type";
		final StringBuilder selectQueryA = new StringBuilder(120)
				.append("SELECT ")
				.append("type")
				.append(", COUNT(*), SUM(")
				.append("length")
				.append("), SUM(")
				.append("length")
				.append(") - SUM(")
				.append("progress")
				.append(") FROM ")
				.append("collection")
				.append(" WHERE ")
				.append("status")
				.append(" = '")
				.append("pending")
				.append("' GROUP BY ")
				.append("type");
		Mct.getInstance().getLog().debug("MctDB", "getCategories() A)query=%s (%s), identical=%b", selectCheckA, selectQueryA.toString(), selectCheckA.equalsIgnoreCase(selectQueryA.toString()));

		final Cursor c = database.rawQuery(selectQueryA.toString(), null);
		if (null != c) {
			while (c.moveToNext()) {
				TransferableCategory category = new TransferableCategory(c.getString(0)
						,c.getInt(1)
						,c.getLong(2)
						,c.getLong(3));
				categories.put(category.getName(), category);
			}
			c.close();
		}

		// Get all transferred files grouped
		final String selectCheckB = "SELECT type, COUNT(*), SUM(length) FROM collection WHERE status = 'transferred' GROUP BY type";
		final StringBuilder selectQueryB = new StringBuilder(100)
				.append("SELECT ")
				.append("type")
				.append(", COUNT(*), SUM(")
				.append("length")
				.append(") FROM ")
				.append("collection")
				.append(" WHERE ")
				.append("status")
				.append(" = '")
				.append("transferred")
				.append("' GROUP BY ")
				.append("type");
		Mct.getInstance().getLog().debug("MctDB", "getCategories() B)query=%s (%s), identical=%b", selectCheckB, selectQueryB.toString(), selectCheckB.equalsIgnoreCase(selectQueryB.toString()));

		final Cursor cursorB = database.rawQuery(selectQueryB.toString(), null);
		if (null != cursorB) {
			while (cursorB.moveToNext()) {
				final String type = cursorB.getString(0);
				// A type with transferred rows but nothing pending is added only when populate is
				// true, with 0 files and 0 remaining bytes.
				if (categories.containsKey(type)) {
					categories.get(type).setTransferredFiles(cursorB.getInt(1));
				} else if (populate) {
					// Add types which do not contain pending items (for display only)
					TransferableCategory category = new TransferableCategory(type
							, 0
							, cursorB.getLong(2)
							, 0L);
					category.setTransferredFiles(cursorB.getInt(1));
					categories.put(category.getName(), category);
				}
			}

			cursorB.close();
		}

		return new ArrayList<TransferableCategory>(categories.values());
	}

	/**
	 * Resets all error items to pending state.
	 */
	public final void resetPending() {
		// Unlike setAllStatus, this also resets progress to 0, so retried items start from
		// nothing in the tallies.
		Mct.getInstance().getLog().debug("MctDB", "resetPending() (" + helper.getDatabaseName() + ")");
		final String[] tables = new String[] { "standard", "collection" };
		for (int i = 0; i < tables.length; ++i) {
			final String updateCheck = String.format("UPDATE %s set status = '%s', progress = 0 where status = '%s'",
					tables[i], "pending", "error");
			final StringBuilder updateQuery = new StringBuilder(60)
																.append("UPDATE ")
																.append(tables[i])
																.append(" SET ")
																.append("status")
																.append(" = '")
																.append("pending")
																.append("', ")
																.append("progress")
																.append(" = 0")
																.append(" WHERE ")
																.append("status")
																.append(" = '")
																.append("error")
																.append("'");
			Mct.getInstance().getLog().debug("MctDB", "resetPending() query=%s (%s), identical=%b", updateCheck, updateQuery.toString(), updateCheck.equalsIgnoreCase(updateQuery.toString()));

			database.execSQL(updateQuery.toString());
		}
	}

	/**
	 * Determines if a category is a standard category based on the category
	 * name.
	 * @param category category name
	 * @return <code>true</code> if standard category, <code>false</code> otherwise
	 */
	public final boolean isStandardCategory(final String category) {
		// This is an exact, case-sensitive match. Every other name, including any new category, is
		// routed to the collection table by the callers.
		Mct.getInstance().getLog().debug("MctDB", "isStandardCategory() (" + helper.getDatabaseName() + ") type = " + category);
		return "contacts.sync".equals(category)
				|| "contacts.sync.nonTransferrable".equals(category)
				|| "videos.sync.nonTransferrable".equals(category)
				|| "photos.sync.nonTransferrable".equals(category)
				|| "calllogs.sync".equals(category)
				|| "sms.sync".equals(category)
				|| "mms.sync".equals(category)
				|| "messages.sync".equals(category)
				|| "mms.sync.attachments".equals(category)
				|| "settings.sync".equals(category)
				|| "application_shortcuts.sync".equals(category);
	}

	/**
	 * Removes all items of a certain category.
	 * @param category category name
	 */
	public final void removeCategory(final String category) {
		// Only the delete runs under the lock. The table is chosen by isStandardCategory.
		Mct.getInstance().getLog().debug("MctDB", "removeCategory() (" + helper.getDatabaseName() + ")");
		final String table = isStandardCategory(category) ? "standard" : "collection";
		final String deleteCheck = String.format("DELETE FROM %s WHERE type = ?", table);
		final StringBuilder deleteQuery = new StringBuilder(100)
																.append("DELETE FROM ")
																.append(table)
																.append(" WHERE ")
																.append("type")
																.append(" = ?");
		Mct.getInstance().getLog().debug("MctDB", "removeCategory query=%s (%s), identical=%b", deleteCheck, deleteQuery.toString(), deleteCheck.equalsIgnoreCase(deleteQuery.toString()));

		acquireLock(20);
		database.execSQL(deleteQuery.toString(), new Object[] { String.valueOf(category) });
		dbLock.unlock();
	}

	/**
	 * Sets status of all not yet transferred items of a certain category to
	 * pending or na.
	 *
	 * If the status is na for a category, the category title in the overview
	 * screen needs to be 'unchecked'.
	 *
	 * @param category category name
	 * @param add <code>true</code> to set pending, <code>false</code> to set na
	 * @param timespan maximum file age in days of items to be kept
	 */
	public final void setCategoryStatus(final String category, final boolean add, final int timespan) {
		// Transferred rows are never changed, so checking or unchecking a category affects only
		// items still to send. The age filter runs only when adding a collection category with a
		// positive timespan.
		Mct.getInstance().getLog().debug("MctDB", "setCategoryStatus() (" + helper.getDatabaseName() + ")");

		//converts add statement in a string
		final String status = add ? "pending" : "na";
		final String table = isStandardCategory(category) ? "standard" : "collection";
		final String updateCheck = String.format("UPDATE %s set status = '%s' WHERE type = ? AND status <> '%s'",
				table, status, "transferred");

		final StringBuilder updateQuery = new StringBuilder(100)
																.append("UPDATE ")
																.append(table)
																.append(" SET ")
																.append("status")
																.append(" = '")
																.append(status)
																.append("' WHERE ")
																.append("type")
																.append(" = ? AND ")
																.append("status")
																.append(" <> '")
																.append("transferred")
																.append("'");
		Mct.getInstance().getLog().debug("MctDB", "setCategoryStatus(timespan=%d) query=%s (%s), identical=%b", timespan, updateCheck, updateQuery.toString(), updateCheck.equalsIgnoreCase(updateQuery.toString()));

		database.execSQL(updateQuery.toString(), new Object[] { String.valueOf(category) });

		// Apply maximum file age restriction only in case the category is added
		// to be transferred.
		if (add && timespan > 0 && !isStandardCategory(category)) {
			postFilterCategory(category, timespan);
		}
	}

	/**
	 * Filters categories to according to maximum file age.
	 * @param category category name
	 * @param maxAge maximum file age in days of items to be kept
	 */
	private void postFilterCategory(final String category, final int maxAge) {
		// The cutoff is now minus maxAge days. Example: with maxAge 30, rows modified before the
		// day 30 days ago become na. The comparison is between formatted date strings, so it holds
		// only while Utils.formatDate output sorts in time order. Transferred rows keep their
		// status.
		Mct.getInstance().getLog().debug("MctDB", "postFilterCategory() (" + helper.getDatabaseName() + ")");
		final Calendar calendar = GregorianCalendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, -1 * maxAge);
		final String date = Utils.formatDate(calendar.getTime());

		final String updateCheck = String.format("UPDATE collection SET status = 'na' WHERE type = ? AND status <> 'transferred' AND modified < '%s'",
				date);

		final StringBuilder updateQuery = new StringBuilder(120)
																.append("UPDATE ")
																.append("collection")
																.append(" SET ")
																.append("status")
																.append(" = '")
																.append("na")
																.append("' WHERE ")
																.append("type")
																.append(" = ? AND ")
																.append("status")
																.append(" <> '")
																.append("transferred")
																.append("' AND ")
																.append("modified")
																.append(" < '")
																.append(date)
																.append("'");
		Mct.getInstance().getLog().debug("MctDB", "postFilterCategory() query=%s (%s), identical=%b", updateCheck, updateQuery.toString(), updateCheck.equalsIgnoreCase(updateQuery.toString()));

		database.execSQL(updateQuery.toString(), new Object[] { String.valueOf(category) });
	}

	/**
	 * Sets all not transferred items to pending, then those older than max age to na.
	 * @param maxAge maximum file age in days of items to be kept
	 */
	private void  filterCategories(final int maxAge) {
		// Set all to pending
		Mct.getInstance().getLog().debug("MctDB", "filterCategories() (" + helper.getDatabaseName() + ")");

		final String updateCheckA = "UPDATE collection SET status = 'pending' where status <> 'transferred'";
		final StringBuilder updateQueryA = new StringBuilder(80)
																.append("UPDATE ")
																.append("collection")
																.append(" SET ")
																.append("status")
																.append(" = '")
																.append("pending")
																.append("' WHERE ")
																.append("status")
																.append(" <> '")
																.append("transferred")
																.append("'");
		Mct.getInstance().getLog().debug("MctDB", "filterCategories() A)query=%s (%s), identical=%b", updateCheckA, updateQueryA.toString(), updateCheckA.equalsIgnoreCase(updateQueryA.toString()));
		database.execSQL(updateQueryA.toString());

		// A maxAge of 0 or less leaves every row that is not transferred as pending.
		if (maxAge > 0) {
			final Calendar calendar = GregorianCalendar.getInstance();
			calendar.add(Calendar.DAY_OF_YEAR, -1 * maxAge);
			final String date = Utils.formatDate(calendar.getTime());

			final String updateCheckB = String.format("UPDATE collection SET status = 'na' WHERE status <> 'transferred' AND modified < '%s'", date);
			final StringBuilder updateQueryB = new StringBuilder(120)
					.append("UPDATE ")
					.append("collection")
					.append(" SET ")
					.append("status")
					.append(" = '")
					.append("na")
					.append("' WHERE ")
					.append("status")
					.append(" <> '")
					.append("transferred")
					.append("' AND ")
					.append("modified")
					.append(" < '")
					.append(date)
					.append("'");
			Mct.getInstance().getLog().debug("MctDB", "filterCategories() B)query=%s (%s), identical=%b", updateCheckB, updateQueryB.toString(), updateCheckB.equalsIgnoreCase(updateQueryB.toString()));

			database.execSQL(updateQueryB.toString());
		}
	}

	/**
	 * Reads settings from a file in the cache directory.
	 * @param context the context
	 * @return settings
	 */
	public static Settings readSettings(final Context context) {
		// Returns null when the file is absent (FileNotFoundException is an IOException) or its
		// JSON does not parse.
		Settings settings = null;
		try {
			File file = new File(context.getCacheDir(), "settings.txt");
			FileInputStream input = new FileInputStream(file);
			final String json = MinoniaIOUtils.readToString(input);
			settings = new Settings(new JSONObject(json));
			input.close();
		} catch (final JSONException ignored) {
			// ignored, null is returned
		} catch (final IOException ignored) {
			// ignored, null is returned
		}

		return settings;
	}

	/**
	 * Reads settings from a file in the cache directory.
	 * @return settings
	 */
	public final Settings getSettings() {
		return readSettings(context);
	}

	/**
	 * Writes settings to a file and inserts items into the database.
	 * @param settings settings to write, ignored if null
	 */
	public final void writeSettings(final Settings settings) {
		// The settings file is overwritten first. A standard row is then added for each non-empty
		// settings list that has no row yet. A write or JSON failure is swallowed and skips the
		// table update.
		Mct.getInstance().getLog().debug("MctDB", "populate(settings) (" + helper.getDatabaseName() + ")");
		if (settings != null) {

			try {

				final FileOutputStream output = new FileOutputStream(new File(context.getCacheDir(), "settings.txt"));
				output.write(settings.toJson().toString().getBytes());
				output.flush();
				output.close();

				// Also update standard table
				addStandardItemFor("ringtones", settings.getRingtones());
				addStandardItemFor("bookmarks", settings.getBookmarks());
				addStandardItemFor("userdictionary", settings.getUserDictionary());
				addStandardItemFor("applications", settings.getApplications());
				addStandardItemFor("wallpapers", settings.getWallPapers());
				addStandardItemFor("wifi", settings.getWifis());
			} catch (final JSONException e) {
				// ignored
			} catch (final IOException e) {
				// ignored
			}
		}
	}

	/**
	 * Helper method for adding settings to the standard table.
	 * @param category category name
	 * @param list list of settings
	 */
	private void addStandardItemFor(final String category, final Settings.Listable<?> list) {
		Mct.getInstance().getLog().debug("MctDB", "addStandardItemFor() (" + helper.getDatabaseName() + ")");
		// An existing row is left as it is, so its count is not refreshed from a longer list.
		if (list != null && !list.getList().isEmpty()) {
			final Item item = getStandardItem(category);
			if (item == null) {
				insertStandardItem(category, new Item(category, "", "pending", 0L, list.getList().size()), false);
			}
		}
	}

	/**
	 * Store message information in DB
	 *
	 * @param origin to be stored
	 */

	public final void putMessageRecord(final NearbyMessage origin) {
		// replace overwrites a row that conflicts on a unique key instead of failing. Negative
		// ports are not written, so those columns keep their default. For the two state flags,
		// anything other than "true", compared ignoring case and including null, is stored as
		// "false".
		Mct.getInstance().getLog().debug("MctDB", "putMessageRecord() (" + helper.getDatabaseName() + ")");
		final ContentValues values = new ContentValues();
		values.put("origin", origin.getOrigin());
		values.put("CT_MESSAGE_COUNTER", origin.getInt("CT_MESSAGE_COUNTER"));
		values.put("CT_INITIAL_SSID", origin.getString("CT_INITIAL_SSID"));
		values.put("CT_SSID", origin.getString("CT_SSID"));
		values.put("CT_INITIAL_IP_ADDRESS", origin.getString("CT_INITIAL_IP_ADDRESS"));
		values.put("CT_IP_ADDRESS", origin.getString("CT_IP_ADDRESS"));
		int port = origin.getInt("CT_INITIAL_PORT");
		if (port >= 0) {
			values.put("CT_INITIAL_PORT", port);
		}
		port = origin.getInt("CT_PORT");
		if (port >= 0) {
			values.put("CT_PORT", port);
		}
		values.put("CT_INITIAL_SESSION_ID", origin.getString("CT_INITIAL_SESSION_ID"));
		values.put("CT_SESSION_ID", origin.getString("CT_SESSION_ID"));
		values.put("CT_OTHER_SESSION_ID", origin.getString("CT_OTHER_SESSION_ID"));

		values.put("CT_TRANSFER_PAUSED_STATE", ("true".equalsIgnoreCase(origin.getString("CT_TRANSFER_PAUSED_STATE")) ? "true" : "false"));
		values.put("CT_APPLICATION_STATE", ("true".equalsIgnoreCase(origin.getString("CT_APPLICATION_STATE")) ? "true" : "false"));
		values.put("CT_TRANSFER_TYPE", origin.getString("CT_TRANSFER_TYPE"));


		final long retVal = database.replace("nearbyrec", null, values);
		Mct.getInstance().getLog().debug("MctDB", "db.replace(%s) returned %d", origin.toString(), retVal);
	}

	/**
	 * Retrieve the message record in DB
	 */
	public final Cursor getMessageCursor(final String origin) {
		// The caller owns the returned cursor and must close it. A null origin is bound as the
		// text "null".
		final String query = "SELECT * FROM nearbyrec WHERE origin = ?";
		Mct.getInstance().getLog().debug("MctDB", "getMessageCursor() dbName=%s, sql=%s", helper.getDatabaseName(), query);
		return database.rawQuery(query, new String[] { String.valueOf(origin) });
	}

	/**
	 * Gets the next free item id of the collection table.
	 * @return next local id, 0 if none could be read
	 */
	private int getLastItemId() {
		Mct.getInstance().getLog().debug("MctDB", "getLastItemId() (" + helper.getDatabaseName() + ")");
		int lastId = 0;
		StringBuilder dbQuery = new StringBuilder();
		dbQuery.append("SELECT MAX ( CAST(").append("id").append(" AS INTEGER)) FROM ").append("collection");
		Cursor cursor = database.rawQuery(dbQuery.toString(), null);
		if (null != cursor) {
			if (cursor.moveToNext()) {
				//+1 to return the next id
				lastId = cursor.getInt(0);
				// Ids that are not numeric cast to 0 inside MAX, and an empty table gives NULL,
				// read here as 0. Example: ids "7", "12" and "abc" return 13. A maximum of 0 or
				// below is returned unchanged, which populate takes as a signal to keep the
				// incoming ids.
				if (0 < lastId) ++lastId;
			} else {
				lastId = 0;
			}
			cursor.close();
		}
		return lastId;
	}

	// What the transfer, restore and OTG classes call beyond the methods above.

	/** A category name (contacts.sync ...) gives its standard item, any other id a collection item. */
	public final Item getItem(final String id) {
		return isStandardCategory(id) ? getStandardItem(id) : getCollectionItem(id);
	}

	public final ItemInfo nextReorderedPendingItem() {
		return getPendingItem();
	}

	public final ItemInfo nextReorderedPendingOtgItem() {
		return getPendingItemWithLocalPath();
	}

	/** Replaces the standard row of this category with the item. */
	public final boolean replaceItem(final String category, final Item item) {
		database.delete("standard", "type = ?", new String[] { category });
		return insertStandardItem(category, item, false);
	}

	/** Registers a category file made on this phone (iPhone backup) as the standard item. */
	public final boolean updateFileStatus(final String category, final Item item, final boolean isRetry) {
		database.delete("standard", "type = ?", new String[] { category });
		return insertStandardItem(category, item, isRetry);
	}

	/** The standard categories with their status and count, as JSON. */
	public final JSONObject getRemoteConfigSummary() {
		final JSONObject summary = new JSONObject();
		for (final Entry<String, Item> entry : getStandardItems(null).entrySet()) {
			try {
				summary.put(entry.getKey(), entry.getValue().getStatus() + ":" + entry.getValue().getCount());
			} catch (final JSONException e) {
				// keys are category names and never null
			}
		}
		return summary;
	}

	/** The path without leading separators, as the collection stores it. */
	public static String normalizePath(final String path) {
		String p = path == null ? "" : path;
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		return p;
	}
}
