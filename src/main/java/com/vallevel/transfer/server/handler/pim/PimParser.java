/*
 * Turns XML parser callbacks into item events for an IPimEvent listener. The parser built in the
 * constructor calls back into this object. startElement reports the count from item-list and keeps
 * the id of each item, and characters passes an item's text on with that id. The closing item-list
 * tells the listener the list is complete, and any other element clears the current tag and id.
 */
package com.vallevel.transfer.server.handler.pim;

import com.vallevel.transfer.parser.xml.IXmlEvent;
import com.vallevel.transfer.parser.xml.XmlParser;
import com.vallevel.transfer.parser.xml.XmlParserException;

import java.io.InputStream;
import java.util.Map;

public class PimParser
    implements IXmlEvent
{

    public PimParser(IPimEvent pPimEvent) {
        parser = new XmlParser(this);
        currentTag = com.vallevel.transfer.server.handler.pim.PimParser.XmlTag.None;
        listener = pPimEvent;
    }

    public final void parse(InputStream pInputstream)
        throws XmlParserException {
        parser.parse(pInputstream);
    }

    @Override
    public final void startElement(String pStr, Map<String, String> pMap) {
        // A missing count attribute reports 0; a non-numeric one makes Integer.parseInt throw
        // NumberFormatException.
        if (pStr.equalsIgnoreCase("item-list")) {
            currentTag = com.vallevel.transfer.server.handler.pim.PimParser.XmlTag.ItemList;
            itemId = null;
            int i = 0;
            String s = pMap.get("count");
            if (s != null)
                i = Integer.parseInt(s);
            listener.onItemCount(i);
        } else
        if (pStr.equalsIgnoreCase("item")) {
            currentTag = com.vallevel.transfer.server.handler.pim.PimParser.XmlTag.Item;
            itemId = pMap.get("id");
        } else {
            // Any other element, even one nested inside an item, clears the item state, so text
            // inside child elements is not forwarded.
            currentTag = com.vallevel.transfer.server.handler.pim.PimParser.XmlTag.None;
            itemId = null;
        }
    }

    @Override
    public final boolean endElement(String pStr) {
        // Returns true only for the closing item-list; any other closing tag resets the item
        // state.
        boolean flag = false;
        if (pStr.equalsIgnoreCase("item-list")) {
            flag = true;
            listener.onItemListEnd();
        } else {
            currentTag = com.vallevel.transfer.server.handler.pim.PimParser.XmlTag.None;
            itemId = null;
        }
        return flag;
    }

    @Override
    public final void characters(byte pData[]) {
        // Each characters call inside an item becomes its own onItem call with the id from the
        // item's start tag, which is null if that tag had no id.
        if (currentTag == com.vallevel.transfer.server.handler.pim.PimParser.XmlTag.Item)
            listener.onItem(itemId, pData);
    }

    /** Where the parser stands in the item list. */
    public enum XmlTag {
        None, ItemList, Item
    }

    /** Receives the item count, each item's data and the end of the list. */
    public interface IPimEvent {
        void onItemCount(int count);

        void onItem(String id, byte[] data);

        void onParseComplete();

        /**
         * By default the end of the list simply reports that parsing is complete.
         */
        default void onItemListEnd() {
            onParseComplete();
        }
    }

    protected IPimEvent listener;
    protected XmlParser parser;
    protected com.vallevel.transfer.server.handler.pim.PimParser.XmlTag currentTag;
    protected String itemId;
}
