package com.vallevel.sync.client.android.syncadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.SyncResult;
import android.os.Bundle;

import com.vallevel.api.sync.launcher.SyncAccount;
import com.vallevel.api.sync.launcher.SyncConfigKey;
import com.vallevel.api.sync.launcher.SyncLauncher;
import com.vallevel.api.sync.launcher.SyncObserver;
import com.vallevel.api.sync.launcher.SyncState;
import com.vallevel.api.sync.launcher.SyncStateKey;
import com.vallevel.service.DeviceServiceHarness;
import com.vallevel.sync.client.FakeContactsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import stubs.syncml.SyncMLServer;

/**
 * The platform's sync of the address book reaches the app's sync adapter service, whose adapter
 * runs the contacts sync through the SDK and waits for its end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactsSyncAdapterTest
{
	private SyncMLServer server;
	private Application app;
	private DeviceServiceHarness harness;

	@Before
	public void setUp() throws Exception
	{
		server = new SyncMLServer(0);
		server.addAccount("user", "secret");
		server.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.GET_ACCOUNTS");
		shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
		harness = DeviceServiceHarness.withContacts("device-p");
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	/** The app has signed in to the sync once: server and credentials are set through the SDK. */
	private SyncLauncher signIn() throws Exception
	{
		SyncLauncher launcher = harness.openSyncLauncher();
		Map<SyncConfigKey, Object> settings = new HashMap<SyncConfigKey, Object>();
		settings.put(SyncConfigKey.SERVER_URL, server.getUrl());
		launcher.setSyncParameters(settings);
		launcher.setAuthentication("user", "secret");
		ArrayList<SyncAccount> accounts = new ArrayList<SyncAccount>();
		accounts.add(new SyncAccount("me@example.com", "me@example.com", "com.google", true, true));
		launcher.setContactSyncAccounts(accounts);
		long settle = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < settle)
			harness.pump();
		return launcher;
	}

	/** The platform's thread for a manual contacts sync through the app's sync adapter service (not started). */
	private Thread platformSync() throws Exception
	{
		ContactsSyncAdapterService adapterService = Robolectric.buildService(ContactsSyncAdapterService.class).create().get();
		java.lang.reflect.Field field = BAbstractSyncAdapterService.class.getDeclaredField("_syncAdapter");
		field.setAccessible(true);
		final ABSyncAdapter adapter = (ABSyncAdapter) field.get(adapterService);
		final Bundle extras = new Bundle();
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		return new Thread(() -> adapter.onPerformSync(new Account("me@example.com", "com.google"), extras,
			"com.android.contacts", null, new SyncResult()));
	}

	@Test
	public void thePlatformsContactsSyncRunsTheAppsSync() throws Exception
	{
		signIn();
		FakeContactsProvider.addContact(app, "me@example.com", "com.google", "Grace", "Hopper", "+33100000003");
		Thread platform = platformSync();
		platform.start();
		long until = System.currentTimeMillis() + 30000;
		while (platform.isAlive() && System.currentTimeMillis() < until)
		{
			harness.pump();
			Thread.sleep(20);
		}
		platform.interrupt();

		assertEquals(1, server.getItems("./Address").size());
		assertTrue(server.getItems("./Address").get(0).data.contains("Hopper"));
	}

	@Test
	public void aSyncThatEndsBeforeTheAdapterWaitsDoesNotHangIt() throws Exception
	{
		final boolean[] ended = {false};
		signIn().registerSyncObserver(new SyncObserver() {
			@Override
			public void onSyncState(SyncState state, Map<SyncStateKey, Object> stateMap)
			{
				ended[0] |= state == SyncState.END_SYNC;
			}
		});
		Thread platform = platformSync();

		// the adapter's lock is held until the sync has ended, so the end comes before the sync thread waits
		java.lang.reflect.Field lock = ABSyncAdapter.class.getDeclaredField("_syncLock");
		lock.setAccessible(true);
		synchronized (lock.get(null))
		{
			platform.start();
			long until = System.currentTimeMillis() + 30000;
			while (!ended[0] && System.currentTimeMillis() < until)
			{
				harness.pump();
				Thread.sleep(20);
			}
		}
		long until = System.currentTimeMillis() + 5000;
		while (platform.isAlive() && System.currentTimeMillis() < until)
		{
			harness.pump();
			Thread.sleep(20);
		}
		boolean hung = platform.isAlive();
		platform.interrupt();
		assertTrue("the sync ended", ended[0]);
		assertFalse("the sync thread still waits", hung);
	}
}
