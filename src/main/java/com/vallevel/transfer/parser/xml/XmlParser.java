/*
 * Turns an XML byte stream into callbacks on an IXmlEvent listener by acting as the SAX content
 * handler of its own reader. parse() drives the reader, which calls startElement, characters and
 * endElement in document order. Text between tags is gathered as UTF-8 bytes in a buffer shared by
 * those callbacks and handed to the listener just before the matching end event. The listener can
 * stop parsing from onEndElement, which parse() reports as code 4.
 */
package com.vallevel.transfer.parser.xml;

import android.util.Log;

import com.vallevel.app.CoreConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XmlParser
    implements ContentHandler
{

    public XmlParser(IXmlEvent listener) {
    	try {
	        xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
	        try {
	            // element and attribute local names are reported (the events are matched by them)
	            xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
	            // never resolve external entities
	            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        } catch (SAXException e) {
	            Log.e(CoreConfig.serviceName, "SYNC - BXmlParser: exception", e);
	        }
        } catch (Exception e) {
            Log.e(CoreConfig.serviceName, "SYNC - BXmlParser: exception", e);
        }
        xmlReader.setContentHandler(this);
        eventListener = listener;
    }

    /**
     * Blocks until the stream is read or parsing stops; I/O and SAX failures are logged and
     * rethrown with code 3, while a listener stop is rethrown with code 4 without logging.
     */
    public final void parse(InputStream is) throws XmlParserException {
        try {
            xmlReader.parse(new InputSource(is));
            return;
        } catch (IOException e) {
        	Log.e(CoreConfig.serviceName, "SYNC", e);
            throw new XmlParserException(3, e);       
        } catch (SAXStopParsing sex) {
            throw new XmlParserException(4, sex);
        } catch (SAXException e) {
        	Log.e(CoreConfig.serviceName, "SYNC", e);
            throw new XmlParserException(3, e);
        }
    }

    /**
     * SAX may split one text node over several calls, so each chunk is appended to the buffer
     * rather than replacing it.
     */
    public void characters(char[] ch, int start, int length)
    {
        /*
         * do not skip any character
         */
        if (textBuffer == null) {
            textBuffer = new ByteArrayOutputStream();
        }
        try {
            // Leading line feeds are written as CR LF pairs, e.g. chunk "\nab" at index 0 yields
            // bytes 13, 10, 'a', 'b'; later line feeds are copied unchanged, and the first branch
            // needs a CR just before start in the array.
            if (start > 0 && ch[start] == 10 && ch[start - 1] == 13) {
                for (; length > 0 && ch[start] == 10; ) {
                    textBuffer.write("\r\n".getBytes("UTF8"));
                    start++;
                    length--;
                }
            } else if (start == 0 && ch[0] == '\n') {
                for (; length > 0 && ch[start] == '\n'; ) {
                    textBuffer.write("\r\n".getBytes("UTF8"));
                    start++;
                    length--;
                }
            }
            if (length > 0) {
                // The chars are encoded as UTF-8.
                byte dataBuffer[] = new String(ch, start, length).getBytes("UTF8");
                textBuffer.write(dataBuffer);
            }
        } catch (IOException e) {
        	Log.e(CoreConfig.serviceName,"SYNC", e);
        }
    }

    public void endDocument() {
    }

    public void endPrefixMapping(String prefix) {
    }

    public void ignorableWhitespace(char[] ch, int start, int length) {
    }

    public void processingInstruction(String target, String data) {
    }

    public void setDocumentLocator(Locator locator) {
    }

    public void skippedEntity(String name) {
    }

    public void startDocument() {
    }
    
    public void startPrefixMapping(String prefix, String uri) {
    }

    /**
     * Implements org.xml.sax.contentHandler
     */

    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
    	// Sends the text gathered since the last start tag before the end event, and resets so it
    	// is not sent again at the next end tag.
    	if (textBuffer != null) {
	        if (textBuffer.size() > 0) {
	            eventListener.onCharacters(textBuffer.toByteArray());
	            textBuffer.reset();
	        }
    	}
        // A true return aborts the parse through SAXStopParsing.
        if (eventListener.onEndElement(localName)) 
        	throw new SAXStopParsing();
    }

    /**
     * Implements org.xml.sax.contentHandler
     */

    public void startElement(String namespaceURI, String localName, String qName,
            Attributes attrs) {
        // Keyed by local name, so same-named attributes from different namespaces collapse to the
        // last one read.
        HashMap<String , String> map = new HashMap<String , String>(attrs.getLength());
        for (int i = 0; i < attrs.getLength(); i++) {
        	map.put(attrs.getLocalName(i), attrs.getValue(i));
        }
        // In mixed content, parent text that precedes a child element is dropped here and never
        // reaches the listener.
        if (textBuffer != null) {
        	textBuffer.reset();
        }
        
        eventListener.onStartElement(localName, map);
    }

    
    /**
     * Created on the first characters call and reused for the parser's lifetime.
     */
    private ByteArrayOutputStream textBuffer;

    private IXmlEvent eventListener;

    private XMLReader xmlReader;

}
