package com.minonia.syncdrive.android.nab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.minonia.auth.AuthenticationStorage;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.vallevel.service.DeviceServiceHarness;
import com.vallevel.sync.client.FakeContactsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.minonia.syncdrive.android.nab.api.ENabActivityPeriod;
import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.NabServiceApi;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.syncdrive.android.nab.vox.NabActivityPeriodImpl;
import com.minonia.syncdrive.android.nab.vox.imports.ContactsImportManager;
import com.vallevel.tools.account.ContactAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import dagger.ObjectGraph;
import stubs.syncml.SyncMLServer;
import stubs.userdirectory.UserDirectoryServer;

/** The NabManager against the local user-directory and SyncML stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class NabManagerTest {

    private UserDirectoryServer userDirectory;
    private SyncMLServer syncServer;
    private DeviceServiceHarness harness;
    private AuthenticationStorage storage;
    private NabManager nabManager;
    private final AtomicReference<Object> outcome = new AtomicReference<Object>();
    private final AtomicReference<Map<String, Object>> results = new AtomicReference<Map<String, Object>>();

    private final NabResultHandler handler = new NabResultHandler() {
        @Override
        public void onNabCallSuccess(NabActions action, Map<String, Object> result) {
            results.set(result);
            outcome.set(action);
        }

        @Override
        public void onNabCallFail(NabException exception) {
            outcome.set(exception);
        }
    };

    @Before
    public void setUp() throws Exception {
        syncServer = new SyncMLServer(0);
        // the sync server knows the app's token (header x-nwb-token), as the user directory does
        syncServer.addToken("tok-1");
        syncServer.start();
        userDirectory = new UserDirectoryServer(0, "alice", "secret", "tok-1", 1000000).setSyncUrl(syncServer.getUrl()).start();
        Application app = RuntimeEnvironment.getApplication();
        harness = DeviceServiceHarness.withContacts("device-n");
        org.robolectric.Shadows.shadowOf(app).grantPermissions("android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS", "android.permission.READ_PHONE_STATE");
        // The app's own graph (SyncDriveApplication, the Application of the manifest).
        ObjectGraph graph = ((SyncDriveApplication) app).getObjectGraph();
        // same "authentication" preferences the graph's AuthenticationManager reads
        storage = new AuthenticationStorage(app, new com.minonia.util.LogImpl(), false);
        nabManager = graph.get(NabManager.class);
        nabManager.setNabUrl(userDirectory.getServiceUrl());
    }

    @After
    public void tearDown() {
        userDirectory.stop();
        syncServer.stop();
    }

    private Object await(final long timeoutMs, final Callable<Boolean> done) throws Exception {
        assertTrue("answered", harness.pumpUntil(done, timeoutMs));
        return outcome.get();
    }

    private void authenticate(String token) throws Exception {
        storage.setToken(token);
        nabManager.getNewAuthenticationToken(new HashMap<String, Object>(), handler, false);
        harness.pumpUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nabManager.isAuthDone() && outcome.get() == null && !nabManager.isAuthenticated() ? false : nabManager.isAuthDone();
            }
        }, 14000);
    }

    @Test
    public void loginSucceedsWithTheAppToken() throws Exception {
        authenticate("tok-1");
        assertTrue(nabManager.isAuthenticated());
    }

    @Test
    public void aServiceThatAnswersBeforeItsCallReturnsIsNotWaitedFor() throws Exception {
        java.lang.reflect.Field field = NabManager.class.getDeclaredField("nabServiceFactory");
        field.setAccessible(true);
        final NabServiceFactory service = (NabServiceFactory) field.get(nabManager);
        // connect and login give the service's own answer before they return, as a service already up may
        field.set(nabManager, (NabServiceFactory) () -> {
            final NabServiceApi api = service.create();
            return (NabServiceApi) java.lang.reflect.Proxy.newProxyInstance(NabServiceApi.class.getClassLoader(),
                    new Class<?>[] {NabServiceApi.class}, (proxy, method, args) -> {
                        if (!method.getName().equals("connect") && !method.getName().equals("login")) {
                            return method.invoke(api, args);
                        }
                        AtomicReference<OperationResult> answer = new AtomicReference<OperationResult>();
                        IOperationObserver observer = (IOperationObserver) args[args.length - 1];
                        args[args.length - 1] = into(answer);
                        method.invoke(api, args);
                        while (answer.get() == null) {
                            Thread.sleep(10);
                        }
                        observer.onEnd(answer.get());
                        return null;
                    });
        });
        long start = System.currentTimeMillis();
        authenticate("tok-1");
        assertTrue(nabManager.isAuthDone() && nabManager.isAuthenticated());
        assertTrue("login took " + (System.currentTimeMillis() - start) + " ms", System.currentTimeMillis() - start < 8000);
    }

    @Test
    public void theGcmTokenGivenToNabManagerReachesTheUserDirectory() throws Exception {
        nabManager.setPushToken("gcm-token-from-the-app");
        authenticate("tok-1");
        assertTrue(nabManager.isAuthenticated());
        assertTrue("push token registered", harness.pumpUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return userDirectory.getPushTokens().contains("gcm-token-from-the-app");
            }
        }, 14000));
    }

    @Test
    public void badTokenFailsWithNabException() throws Exception {
        authenticate("wrong");
        Object result = await(14000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return outcome.get() != null;
            }
        });
        assertFalse(nabManager.isAuthenticated());
        assertTrue(String.valueOf(result), result instanceof NabException);
        assertEquals(7, ((NabException) result).getErrorCode());
    }

    private Object sync(Map<String, Object> options) throws Exception {
        outcome.set(null);
        nabManager.getNewAuthenticationToken(options, handler, true);
        return await(14000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return outcome.get() != null;
            }
        });
    }

    @Test
    public void backupReachesTheServerAndRestoreBringsTheContactsBack() throws Exception {
        Application app = harness.app;
        org.robolectric.Shadows.shadowOf(android.accounts.AccountManager.get(app)).addAccount(
                new android.accounts.Account("me@example.com", "com.google"));
        FakeContactsProvider.addContact(app, "me@example.com", "com.google", "Grace", "Hopper", "+33100000003");
        userDirectory.addContact("BEGIN:VCARD\nVERSION:2.1\nN:Turing;Alan\nEND:VCARD\n", System.currentTimeMillis());
        userDirectory.addContact("BEGIN:VCARD\nVERSION:2.1\nN:Lovelace;Ada\nEND:VCARD\n", System.currentTimeMillis());
        storage.setToken("tok-1");

        assertEquals(NabActions.SYNC_CONTACTS, sync(new HashMap<String, Object>()));
        assertEquals(1, syncServer.getItems("./Address").size());
        // the result's informations: the contact the sync added to the server is the last sync's
        // new one, and the contacts to restore are the summary's 2 without an account
        Object informations = ((OperationResult) results.get().get("nab_sync_result")).getExtras().get("nab_sync_informations");
        assertEquals(1, intField(informations, "lastSyncNewContacts"));
        assertEquals(2, intField(informations, "totalContactCountToRestore"));

        app.getContentResolver().delete(android.provider.ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter(android.provider.ContactsContract.CALLER_IS_SYNCADAPTER, "true").build(), null, null);
        Map<String, Object> restore = new HashMap<String, Object>();
        restore.put("sync-force-restore", Boolean.TRUE);
        assertEquals(NabActions.SYNC_CONTACTS, sync(restore));
        android.database.Cursor c = app.getContentResolver().query(android.provider.ContactsContract.RawContacts.CONTENT_URI,
                null, "deleted=0", null, null);
        try {
            assertEquals(1, c.getCount());
        } finally {
            c.close();
        }
    }

    private static int intField(Object object, String name) throws Exception {
        java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(object);
    }

    private OperationResult awaitResult(final AtomicReference<OperationResult> result) throws Exception {
        assertTrue("answered", harness.pumpUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.get() != null;
            }
        }, 14000));
        return result.get();
    }

    private IOperationObserver into(final AtomicReference<OperationResult> result) {
        return new IOperationObserver() {
            @Override
            public void onEnd(OperationResult operationResult) {
                result.set(operationResult);
            }
        };
    }

    @Test
    @SuppressWarnings("unchecked")
    public void activityStatsAndRemoteAccountsComeBack() throws Exception {
        long now = System.currentTimeMillis();
        userDirectory.addContact("BEGIN:VCARD\nVERSION:2.1\nN:Hopper;Grace\nEND:VCARD\n", now - 3600000L);
        userDirectory.addContact("BEGIN:VCARD\nVERSION:2.1\nN:Turing;Alan\nEND:VCARD\n", now - 2 * 86400000L);
        userDirectory.addRemoteAccount("grace@example.com", "com.google");
        authenticate("tok-1");
        assertTrue(nabManager.isAuthenticated());

        AtomicReference<OperationResult> activity = new AtomicReference<OperationResult>();
        nabManager.getRemoteAccess().refreshActivity(into(activity));
        OperationResult stats = awaitResult(activity);
        assertEquals(0, stats.getResultCode());
        Map<ENabActivityPeriod, NabActivityPeriodImpl> periods = (Map<ENabActivityPeriod, NabActivityPeriodImpl>) stats.getData();
        assertEquals(1, periods.get(ENabActivityPeriod.TODAY).getCount());
        assertEquals(2, periods.get(ENabActivityPeriod.SEVENDAYS).getCount());

        AtomicReference<OperationResult> accounts = new AtomicReference<OperationResult>();
        nabManager.getRemoteAccess().getRemoteAccounts(into(accounts));
        assertEquals(0, awaitResult(accounts).getResultCode());
    }

    @Test
    public void contactsOfTwoAccountsAreImportedIntoThePhoneAccount() throws Exception {
        Application app = harness.app;
        FakeContactsProvider.addContact(app, "ada@example.com", "com.google", "Ada", "Lovelace", "+33100000001");
        FakeContactsProvider.addContact(app, "alan@example.com", "com.exchange", "Alan", "Turing", "+33100000002");
        List<ContactAccount> source = new ArrayList<ContactAccount>();
        source.add(new ContactAccount(app, "ada@example.com", "com.google"));
        source.add(new ContactAccount(app, "alan@example.com", "com.exchange"));
        new ContactsImportManager(app).startImport(null, source, new ContactAccount(app, "me@example.com", "com.google"), 0);

        List<String> numbers = new ArrayList<String>();
        android.database.Cursor c = app.getContentResolver().query(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] {"data1"}, "account_name=? AND account_type=?", new String[] {"me@example.com", "com.google"}, null);
        try {
            while (c.moveToNext()) {
                numbers.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        assertTrue(numbers.toString(), numbers.contains("+33100000001") && numbers.contains("+33100000002"));
    }

    @Test
    public void simContactsAreImportedIntoThePhoneAccount() throws Exception {
        Application app = harness.app;
        FakeSimProvider.clear();
        FakeSimProvider.add("Ada Lovelace", "+33100000001");
        FakeSimProvider.add("Alan Turing", "+33100000002");
        Robolectric.setupContentProvider(FakeSimProvider.class, "icc");
        ContactAccount sim = new ContactAccount(app, "SIM", "SIM");
        sim.setSim(true);
        List<ContactAccount> source = new ArrayList<ContactAccount>();
        source.add(sim);
        new ContactsImportManager(app).startImport(null, source, new ContactAccount(app, "me@example.com", "com.google"), 0);

        android.database.Cursor c = app.getContentResolver().query(android.provider.ContactsContract.RawContacts.CONTENT_URI,
                new String[] {"display_name"}, "account_name=? AND account_type=?", new String[] {"me@example.com", "com.google"}, null);
        try {
            assertEquals(2, c.getCount());
        } finally {
            c.close();
        }
    }
}
