package com.vallevel.tools.xml;

import android.util.Log;

import com.vallevel.app.CoreConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * XmlParser Implementation
 */
public class BXmlParser implements ContentHandler {
    /**
     * Always false because of the "&& false", so every debug log guarded by this flag is never
     * run.
     */
    private static final boolean debugEnabled=  CoreConfig.DEBUG&&false;
	private StringBuffer textBuffer;
	private XMLReader reader;
	private IXmlEvent eventListener;
		   
    public BXmlParser(IXmlEvent event) {
	    	try {
		        SAXParserFactory spf = SAXParserFactory.newInstance();
		        spf.setNamespaceAware(true); // element names are read from localName
		        SAXParser sp = spf.newSAXParser();
				reader = sp.getXMLReader();
			} catch (Exception e) {
			    Log.e(CoreConfig.serviceName, "SYNC - BXmlParser: exception", e);
			}
			reader.setContentHandler(this);
			// Refuse external entities; readers without these features parse as before
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
			}
	        eventListener = event;
    }

    public final void parseStream(final InputStream inStream) throws XmlParserException {
		try {
			InputSource s;
			s = new InputSource(inStream);
			reader.parse(s);
		} catch (IOException e) {
		    Log.e(CoreConfig.serviceName, "SYNC", e);
			// I/O and SAX failures both map to code 3, so callers can't tell them apart by code;
			// the cause is kept.
			throw new XmlParserException(3, e);      
		} catch (SAXException e) {
		    Log.e(CoreConfig.serviceName, "SYNC", e);
			throw new XmlParserException(3, e);
		} 
    }
	
    @Override
    public void characters (char ch[], int start, int length) {
		// Created on first use and reused for the parser's lifetime; one text node may arrive over
		// several calls, so text accumulates until the next start or end tag.
		if (textBuffer == null) {
		    textBuffer = new StringBuffer();
		}
		
		// Restore CR LF line breaks split by the parser
		if (start > 0 && ch[start] == '\n' && ch[start-1] == '\r') {
		    // Every consecutive leading '\n' is consumed and appended as "\r\n"; e.g. chunk
		    // "\n\nx" after a '\r' appends "\r\n\r\n" then "x". The start > 0 test keeps
		    // ch[start-1] in bounds.
		    while (length > 0 && ch[start] == '\n') {
		    	textBuffer.append("\r\n");
		    	start++;
		    	length--;
		    }
		}
		
		if (length > 0) {
		    textBuffer.append(ch, start, length);
		}
    }
    
    @Override
    public void endElement (String uri, String localName, String qname) {
		// The listener gets the text, only if non-empty, before the matching endElement; clearing
		// afterwards keeps it from leaking into the next element.
		if (textBuffer != null && textBuffer.length() > 0) {
		    String data = textBuffer.toString();
			if(debugEnabled) 	Log.v(CoreConfig.serviceName, "SYNC - data = " + data);
			eventListener.dataElement(data);
		    textBuffer.delete(0, textBuffer.length());
		}
		if(debugEnabled) Log.v(CoreConfig.serviceName, "SYNC - </" + localName + ">");
		eventListener.endElement(localName);
    }
    
    @Override
    public void startElement (String uri, String localName, String qname, Attributes attrs) {
		// Keyed by local name, so attributes sharing a local name in different namespaces
		// overwrite each other and the last one wins.
		HashMap<String, String> values = new HashMap<String, String>(attrs.getLength());

		for (int i = 0; i < attrs.getLength(); i++) {
		    values.put(attrs.getLocalName(i), attrs.getValue(i));
		}
		
		// Drops text seen before this start tag, such as whitespace between siblings, so
		// dataElement only carries text after the latest start tag.
		if (textBuffer != null) {
		    textBuffer.delete(0, textBuffer.length());
		}
		if(debugEnabled) Log.v(CoreConfig.serviceName, "SYNC - <" + localName + ">");
		eventListener.startElement(localName, values);
    }

	/**
	 * The remaining callbacks do nothing; only element and text events reach the listener.
	 */
	@Override
	public void endDocument() {
	}

	@Override
	public void endPrefixMapping(String prefix) {
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) {
	}

	@Override
	public void processingInstruction(String target, String data) {
	}

	@Override
	public void setDocumentLocator(Locator locator) {
	}

	@Override
	public void skippedEntity(String name) {
	}

	@Override
	public void startDocument() {
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) {
	}
}
