/*
 * Turns a backup set into transfer items: photos and videos, contacts as vCards, SMS and MMS as
 * JSON, and call logs as JSON. The constructor builds or opens a Files index that maps each fileID
 * to a domain and relative path. findFilePath and lookupFileId query that index, and buildFilePath
 * turns a fileID into a location under basePath. checkIfBackupIsEncrypted is the entry point: it
 * probes each content database, then runs the four extractors, on threads by default, and waits
 * for all of them. Each extractor opens its own database under the object's lock, writes its
 * output to outputDir and records the result in transferDb; close releases the index.
 */
package com.minonia.mct.sdk.content.transfer.iosotg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.bridato.lcc.mm.model.Attachment;
import com.bridato.lcc.mm.model.Attribute;
import com.bridato.lcc.mm.model.Message;
import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.content.extraction.messages.MessageDirection;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;
import com.minonia.mct.sdk.content.extraction.messages.call.CallClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.mms.MmsClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.sms.SmsClientMessageStore;
import com.minonia.mct.sdk.content.transfer.db.DB;
import com.minonia.mct.sdk.content.transfer.iosotg.mbdb.MbdbRecord;
import com.minonia.mct.sdk.content.transfer.iosotg.mbdb.OTGiosMbdbParser;
import com.minonia.p2p.containers.Item;
import com.minonia.util.Log;
import com.minonia.storage.util.IOUtils;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Birthday;
import ezvcard.property.Email;
import ezvcard.property.Note;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.Url;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang.StringUtils;

/**
 * One instance serves one backup set; the per-extraction fields (mediaPath, vcardFileName,
 * smsFileName and the rest) are written by whichever thread runs that extractor, while database
 * and transferDb are used by all of them.
 */
public class OTGiosDB {

	private static final Pattern phonePattern = Pattern.compile("([\\# \\*]*)?(\\+[0-9]+[\\- \\.]*)?(\\([0-9]+\\)[\\- \\.]*)?([0-9][0-9\\- \\.]+[0-9])([\\# \\*]*)?");

	private static final String TAG = "MCTSDK-OTG-OTGiosDB";
	/**
	 * The platform separator is used both to build output paths and to split paths in getFileName.
	 */
	private static final String fileSeparator = File.separator;
	// must be reset to 'false' before opening a database; the extraction threads reset, open and read
	// it under the lock on this object
	boolean encrypted = false;

	/**
	 * Receives pending media items and file-status updates from every extractor, so it is called
	 * from several threads when extraction is threaded.
	 */
	private DB transferDb;
	private Context context;
	// the directory holding the backup files
	private String basePath;
	// the base path plus the base name of the backup set
	private String backupPrefix;
	/**
	 * Helper that opened the index database in the constructor; the extractors create their own
	 * helpers for the content databases.
	 */
	private OTGiosDB$OTGiosDBHelper dBHelper;
	/**
	 * The Files index; it stays null when no manifest or .db file was found, when the manifest
	 * parser fails or when the open fails or is flagged encrypted, and isOpen then reports false.
	 */
	private SQLiteDatabase database;
	// the directory where the extracted content is written
	private String outputDir;
	// The contact vCards output file name
	private String vcardFileName;
	// The vCard output format
	private int vcardFormat;
	/**
	 * Opened lazily by writeVCard on the first contact and closed in the finally of
	 * extractContactsVCard; vcardWriterOpen tracks which of the two states it is in.
	 */
	private BufferedWriter vcardWriter;
	/**
	 * Set by extractSmsMessages and read when the SMS output file is built and registered.
	 */
	private String smsFileName;
	private String mmsFileName;
	private String attachmentsZipName;
	private String attachmentsDir;
	/**
	 * Set by extractCallLogsTo before the output file under outputDir is created.
	 */
	private String callLogFileName;
	private String mediaPath; // the full path and name of the Photos database
	private boolean vcardWriterOpen = false;
	/**
	 * True when the index is an existing .db file and false when it was built from the .mbdb
	 * manifest; buildFilePath chooses the on-disk layout from it.
	 */
	private boolean usingDbFile;
	private boolean scanning = false;
	/**
	 * Holds the last code passed to handleError; it is 0 until an error is reported.
	 */
	int status = 0;
	/**
	 * When true, checkIfBackupIsEncrypted runs each extractor on its own thread and joins them;
	 * when false, it runs them one after another on the calling thread.
	 */
	boolean threaded = true;
	Thread mediaThread = null;
	Thread contactsThread = null;
	Thread messagesThread = null;
	Thread callsThread = null;
	/**
	 * Each flag is set just before its thread is started.
	 */
	boolean mediaStarted = false;
	boolean contactsStarted = false;
	boolean messagesStarted = false;
	boolean callsStarted = false;

	/**
	 * Opens the backup index: the {@code .mbdb} manifest is parsed into a local database when present,
	 * otherwise an existing {@code .db} copy is opened.
	 * @param context - the calling application {@code android.content.Context}
	 * @param srcDir - database input directory
	 * @param fileBase - the basename of the database
	 * @param dstDir - output directory
	 * @param transferDb - the database receiving the extracted items
	 */
	public OTGiosDB(Context context, String srcDir, String fileBase, String dstDir, DB transferDb) {
		// The context is kept because every helper created later, both for the index and for each
		// content database, needs it.
		this.context = context;
		// Both directories are normalized so plain concatenation builds valid paths; for example
		// srcDir "in" and fileBase "x" give basePath "in/" and backupPrefix "in/x".
		basePath = withTrailingSeparator(srcDir);
		backupPrefix = basePath + fileBase;
		outputDir = withTrailingSeparator(dstDir);
		this.transferDb = transferDb;
		String baseName;
		String databaseName;
		String sqlStmt;
		Mct.getInstance().getLog().debug(TAG, "constructor(%s)-opener", backupPrefix);

		// The .mbdb manifest takes precedence; the prebuilt .db file under backupPrefix is looked
		// for only when no manifest exists.
		baseName = fileBase + ".mbdb";
		File test = new File(basePath + baseName);
		if (test.exists()) {
			usingDbFile = false;
			// The parser reads the manifest from basePath; its records supply fileID, domain and
			// relative path for each backed-up file.
			OTGiosMbdbParser parser = new OTGiosMbdbParser(Mct.getInstance().getLog(), new File(basePath), baseName);
			if ( parser.isValid() ) {
				// A bare name, unlike the .db branch below, which passes the full backupPrefix
				// path to the helper.
				databaseName = fileBase + ".db"; // local database holding the manifest records
				sqlStmt = "CREATE TABLE Files ( fileID text PRIMARY KEY, domain text, relativePath text, flags integer, file blob ); ";

				Mct.getInstance().getLog().debug(TAG, "generate DB=%s, SQL=%s", databaseName, sqlStmt);
				// Reset before the open, so a true value left by an earlier open is not taken as
				// this database's result.
				encrypted = false;
				dBHelper = new OTGiosDB$OTGiosDBHelper(this, this.context, databaseName);
				// Returning here leaves database null, so isOpen reports false and
				// checkIfBackupIsEncrypted does nothing.
				if ( encrypted ) return;

				database = dBHelper.getWritableDatabase();
				// The table is dropped and recreated so each construction starts empty; otherwise
				// a rerun would insert the same fileIDs again and every insert would fail on the
				// PRIMARY KEY.
				database.execSQL( "DROP TABLE IF EXISTS Files" );
				database.execSQL( sqlStmt );

				Map<String, MbdbRecord> mapValues = parser.getRecords();

				Mct.getInstance().getLog().debug(TAG, "about to insert %d records:", mapValues.size());
				// One ContentValues is reused; every row puts the same five keys, so nothing from
				// the previous record leaks into the next insert.
				ContentValues init = new ContentValues();
				String fi, rp;
				MbdbRecord mbdb;
				long rez;
				int rn = 0;

				database.beginTransaction();
				try {
					for(Iterator<String> it = mapValues.keySet().iterator(); it.hasNext(); ) {
						fi = it.next();
						init.put("fileID", fi);
						mbdb = mapValues.get(fi);
						init.put("domain", mbdb.getDomain());
						rp = mbdb.getRelativePath();
						init.put("relativePath", rp);
						// Only fileID, domain and relativePath are queried later, so flags and
						// file are filled with 0.
						init.put("flags", 0);
						init.put("file", 0);
						rez = database.insert("Files", null, init);
						// insert returns the new row id, or -1 on failure; a failed record is only
						// logged and the loop goes on, so one bad or duplicate record does not
						// abort the import.
						if ( rez <= 0 ) {
							Mct.getInstance().getLog().error(TAG, "\t.unable to insert fileID=%s into localDB=%s!!!", fi, databaseName);
						}
						rn++;
						// Every 200th record (200, 400, ...) lets other users of the database in
						// and logs a progress line.
						if ( ( rn % 200 ) == 0 ) {
							database.yieldIfContendedSafely();
							Mct.getInstance().getLog().debug(TAG, "\t.rec=%d with fileID=%s, relPath=%s", rn, fi, rp);
						}
					}
					// Marks the transaction so endTransaction commits it; if an exception escapes
					// the loop, endTransaction rolls back every row inserted so far.
					database.setTransactionSuccessful();
				} finally {
					database.endTransaction();
				}
			} else {
				Mct.getInstance().getLog().error(TAG, "\t.MBDB parser produced no results. Also check the log for exceptions");
				// With no valid manifest the index stays null and nothing can be extracted.
				database = null;
			}
		} else {
			// Unlike the manifest branch, this database name is the full path under the source
			// directory.
			databaseName = backupPrefix + ".db";
			test = new File(databaseName);
			if ( test.exists() ) {
				usingDbFile = true;
				try {
					// Just open the database file (possibly encrypted)
					this.encrypted = false;
					dBHelper = new OTGiosDB$OTGiosDBHelper(this, this.context, databaseName);
					database = dBHelper.getReadableDatabase();
				} catch (Exception e) {
					Mct.getInstance().getLog().warn(TAG, "\t.constructor(db):: ", e.getMessage());
				}
			} else {
				// With neither a manifest nor a .db file, database stays null.
				Mct.getInstance().getLog().debug(TAG, "unable to locate db=%s!!", databaseName);
			}
		}
	}

	/** The log, for the helper classes of this extraction. */
	static Log getLog(OTGiosDB db) {
		// The argument is ignored; every caller gets the shared SDK log.
		return Mct.getInstance().getLog();
	}

	/** Records an error code (such as -9, corrupt or encrypted database) as the status. */
	static void handleError(OTGiosDB db, int code) {
		// Stored on the passed instance, so a helper that is working for one OTGiosDB reports into
		// that object.
		db.status = code;
	}

	/**
	 * Returns the passed path with a trailing separator, adding one if needed.
	 * For a null or empty path returns the "." path with a separator.
	 */
	private static String withTrailingSeparator(String path) {
		// For example, null or "" gives "./", "out/" stays "out/", and "out" becomes "out/".
		if ( TextUtils.isEmpty(path) ) {
			return "." + fileSeparator;
		} else {
			if ( path.endsWith(fileSeparator) ) {
				return path;
			}
			return path + fileSeparator;
		}
	}

