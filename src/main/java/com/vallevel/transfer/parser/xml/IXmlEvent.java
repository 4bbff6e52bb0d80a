package com.vallevel.transfer.parser.xml;

import java.util.Map;

/**
 * Receives the element starts, ends and text that XmlParser reads.
 */
public interface IXmlEvent {

    void startElement(String name, Map<String, String> attributes);

    /** @return true to stop the parse */
    boolean endElement(String name);

    void characters(byte[] data);

    default void onStartElement(String name, Map<String, String> attributes) {
        startElement(name, attributes);
    }

    default boolean onEndElement(String name) {
        return endElement(name);
    }

    default void onCharacters(byte[] data) {
        characters(data);
    }
}
