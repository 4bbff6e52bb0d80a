package com.minonia.mct.sdk.content.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.RuntimeEnvironment;

import com.bridato.syncdrive.android.ui.p2p.OldPhone;
import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.content.PhoneProvider;
import com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil;
import com.minonia.mct.sdk.content.extraction.messages.Result;
import com.minonia.mct.sdk.content.transfer.utilities.TransferHandler;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.interfaces.TransferProgress;
import com.minonia.mct.sdk.transfer.PeerToPeerRemoteStorageManager;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.util.LogImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The new phone's restore: messages, call logs and contacts from the old phone's export files go
 * into the new phone's providers; an item that can't be written is reported and the rest go in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RestoreManagerTest {

    private static final Uri SMS = Uri.parse("content://sms");

    private Context context;
    private LogImpl log;

    /** Records what the restore reports. */
    static class Recorder implements TransferProgress {
        final List<String> errors = new ArrayList<String>();
        final List<String> ended = new ArrayList<String>();
        boolean finished;

        public void onStart() { }
        public void onCategoryStart(String category) { }
        public void onCategoryProgress(String category, ProgressInfo progressInfo) { }
        public void onCategoryEnd(String category) { ended.add(category); }
        public void onEnd() { finished = true; }
        public void onError(Exception e) { errors.add("?"); }
        public void onCategoryError(String category, Exception e) { errors.add(category); }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        log = new LogImpl();
        PhoneProvider.install();
        Map<String, RemoteStorageManager> managers = new HashMap<String, RemoteStorageManager>();
        managers.put("p2p", new PeerToPeerRemoteStorageManager(log));
        Mct.getInstance().configure(context, log, managers, null, "contacts.sync,photos.sync,calllogs.sync,messages.sync",
                null, false, false, false, false, false, null);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(context.getPackageName());
        TransferHandler.mRestoreInProgress = true;
        TransferHandler.mStopRequested = false;
    }

    private void sms(int type, String address, String body, long date) {
        ContentValues v = new ContentValues();
        v.put("type", type);
        v.put("address", address);
        v.put("body", body);
        v.put("date", date);
        v.put("date_sent", date - 1000);
        v.put("thread_id", 1);
        v.put("read", 1);
        context.getContentResolver().insert(SMS, v);
    }

    private int count(Uri uri) {
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private RestoreManager manager(MctMessagesUtil util) {
        return new RestoreManager(context, log, util, "t1", new MctMessagesUtil.CancelHandler() {
            public boolean isCancelled() {
                return false;
            }
        });
    }

    @Test
    public void messagesAndCallLogsOfTheOldPhoneGoIntoTheNewPhone() {
        sms(1, "+15550001", "hello from Ann", 1600000000000L);
        sms(2, "+15550002", "see you", 1600000100000L);
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "+15550003");
        call.put(CallLog.Calls.DATE, 1600000200000L);
        call.put(CallLog.Calls.DURATION, 42);
        call.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);

        MctMessagesUtil util = new MctMessagesUtil(context, log, null);
        Result out = new Result(context);
        MctMessagesUtil.ProgressListener quiet = new MctMessagesUtil.ProgressListener() {
            public void onProgress(int current, int total) { }
            public void onError(Exception e) { throw new AssertionError(e); }
        };
        assertEquals(2, util.exportSms(out, "sms.sync", quiet));
        assertEquals(1, util.exportCallLogs(out, "calllogs.sync", quiet));

        PhoneProvider.install(); // the new phone, empty
        assertEquals(0, count(SMS));

        RestoreManager restore = manager(util);
        restore.addCategory(new RestoreCategoryInfo("sms.sync", 2, out.fileFor("sms.sync").getPath(), null));
        restore.addCategory(new RestoreCategoryInfo("calllogs.sync", 1, out.fileFor("calllogs.sync").getPath(), null));
        Recorder progress = new Recorder();
        restore.startRestore(progress);

        assertTrue(progress.errors.toString(), progress.errors.isEmpty());
        assertTrue(progress.finished);
        Cursor c = context.getContentResolver().query(SMS, new String[] { "address", "body", "type" }, null, null, "date");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("+15550001", c.getString(0));
        assertEquals("hello from Ann", c.getString(1));
        assertEquals(1, c.getInt(2));
        c.moveToNext();
        assertEquals("+15550002", c.getString(0));
        assertEquals(2, c.getInt(2));
        c.close();
        Cursor calls = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[] { CallLog.Calls.NUMBER, CallLog.Calls.DURATION, CallLog.Calls.TYPE }, null, null, null);
        assertEquals(1, calls.getCount());
        calls.moveToFirst();
        assertEquals("+15550003", calls.getString(0));
        assertEquals(42, calls.getInt(1));
        assertEquals(CallLog.Calls.OUTGOING_TYPE, calls.getInt(2));
        calls.close();
    }

    @Test
    public void aMessageThatCannotBeRestoredIsReportedAndTheOthersGoIn() throws Exception {
        // the second message is outgoing but names no recipient, so it can't be written
        File file = new File(context.getCacheDir(), "bad-sms.json");
        FileWriter w = new FileWriter(file);
        w.write("{\"messages\":[\n"
                + "{\"type\":\"SMS\",\"sender\":\"+15550001\",\"body\":\"one\",\"received\":1600000000000,\"direction\":\"IN\",\"attributes\":[{\"d\":\"1\"}]},\n"
                + "{\"type\":\"SMS\",\"body\":\"lost\",\"sent\":1600000050000,\"direction\":\"OUT\",\"attributes\":[{\"d\":\"2\"}]},\n"
                + "{\"type\":\"SMS\",\"sender\":\"+15550004\",\"body\":\"three\",\"received\":1600000090000,\"direction\":\"IN\",\"attributes\":[{\"d\":\"1\"}]}\n"
                + "]}");
        w.close();

        RestoreManager restore = manager(new MctMessagesUtil(context, log, null));
        restore.addCategory(new RestoreCategoryInfo("sms.sync", 3, file.getPath(), null));
        Recorder progress = new Recorder();
        restore.startRestore(progress);

        assertEquals("[sms.sync]", progress.errors.toString());
        Cursor c = context.getContentResolver().query(SMS, new String[] { "body" }, null, null, "date");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("one", c.getString(0));
        c.moveToNext();
        assertEquals("three", c.getString(0));
        c.close();
    }

    @Test
    public void contactsOfAVcardFileGoIntoTheContactsProvider() throws Exception {
        File file = new File(context.getCacheDir(), "contacts.vcf");
        FileWriter w = new FileWriter(file);
        w.write("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Lee\r\nN:Lee;Ann;;;\r\nTEL;TYPE=CELL:+15550001\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bob Roe\r\nN:Roe;Bob;;;\r\nEMAIL;TYPE=WORK:bob@example.com\r\nEND:VCARD\r\n");
        w.close();

        RestoreManager restore = manager(new MctMessagesUtil(context, log, null));
        restore.setStandardContacts(true);
        restore.addCategory(new RestoreCategoryInfo("contacts.sync", 2, file.getPath(), null));
        Recorder progress = new Recorder();
        restore.startRestore(progress);

        assertTrue(progress.errors.toString(), progress.errors.isEmpty());
        Cursor c = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        List<String> names = new ArrayList<String>();
        while (c.moveToNext()) {
            names.add(c.getString(c.getColumnIndex("display_name")));
        }
        c.close();
        assertEquals("[Ann Lee, Bob Roe]", names.toString());
        Cursor phones = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { "data1" },
                "mimetype = ?", new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE }, null);
        phones.moveToFirst();
        assertEquals("+15550001", phones.getString(0));
        phones.close();
    }

    @Test
    public void aContactWhoseNameLineHasNoPartsStillComesFromTheOldPhone() throws Exception {
        // the old phone's item list: a company card with an empty name line, then Ann Lee
        File file = new File(context.getCacheDir(), "contacts.xml");
        FileWriter w = new FileWriter(file);
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><item-list count=\"2\">"
                + "<item id=\"1\"><![CDATA[BEGIN:VCARD\r\nVERSION:2.1\r\nN:;;;;\r\nORG:Acme\r\nTEL;CELL:+15550009\r\nEND:VCARD\r\n]]></item>"
                + "<item id=\"2\"><![CDATA[BEGIN:VCARD\r\nVERSION:2.1\r\nN:Lee;Ann;;;\r\nTEL;CELL:+15550001\r\nEND:VCARD\r\n]]></item>"
                + "</item-list>");
        w.close();

        RestoreManager restore = manager(new MctMessagesUtil(context, log, null));
        restore.addCategory(new RestoreCategoryInfo("contacts.sync", 2, file.getPath(), null));
        restore.startRestore(new Recorder());

        List<String> numbers = new ArrayList<String>();
        Cursor phones = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { "data1" },
                "mimetype = ?", new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE }, "data1");
        while (phones.moveToNext()) {
            numbers.add(phones.getString(0));
        }
        phones.close();
        assertEquals("[+15550001, +15550009]", numbers.toString());
    }

    @Test
    public void restoringTheSameMessagesAndContactsAgainAddsNoDuplicates() throws Exception {
        sms(1, "+15550001", "hello from Ann", 1600000000000L);
        MctMessagesUtil util = new MctMessagesUtil(context, log, null);
        Result out = new Result(context);
        util.exportSms(out, "sms.sync", new MctMessagesUtil.ProgressListener() {
            public void onProgress(int current, int total) { }
            public void onError(Exception e) { throw new AssertionError(e); }
        });
        File vcf = new File(context.getCacheDir(), "one.vcf");
        FileWriter w = new FileWriter(vcf);
        w.write("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Lee\r\nN:Lee;Ann;;;\r\nEND:VCARD\r\n");
        w.close();
        PhoneProvider.install(); // the new phone, empty

        for (int run = 0; run < 2; run++) {
            RestoreManager restore = manager(util);
            restore.setStandardContacts(true);
            restore.addCategory(new RestoreCategoryInfo("sms.sync", 1, out.fileFor("sms.sync").getPath(), null));
            restore.addCategory(new RestoreCategoryInfo("contacts.sync", 1, vcf.getPath(), null));
            restore.startRestore(new Recorder());
        }

        assertEquals(1, count(SMS));
        assertEquals(1, count(ContactsContract.Contacts.CONTENT_URI));
    }

    @Test
    public void anMmsWithItsPictureMovesToTheNewPhone() throws Exception {
        String id = OldPhone.mms(context);
        ContentValues image = new ContentValues();
        image.put("ct", "image/jpeg");
        image.put("name", "beach.jpg");
        Uri imagePart = context.getContentResolver().insert(Uri.parse("content://mms/" + id + "/part"), image);
        // the part data, as the telephony provider hands it out
        org.robolectric.shadows.ShadowContentResolver resolver = org.robolectric.Shadows.shadowOf(context.getContentResolver());
        resolver.registerInputStream(Uri.parse("content://mms/part/" + imagePart.getLastPathSegment()),
                new java.io.ByteArrayInputStream(new byte[] { (byte) 0xff, (byte) 0xd8, 7, 7 }));

        MctMessagesUtil util = new MctMessagesUtil(context, log, null);
        Result out = new Result(context);
        assertEquals(1, util.exportMms(out, "mms.sync", new MctMessagesUtil.ProgressListener() {
            public void onProgress(int current, int total) { }
            public void onError(Exception e) { throw new AssertionError(e); }
        }));

        PhoneProvider.install(); // the new phone, empty
        java.io.ByteArrayOutputStream written = new java.io.ByteArrayOutputStream();
        resolver.registerOutputStream(Uri.parse("content://mms/part/2"), written);
        RestoreManager restore = manager(util);
        restore.addCategory(new RestoreCategoryInfo("mms.sync", 1, out.fileFor("mms.sync").getPath(),
                out.getAttachmentDir().getPath()));
        Recorder progress = new Recorder();
        restore.startRestore(progress);

        assertTrue(progress.errors.toString(), progress.errors.isEmpty());
        Cursor c = context.getContentResolver().query(Uri.parse("content://mms"), new String[] { "_id", "sub", "msg_box" }, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        String newId = c.getString(0);
        assertEquals("beach", c.getString(1));
        assertEquals(1, c.getInt(2));
        c.close();
        Cursor addr = context.getContentResolver().query(Uri.parse("content://mms/" + newId + "/addr"),
                new String[] { "address", "type" }, null, null, null);
        addr.moveToFirst();
        assertEquals("+15550001", addr.getString(0));
        assertEquals(137, addr.getInt(1));
        addr.close();
        Cursor parts = context.getContentResolver().query(Uri.parse("content://mms/" + newId + "/part"),
                new String[] { "_id", "ct", "text" }, null, null, null);
        assertEquals(2, parts.getCount());
        parts.moveToFirst();
        assertEquals("look at this", parts.getString(2));
        parts.moveToNext();
        assertEquals("image/jpeg", parts.getString(1));
        assertEquals("2", parts.getString(0));
        assertEquals(4, written.size());
        parts.close();
    }
}