	/**
	 * Closes the backup index database.
	 */
	public final synchronized void close() {
		// Safe to call more than once: the first call closes the index and nulls it, and later
		// calls find null and do nothing.
		if ( database != null ) {
			database.close();
			database = null;
			Mct.getInstance().getLog().debug(TAG, "close (%s)", backupPrefix);
		}
	}

	/**
	 * Check whether the backup index database is open and not encrypted.
	 */
	public final synchronized boolean isOpen() {
		// An index that opened but was then flagged encrypted counts as not open.
		return (( database != null ) && ( !encrypted ));
	}

	/**
	 * Closes the index if the owner never called close.
	 */
	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	/**
	 * Probes each content database, logging whether it opened or looks encrypted, and then runs
	 * the four extractors. It returns false when the index is not open, true once every extractor
	 * has finished, and the negation of the shared encrypted flag if the wait is interrupted. The
	 * probe results are only logged: a missing or encrypted database does not stop extraction, and
	 * each extractor checks again on its own.
	 */
	public final boolean checkIfBackupIsEncrypted() {
		// Cleared so that checkForEncryptedMedia sees null until parseMediaPhotos finds and
		// records the Photos database.
		mediaPath = null;
		scanning = false;
		encrypted = false;
		if ( !isOpen() ) return false;
		Mct.getInstance().getLog().debug(TAG, "checkIfBackupIsEncrypted()");

		// The filter goes into a LIKE '%...%' match, so "/AddressBook." matches any relative path
		// containing that text, such as "x/AddressBook.db".
		String contactsDb = findFilePath("/AddressBook.");
		if ( TextUtils.isEmpty( contactsDb ) ) {
			Mct.getInstance().getLog().warn(TAG, "\t. Unable to find Contacts in the set!");
		}
		Mct.getInstance().getLog().debug(TAG, "checkIfBackupIsEncrypted() contacts : " + contactsDb);
		// The probe runs before any extractor thread starts, so its unlocked use of the shared
		// flag does not overlap with their locked opens.
		if ( isDatabaseEncrypted(contactsDb) ) {
			Mct.getInstance().getLog().debug(TAG, "checkIfBackupIsEncrypted() contacts Encrypted but OK");
		}
		Mct.getInstance().getLog().debug(TAG, "checkIfBackupIsEncrypted() contacts OK : SMS : " + contactsDb);

		String smsDb = findFilePath("/sms.");
		if ( TextUtils.isEmpty( smsDb ) ) {
			Mct.getInstance().getLog().warn(TAG, "\t. Unable to find SMS in the set!");
		}
		if ( isDatabaseEncrypted(smsDb) ) {
			Mct.getInstance().getLog().debug(TAG, "checkIfBackupIsEncrypted() SMS Encrypted but OK");
		}
		Mct.getInstance().getLog().debug(TAG, "checkIfBackupIsEncrypted() SMS OK : calls : " + smsDb);

		String callsDb = findFilePath("/CallHistory.");
		if ( TextUtils.isEmpty( callsDb ) ) {
			Mct.getInstance().getLog().warn(TAG, "\t. Unable to find CallLogs in the set!");
		}
		if ( isDatabaseEncrypted(callsDb) ) {
			Mct.getInstance().getLog().debug(TAG, "checkIfBackupIsEncrypted() Calllogs Encrypted but OK");
		}
		Mct.getInstance().getLog().debug(TAG, "checkIfBackupIsEncrypted() calls OK : photos : " + callsDb);

		String photosDb = findFilePath("/Photos.");
		if ( TextUtils.isEmpty( photosDb ) ) {
			Mct.getInstance().getLog().warn(TAG, "\t. Unable to find Photos in the set!");
		}
		if ( isDatabaseEncrypted(photosDb) ) {
			Mct.getInstance().getLog().debug(TAG, "checkIfBackupIsEncrypted() photos Encrypted but OK");
		} else {
			Mct.getInstance().getLog().debug(TAG, "checkIfBackupIsEncrypted() : ALL GOOD");
		}

		scanning = false;
		// Four threads, one per content type. They share transferDb, the index and the encrypted
		// flag; each guards its own database open with the lock on this object.
		if (threaded) {
			mediaThread = new Thread(new Runnable() {
				public void run() {
					parseMediaPhotos();
				}
			});
			// The flag is set before start(), so it is true whether or not the thread has begun
			// running.
			mediaStarted = true;
			// Minimum priority keeps the extractors from competing with the caller's own work.
			mediaThread.setPriority(Thread.MIN_PRIORITY);
			mediaThread.start();

			contactsThread = new Thread(new Runnable() {
				public void run() {
					extractContacts();
				}
			});
			contactsStarted = true;
			contactsThread.setPriority(Thread.MIN_PRIORITY);
			contactsThread.start();

			messagesThread = new Thread(new Runnable() {
				public void run() {
					extractSms();
				}
			});
			messagesStarted = true;
			messagesThread.setPriority(Thread.MIN_PRIORITY);
			messagesThread.start();

			callsThread = new Thread(new Runnable() {
				public void run() {
					extractCallLogs();
				}
			});
			callsStarted = true;
			callsThread.setPriority(Thread.MIN_PRIORITY);
			callsThread.start();

			// wait for all extraction threads to finish
			try {
				Mct.getInstance().getLog().debug(TAG, "CONTENT-SCAN: Checking if Media thread is finished");
				// The join order does not change the result: each join blocks until that thread
				// ends and returns at once if it has already finished, so all four have ended when
				// the block completes.
				if (mediaThread != null) {
					mediaThread.join();
				}
				Mct.getInstance().getLog().debug(TAG, "CONTENT-SCAN: Checking if Messages thread is finished");
				if (messagesThread != null) {
					messagesThread.join();
				}

				Mct.getInstance().getLog().debug(TAG, "CONTENT-SCAN: Checking if Calls thread is finished");
				if (callsThread != null) {
					callsThread.join();
				}

				Mct.getInstance().getLog().debug(TAG, "CONTENT-SCAN: Checking if Contacts thread is finished");
				if (contactsThread != null) {
					contactsThread.join();
				}
			} catch (InterruptedException e) {
				Mct.getInstance().getLog().debug(TAG, "CONTENT-SCAN: ALL extraction thread was interrupted", e);
				return !encrypted;
			}

			Mct.getInstance().getLog().debug(TAG, "CONTENT-SCAN: All Extraction Controller Threads Ended(2)");
		} else {
			// Runs the same four steps in the same order, on the calling thread.
			parseMediaPhotos();
			extractContacts();
			extractSms();
			extractCallLogs();
		}
		return true;
	}

	/**
	 * Returns false only when parseMediaPhotos has recorded a Photos database and that database
	 * now opens unencrypted. When mediaPath is still null, because no Photos database was found or
	 * parseMediaPhotos has not run, the result is true.
	 */
	public final boolean checkForEncryptedMedia() {
		Mct.getInstance().getLog().warn(TAG, "checkForEncryptedMedia() check : " + mediaPath);
		String path = mediaPath;
		if ((path != null) && (!isDatabaseEncrypted(path))) {
			Mct.getInstance().getLog().warn(TAG, "checkForEncryptedMedia() check false");
			return false;
		}
		Mct.getInstance().getLog().warn(TAG, "checkForEncryptedMedia() check true");
		return true;
	}

	/**
	 * Checks whether the database can be opened or turns out to be encrypted.
	 * @param dbFileName - the fully qualified name of database file
	 * @return true for an encrypted database, false otherwise
	 */
	private boolean isDatabaseEncrypted(String dbFileName) {
		// Not synchronized: it resets and reads the shared flag without the lock, which is why
		// checkIfBackupIsEncrypted runs it before starting the extractor threads.
		SQLiteDatabase localDB = null;
		try {
			this.encrypted = false;
			localDB = new OTGiosDB$OTGiosDBHelper(this, context, dbFileName).getReadableDatabase();
			// A true flag after the open is treated as an encrypted database.
			if ( encrypted ) {
				Mct.getInstance().getLog().debug(TAG, "checkForEncryptedDB() : encrypted(1)");
				return true;
			}
			Mct.getInstance().getLog().debug(TAG, "checkForEncryptedDB() : successfully opened db=%s", dbFileName);
		} catch (Exception e) {
			Mct.getInstance().getLog().warn(TAG, "checkForEncryptedDB():: " + e.getMessage());
		} finally {
			IOUtils.closeQuietly(localDB);
			// The flag is checked again here, so encryption flagged during an open that then threw
			// still yields true; a return inside finally overrides the later return false.
			if ( encrypted ) {
				Mct.getInstance().getLog().debug(TAG, "checkForEncryptedDB() : encrypted(2)");
				return true;
			}
			Mct.getInstance().getLog().debug(TAG, "checkForEncryptedDB() : OK");
		}
		return false;
	}

