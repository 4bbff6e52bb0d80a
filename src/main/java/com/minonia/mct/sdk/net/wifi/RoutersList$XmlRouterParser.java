/*
 * Pull-parses XML in which string-array elements named blacklist or whitelist hold item elements.
 * Items in a blacklist array are appended as text, while items in a whitelist array map their text
 * to the value of the s attribute, which is Base64-decoded when it looks like Base64. Two flags
 * track which named array is currently open, and they are cleared at its end tag.
 */
package com.minonia.mct.sdk.net.wifi;

import android.util.Xml;

import ezvcard.util.org.apache.commons.codec.binary.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class RoutersList$XmlRouterParser  {

    final RoutersList routers;
    protected final InputStream input;

    public RoutersList$XmlRouterParser(final RoutersList routersList, final InputStream inputStream) {
        this.routers = routersList;
        this.input = inputStream;
    }

    public final void parse(
            final ArrayList<String> blacklist,
            final HashMap<String, String> whitelistMap)
            throws XmlPullParserException, IOException {

        final XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser detect the encoding from the stream.
        parser.setInput(this.input, null);

        int eventType = parser.getEventType();
        String name;
        boolean stringArrayNameIsBlacklist = false;
        boolean stringArrayNameIsWhitelist = false;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Text events have no name; equalsIgnoreCase against null is simply false, so those
            // events are skipped.
            name = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("string-array".equalsIgnoreCase(name)) {
                        final int attrCount = parser.getAttributeCount();
                        // Only the first matching name attribute sets a flag. An array with any
                        // other name sets neither flag, so its items are ignored.
                        for (int i = 0; i < attrCount; i++) {
                            if ("name".equalsIgnoreCase(parser.getAttributeName(i))) {
                                if ("blacklist".equalsIgnoreCase(parser.getAttributeValue(i))) {
                                    stringArrayNameIsBlacklist = true;
                                    break;
                                } else if ("whitelist".equalsIgnoreCase(parser.getAttributeValue(i))) {
                                    stringArrayNameIsWhitelist = true;
                                    break;
                                }
                            }
                        }
                    } else if ("item".equalsIgnoreCase(name)) {
                        if (stringArrayNameIsBlacklist) {
                            // nextText reads the text and advances to the item's end tag.
                            blacklist.add(parser.nextText());
                        } else if (stringArrayNameIsWhitelist) {
                            final int attrCount = parser.getAttributeCount();
                            String value = "";
                            for (int i = 0; i < attrCount;i++) {
                                // With no s attribute, the key maps to an empty string. Decoded
                                // bytes are turned into a string with the platform default
                                // charset.
                                if ("s".equalsIgnoreCase(parser.getAttributeName(i))) {
                                    value = parser.getAttributeValue(i);
                                    if (Base64.isBase64(value)) {
                                        value = new String(Base64.decodeBase64(value));
                                    }
                                }
                            }
                            // Attributes are read before nextText because they are only available
                            // at the start tag. A repeated key overwrites the earlier value.
                            whitelistMap.put(parser.nextText(), value);
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // Any closing string-array tag clears both flags, so nested arrays are not
                    // tracked separately.
                    if ("string-array".equalsIgnoreCase(name)) {
                        if (stringArrayNameIsBlacklist) {
                            stringArrayNameIsBlacklist = false;
                        }
                        if (stringArrayNameIsWhitelist) {
                            stringArrayNameIsWhitelist = false;
                        }
                    }
                    break;
            }
            eventType = parser.next();
        }
    }
}
