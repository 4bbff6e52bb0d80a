package com.minonia.mct.sdk.engines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.bridato.syncdrive.android.ui.p2p.OldPhone;
import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.content.PhoneProvider;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.transfer.PeerToPeerRemoteStorageManager;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.util.LogImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The old phone's inventory: the extraction engine lists contacts, messages, call logs and photos
 * with their counts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExtractionInventoryTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
        Shadows.shadowOf(android.accounts.AccountManager.get(context)).addAccount(new android.accounts.Account("me@example.com", "com.example.phone"));
        PhoneProvider.install();
        ContentValues account = new ContentValues();
        account.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.example.phone");
        account.put(ContactsContract.RawContacts.ACCOUNT_NAME, "me@example.com");
        OldPhone.contactsAndMessages(context, account);
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "+15550003");
        call.put(CallLog.Calls.DATE, 1600000200000L);
        call.put(CallLog.Calls.DURATION, 42);
        call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        File photo = new File(context.getFilesDir(), "DCIM/beach.jpg");
        photo.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3 });
        out.close();
        ContentValues image = new ContentValues();
        image.put("_data", photo.getAbsolutePath());
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
    }

    @Test
    public void inventoryListsEachCategoryWithItsCount() {
        LogImpl log = new LogImpl();
        Map<String, RemoteStorageManager> managers = new HashMap<String, RemoteStorageManager>();
        managers.put("p2p", new PeerToPeerRemoteStorageManager(log));
        Mct mct = Mct.getInstance();
        mct.configure(context, log, managers, null, "contacts.sync,photos.sync,calllogs.sync,messages.sync", null,
                false, false, false, false, false, null);

        ItemCollection inventory = mct.populateInventory("p2p", new ContentProgress() { });

        assertNotNull(inventory);
        assertEquals(2, inventory.getItem("sms.sync").getCount());
        assertEquals(1, inventory.getItem("calllogs.sync").getCount());
        assertEquals(2, inventory.getItem("contacts.sync").getCount());
        assertEquals(1, inventory.countOfCategory("photos.sync"));
    }
}
