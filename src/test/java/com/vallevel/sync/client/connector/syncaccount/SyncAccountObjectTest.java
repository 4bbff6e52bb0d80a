package com.vallevel.sync.client.connector.syncaccount;

import com.vallevel.sync.client.engine.parser.TWbXmlExtension;
import com.vallevel.sync.client.engine.parser.WbXmlParser;
import com.vallevel.tools.account.ContactAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An account object written by BSyncAccountObjectEncoder reads back through
 * BSyncAccountObjectParser with its type, name and mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SyncAccountObjectTest
{
	@Test
	public void anEncodedAccountParsesBack() throws Exception
	{
		ContactAccount sent = new ContactAccount();
		sent.type = "com.google";
		sent.name = "ada@example.com";
		sent.readOnly = true;
		byte[] data = new BSyncAccountObjectEncoder(sent).encode();

		ContactAccount read = new ContactAccount();
		new WbXmlParser(new BSyncAccountObjectParser(read), new TWbXmlExtension(4625, 16)).parse(data, data.length);

		assertEquals("com.google", read.type);
		assertEquals("ada@example.com", read.name);
		assertTrue(read.readOnly);
	}
}
