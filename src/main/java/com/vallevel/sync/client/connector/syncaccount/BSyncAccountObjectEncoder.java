/*
 * Serializes a contact account into a small WBXML document with WbXmlWriter: the account type, the
 * name and a read-only flag, written in that order inside one wrapping element.
 */
package com.vallevel.sync.client.connector.syncaccount;

import android.text.TextUtils;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.engine.engineclient.SyncException;
import com.vallevel.sync.client.engine.parser.WbXmlWriter;
import com.vallevel.tools.account.ContactAccount;

public class BSyncAccountObjectEncoder {
	private final static boolean localDebug = BSyncAccountConnector.LOCAL_DEBUG;

	private ContactAccount account;
	
	public BSyncAccountObjectEncoder(ContactAccount account)
	{
		this.account = account;
	}

	public final byte[] encode() throws SyncException {
		
		WbXmlWriter w = new WbXmlWriter(50);
		w.startTag(16, 4625, false);
		w.writeTag(260);

		String str = this.account.type;
		
		if (localDebug) {
			String tag = CoreConfig.TAG;
		}

		if(!TextUtils.isEmpty(str)) {
			// Every type that starts with this prefix is cut down to the prefix alone, so all of
			// its variants encode as the same type.
			if(str.startsWith("com.minonia")) {
				if (CoreConfig.DEBUG) {
					String tag = CoreConfig.TAG;
				}
				str = "com.minonia";
			}
		}
		w.writeStringElement(261, str);
		w.writeStringElement(262, account.name);
		// The read-only flag is written as "1" when true and "2" when false.
		w.writeStringElement(263, Integer.toString(account.readOnly ? 1 : 2));
		w.endTag(260);
		w.restoreState();
		return w.getByteArray();
	}

}