	/**
	 * Reads the asset table of the Photos database. Each row with a supported extension that is
	 * not trashed, whose relative path resolves to exactly one fileID and whose file exists with
	 * non-zero length, becomes a pending item under photos.sync or videos.sync.
	 */
	public final void parseMediaPhotos() {
		Mct.getInstance().getLog().debug(TAG, "\t.parseMediaPhoto()-enter()");
		int count = 0;

		String fileName = findFilePath("/Photos.");
		if ( TextUtils.isEmpty( fileName ) ) {
			Mct.getInstance().getLog().warn(TAG, "\t. Unable to find '%%%s%%' in the set!", "/Photos.");
			return;
		}
		// Recorded before the open, so checkForEncryptedMedia can probe this database even if it
		// turns out to be encrypted below.
		mediaPath = fileName;

		String tableName = "ZGENERICASSET";
		String filePath, fileId;
		Cursor cur2 = null;

		SQLiteDatabase localDB = null;
		// This thread's own result of the open: the field is shared with the other extraction threads.
		boolean dbEncrypted = false;
		try {
			// Reset, open and read happen as one step under the lock, so another extractor's open
			// cannot change the flag between this thread's open and its read.
			synchronized (this) {
				this.encrypted = false;
				try {
					localDB = new OTGiosDB$OTGiosDBHelper(this, context, fileName).getReadableDatabase();
				} finally {
					// Read in finally, so the result is captured even when the open throws.
					dbEncrypted = encrypted;
				}
			}
			// Returning here still runs the outer finally, which closes the cursor and the
			// database.
			if ( dbEncrypted ) return;

			Mct.getInstance().getLog().debug(TAG, "\t.successfully opened db=%s", fileName);

			String[] fields = {"ZTRASHEDSTATE", "ZDIRECTORY", "ZFILENAME"};
			String condition = null;
			// No condition, so every row is read; the filtering is done below in code.
			cur2 = localDB.query(tableName, fields, condition, null, null, null, null);
			if (cur2 != null) {
				Mct.getInstance().getLog().debug(TAG, "\t.queried photo db table=%s. Got=%d rows.", tableName, cur2.getCount());
				int rowIndex = 0;
				while (cur2.moveToNext()) {
					rowIndex++;  // count the number of rows
					// the relative path is built from columns ZDIRECTORY and ZFILENAME
					filePath = cur2.getString( cur2.getColumnIndex( "ZFILENAME" ) );
					// The extension is checked first; for example "IMG_1.JPG" passes, while a
					// sidecar such as "IMG_1.AAE" is skipped and logged.
					if ( !isImageFile(filePath, ".JPG,.PNG,.HEIC,.MOV,.MP4,.M4V,.3GP") ) {
						Mct.getInstance().getLog().warn(TAG, "\t.filtered out %s as an image. skip row=%d", filePath, rowIndex);
						continue;
					}
					// Any ZTRASHEDSTATE above 0 marks a deleted asset, which is not transferred.
					if ( cur2.getInt( cur2.getColumnIndex("ZTRASHEDSTATE") ) > 0 ) {
						Mct.getInstance().getLog().warn(TAG, "\t.%s marked as TRASHED. skip row=%d", filePath, rowIndex);
						continue;
					}

					// For example ZDIRECTORY "DCIM/100X" and file "IMG_1.JPG" give
					// "Media/DCIM/100X/IMG_1.JPG", which must equal a relativePath in the index
					// exactly.
					filePath = "Media/" + cur2.getString(cur2.getColumnIndex("ZDIRECTORY")) + fileSeparator + filePath;
					// lookupFileId returns null unless exactly one index row matches, so both
					// missing and duplicate paths land in the warning branch.
					fileId = lookupFileId(filePath);
					if (fileId == null) {
						Mct.getInstance().getLog().warn(TAG, "\t.%d. relativePath=%s yield empty cursor!", rowIndex, filePath);
					} else {
						fileName = buildFilePath(basePath, fileId);
						File imgFile = new File(fileName);
						// A missing or empty file is skipped without raising count.
						if ( ! imgFile.exists() || ( imgFile.length() <= 0 ) ) {
							Mct.getInstance().getLog().debug(TAG, "\t.media file %s may be empty or not exists!", fileName);
						} else {
							// count is raised before the Item is built, so the first item gets
							// sequence 1.
							count++;
							Item item = new Item(fileId, filePath, "pending", imgFile.length(), count);
							item.setLocalPath(fileName);
							DB.normalizePath(filePath);
							// A narrower list than the first filter: .JPG, .PNG and .HEIC go to
							// photos.sync, and .MOV, .MP4, .M4V and .3GP go to videos.sync.
							if ( isImageFile(filePath, ".JPG,.PNG,.HEIC,") ) {
								transferDb.insertPendingItem(item, "photos.sync");
							} else {
								transferDb.insertPendingItem(item, "videos.sync");
							}
						}
					}
				}
				Mct.getInstance().getLog().debug(TAG, "\t.Done parsing. Processed %d rows.", count);
			}
		} catch (Exception e) {
			// An exception ends the row loop; items already inserted into transferDb stay there.
			Mct.getInstance().getLog().warn(TAG, "\t.parseMediaPhoto():: ", e.getMessage());
		} finally {
			OTGiosUtil.closeCursor(cur2);
			IOUtils.closeQuietly(localDB);
			// For an encrypted database this return skips the exit log.
			if ( dbEncrypted ) return;
		}
		Mct.getInstance().getLog().debug(TAG, "\t.parseMediaPhoto()-exit()");
	}

	// true when the extension of the path (upper-cased) is listed in supportedTypes
	private boolean isImageFile(String parcel, String supportedTypes) {
		// A null path, or one shorter than 4 characters, is rejected. Otherwise the text from the
		// last '.' is upper-cased and searched for in the comma-separated list; for example
		// "a.heic" gives ".HEIC", which is found. A name without a dot returns false.
		boolean filter = false;
		if ( TextUtils.isEmpty(parcel) || parcel.length() < 4 ) {
			Mct.getInstance().getLog().warn(TAG, "\t.not valid (short) path=%s", parcel);
		}
		else {
			int index = parcel.lastIndexOf('.');
			if ( index >= 0 ) {
				parcel = parcel.substring( index ).toUpperCase();
				index = supportedTypes.indexOf( parcel );
				filter = (index >= 0);
			}
		}
		return filter;
	}

	/**
	 * Runs a parameterized query on the shared index and requires exactly one matching row; zero
	 * rows or several rows are logged, and null is returned. An empty path returns null without a
	 * query.
	 */
	private String lookupFileId(String relativePath) {
		String result = null;
		if ( !TextUtils.isEmpty( relativePath ) ) {
			String columnName = "fileID";
			String columnParc = "relativePath";
			StringBuilder builder = new StringBuilder("SELECT * FROM ");
			builder.append("Files").append(" WHERE ").append(columnParc).append(" = ?");

			Mct.getInstance().getLog().debug(TAG, "\t.get fileID from mDB. query=%s", builder.toString());

			// The path is passed as a bound argument, so quotes or percent signs in it are matched
			// literally.
			Cursor cur3 = database.rawQuery(builder.toString(), new String[]{relativePath});
			if ( cur3 == null ) {
				Mct.getInstance().getLog().warn(TAG, "\t.%s yield empty cursor!", relativePath);
			} else if (( cur3.getCount() != 1 ) || (cur3.moveToFirst() != true )) {
				Mct.getInstance().getLog().warn(TAG, "\t.%s yield %d rows! unable to process.", relativePath, cur3.getCount());
			} else {
				result = cur3.getString(cur3.getColumnIndex(columnName));
				Mct.getInstance().getLog().debug(TAG, "\t.relPath=%s has fileID=%s", relativePath, result);
			}
			// The cursor is closed on every path that created one, including the warning branches.
			OTGiosUtil.closeCursor(cur3);
		}
		return result;
	}

	// Builds the file name depending on the type of the backup index
	private String buildFilePath(String base, String fileId ) {
		// An index built from the manifest uses a flat layout: basePath + fileID. A .db index puts
		// each file in a subfolder named by the first two characters of its fileID, so "ab12"
		// becomes basePath + "ab/ab12". In that mode, a null or too-short fileID returns "", and
		// callers then find no file there.
		if ( !usingDbFile ) {
			return base + fileId;
		}
		if ( TextUtils.isEmpty(fileId) || ( fileId.length() <= 2 ) ) {
			Mct.getInstance().getLog().warn(TAG, "\t.can NOT build file name from fileID=%s", fileId);
			return "";
		}
		// backup database files are stored in subfolders named by the first 2 characters of the fileID
		return base + fileId.substring(0, 2) + fileSeparator + fileId;
	}

	/**
	 * @param path a path, with or without file separators
	 * @return the part after the last {@code fileSeparator}, or an empty string if there is none
	 */
	private static String getFileName(String path) {
		// For example "/a/b/c.db" gives "c.db", while "c.db", with no separator, gives "".
		String fileName;
		int i;
		if ( TextUtils.isEmpty( path ) ) {
			fileName = "";
		} else {
			i = path.lastIndexOf( fileSeparator );
			if ( i < 0 ) {
				fileName = "";
			} else {
				fileName = path.substring( i + 1 );
			}
		}
		return fileName;
	}

	/**
	 * Exports the contacts as vCards.
	 */
	public final void extractContacts() {
		// Format 1 selects the plain vCard text branch of writeVCard.
		extractContactsVCard("IosVCfromDB.vcf", 1);
	}

