package com.bridato.syncdrive.android.ui.p2p;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Test helper: the JVM's SAX parser handing text over as Android's (expat) does, each line feed
 * in a call of its own. The app's XmlParser turns those line feeds back into the CRLF a vCard
 * needs; the JVM's parser would give a whole text in one call. Surefire's argLine makes it the
 * SAX parser of every test run.
 */
public class ExpatLikeSaxParserFactory extends SAXParserFactory {

    private final SAXParserFactory jvm = SAXParserFactory.newDefaultInstance();

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        jvm.setNamespaceAware(isNamespaceAware()); // the settings made on this factory
        jvm.setValidating(isValidating());
        final SAXParser parser = jvm.newSAXParser();
        final XMLFilterImpl lines = new XMLFilterImpl(parser.getXMLReader()) {
            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                int from = start;
                for (int i = start; i < start + length; i++) {
                    if (ch[i] == '\n') {
                        if (i > from) {
                            getContentHandler().characters(java.util.Arrays.copyOfRange(ch, from, i), 0, i - from);
                        }
                        getContentHandler().characters(new char[] { '\n' }, 0, 1);
                        from = i + 1;
                    }
                }
                if (start + length > from) {
                    getContentHandler().characters(java.util.Arrays.copyOfRange(ch, from, start + length), 0, start + length - from);
                }
            }
        };
        return new SAXParser() {
            @Override
            public org.xml.sax.Parser getParser() throws SAXException {
                return parser.getParser();
            }

            @Override
            public XMLReader getXMLReader() {
                return lines;
            }

            @Override
            public boolean isNamespaceAware() {
                return parser.isNamespaceAware();
            }

            @Override
            public boolean isValidating() {
                return parser.isValidating();
            }

            @Override
            public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException {
                parser.setProperty(name, value);
            }

            @Override
            public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
                return parser.getProperty(name);
            }
        };
    }

    @Override
    public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException,
            SAXNotSupportedException {
        jvm.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException,
            SAXNotSupportedException {
        return jvm.getFeature(name);
    }
}
