package com.vallevel.sync.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.vallevel.api.sync.launcher.SyncAccount;
import com.vallevel.api.sync.launcher.SyncConfigKey;
import com.vallevel.api.sync.launcher.SyncDatabase;
import com.vallevel.api.sync.launcher.SyncDatabaseConfigKey;
import com.vallevel.api.sync.launcher.SyncLauncher;
import com.vallevel.api.sync.launcher.SyncObserver;
import com.vallevel.api.sync.launcher.SyncProfile;
import com.vallevel.api.sync.launcher.SyncRetCode;
import com.vallevel.api.sync.launcher.SyncSchedulingKey;
import com.vallevel.api.sync.launcher.SyncState;
import com.vallevel.api.sync.launcher.SyncStateKey;
import com.vallevel.api.sync.launcher.SyncType;
import com.vallevel.service.DeviceService;
import com.vallevel.service.DeviceServiceHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubs.syncml.SyncMLServer;

/**
 * A contacts sync started the way the app starts one: the SDK's SyncLauncher sends the startsync
 * command to the device service, whose SyncManager runs the SyncML engine against the local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactSyncServiceTest
{
	private SyncMLServer server;
	private Application app;
	private DeviceServiceHarness harness;
	private final AtomicReference<Map<SyncStateKey, Object>> end = new AtomicReference<Map<SyncStateKey, Object>>();

	@Before
	public void setUp() throws Exception
	{
		server = new SyncMLServer(0);
		server.addAccount("user", "secret");
		server.start();
		app = RuntimeEnvironment.getApplication();
		harness = DeviceServiceHarness.withContacts("device-s");
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	/** Opens the SDK as the app does and sets up its sync launcher for the local server. */
	private SyncLauncher openSdk(String password, boolean autoSync) throws Exception
	{
		return openSdk(password, autoSync, false);
	}

	private SyncLauncher openSdk(String password, boolean autoSync, boolean daily) throws Exception
	{
		shadowOf(app).grantPermissions("android.permission.GET_ACCOUNTS");
		shadowOf(android.accounts.AccountManager.get(app)).addAccount(new android.accounts.Account("me@example.com", "com.google"));
		SyncLauncher launcher = harness.openSyncLauncher();
		launcher.registerSyncObserver(new SyncObserver()
		{
			@Override
			public void onSyncState(SyncState state, Map<SyncStateKey, Object> values)
			{
				if (state == SyncState.END_SYNC)
					end.set(values);
			}
		});
		Map<SyncConfigKey, Object> settings = new HashMap<SyncConfigKey, Object>();
		settings.put(SyncConfigKey.SERVER_URL, server.getUrl());
		launcher.setSyncParameters(settings);
		launcher.setAuthentication("user", password);
		Map<SyncDatabaseConfigKey, Object> contacts = new HashMap<SyncDatabaseConfigKey, Object>();
		contacts.put(SyncDatabaseConfigKey.ENABLE_AUTO_SYNC, autoSync);
		if (daily)
		{
			Map<SyncSchedulingKey, Object> schedule = new HashMap<SyncSchedulingKey, Object>();
			schedule.put(SyncSchedulingKey.SYNC_SCHEDULING_MODE_DAILY, Boolean.TRUE);
			launcher.setScheduling(schedule);
			contacts.put(SyncDatabaseConfigKey.ENABLE_SCHEDULING, Boolean.TRUE);
		}
		launcher.registerDatabase(SyncDatabase.CONTACT, contacts);
		java.util.ArrayList<SyncAccount> accounts = new java.util.ArrayList<SyncAccount>();
		accounts.add(new SyncAccount("me@example.com", "me@example.com", "com.google", true, true));
		launcher.setContactSyncAccounts(accounts);
		harness.pumpUntil(() -> false, 200);
		return launcher;
	}

	@Test
	public void aStartSyncThroughTheSdkSendsTheContactsToTheServer() throws Exception
	{
		FakeContactsProvider.addContact(app, "me@example.com", "com.google", "Grace", "Hopper", "+33100000003");
		FakeContactsProvider.addContact(app, "me@example.com", "com.google", "Edsger", "Dijkstra", "+33100000004");
		SyncLauncher launcher = openSdk("secret", false);

		launcher.startSync(SyncProfile.SYNC, new SyncDatabase[] { SyncDatabase.CONTACT }, SyncType.SYNC_TYPE_MODE_MANUAL);

		assertTrue("sync ended", harness.pumpUntil(() -> end.get() != null, 30000));
		assertEquals(SyncRetCode.OK, end.get().get(SyncStateKey.ERROR_CODE));
		assertEquals(2, server.getItems("./Address").size());
	}

	@Test
	public void aWrongPasswordEndsTheSyncWithBadAuthentication() throws Exception
	{
		FakeContactsProvider.addContact(app, "me@example.com", "com.google", "Grace", "Hopper", "+33100000003");
		SyncLauncher launcher = openSdk("wrong", false);

		launcher.startSync(SyncProfile.SYNC, new SyncDatabase[] { SyncDatabase.CONTACT }, SyncType.SYNC_TYPE_MODE_MANUAL);

		assertTrue("sync ended", harness.pumpUntil(() -> end.get() != null, 30000));
		assertEquals(SyncRetCode.BAD_AUTHENTICATION, end.get().get(SyncStateKey.ERROR_CODE));
		assertEquals(0, server.getItems("./Address").size());
	}

	@Test
	public void aContactAddedWithAutoSyncOnReachesTheServerWithoutAStartSync() throws Exception
	{
		openSdk("secret", true);

		FakeContactsProvider.addContact(app, "me@example.com", "com.google", "Barbara", "Liskov", "+33100000005");

		assertTrue("auto sync ran", harness.pumpUntil(() -> end.get() != null && server.getItems("./Address").size() == 1, 20000));
		assertTrue(server.getItems("./Address").get(0).data.contains("Liskov"));
	}

	@Test
	public void theDailyScheduleRunsASyncAtItsTime() throws Exception
	{
		FakeContactsProvider.addContact(app, "me@example.com", "com.google", "Ada", "Lovelace", "+33100000001");
		openSdk("secret", false, true);
		android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
		org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertTrue("alarm set", alarm != null && alarm.triggerAtTime > System.currentTimeMillis());
		assertEquals(0, server.getItems("./Address").size());

		// the day goes by: the device clock reaches the alarm, whose actions the schedule manager runs
		org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(alarm.triggerAtTime - System.currentTimeMillis()));
		java.lang.reflect.Field factory = DeviceService.class.getDeclaredField("serviceFactory");
		factory.setAccessible(true);
		java.lang.reflect.Field components = factory.getType().getDeclaredField("components");
		components.setAccessible(true);
		Object scheduleManager = ((Map<?, ?>) components.get(factory.get(harness.controller.get()))).get("ScheduleManager");
		java.lang.reflect.Method runDue = scheduleManager.getClass().getDeclaredMethod("runDueActions", long.class);
		runDue.setAccessible(true);
		runDue.invoke(scheduleManager, alarm.triggerAtTime);

		assertTrue("scheduled sync ran", harness.pumpUntil(() -> end.get() != null && server.getItems("./Address").size() == 1, 20000));
	}
}