	/**
	 * Reads ABPerson ordered by ROWID. For each person it builds a vCard 3.0 from the name,
	 * organization, title, birthday and note, then adds phones, emails, addresses and URLs from a
	 * per-person multi-value query. The card is written through writeVCard, and after the writer
	 * is closed, a non-empty output file is registered under contacts.sync with the number of
	 * cards written.
	 */
	private void extractContactsVCard(String contactsFileName, int type) {
		Mct.getInstance().getLog().debug(TAG, "\t.extractContactsVCard()-enter(%s, %d)", contactsFileName, type);
		int count = 0;
		// Stored in fields because writeVCard reads both of them.
		vcardFileName = contactsFileName;
		vcardFormat = type;
		String fileName = findFilePath("/AddressBook.");
		if ( TextUtils.isEmpty( fileName ) ) {
			Mct.getInstance().getLog().warn(TAG, "\t. Unable to find contacts in the set!");
			return;
		}

		SQLiteDatabase localBD = null;
		Cursor cur = null;
		// This thread's own result of the open: the field is shared with the other extraction threads.
		boolean dbEncrypted = false;
		try {
			synchronized (this) {
				this.encrypted = false;
				try {
					localBD = new OTGiosDB$OTGiosDBHelper(this, context, fileName).getReadableDatabase();
				} finally {
					dbEncrypted = encrypted;
				}
			}
			if ( dbEncrypted ) return;

			Mct.getInstance().getLog().debug(TAG, "\t.successfully opened db=%s", fileName);

			// Every selected column is later read by name with getColumnIndex, so the aliases and
			// names here must match those lookups.
			StringBuilder abPersonQuery = new StringBuilder(400);
			abPersonQuery.append("SELECT ");
			abPersonQuery.append("ROWID").append(", ");
			String prefix = "Prefix";
			abPersonQuery.append(prefix).append(", ");
			String suffix = "Suffix";
			abPersonQuery.append(suffix).append(", ");
			String first = "First";
			abPersonQuery.append(first).append(", ");
			String middle = "Middle";
			abPersonQuery.append(middle).append(", ");
			String last = "Last";
			abPersonQuery.append(last).append(", ");
			String note = "Note";
			abPersonQuery.append(note).append(", ");
			String nickname = "Nickname";
			abPersonQuery.append(nickname).append(", ");
			String organization = "Organization";
			abPersonQuery.append(organization).append(", ");
			String department = "Department";
			abPersonQuery.append(department).append(", ");
			String jobTitle = "JobTitle";
			abPersonQuery.append(jobTitle).append(", ");
			String birthday = "Birthday";
			abPersonQuery.append(birthday);

			String table = "ABPerson";
			abPersonQuery.append(" FROM ");
			abPersonQuery.append(table);

			abPersonQuery.append(" ORDER BY ");
			String recordId = "ROWID";
			abPersonQuery.append(recordId);

			Mct.getInstance().getLog().debug(TAG, "QUERY=%s", abPersonQuery.toString());

			cur = localBD.rawQuery(abPersonQuery.toString(), null);
			if (cur != null) {
				Mct.getInstance().getLog().debug(TAG, "\tquery for Contacts yielded %d entries.", cur.getCount());
				// These first instances are placeholders; each row replaces both.
				VCard vcard2 = new VCard();
				StructuredName structName = new StructuredName();
				while (cur.moveToNext()) {
					int recId = cur.getInt(cur.getColumnIndex(recordId));
					String first2 = cur.getString(cur.getColumnIndex(first));
					String middle2 = cur.getString(cur.getColumnIndex(middle));
					String last2 = cur.getString(cur.getColumnIndex(last));

					// A fresh card for each row, so no property carries over from the previous
					// contact.
					vcard2 = new VCard(VCardVersion.V3_0);
					String formattedName = "";
					// appendName joins the non-null parts with single spaces; for example "Ann",
					// null and "Lee" give "Ann Lee".
					formattedName = appendName(formattedName, first2);
					formattedName = appendName(formattedName, middle2);
					formattedName = appendName(formattedName, last2);
					Mct.getInstance().getLog().debug(TAG, "\t.%d).Formatted name=%s", count + 1, formattedName);

					structName = new StructuredName();
					structName.setGiven(first2);
					structName.setFamily(last2);

					String phonePrefix = cur.getString(cur.getColumnIndex(prefix));
					// A prefix is added to the structured name and put in front of the formatted
					// name, so "Dr" with "Ann Lee" gives "Dr Ann Lee".
					if(!TextUtils.isEmpty(phonePrefix)) {
						List<String> prefixList = structName.getPrefixes();
						if(!prefixList.contains(phonePrefix)) {
							prefixList.add(phonePrefix);

							Mct.getInstance().getLog().debug(TAG, "\t.new prefix, structName=%s", structName.toString());
							formattedName = appendName(phonePrefix, formattedName);
						}
					}

					String phoneSuffix = cur.getString(cur.getColumnIndex(suffix));
					// A suffix is added to the structured name and appended, so "Ann Lee" with
					// "Jr" gives "Ann Lee Jr".
					if(!TextUtils.isEmpty(phoneSuffix)) {
						List<String> suffixList = structName.getSuffixes();
						if(!suffixList.contains(phoneSuffix)) {
							suffixList.add(phoneSuffix);

							Mct.getInstance().getLog().debug(TAG, "\t.new suffix, structName=%s", structName.toString());
							formattedName = appendName(formattedName, phoneSuffix);
						}
					}

					vcard2.setFormattedName(formattedName);
					vcard2.setStructuredName(structName);

					String nickname2  = cur.getString(cur.getColumnIndex(nickname));
					if(!TextUtils.isEmpty(nickname2)) {
						vcard2.setNickname(new String[]{nickname2});
					}

					String organization2 = cur.getString(cur.getColumnIndex(organization));
					String department2 = cur.getString(cur.getColumnIndex(department));
					// With both values present, the organization is set with the department as its
					// unit; with only one of them, that value alone is set.
					if(!TextUtils.isEmpty(organization2) && !TextUtils.isEmpty(department2)) {
						vcard2.setOrganization(organization2, department2);
					} else if(!TextUtils.isEmpty(department2) || !TextUtils.isEmpty(organization2)) {
						if(!TextUtils.isEmpty(department2)) {
							vcard2.setOrganization(new String[]{department2});
						} else if(!TextUtils.isEmpty(organization2)) {
							vcard2.setOrganization(new String[]{organization2});
						}
					}

					String jobTitle2 = cur.getString(cur.getColumnIndex(jobTitle));
					// The title is added only when an equal Title is not already on the card.
					if(!TextUtils.isEmpty(jobTitle2)) {
						List<Title> titles = vcard2.getTitles();
						if (!titles.contains(new Title(jobTitle2))) {
							vcard2.addTitle(jobTitle2);
						}
					}

					String birthday2 = cur.getString(cur.getColumnIndex(birthday));
					if(!TextUtils.isEmpty(birthday2)) {
						// The raw column text is passed to the Birthday constructor without any
						// parsing here.
						vcard2.setBirthday(new Birthday(birthday2));
					}

					String note2 = cur.getString(cur.getColumnIndex(note));
					if(!TextUtils.isEmpty(note2)) {
						List<Note> notes = vcard2.getNotes();
						if(notes != null) {
							if (!notes.contains(new Note(note2))) {
								vcard2.addNote(note2);
							}
						}
					}

					/*
					 * 		MULTIVALUE FIELDS (Address, Phone, Email, Url)
					 */
					StringBuilder abMultiValueQuery = new StringBuilder(400);
					// Joins the person's multi-value rows to their label text through
					// ABMultiValueLabel.rowid = label, ordered by property and label.
					abMultiValueQuery.append("SELECT ");
					String property = "property";
					abMultiValueQuery.append(property).append(", ");
					String label = "label";
					abMultiValueQuery.append(label).append(", ");
					String label_value = "label_value";
					abMultiValueQuery.append("ABMultiValueLabel.value ").append(label_value).append(", ");
					String match_value = "match_value";
					abMultiValueQuery.append("ABMultiValue.value ").append(match_value);

					table = "ABMultiValue";
					String tableLabel = "ABMultiValueLabel";
					abMultiValueQuery.append(" FROM ");
					abMultiValueQuery.append(table).append(", ");
					abMultiValueQuery.append(tableLabel);

					String record_id = "record_id";
					abMultiValueQuery.append(" WHERE ");
					abMultiValueQuery.append(record_id);
					// recId was read from an integer column, so only digits are concatenated into
					// the SQL.
					abMultiValueQuery.append(" = ").append(recId);
					abMultiValueQuery.append(" AND ");
					abMultiValueQuery.append("ABMultiValueLabel.rowid");
					abMultiValueQuery.append(" = ").append("label");
					abMultiValueQuery.append(" ORDER BY ");
					abMultiValueQuery.append(property).append(", ");
					abMultiValueQuery.append(label);

					Mct.getInstance().getLog().debug(TAG, "QUERY=%s", abMultiValueQuery.toString());
					Cursor cur2 = null;
					try {
						cur2 = localBD.rawQuery(abMultiValueQuery.toString(), null);
						if (cur2 != null) {
							Mct.getInstance().getLog().debug(TAG, "\tquery for Contact multivalues yielded %d entries.", cur2.getCount());
							while (cur2.moveToNext()) {
								// Property codes as handled below: 3 is a phone, 4 an email, 5 an
								// address and 22 a URL; 13 and every other code are ignored.
								int propNub = cur2.getInt( cur2.getColumnIndex( property ) );
								String labelValue = cur2.getString( cur2.getColumnIndex( label_value ) );
								String matchValue = cur2.getString( cur2.getColumnIndex( match_value ) );

								if ( propNub == 3 ) {
									// The label text is matched exactly against the listed values;
									// an unlisted label leaves the phone without types. A null
									// label throws here, and the catch below keeps the card with
									// the values read so far.
									Telephone phone2 = new Telephone(matchValue);
									// phone type from the label
									if(labelValue.contentEquals("_$!<Work>!$_")) {
										phone2.getTypes().add(TelephoneType.VOICE);
										phone2.getTypes().add(TelephoneType.WORK);
									} else if(labelValue.contentEquals("VOICE")) {
										phone2.getTypes().add(TelephoneType.VOICE);
										phone2.getTypes().add(TelephoneType.PREF);
									} else if(labelValue.contentEquals("_$!<Home>!$_")) {
										phone2.getTypes().add(TelephoneType.VOICE);
										phone2.getTypes().add(TelephoneType.HOME);
									} else if(labelValue.contentEquals("_$!<Mobile>!$_")) {
										phone2.getTypes().add(TelephoneType.VOICE);
										phone2.getTypes().add(TelephoneType.CELL);
									} else if(labelValue.contentEquals("_$!<HomePage>!$_")) {
										phone2.getTypes().add(TelephoneType.PAGER);
										phone2.getTypes().add(TelephoneType.HOME);
									} else if(labelValue.contentEquals("_$!<Pager>!$_")) {
										phone2.getTypes().add(TelephoneType.PAGER);
									} else if(labelValue.contentEquals("_$!<HomeFAX>!$_")) {
										phone2.getTypes().add(TelephoneType.FAX);
										phone2.getTypes().add(TelephoneType.HOME);
									} else if(labelValue.contentEquals("_$!<WorkFAX>!$_")) {
										phone2.getTypes().add(TelephoneType.FAX);
										phone2.getTypes().add(TelephoneType.WORK);
									} else if(labelValue.contentEquals("_$!<OtherFAX>!$_")) {
										phone2.getTypes().add(TelephoneType.FAX);
									}
									vcard2.addTelephoneNumber(phone2);
								} else if(propNub == 4) {
									// Only the work and home labels set an email type; any other
									// label adds the email with no type.
									Email email2 = new Email(matchValue);
									// email type from the label
									if(labelValue.contentEquals("_$!<Work>!$_")) {
										email2.getTypes().add(EmailType.WORK);
									} else if(labelValue.contentEquals("_$!<Home>!$_")) {
										email2.getTypes().add(EmailType.HOME);
									}
									vcard2.addEmail(email2);
								} else if(propNub == 5) {
									Address address2 = new Address();
									// address type from the label
									if(labelValue.contentEquals("_$!<Work>!$_")) {
										address2.getTypes().add(AddressType.WORK);
									} else if(labelValue.contentEquals("_$!<Home>!$_")) {
										address2.getTypes().add(AddressType.HOME);
									}
									// The whole stored value becomes the street address; it is not
									// split into its parts.
									address2.setStreetAddress(matchValue);
									vcard2.addAddress(address2);
								} else if(propNub != 13) {
									if ( propNub == 22 ) {
										Url url2 = new Url(matchValue);

										if(labelValue.contentEquals("_$!<Work>!$_")) {
											url2.setType("work");
										} else if(labelValue.contentEquals("_$!<Home>!$_")) {
											url2.setType("home");
										}
										vcard2.addUrl(url2);
									}
								}
							}
						} else {
							Mct.getInstance().getLog().warn(TAG, "\t.exit. queried for contact multivalues, no results");
						}
					} catch (Exception e) {
						// a failed multi-value lookup keeps the contact with the values read so far
					} finally {
						// The inner cursor is closed per contact, even when the multi-value loop
						// throws.
						OTGiosUtil.closeCursor(cur2);
					}
					// Written after the multi-values; an exception from writeVCard reaches the
					// outer catch and ends the whole export.
					writeVCard(vcard2);
					count++;
				}

				// Flushed only when at least one card opened the writer.
				if (vcardWriterOpen) vcardWriter.flush();
			} else {
				Mct.getInstance().getLog().warn(TAG, "\t.exit. queried for contacts, no results, contacts=0");
				// Returning inside try still runs the finally block below, which closes the
				// resources and checks for an output file.
				return;
			}
		} catch (Exception e) {
			Mct.getInstance().getLog().warn(TAG, "\t.extractContactsVCard():: ", e.getMessage());
		} finally {
			OTGiosUtil.closeCursor(cur);
			IOUtils.closeQuietly(localBD);

			// The flag is reset with the close, so a later export reopens the file, and FileWriter
			// truncates it.
			IOUtils.closeQuietly(vcardWriter); vcardWriterOpen = false;
			if ( dbEncrypted ) return;

			// Registered only when the file exists and is non-empty; the item's name is the last
			// path segment of the contacts database, and count is the number of cards written.
			String vcardPath = outputDir + vcardFileName;
			File vcardFile = new File(vcardPath);
			if ( vcardFile.exists() && ( vcardFile.length() > 0 ) ) {
				String item = getFileName(fileName);
				Item address = new Item(item, vcardFileName, "pending", vcardFile.length(), count);
				address.setLocalPath(vcardPath);
				transferDb.updateFileStatus("contacts.sync", address, true);
			}
		}
		Mct.getInstance().getLog().debug(TAG, "\t.extractContactsVCard()-exit()");
	}

