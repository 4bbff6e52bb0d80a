package com.vallevel.transfer.parser.xml;

import org.xml.sax.SAXException;

/** Thrown from the SAX handler to end a parse the listener asked to stop. */
public class SAXStopParsing extends SAXException {

    public SAXStopParsing() {
        super("parse stopped");
    }
}
