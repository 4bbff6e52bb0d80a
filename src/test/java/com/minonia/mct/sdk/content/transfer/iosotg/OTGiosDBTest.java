package com.minonia.mct.sdk.content.transfer.iosotg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.content.PhoneProvider;
import com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil;
import com.minonia.mct.sdk.content.restore.RestoreCategoryInfo;
import com.minonia.mct.sdk.content.restore.RestoreManager;
import com.minonia.mct.sdk.content.transfer.db.DB;
import com.minonia.mct.sdk.content.transfer.db.DB_TARGET_SIDE;
import com.minonia.mct.sdk.content.transfer.utilities.TransferHandler;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.interfaces.TransferProgress;
import com.minonia.mct.sdk.transfer.PeerToPeerRemoteStorageManager;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.p2p.containers.Item;
import com.minonia.util.LogImpl;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * An iPhone backup folder (Manifest.db and the files it names, made here) is read into the new
 * phone's transfer DB: contacts, messages and call logs as files, photos as items; the files then
 * restore into the phone's providers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OTGiosDBTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        LogImpl log = new LogImpl();
        Map<String, RemoteStorageManager> managers = new HashMap<String, RemoteStorageManager>();
        managers.put("p2p", new PeerToPeerRemoteStorageManager(log));
        Mct.getInstance().configure(context, log, managers, null, "contacts.sync", null, false, false, false, false,
                false, null);
        PhoneProvider.install();
    }

    /** Adds a file to the backup under its 40-hex file id (its number in the index) and returns the file. */
    private static File backupFile(SQLiteDatabase manifest, File backup, String domain, String relativePath) {
        String fileId = String.format("%040x", DatabaseUtils.queryNumEntries(manifest, "Files") + 1);
        manifest.execSQL("INSERT INTO Files (fileID, domain, relativePath, flags, file) VALUES (?, ?, ?, 1, NULL)",
                new Object[] { fileId, domain, relativePath });
        File f = new File(new File(backup, fileId.substring(0, 2)), fileId);
        f.getParentFile().mkdirs();
        return f;
    }

    private static SQLiteDatabase db(File f) {
        return SQLiteDatabase.openOrCreateDatabase(f, null);
    }

    /**
     * Lays out an iPhone backup in the folder as OTGiosDB reads it (Manifest.db and the files it
     * names): 2 people, 2 photos and a trashed one; with 2 messages and a call when asked.
     */
    public static void layOutBackup(File backup, boolean messagesAndCalls) throws Exception {
        backup.mkdirs();
        SQLiteDatabase manifest = db(new File(backup, "Manifest.db"));
        manifest.execSQL("CREATE TABLE Files (fileID TEXT PRIMARY KEY, domain TEXT, relativePath TEXT, flags INTEGER, file BLOB)");

        SQLiteDatabase ab = db(backupFile(manifest, backup, "HomeDomain", "Library/AddressBook/AddressBook.sqlitedb"));
        ab.execSQL("CREATE TABLE ABPerson (ROWID INTEGER PRIMARY KEY, Prefix TEXT, Suffix TEXT, First TEXT, Middle TEXT,"
                + " Last TEXT, Note TEXT, Nickname TEXT, Organization TEXT, Department TEXT, JobTitle TEXT, Birthday TEXT)");
        ab.execSQL("CREATE TABLE ABMultiValue (UID INTEGER PRIMARY KEY, record_id INTEGER, property INTEGER, label INTEGER, value TEXT)");
        ab.execSQL("CREATE TABLE ABMultiValueLabel (value TEXT)");
        ab.execSQL("INSERT INTO ABMultiValueLabel (rowid, value) VALUES (1, '_$!<Mobile>!$_')");
        ab.execSQL("INSERT INTO ABPerson (ROWID, First, Last) VALUES (1, 'Ann', 'Lee')");
        ab.execSQL("INSERT INTO ABPerson (ROWID, First, Last, Organization) VALUES (2, 'Bob', 'Roe', 'Acme')");
        ab.execSQL("INSERT INTO ABMultiValue (record_id, property, label, value) VALUES (1, 3, 1, '+15550001')");
        ab.close();

        if (messagesAndCalls) {
            SQLiteDatabase sms = db(backupFile(manifest, backup, "HomeDomain", "Library/SMS/sms.db"));
            sms.execSQL("CREATE TABLE handle (ROWID INTEGER PRIMARY KEY, id TEXT)");
            sms.execSQL("CREATE TABLE message (ROWID INTEGER PRIMARY KEY, handle_id INTEGER, account TEXT, is_from_me INTEGER,"
                    + " date INTEGER, date_read INTEGER, date_delivered INTEGER, subject TEXT, text TEXT, guid TEXT,"
                    + " cache_has_attachments INTEGER, cache_roomnames TEXT)");
            sms.execSQL("INSERT INTO handle (ROWID, id) VALUES (1, '+15550001')");
            sms.execSQL("INSERT INTO message (handle_id, account, is_from_me, date, text, guid, cache_has_attachments)"
                    + " VALUES (1, 'p:+15559999', 0, 600000000, 'hi from the iPhone', 'g1', 0)");
            sms.execSQL("INSERT INTO message (handle_id, account, is_from_me, date, text, guid, cache_has_attachments)"
                    + " VALUES (1, 'p:+15559999', 1, 600000100, 'answer', 'g2', 0)");
            sms.close();

            SQLiteDatabase calls = db(backupFile(manifest, backup, "HomeDomain", "Library/CallHistoryDB/CallHistory.storedata"));
            calls.execSQL("CREATE TABLE ZCALLRECORD (Z_PK INTEGER PRIMARY KEY, ZDATE REAL, ZORIGINATED INTEGER, ZADDRESS TEXT, ZDURATION REAL)");
            calls.execSQL("INSERT INTO ZCALLRECORD (ZDATE, ZORIGINATED, ZADDRESS, ZDURATION) VALUES (600000200, 1, '+15550003', 42.0)");
            calls.close();
        }

        SQLiteDatabase photos = db(backupFile(manifest, backup, "CameraRollDomain", "Media/PhotoData/Photos.sqlite"));
        photos.execSQL("CREATE TABLE ZGENERICASSET (Z_PK INTEGER PRIMARY KEY, ZTRASHEDSTATE INTEGER, ZDIRECTORY TEXT, ZFILENAME TEXT)");
        for (int i = 1; i <= 3; i++) {
            // the third is in the trash
            photos.execSQL("INSERT INTO ZGENERICASSET (ZTRASHEDSTATE, ZDIRECTORY, ZFILENAME) VALUES (?, 'DCIM/100APPLE', ?)",
                    new Object[] { i == 3 ? 1 : 0, "IMG_000" + i + ".JPG" });
            FileUtils.writeByteArrayToFile(backupFile(manifest, backup, "CameraRollDomain", "Media/DCIM/100APPLE/IMG_000" + i + ".JPG"),
                    new byte[] { (byte) 0xff, (byte) 0xd8, (byte) i, 2, 3 });
        }
        photos.close();
        manifest.close();
    }

    @Test
    public void iPhoneBackupGoesIntoContactsMessagesAndPhotosOfTheNewPhone() throws Exception {
        File backup = new File(context.getFilesDir(), "ios-backup");
        layOutBackup(backup, true);
        File out = new File(context.getCacheDir(), "ios-out");
        out.mkdirs();
        DB target = new DB_TARGET_SIDE(context);
        target.clearCollection();

        OTGiosDB ios = new OTGiosDB(context, backup.getAbsolutePath(), "Manifest", out.getAbsolutePath(), target);
        assertTrue(ios.isOpen());
        assertTrue(ios.checkIfBackupIsEncrypted());
        assertFalse(ios.checkForEncryptedMedia());
        ios.close();

        Item contacts = target.getStandardItem("contacts.sync");
        Item sms = target.getStandardItem("sms.sync");
        Item calls = target.getStandardItem("calllogs.sync");
        assertEquals(2, contacts.getCount());
        assertEquals(2, sms.getCount());
        assertEquals(1, calls.getCount());
        // the trashed photo stays behind
        assertEquals(2, target.getItemCollection(null, "pending").countOfCategory("photos.sync"));
        // the extracted vCards lie in the output folder under the item's path
        File vcardFile = new File(out, contacts.getPath());
        String vcards = FileUtils.readFileToString(vcardFile, "UTF-8");
        assertTrue(vcards, vcards.contains("Ann Lee") && vcards.contains("+15550001") && vcards.contains("Acme"));

        ShadowTelephony.ShadowSms.setDefaultSmsPackage(context.getPackageName());
        TransferHandler.mRestoreInProgress = true;
        TransferHandler.mStopRequested = false;
        RestoreManager restore = new RestoreManager(context, new LogImpl(), new MctMessagesUtil(context, new LogImpl(), null),
                "ios", new MctMessagesUtil.CancelHandler() {
                    public boolean isCancelled() {
                        return false;
                    }
                });
        restore.setStandardContacts(true);
        restore.addCategory(new RestoreCategoryInfo("contacts.sync", 2, vcardFile.getPath(), null));
        restore.addCategory(new RestoreCategoryInfo("sms.sync", 2, sms.getPath(), null));
        restore.addCategory(new RestoreCategoryInfo("calllogs.sync", 1, calls.getPath(), null));
        restore.startRestore(new TransferProgress() {
            public void onStart() { }
            public void onCategoryStart(String category) { }
            public void onCategoryProgress(String category, ProgressInfo progressInfo) { }
            public void onCategoryEnd(String category) { }
            public void onEnd() { }
            public void onError(Exception e) { throw new AssertionError(e); }
            public void onCategoryError(String category, Exception e) { throw new AssertionError(category, e); }
        });

        assertEquals(2, count(Uri.parse("content://sms")));
        assertEquals(1, count(CallLog.Calls.CONTENT_URI));
        assertEquals(2, count(android.provider.ContactsContract.Contacts.CONTENT_URI));
    }

    /** A call without a date (ZDATE 0) is left out; the backup's other call still makes a whole call log. */
    @Test
    public void callWithoutADateLeavesTheOtherCallsWhole() throws Exception {
        File backup = new File(context.getFilesDir(), "ios-backup");
        layOutBackup(backup, true);
        SQLiteDatabase manifest = db(new File(backup, "Manifest.db"));
        String id = DatabaseUtils.stringForQuery(manifest, "SELECT fileID FROM Files WHERE relativePath LIKE '%CallHistory%'", null);
        manifest.close();
        SQLiteDatabase calls = db(new File(new File(backup, id.substring(0, 2)), id));
        calls.execSQL("INSERT INTO ZCALLRECORD (ZDATE, ZORIGINATED, ZADDRESS, ZDURATION) VALUES (0, 0, '+15550004', 0)");
        calls.close();
        File out = new File(context.getCacheDir(), "ios-out");
        out.mkdirs();
        DB target = new DB_TARGET_SIDE(context);

        OTGiosDB ios = new OTGiosDB(context, backup.getAbsolutePath(), "Manifest", out.getAbsolutePath(), target);
        ios.extractCallLogs();
        ios.close();

        Item calllogs = target.getStandardItem("calllogs.sync");
        assertEquals(1, calllogs.getCount());
        JSONObject file = new JSONObject(FileUtils.readFileToString(new File(calllogs.getPath()), "UTF-8"));
        assertEquals(1, file.getJSONArray("messages").length());
    }

    /**
     * An encrypted Photos database (unreadable bytes) is opened by its thread while the other three
     * extract theirs: contacts, messages and calls are still registered, and only the media is
     * reported encrypted.
     */
    @Test
    public void encryptedPhotosLeaveTheOtherThreadsResults() throws Exception {
        File backup = new File(context.getFilesDir(), "ios-backup");
        layOutBackup(backup, true);
        SQLiteDatabase manifest = db(new File(backup, "Manifest.db"));
        String id = DatabaseUtils.stringForQuery(manifest, "SELECT fileID FROM Files WHERE relativePath LIKE '%Photos.sqlite'", null);
        manifest.close();
        byte[] scrambled = new byte[8192];
        new java.util.Random(44).nextBytes(scrambled);
        FileUtils.writeByteArrayToFile(new File(new File(backup, id.substring(0, 2)), id), scrambled);
        File out = new File(context.getCacheDir(), "ios-out");
        out.mkdirs();
        DB target = new DB_TARGET_SIDE(context);
        target.clearCollection();

        OTGiosDB ios = new OTGiosDB(context, backup.getAbsolutePath(), "Manifest", out.getAbsolutePath(), target);
        assertTrue(ios.checkIfBackupIsEncrypted());
        assertTrue(ios.checkForEncryptedMedia());
        ios.close();

        assertEquals(2, target.getStandardItem("contacts.sync").getCount());
        assertEquals(2, target.getStandardItem("sms.sync").getCount());
        assertEquals(1, target.getStandardItem("calllogs.sync").getCount());
    }

    private int count(Uri uri) {
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