	// used only for the formatted name
	private static String appendName(String curStr, String newStr) {
		// Both null gives ""; one null gives the other; an empty current string gives the new one
		// without a leading space. For example, ("", "Ann") gives "Ann" and ("Ann", "Lee") gives
		// "Ann Lee".
		if(curStr == null && newStr == null) {
			return "";
		} else {
			return curStr == null?newStr:(newStr == null?curStr:curStr + (curStr.length() > 0?" " + newStr:newStr));
		}
	}

	/**
	 * Opens the output file on the first call, then writes each card in the chosen format: 3 as
	 * JSON, 2 as XML, 4 through the card's own write method, and any other value, such as 1, as
	 * plain vCard text. Every card goes to the same open writer, so the file holds all cards in
	 * the order they were written.
	 */
	private boolean writeVCard(VCard vc) throws IOException, TransformerException {
		if ( !vcardWriterOpen ) {
			String fileName = outputDir + vcardFileName;
			vcardWriter = new BufferedWriter(new FileWriter(fileName));
			vcardWriterOpen = true;
			Mct.getInstance().getLog().warn(TAG, "\t.vcWrite opened res file=%s", fileName);
		}
		if ( 3 == vcardFormat ) {
			Ezvcard.writeJson(vc).prodId(false).go(vcardWriter);
		} else if ( 2 == vcardFormat ) {
			Ezvcard.writeXml(vc).prodId(false).go(vcardWriter);
		} else if ( 4 == vcardFormat ) {
			vc.write(vcardWriter);
		} else {
			Ezvcard.write(vc).prodId(false).go(vcardWriter);
		}
		return true;
	}

	/**
	 * exports SMS and MMS to json files
	 */
	public final void extractSms() {
		// Fixed output names under outputDir: one JSON file each for SMS and MMS, plus an
		// attachments archive name.
		extractSmsMessages("sms.sync.json", "mms.sync.json", "mms.sync.attachments.zip");
	}

