package com.vallevel.tools.xml;

import java.util.Map;

/** Told by BXmlParser of each element: its start with its attributes, its text, its end. */
public interface IXmlEvent {

    void startElement(String name, Map<String, String> attributes);

    void dataElement(String data);

    void endElement(String name);
}
