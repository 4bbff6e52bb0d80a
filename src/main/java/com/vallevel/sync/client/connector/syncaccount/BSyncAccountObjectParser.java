/*
 * Fills a ContactAccount from parsed WBXML events. startTag stores each decoded tag in the
 * inherited currentTag. onText writes the text of tag 261, 262 or 263 into the account's type,
 * name or readOnly field. endTag resets currentTag to 0, and opaque binary data is ignored.
 */
package com.vallevel.sync.client.connector.syncaccount;

import com.vallevel.sync.client.engine.parser.BSyncMLCommonReader;
import com.vallevel.sync.client.engine.parser.IWbXmlEvent;
import com.vallevel.sync.client.engine.parser.SYNCMLENUM$TagTable;
import com.vallevel.sync.client.engine.parser.TOutputStream;
import com.vallevel.tools.account.ContactAccount;

import java.io.IOException;

/**
 * The AccountObject parser class.
 */
public class BSyncAccountObjectParser extends BSyncMLCommonReader implements IWbXmlEvent {

    private static final boolean debug = BSyncAccountConnector.LOCAL_DEBUG;

    private ContactAccount account;

    /** The type, name and mode read are written into this account. */
    public BSyncAccountObjectParser(ContactAccount account) {
        this.account = account;
    }

    @Override
    public final TOutputStream startTag(int codepage, int token) throws IOException {
        // Remember the known tag whose text follows
        int xmlToken = SYNCMLENUM$TagTable.decodeTag(codepage, token);
        if (xmlToken != 0) {
            currentTag = xmlToken;
        }
        return null;
    }

    @Override
    public final void endTag(int codepage, int token) throws IOException {
        if (SYNCMLENUM$TagTable.decodeTag(codepage, token) != 0) {
            // Clearing on any known end tag means text that arrives outside the three tags is not
            // written to the account.
            currentTag = 0;
        }
    }

    @Override
    public final boolean onText(String value) throws IOException {
        if (value != null && value.length() > 0)
            switch (currentTag) {
                case 261:
                    account.type = value;
                    break;

                case 262:
                    account.name = value;
                    break;

                case 263:
                    // Only the text "1" gives true, while "0" or "2" give false. Non-numeric text
                    // makes Integer.valueOf throw NumberFormatException out of onText.
                    account.readOnly = Integer.valueOf(value) == 1;
                    break;
            }
        return false;
    }

    @Override
    public final void onBinary(byte[] opaqueData) throws IOException {
    }
}