	/**
	 * Reads every message joined to its remote handle and sorts each row into SMS or MMS. It
	 * builds a Message, serializes it with the matching message store, and appends it to a JSON
	 * array in the matching file. After the writers are closed, each non-empty file is registered
	 * with its count. The two message stores are used here only to turn a Message into JSON.
	 */
	private void extractSmsMessages(String smsFile, String mmsFile, String attZip) {
		SmsClientMessageStore smsflow = new SmsClientMessageStore(Mct.getInstance().getLog(), null, Build.VERSION.SDK_INT, 1048576, 0);
		MmsClientMessageStore mmsflow = new MmsClientMessageStore(this.context, Mct.getInstance().getLog(), null, null, Build.VERSION.SDK_INT, 1048576, 0, null);

		smsFileName = smsFile;
		mmsFileName = mmsFile;
		attachmentsZipName = attZip;
		// Created below only once the query has returned a cursor.
		attachmentsDir = outputDir + "attachments";
		Mct.getInstance().getLog().debug(TAG, "\t.extractSMSmsgs()-enter(%s,%s,%s,%s)", smsFile, mmsFile, attZip, attachmentsDir);
		String fileName = findFilePath("/sms.");
		if ( TextUtils.isEmpty( fileName ) ) {
			Mct.getInstance().getLog().warn(TAG, "\t. Unable to find SMS in the set!");
			return;
		}

		int countSms = 0;
		int countMms = 0;
		SQLiteDatabase localBD = null;
		Cursor cur = null;
		File smsTemp = null;
		File mmsTemp = null;
		BufferedWriter smsWriter = null;
		BufferedWriter mmsWriter = null;
		// This thread's own result of the open: the field is shared with the other extraction threads.
		boolean dbEncrypted = false;
		try {
			synchronized (this) {
				this.encrypted = false;
				try {
					localBD = new OTGiosDB$OTGiosDBHelper(this, context, fileName).getReadableDatabase();
				} finally {
					dbEncrypted = encrypted;
				}
			}
			if ( dbEncrypted ) {
				return;
			}

			Mct.getInstance().getLog().debug(TAG, "\t.successfully opened db=%s", fileName);

			StringBuilder theQuery = new StringBuilder();
			// is_from_me maps to the text "received", "sent" or "unknown", and the branches below
			// compare against those exact strings.
			theQuery.append("SELECT m.ROWID AS RowID, h.id AS RemotePhone, m.account AS MyPhone");
			theQuery.append(", CASE m.is_from_me");
			theQuery.append("    WHEN 0 THEN \"received\"");
			theQuery.append("    WHEN 1 THEN \"sent\"");
			theQuery.append("    ELSE \"unknown\"");
			theQuery.append("  END AS Type");
			// Apple absolute time (seconds or nanoseconds since 2001-01-01) converted to unix epoch seconds
			theQuery.append(", CASE");
			// For example, a nanosecond value of 600000000000000000 becomes 600000000 + 978307200
			// = 1578307200, and the seconds value 600000000 gives the same result; zero or
			// negative dates become NULL.
			theQuery.append("      WHEN m.date > 999999999 THEN (m.date/1000000000) + 978307200");
			theQuery.append("      WHEN m.date > 0 THEN m.date + 978307200");
			theQuery.append("      ELSE NULL");
			theQuery.append("  END AS Epoch");
			theQuery.append(", CASE");
			theQuery.append("      WHEN m.date_read > 999999999 THEN (m.date_read/1000000000) + 978307200");
			theQuery.append("      WHEN m.date_read > 0 THEN m.date_read + 978307200");
			theQuery.append("      ELSE NULL");
			theQuery.append("  END AS DateRead");
			theQuery.append(", CASE");
			theQuery.append("      WHEN m.date_delivered > 999999999 THEN (m.date_delivered/1000000000) + 978307200");
			theQuery.append("      WHEN m.date_delivered > 0 THEN m.date_delivered + 978307200");
			theQuery.append("      ELSE NULL");
			theQuery.append("  END AS DateDeliv");
			theQuery.append(", m.subject AS Subject");
			theQuery.append(", m.text AS Text");
			theQuery.append(", m.guid AS msgID");
			theQuery.append(", m.cache_has_attachments AS HasAttachment");
			theQuery.append(", m.cache_roomnames AS mmsGroupName");
			theQuery.append(" FROM message m");
			// The LEFT JOIN keeps messages without a handle; RemotePhone is then null.
			theQuery.append("  LEFT JOIN handle h ON h.rowid = m.handle_id");
			theQuery.append(" ORDER BY RowID");

			Mct.getInstance().getLog().debug(TAG, "QUERY=%s", theQuery.toString());

			cur = localBD.rawQuery(theQuery.toString(), null);
			if (cur == null) {
				Mct.getInstance().getLog().warn(TAG, "\t.exit. queried for SMS, no results, msg.count=0");
				return;
			}
			Mct.getInstance().getLog().debug(TAG, "\tquery for SMS yielded %d entries.", cur.getCount());
			String smsPath = outputDir + smsFileName;
			smsTemp = new File(smsPath);
			// Both files are opened before the loop, and each begins with "{", a newline and
			// "\"messages\":[". The closing brackets are written after the loop, so even zero
			// messages give a valid JSON object.
			smsWriter = new BufferedWriter(new FileWriter(smsTemp.getAbsoluteFile()));
			smsWriter.write("{");
			smsWriter.newLine();
			smsWriter.write("\"messages\":[");
			Mct.getInstance().getLog().warn(TAG, "\t.SMS file opened res file=%s", smsPath);
			String mmsPath = outputDir + mmsFileName;
			mmsTemp = new File(mmsPath);
			mmsWriter = new BufferedWriter(new FileWriter(mmsTemp.getAbsoluteFile()));
			mmsWriter.write("{");
			mmsWriter.newLine();
			mmsWriter.write("\"messages\":[");
			Mct.getInstance().getLog().warn(TAG, "\t.MMS file opened res file=%s", mmsPath);
			new File(attachmentsDir).mkdirs();
			// creates the (empty) attachments archive
			new BufferedOutputStream(new FileOutputStream(outputDir + attachmentsZipName));
			// Together they put a comma before every entry except the first in each array.
			boolean firstMms = true;
			boolean firstSms = true;
			String riga;
			Message smsMessage;
			while (cur.moveToNext()) {
				int rowIdCol = cur.getColumnIndex( "RowID" );
				String rowId = cur.getString( rowIdCol );
				String msgGuid = cur.getString( cur.getColumnIndex("msgID") );

				int remoteCol = cur.getColumnIndex( "RemotePhone" );
				String theFrom = cur.getString( remoteCol );

				int myPhoneCol = cur.getColumnIndex( "MyPhone" );
				String fromPhone = cur.getString( myPhoneCol );
				// MyPhone may be prefixed by 'p:'
				if ( fromPhone != null && fromPhone.startsWith("p:") ) fromPhone = fromPhone.substring(2);

				int typeCol = cur.getColumnIndex( "Type" );
				String msgType = cur.getString( typeCol );

				int epochCol = cur.getColumnIndex( "Epoch" );
				String epochStr = cur.getString( epochCol );
				long timestamp = cur.getLong( epochCol );
				cur.getLong( cur.getColumnIndex( "DateRead" ) );
				long expDate = cur.getLong( cur.getColumnIndex( "DateDeliv" ) );
				cur.getString( cur.getColumnIndex( "Subject" ) );

				int textCol = cur.getColumnIndex( "Text" );
				String messageText = cur.getString( textCol );
				if ( messageText != null ) {
					// keep only text characters (0x20 - 0xFFFB)
					int bodyLen2 = messageText.length();
					// For example "a\tb" becomes "ab", because the tab is below 0x20; text that
					// ends up empty becomes null.
					char[] text2 = new char[bodyLen2];
					messageText.getChars(0, bodyLen2, text2, 0);
					int idx2 = 0;
					char achar;
					for(int k = 0; k < bodyLen2; k++) {
						achar = text2[k];
						// Characters from 0x20 up to 0xFFFB are kept; control characters and
						// 0xFFFC to 0xFFFF are dropped.
						if (( achar >= 0x20 ) && ( achar < 0xFFFC )) {
							text2[idx2++] = achar;
						}
					}
					messageText = new String(text2, 0, idx2);
					messageText = messageText.length() > 0 ? messageText : null;
				}
				boolean attachedPhoto = cur.getInt( cur.getColumnIndex( "HasAttachment" ) ) == 1;
				String groupName = cur.getString( cur.getColumnIndex( "mmsGroupName" ) );
				// messages with attachments or group chats are handled as MMS
				String category;
				// For example, a row with no attachment and no room name goes to sms.sync; an
				// attachment or a group room name sends it to mms.sync.
				if ( !attachedPhoto && groupName == null ) {
					category = "sms.sync";
				} else {
					category = "mms.sync";
				}
				smsMessage = new Message();
				Vector<Attribute> msgAttributes = smsMessage.getAttributes();

				if ( category.equals("sms.sync") ) {
					smsMessage.setType(MessageType.SMS.toString());
					int subjectCol = cur.getColumnIndex( "Subject" );
					if ( !cur.isNull(subjectCol) ) {
						smsMessage.setTitle(cur.getString( subjectCol ));
					}
					// The body is read again from the raw Text column, so SMS bodies keep the
					// characters the filter above removes.
					smsMessage.setBody(cur.getString( cur.getColumnIndex( "Text" ) ));
					String sms_from_phone = StringUtils.deleteWhitespace(cur.getString(cur.getColumnIndex("RemotePhone")));
					// Any type other than "received", including "unknown", is treated as outgoing.
					if ( msgType.equals("received") ) {
						smsMessage.setSender(sms_from_phone);
						// toMillis only scales seconds to milliseconds: 1578307200 becomes
						// 1578307200000.
						smsMessage.setReceived(new Date(toMillis(timestamp)));
						smsMessage.setDirection(MessageDirection.IN.toString());
						msgAttributes.add(buildAttribute("a", "0"));
						msgAttributes.add(buildAttribute("c", "-1"));
						msgAttributes.add(buildAttribute("d", "1"));
						msgAttributes.add(buildAttribute("e", "0"));
						msgAttributes.add(buildAttribute("g", "0"));
						msgAttributes.add(buildAttribute("h", "0"));
					} else {
						smsMessage.getRecipients().add(sms_from_phone);
						smsMessage.setSent(new Date(toMillis(timestamp)));
						// A sent SMS gets epoch 0 as its received date.
						smsMessage.setReceived(new Date(0L));
						smsMessage.setDirection(MessageDirection.OUT.toString());
						msgAttributes.add(buildAttribute("c", "-1"));
						msgAttributes.add(buildAttribute("d", "2"));
						msgAttributes.add(buildAttribute("g", "0"));
						msgAttributes.add(buildAttribute("h", "0"));
					}
					// A null result skips the write, but countSms is still raised below.
					riga = smsflow.messageToJson(smsMessage).toString();
					if ( riga != null ) {
						if ( firstSms ) {
							firstSms = false;
						} else {
							smsWriter.write(",");
						}
						smsWriter.newLine();
						smsWriter.write(riga);
					}
					countSms++;
				} else if ( category.equals("mms.sync") ) {
					smsMessage.setType(MessageType.MMS.toString());
					int subjectCol = cur.getColumnIndex( "Subject" );
					if ( !cur.isNull(subjectCol) ) {
						smsMessage.setTitle(cur.getString( subjectCol ));
					}
					String mms_from_phone = StringUtils.deleteWhitespace(cur.getString(cur.getColumnIndex("RemotePhone")));
					if ( !msgType.equals("received") ) {
						// Outgoing MMS carry a fixed placeholder sender instead of the device
						// account.
						smsMessage.setSender("insert-address-token");
						smsMessage.setDirection(MessageDirection.OUT.toString());
						// The jitter spreads messages that share the same second; sent and
						// received dates get independent offsets.
						smsMessage.setSent(new Date(toMillisWithJitter(timestamp)));
						smsMessage.setReceived(new Date(toMillisWithJitter(expDate)));
						msgAttributes.add(buildAttribute(MmsClientMessageStore.MSG_BOX.key, "2"));
						msgAttributes.add(buildAttribute(MmsClientMessageStore.EXPIRY.key, "604800"));
						msgAttributes.add(buildAttribute(MmsClientMessageStore.MESSAGE_TYPE.key, "128"));
						msgAttributes.add(buildAttribute(MmsClientMessageStore.MMS_VERSION.key, "18"));
						msgAttributes.add(buildAttribute(MmsClientMessageStore.READ_REPORT.key, "129"));
						msgAttributes.add(buildAttribute(MmsClientMessageStore.RESPONSE_STATUS.key, "128"));
						msgAttributes.add(buildAttribute(MmsClientMessageStore.RESPONSE_TEXT.key, "Your message has been sent."));
					} else {
						smsMessage.setSender(mms_from_phone);
						smsMessage.setDirection(MessageDirection.IN.toString());
						smsMessage.setReceived(new Date(toMillisWithJitter(timestamp)));
						msgAttributes.add(buildAttribute(MmsClientMessageStore.MSG_BOX.key, "1"));
						msgAttributes.add(buildAttribute(MmsClientMessageStore.MESSAGE_TYPE.key, "132"));
						msgAttributes.add(buildAttribute(MmsClientMessageStore.MMS_VERSION.key, "17"));
						msgAttributes.add(buildAttribute(MmsClientMessageStore.REPORT_ALLOWED.key, "128"));
						msgAttributes.add(buildAttribute(MmsClientMessageStore.RETRIEVE_TEXT.key, "Your message has been sent."));
						msgAttributes.add(buildAttribute(MmsClientMessageStore.RETRIEVE_TEXT_CHARSET.key, "106"));
					}
					msgAttributes.add(buildAttribute(MmsClientMessageStore.MESSAGE_ID.key, msgGuid));
					msgAttributes.add(buildAttribute(MmsClientMessageStore.CONTENT_TYPE.key, "application/vnd.wap.multipart.related"));
					msgAttributes.add(buildAttribute(MmsClientMessageStore.MESSAGE_CLASS.key, "personal"));
					msgAttributes.add(buildAttribute(MmsClientMessageStore.PRIORITY.key, "129"));
					msgAttributes.add(buildAttribute(MmsClientMessageStore.TRANSACTION_ID.key, "Ar4xpVquEPhbaYLOC"));
					msgAttributes.add(buildAttribute(MmsClientMessageStore.DELIVERY_REPORT.key, "129"));
					msgAttributes.add(buildAttribute(MmsClientMessageStore.LOCKED.key, "0"));
					// groupName is used as the LIKE pattern; participants equal to the row's
					// remote handle are left out, so the sender is not listed again as a
					// recipient.
					if ( groupName != null ) {
						// participants of the group chat
						Cursor cur2 = localBD.rawQuery("SELECT h.id AS addr FROM chat c LEFT JOIN chat_handle_join chj ON chj.chat_id = c.ROWID LEFT JOIN handle h ON h.rowid = chj.handle_id WHERE c.chat_identifier LIKE ?", new String[]{groupName});
						if ( cur2 != null ) {
							while ( cur2.moveToNext() ) {
								String addr = cur2.getString(cur2.getColumnIndex("addr"));
								if ( addr != null ) {
									if (( theFrom == null ) || ! addr.contentEquals(theFrom) )
										smsMessage.getRecipients().add( addr );
								}
							}
						}
						OTGiosUtil.closeCursor(cur2);
					}
					// With no group participants, the remote handle becomes the only recipient;
					// with neither, the list stays empty.
					if ( smsMessage.getRecipients().size() == 0 && theFrom != null ) {
						smsMessage.getRecipients().add(theFrom);
					}
					// one address type and one charset per recipient
					int recipients = smsMessage.getRecipients().size();
					// One entry per recipient, joined by commas; for example, three recipients
					// give types "151,151,151" and charsets "106,106,106".
					String charsets = "";
					String types = "";
					for (int x = 0; x < recipients; x++) {
						if (x > 0) {
							types += ",";
							charsets += ",";
						}
						types += "151";
						charsets += "106";
					}
					msgAttributes.add(buildAttribute(MmsClientMessageStore.ADDRESS_TYPES.key, types));
					msgAttributes.add(buildAttribute(MmsClientMessageStore.ADDRESS_CHARSETS.key, charsets));
					long attachSize;
					if ( attachedPhoto ) {
						msgAttributes.add(buildAttribute(MmsClientMessageStore.TEXT_ONLY.key, "0"));
						String smil;
						if ( !msgType.equals("received") ) {
							// The SMIL layout differs by direction; outgoing layouts use pixel
							// sizes and incoming layouts use percentages.
							smil = "<smil><head><layout><root-layout width=\"2296px\" height=\"1440px\"/><region id=\"Image\" left=\"0\" top=\"0\" width=\"2296px\" height=\"1008px\" fit=\"meet\"/><region id=\"Text\" left=\"0\" top=\"1008\" width=\"2296px\" height=\"432px\" fit=\"scroll\"/></layout></head><body>";
						} else {
							smil = "<smil><head><layout><root-layout/><region id=\"Text\" top=\"70%\" left=\"0%\" height=\"30%\" width=\"100%\" fit=\"scroll\"/><region id=\"Image\" top=\"0%\" left=\"0%\" height=\"70%\" width=\"100%\" fit=\"meet\"/></layout></head><body>";
						}
						// rowId comes from the integer ROWID column, so the concatenated condition
						// holds only digits.
						Cursor cur2 = localBD.rawQuery("SELECT att.filename, att.mime_type, att.transfer_name, att.total_bytes FROM attachment att"
								+ " LEFT JOIN message_attachment_join maj ON maj.attachment_id = att.ROWID"
								+ " WHERE maj.message_id = " + rowId, null);
						attachSize = 0;
						if ( cur2 != null ) {
							while ( cur2.moveToNext() ) {
								int indexFile = cur2.getColumnIndex("filename");
								int indexCT = cur2.getColumnIndex("mime_type");
								int indexTrans = cur2.getColumnIndex("transfer_name");
								int indexLen = cur2.getColumnIndex("total_bytes");
								String filePath = cur2.getString(indexFile);
								String mimeType = cur2.getString(indexCT);
								String attTrans = cur2.getString(indexTrans);
								int xlen = cur2.getInt(indexLen);
								// The "~/" prefix is removed so the path can match an index
								// relativePath; for example "~/a/b.jpg" becomes "a/b.jpg".
								if ( filePath != null && filePath.startsWith("~/") ) {
									filePath = filePath.substring(2);
								}
								String myPath = lookupFileId(filePath);
								String printPath = buildFilePath(basePath, myPath);
								// A part is added only when the mime type, the index fileID, the
								// transfer name and the path are all present; attachSize sums the
								// total_bytes of those parts.
								if ( ( mimeType != null ) && ( myPath != null ) && ( attTrans != null ) && ( filePath != null ) ) {
									Mct.getInstance().getLog().debug(TAG, "MESSAGE_ATTACHMENT :%s:%s:%s:%s:%d", filePath, printPath, mimeType, attTrans, xlen);
									Attachment attm = new Attachment();
									attm.setContentType(mimeType);
									attm.setFilePath(printPath);
									attm.setFilename(attTrans);
									attm.getAttributes().add(buildAttribute(MmsClientMessageStore.PART_SEQ.key, "0"));
									attm.getAttributes().add(buildAttribute(MmsClientMessageStore.PART_NAME.key, attTrans));
									attm.getAttributes().add(buildAttribute(MmsClientMessageStore.PART_CONTENT_ID.key, "<" + attTrans + ">"));
									attm.getAttributes().add(buildAttribute(MmsClientMessageStore.PART_CONTENT_LOCATION.key, attTrans));
									smsMessage.getAttachments().add(attm);
									attachSize += (long) xlen;
									// Each image adds one <par>; the text <par> is appended after
									// all images.
									if ( msgType.equals("received") ) {
										smil = smil + "<par dur=\"10s\"><img src=\"" + attTrans + "\" region=\"Image\"/></par>";
									} else {
										smil = smil + "<par dur=\"10000ms\"><img src=\"" + attTrans + "\" region=\"Image\" dur=\"10000ms\"/></par>";
									}
								}
							}
							OTGiosUtil.closeCursor(cur2);
							// The SMIL document is closed and added as a part with sequence -1,
							// followed by the text part with sequence 0. The message size is the
							// image bytes plus the text length.
							if ( msgType.equals("received") ) {
								if ( messageText != null ) {
									smil = smil + "<par dur=\"10s\"><text src=\"text_01.txt\" region=\"Text\"/></par>";
								}
								smil = smil + "</body></smil>";
								Attachment attm0 = new Attachment();
								attm0.setContentType("application/smil");
								attm0.setContent(smil);
								attm0.getAttributes().add(buildAttribute(MmsClientMessageStore.PART_SEQ.key, "-1"));
								attm0.getAttributes().add(buildAttribute(MmsClientMessageStore.PART_NAME.key, "01.smil"));
								attm0.getAttributes().add(buildAttribute(MmsClientMessageStore.PART_CONTENT_ID.key, "<01.smil>"));
								smsMessage.getAttachments().add(attm0);
								if ( messageText != null ) {
									Attachment attm = new Attachment();
									attm.setContentType("text/plain");
									attm.setContent(messageText);
									attm.getAttributes().add(buildAttribute(MmsClientMessageStore.PART_SEQ.key, "0"));
									attm.getAttributes().add(buildAttribute(MmsClientMessageStore.PART_NAME.key, "text_01.txt"));
									attm.getAttributes().add(buildAttribute(MmsClientMessageStore.PART_CHARSET.key, "106"));
									smsMessage.getAttachments().add(attm);
									attachSize += (long) messageText.length();
								}
							} else {
								if ( messageText != null ) {
									smil = smil + "<par dur=\"10000ms\"><text src=\"text_1495710925065.txt\" region=\"Text\" dur=\"10000ms\"/></par>";
								}
								smil = smil + "</body></smil>";
								Attachment attm0 = new Attachment();
								attm0.setContentType("application/smil");
								attm0.setContent(smil);
								attm0.getAttributes().add(buildAttribute(MmsClientMessageStore.PART_SEQ.key, "-1"));
								attm0.getAttributes().add(buildAttribute(MmsClientMessageStore.PART_CONTENT_ID.key, "<smil>"));
								attm0.getAttributes().add(buildAttribute(MmsClientMessageStore.PART_CONTENT_LOCATION.key, "smil.xml"));
								smsMessage.getAttachments().add(attm0);
								if ( messageText != null ) {
									Attachment attm = new Attachment();
									attm.setContentType("text/plain");
									attm.setContent(messageText);
									attm.getAttributes().add(buildAttribute(MmsClientMessageStore.PART_SEQ.key, "0"));
									attm.getAttributes().add(buildAttribute(MmsClientMessageStore.PART_CHARSET.key, "106"));
									attm.getAttributes().add(buildAttribute(MmsClientMessageStore.PART_CONTENT_ID.key, "<text_1495710925065>"));
									smsMessage.getAttachments().add(attm);
									attachSize += (long) messageText.length();
								}
							}
						}
					} else {
						// Text-only MMS get a fixed SMIL part and a text part, and their size is
						// the text length, or 0 when the text is null.
						msgAttributes.add(buildAttribute(MmsClientMessageStore.TEXT_ONLY.key, "1"));
						if ( msgType.equals("received") ) {
							Attachment attm0 = new Attachment();
							attm0.setContentType("application/smil");
							attm0.setContent("<smil><head><layout><root-layout/><region id=\"Text\" top=\"70%\" left=\"0%\" height=\"30%\" width=\"100%\" fit=\"scroll\"/><region id=\"Image\" top=\"0%\" left=\"0%\" height=\"70%\" width=\"100%\" fit=\"meet\"/></layout></head><body><par dur=\"10s\"><text src=\"text_01.txt\" region=\"Text\"/></par></body></smil>");
							attm0.getAttributes().add(buildAttribute(MmsClientMessageStore.PART_SEQ.key, "-1"));
							attm0.getAttributes().add(buildAttribute(MmsClientMessageStore.PART_NAME.key, "01.smil"));
							attm0.getAttributes().add(buildAttribute(MmsClientMessageStore.PART_CONTENT_ID.key, "<01.smil>"));
							smsMessage.getAttachments().add(attm0);
							Attachment attm = new Attachment();
							attm.setContentType("text/plain");
							attm.setContent(messageText);
							attm.getAttributes().add(buildAttribute(MmsClientMessageStore.PART_SEQ.key, "0"));
							attm.getAttributes().add(buildAttribute(MmsClientMessageStore.PART_NAME.key, "text_01.txt"));
							attm.getAttributes().add(buildAttribute(MmsClientMessageStore.PART_CHARSET.key, "106"));
							smsMessage.getAttachments().add(attm);
						} else {
							Attachment attm0 = new Attachment();
							attm0.setContentType("application/smil");
							attm0.setContent("<smil><head><layout><root-layout width=\"2296px\" height=\"1440px\"/><region id=\"Text\" left=\"0\" top=\"1296\" width=\"2296px\" height=\"144px\" fit=\"meet\"/></layout></head><body><par dur=\"4000ms\"><text src=\"text_1494771673807.txt\" region=\"Text\" dur=\"4000ms\"/></par></body></smil>");
							attm0.getAttributes().add(buildAttribute(MmsClientMessageStore.PART_SEQ.key, "-1"));
							attm0.getAttributes().add(buildAttribute(MmsClientMessageStore.PART_CONTENT_ID.key, "<smil>"));
							attm0.getAttributes().add(buildAttribute(MmsClientMessageStore.PART_CONTENT_LOCATION.key, "smil.xml"));
							smsMessage.getAttachments().add(attm0);
							Attachment attm = new Attachment();
							attm.setContentType("text/plain");
							attm.setContent(messageText);
							attm.getAttributes().add(buildAttribute(MmsClientMessageStore.PART_SEQ.key, "0"));
							attm.getAttributes().add(buildAttribute(MmsClientMessageStore.PART_CHARSET.key, "106"));
							attm.getAttributes().add(buildAttribute(MmsClientMessageStore.PART_CONTENT_ID.key, "<text_1494771673807>"));
							smsMessage.getAttachments().add(attm);
						}
						attachSize = messageText != null ? messageText.length() + 0L : 0L;
					}
					// Set from whichever branch ran; for example, two images of 1000 bytes plus a
					// 5-character text give "2005".
					msgAttributes.add(buildAttribute(MmsClientMessageStore.MESSAGE_SIZE.key, "" + attachSize));
					riga = mmsflow.messageToJson(smsMessage).toString();
					if ( riga != null ) {
						if ( firstMms ) {
							firstMms = false;
						} else {
							mmsWriter.write(",");
						}
						mmsWriter.newLine();
						mmsWriter.write(riga);
					}
					countMms++;
				}
				// A debug line built from the column indexes and values, for example "(0)12, (1)x,
				// ..."; it is only logged.
				String row = formatColumn(rowIdCol, rowId)
						+ formatColumn(remoteCol, theFrom)
						+ formatColumn(myPhoneCol, fromPhone)
						+ formatColumn(typeCol, msgType)
						+ formatColumn(epochCol, epochStr)
						+ formatColumn(textCol, messageText) + "\n";
				Mct.getInstance().getLog().debug(TAG, "\t.row#%d: %s", (countSms + countMms + 1), row);
			}
			Mct.getInstance().getLog().debug(TAG, "\t.Done parsing. Processed %d rows (%d,%d).", countSms + countMms, countSms, countMms);
			// The arrays and objects are closed only after the loop completes; an exception skips
			// this, and the files are closed as written so far.
			smsWriter.newLine();
			smsWriter.write("]");
			smsWriter.newLine();
			smsWriter.write("}");
			smsWriter.flush();
			mmsWriter.newLine();
			mmsWriter.write("]");
			mmsWriter.newLine();
			mmsWriter.write("}");
			mmsWriter.flush();
		} catch (Exception e) {
			Mct.getInstance().getLog().warn(TAG, "\t.extractSMSmsgs():: ", e);
			e.printStackTrace();
		} finally {
			OTGiosUtil.closeCursor(cur);
			IOUtils.closeQuietly(smsWriter);
			IOUtils.closeQuietly(mmsWriter);
			IOUtils.closeQuietly(localBD);
			if ( dbEncrypted ) return;
			// Each file is registered only if it exists and is non-empty; the opening brackets
			// alone make it non-empty, so a cursor with zero rows still registers a file with
			// count 0.
			if ( smsTemp != null && smsTemp.exists() && ( smsTemp.length() > 0 ) ) {
				Item item = new Item("sms.sync", smsTemp.getAbsolutePath(), "pending", smsTemp.length(), countSms);
				item.setLocalPath(smsTemp.getAbsolutePath());
				transferDb.updateFileStatus("sms.sync", item, true);
			}
			if ( mmsTemp != null && mmsTemp.exists() && ( mmsTemp.length() > 0 ) ) {
				File attachedZip = new File(outputDir + attachmentsZipName);
				Item item = new Item("mms.sync", mmsTemp.getAbsolutePath(), "pending", mmsTemp.length(), countMms);
				item.setLocalPath(mmsTemp.getAbsolutePath());
				transferDb.updateFileStatus("mms.sync", item, true);
				item = new Item("mms.sync.attachments", attachedZip.getAbsolutePath(), "pending", attachedZip.length(), 0);
				item.setLocalPath(attachedZip.getAbsolutePath());
			}
		}
		Mct.getInstance().getLog().debug(TAG, "\t.extractSMSmsgs()-exit");
	}

