package com.vallevel.sync.client;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.vallevel.service.ServiceParserConfig.TServiceParameters;
import com.vallevel.service.SyncCoreDatabaseProvider;
import com.vallevel.service.sync.AccountController;
import com.vallevel.sync.client.connector.BConnectorFactory;
import com.vallevel.sync.client.connector.contact.BContactConnector;
import com.vallevel.sync.client.engine.engineclient.IDataConnector;
import com.vallevel.sync.client.http.BTransportParamsFactory;
import com.vallevel.sync.client.launcher.BSyncLauncher;
import com.vallevel.sync.client.launcher.ISyncLauncherEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.syncml.SyncMLServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The contacts sync of the engine (BSyncLauncher, as the sync service runs it) against the local
 * SyncML server: upload, restore on a fresh instance, a later change sent on the next sync, and
 * every contact sent again after the server URL changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactSyncEngineTest
{
	private static final Uri DATA = Uri.parse("content://com.android.contacts/data");

	private SyncMLServer server;
	private Context context;

	@Before
	public void setUp() throws Exception
	{
		server = new SyncMLServer(0);
		server.addAccount("user", "secret");
		server.start();
		context = RuntimeEnvironment.getApplication();
		if (Boolean.getBoolean("synctest.log"))
			org.robolectric.shadows.ShadowLog.stream = System.out;
		newInstance("device-a");
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	/** Starts the app's local state from nothing: contacts, sync database, files and preferences. */
	private void newInstance(String deviceId)
	{
		File prefs = new File(context.getApplicationInfo().dataDir, "shared_prefs");
		String[] names = prefs.list();
		if (names != null)
			for (String name : names)
				context.deleteSharedPreferences(name.replace(".xml", ""));
		for (String file : context.fileList())
			context.deleteFile(file);
		context.deleteDatabase("synccore.db");
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
		Robolectric.setupContentProvider(FakeContactsProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(SyncCoreDatabaseProvider.class, context.getPackageName() + ".sync.core.provider");
	}

	private int sync(String password)
	{
		TServiceParameters params = new TServiceParameters();
		Map<String, Map<String, String>> connectors = new HashMap<String, Map<String, String>>();
		Map<String, String> contact = new HashMap<String, String>();
		contact.put("value", BContactConnector.class.getName());
		contact.put("DbName", "./Address");
		connectors.put("contact", contact);
		params._parametersList.put("connectors", connectors);
		BConnectorFactory factory = new BConnectorFactory(params);
		factory.setAccountController(new AccountController(context, "accountstoolsprefsfile", 0, null, false, false, null));
		ISyncLauncherEvent events = (state, db, display, count, size, sent, extra, endDb) -> true;
		BSyncLauncher launcher = new BSyncLauncher(context, false, "test", 2, factory, events, false, 30000, false, false, null);
		launcher.getSyncInfos().setHttpParams(BTransportParamsFactory.createParams(null));
		Object[] dbParams = { factory.createConnectorParameters(2, context, null, false, factory.getConnectorConfig(2)) };
		return launcher.startSync(new int[] { 2 }, new int[] { 200 }, dbParams, null, false, false, false, true, false, "wifi", false, 10,
			false, context.getPackageName(), server.getUrl(), "user", password, 10);
	}

	private List<String> phones()
	{
		List<String> result = new ArrayList<String>();
		Cursor c = context.getContentResolver().query(DATA, new String[] { "data1" }, "mimetype=? AND deleted=0",
			new String[] { "vnd.android.cursor.item/phone_v2" }, "data1");
		while (c.moveToNext())
			result.add(c.getString(0));
		c.close();
		return result;
	}

	private String serverData()
	{
		StringBuilder all = new StringBuilder();
		for (SyncMLServer.StoredItem item : server.getItems("./Address"))
			all.append(item.data);
		return all.toString();
	}

	@Test
	public void aFreshInstanceRestoresTheContactsAndSendsALaterChange()
	{
		FakeContactsProvider.addContact(context, "Ada", "Lovelace", "+33100000001");
		FakeContactsProvider.addContact(context, "Alan", "Turing", "+33100000002");
		assertEquals(0, sync("secret"));

		newInstance("device-b");
		assertEquals(0, phones().size());
		assertEquals(0, sync("secret"));
		assertEquals(2, phones().size());
		assertTrue(phones().contains("+33100000001") && phones().contains("+33100000002"));

		ContentValues phone = new ContentValues();
		phone.put("data1", "+33199999999");
		context.getContentResolver().update(DATA, phone, "data1=?", new String[] { "+33100000002" });
		assertEquals(0, sync("secret"));

		assertEquals(2, server.getItems("./Address").size());
		assertTrue(serverData().contains("+33199999999"));
	}

	@Test
	public void aNewServerUrlGetsEveryContact() throws Exception
	{
		FakeContactsProvider.addContact(context, "Ada", "Lovelace", "+33100000001");
		assertEquals(0, sync("secret"));

		server.stop();
		server = new SyncMLServer(0);
		server.addAccount("user", "secret");
		server.start();
		assertEquals(0, sync("secret"));
		assertEquals(1, server.getItems("./Address").size());
	}

	@Test
	public void anEmptyFieldFlagsFileAsksToSendTheDeviceInfo() throws Exception
	{
		context.openFileOutput("contactinfos", Context.MODE_PRIVATE).close();
		Map<String, String> contact = new HashMap<String, String>();
		contact.put("DbName", "./Address");
		IDataConnector connector = BConnectorFactory.createConnector(context, BContactConnector.class.getName(), 2, contact,
			new AccountController(context, "accountstoolsprefsfile", 0, null, false, false, null), null);
		connector.open(200);
		assertTrue(connector.sendDevInf());
	}
}
