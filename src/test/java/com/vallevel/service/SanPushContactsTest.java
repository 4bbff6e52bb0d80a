package com.vallevel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;

import com.vallevel.api.ApiInstanceKey;
import com.vallevel.api.ApiLauncherFactory;
import com.vallevel.api.sync.launcher.SyncAccount;
import com.vallevel.api.sync.launcher.SyncDatabase;
import com.vallevel.api.sync.launcher.SyncHistory;
import com.vallevel.api.sync.launcher.SyncLauncher;
import com.vallevel.api.sync.launcher.SyncRetCode;
import com.vallevel.api.userdirectory.UserDirectoryRetCode;
import com.vallevel.sync.client.FakeContactsProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import stubs.syncml.SyncMLServer;
import stubs.userdirectory.UserDirectoryServer;

/** A server alert (OMA DS SAN over WAP push) sends the phone's contacts and is kept in the sync history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SanPushContactsTest {

    private SyncMLServer syncServer;
    private UserDirectoryServer server;
    private DeviceServiceHarness harness;

    @After
    public void tearDown() throws Exception {
        harness.stopService();
        server.stop();
        syncServer.stop();
    }

    @Test
    public void aSanPushSendsBothContactsOfThePhone() throws Exception {
        syncServer = new SyncMLServer(0);
        syncServer.addAccount("alice", "secret");
        syncServer.start();
        server = new UserDirectoryServer(0, "alice", "secret", "tok-1", 1000000).setSyncUrl(syncServer.getUrl()).start();
        harness = DeviceServiceHarness.withContacts("device-san");
        Application app = harness.app;
        FakeContactsProvider.addContact(app, "me@example.com", "com.google", "Grace", "Hopper", "+33100000003");
        FakeContactsProvider.addContact(app, "me@example.com", "com.google", "Edsger", "Dijkstra", "+33100000004");
        Shadows.shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
        Shadows.shadowOf(harness.app).grantPermissions("android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS");
        assertEquals(UserDirectoryRetCode.NO_ERROR, harness.login(harness.openUserDirectory(), server.getServiceUrl(), "alice", "secret"));
        // The user's settings: sync at any change (server pushes included), the phone's account synced.
        harness.app.getSharedPreferences("syncmanagerprefsfile", Context.MODE_PRIVATE).edit().putInt("SyncAtAnyChange", 5).commit();
        final SyncLauncher launcher = (SyncLauncher) ApiLauncherFactory.getInstance(ApiInstanceKey.SYNC);
        ArrayList<SyncAccount> accounts = new ArrayList<SyncAccount>();
        accounts.add(new SyncAccount("me@example.com", "me@example.com", "com.google", true, true));
        launcher.setContactSyncAccounts(accounts);
        harness.pumpUntil(() -> false, 200);

        harness.deliverSanPush();

        assertTrue("both contacts on the server", harness.pumpUntil(() -> syncServer.getItems("./Address").size() == 2, 20000));
        // the history the address-book app's sync result reads
        assertTrue("the sync is in the history", harness.pumpUntil(() -> launcher.getHistory() != null, 20000));
        SyncHistory last = launcher.getHistory().getLast();
        assertEquals(SyncRetCode.OK, last.Status);
        SyncHistory.DatabaseHistory contacts = null;
        for (SyncHistory.DatabaseHistory database : last.Databases) {
            contacts = database.DatabaseName == SyncDatabase.CONTACT ? database : contacts;
        }
        assertTrue("contacts in the history", contacts != null);
        // the phone's two contacts added to the server, nothing from the server to the phone
        assertEquals(2, contacts.ClientHistory.NumberAdded);
        assertEquals(0, contacts.ClientHistory.NumberReplaced + contacts.ClientHistory.NumberDeleted);
        assertEquals(0, contacts.ServerHistory.NumberAdded);
    }
}