	private static Attribute buildAttribute(String key, String val) {
		// Builds a name/value pair for a message's or attachment's attribute list.
		Attribute rez = new Attribute();
		rez.setName(key);
		rez.setValue(val);
		return rez;
	}

	// seconds to milliseconds, adding 0 to 499 ms to spread equal timestamps
	private static long toMillisWithJitter(long atEpochSecond) {
		// nextInt() % 500 lies between -499 and 499, so its absolute value adds 0 to 499 ms; for
		// example 1578307200 becomes between 1578307200000 and 1578307200499.
		return atEpochSecond * 1000L + StrictMath.abs(new Random().nextInt() % 500);
	}

	private static long toMillis(long atEpochSecond) {
		// Unlike toMillisWithJitter, no random offset is added; the Random instance created here
		// is not used.
		new Random();
		return atEpochSecond * 1000L;
	}

	/**
	 * formats one column for the row log; all but the first column are preceded by ", "
	 */
	private static String formatColumn(int columnIndex, String parcel) {
		// For example (0, "12") gives "(0)12" and (2, null) gives ", (2)".
		String result = (columnIndex != 0) ? ", (" : "(";
		result += columnIndex + ")" + (parcel == null ? "" : parcel);
		return result;
	}

	/**
	 * exports Call Logs
	 */
	public final void extractCallLogs() {
		// The JSON output file is created under outputDir.
		extractCallLogsTo("calllogs.sync.json");
	}

	/**
	 * Reads every ZCALLRECORD row, converts its date, direction, number and duration into a CALL
	 * message, and writes the messages as a JSON array. After the writer is closed, a non-empty
	 * file is registered under calllogs.sync with the number of messages written.
	 */
	private void extractCallLogsTo(String calllogs) {
		CallClientMessageStore flow = new CallClientMessageStore(Mct.getInstance().getLog(), null, Build.VERSION.SDK_INT, 1048576);
		Mct.getInstance().getLog().debug(TAG, "\t.extractCallLogs()-enter(%s)", calllogs);
		callLogFileName = calllogs;
		String fileName = findFilePath("/CallHistory.");
		if ( TextUtils.isEmpty( fileName ) ) {
			Mct.getInstance().getLog().warn(TAG, "\t. Unable to find CallLogs in the set!");
			return;
		}

		int count = 0;
		File result = null;
		BufferedWriter writer = null;
		Cursor cur = null;
		SQLiteDatabase localBD = null;
		// This thread's own result of the open: the field is shared with the other extraction threads.
		boolean dbEncrypted = false;
		try {
			synchronized (this) {
				this.encrypted = false;
				try {
					localBD = new OTGiosDB$OTGiosDBHelper(this, context, fileName).getReadableDatabase();
				} finally {
					dbEncrypted = encrypted;
				}
			}
			if ( dbEncrypted ) return;

			Mct.getInstance().getLog().debug(TAG, "\t.successfully opened db=%s", fileName);

			StringBuilder theQuery = new StringBuilder();
			theQuery.append("SELECT Z_PK AS Z_PK");
			// DATE and TIME run in SQLite's local time; for example, ZDATE 600000000 becomes unix
			// second 1578307200 before the conversion. Rows with ZDATE of 0 or less get NULL for
			// both.
			theQuery.append(", CASE WHEN ZDATE > 0 THEN DATE(ZDATE + 978307200, 'unixepoch', 'localtime')");
			theQuery.append("       ELSE NULL");
			theQuery.append("  END AS Date");
			theQuery.append(", CASE WHEN ZDATE > 0 THEN TIME(ZDATE + 978307200, 'unixepoch', 'localtime')");
			theQuery.append("       ELSE NULL");
			theQuery.append("  END AS Time");
			theQuery.append(", CASE ZORIGINATED");
			theQuery.append("    WHEN 1 THEN \"outgoing\"");
			theQuery.append("    WHEN 0 THEN \"incoming\"");
			theQuery.append("    ELSE \"unknown\"");
			theQuery.append("  END AS CallTypeGuess");
			// The address is read as hex text and decoded by hexToString; for example "2B31"
			// becomes "+1".
			theQuery.append(", HEX(ZADDRESS) AS PhoneNum");
			theQuery.append(", ZDURATION AS DurationSec");
			theQuery.append(" FROM ZCALLRECORD");
			// Both strings are zero-padded, so text order is time order; rows with a NULL date
			// sort first in SQLite's ascending order.
			theQuery.append(" ORDER BY Date, Time");

			Mct.getInstance().getLog().debug(TAG, "QUERY=%s", theQuery.toString());

			cur = localBD.rawQuery(theQuery.toString(), null);
			if (cur == null) {
				Mct.getInstance().getLog().warn(TAG, "\t.exit. queried for CallLogs, no results, cll.count=0");
				return;
			}
			Mct.getInstance().getLog().debug(TAG, "\tquery for CallLogs yielded %d entries.", cur.getCount());
			String fileCLL = outputDir + callLogFileName;
			result = new File( fileCLL );
			writer = new BufferedWriter(new FileWriter(result.getAbsoluteFile()));
			writer.write("{");
			writer.newLine();
			writer.write("\"messages\":[");
			Mct.getInstance().getLog().warn(TAG, "\t.CallLogs opened res file=%s", fileCLL);
			boolean initial = true;
			String dateStr, timeStr, msgID, callType, phone, durationStr;
			while (cur.moveToNext()) {
				int pkCol = cur.getColumnIndex( "Z_PK" ); msgID = cur.getString( pkCol );
				int dateCol = cur.getColumnIndex( "Date" ); dateStr = cur.getString( dateCol );
				int timeCol = cur.getColumnIndex( "Time" ); timeStr = cur.getString( timeCol );
				int typeCol = cur.getColumnIndex( "CallTypeGuess" ); callType = cur.getString( typeCol );
				int phoneCol = cur.getColumnIndex( "PhoneNum" ); phone = hexToString( cur.getString( phoneCol ) );
				int durCol = cur.getColumnIndex( "DurationSec" ); durationStr = cur.getString( durCol );
				// The duration is parsed as a double and truncated, so "12.7" becomes 12; it is
				// parsed before the null-date check below.
				long duration = (long)Double.parseDouble( durationStr.trim() );

				Message rez = new Message();
				rez.setType( MessageType.CALL.toString() );
				rez.setDuration( Long.valueOf( duration ) );

				// Date and Time are rejoined, e.g. "2020-01-06,10:00:00", and read in the JVM's
				// default time zone. A row with a NULL date is skipped.
				if ( dateStr == null || timeStr == null ) {
					continue;
				}
				Date msgDate = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss").parse( dateStr + "," + timeStr );
				// Any type not containing "incoming", including "unknown", is written as outgoing
				// with attribute value 2.
				if ( callType.contains("incoming")) {
					rez.setSender(phone);
					rez.setReceived(msgDate);
					rez.setDirection(MessageDirection.IN.toString());
					// answered (1) or missed (3)
					Attribute proto = new Attribute();
					proto.setName("a");
					// A zero duration counts as missed.
					if ( duration != 0 ) {
						proto.setValue("1");
					} else {
						proto.setValue("3");
					}
					rez.getAttributes().add( proto );
				} else {
					rez.getRecipients().add(phone);
					rez.setSent(msgDate);
					rez.setDirection(MessageDirection.OUT.toString());
					Attribute proto = new Attribute();
					proto.setName("a");
					proto.setValue("2");
					rez.getAttributes().add( proto );
				}
				String msgTxt = flow.messageToJson( rez ).toString();
				if ( msgTxt != null ) {
					if (! initial ) {
						writer.write(",");
					} else {
						initial = false;
					}
					writer.newLine();
					writer.write(msgTxt);
				}
				String row = formatColumn(pkCol, msgID) + formatColumn(dateCol, dateStr)
						+ formatColumn(timeCol, timeStr) + formatColumn(typeCol, callType)
						+ formatColumn(phoneCol, phone) + formatColumn(durCol, durationStr) + "\n";
				// Rows skipped for a NULL date do not reach this line, so count is the number of
				// rows turned into messages.
				count++;
				Mct.getInstance().getLog().debug(TAG, "\t.row#%d: %s", count, row);
			}
			Mct.getInstance().getLog().debug(TAG, "\t.Done parsing. Processed %d rows.", count);
			// As with messages, an exception skips the closing brackets, and the file is closed as
			// written so far.
			writer.newLine();
			writer.write("]");
			writer.newLine();
			writer.write("}");
			writer.flush();
		} catch (Exception e) {
			Mct.getInstance().getLog().warn(TAG, "\t.extractCallLogs():: ", e);
			e.printStackTrace();
		} finally {
			OTGiosUtil.closeCursor(cur);
			IOUtils.closeQuietly(writer);
			IOUtils.closeQuietly(localBD);
			if ( dbEncrypted ) return;

			// Only a file that exists and is non-empty is registered; the header written before
			// the loop makes it non-empty even with zero calls.
			if ( result != null && result.exists() && ( result.length() > 0 ) ) {
				Item item = new Item("calllogs.sync", result.getAbsolutePath(), "pending", result.length(), count);
				item.setLocalPath(result.getAbsolutePath());
				transferDb.updateFileStatus("calllogs.sync", item, true);
			}
		}
		Mct.getInstance().getLog().debug(TAG, "\t.extractCallLogs()-exit");
	}

	// decodes a hex string into characters; returns the input unchanged if it is empty or of odd length
	private static String hexToString(String parcel) {
		// Each pair of hex digits becomes one char from 0 to 255; for example "2B3132" gives
		// "+12". Input of odd length, such as "ABC", and null or empty input are returned
		// unchanged; a non-hex pair throws NumberFormatException, which ends the calling
		// extractor's loop.
		String out = parcel;
		if ( !TextUtils.isEmpty(parcel) && ( parcel.length() % 2 == 0 ) ) {
			StringBuilder sb = new StringBuilder(parcel.length() / 2);
			for (int stringIndex = 0; stringIndex < parcel.length(); stringIndex += 2) {
				String res = parcel.substring(stringIndex, stringIndex + 2);
				sb.append( (char)Integer.parseInt(res, 16)  );
			}
			out = sb.toString();
		}
		return out;
	}

	// returns the full path of the last backup file whose relative path contains the filter, or null
	private String findFilePath(String filter) {

		// Searches the shared index with LIKE '%filter%'; the filter is concatenated into the SQL,
		// so callers pass fixed literals such as "/sms.". The query has no ORDER BY, so the last
		// row in SQLite's returned order is chosen. Its fileID is mapped with buildFilePath, and
		// null is returned when no row matches or when the file is not on disk.
		StringBuilder builder = new StringBuilder(60);
		builder.append("SELECT * FROM ").append("Files");
		builder.append(" WHERE ").append("relativePath");
		builder.append(" LIKE '%").append(filter).append("%'");

		Cursor cur = database.rawQuery(builder.toString(), null);
		// Covers a failed query, an empty result and a failed move; in each case the cursor, if
		// any, is closed before returning null.
		if ( cur == null || cur.getCount() <= 0 || cur.moveToLast() != true ) {
			Mct.getInstance().getLog().warn(TAG, "\t.no pattern %s found. return null.", filter);
			if ( cur != null ) cur.close();
			return null;
		}
		Mct.getInstance().getLog().debug(TAG, "\t.have a record with %s=%s", "relativePath", cur.getString( cur.getColumnIndex("relativePath") ));
		String fileId = cur.getString( cur.getColumnIndex("fileID") );
		cur.close();
		String fileName = buildFilePath(basePath, fileId);
		Mct.getInstance().getLog().debug(TAG, "\t.%s=%s generates fspec=%s", "fileID", fileId, fileName);
		// An index row whose file is missing on disk also gives null, so callers treat it the same
		// as an absent database.
		if ( ! new File( fileName ).exists() ) {
			Mct.getInstance().getLog().warn(TAG, "\t.File %s does NOT exist!", fileName);
			return null;
		}
		return fileName;
	}
}
