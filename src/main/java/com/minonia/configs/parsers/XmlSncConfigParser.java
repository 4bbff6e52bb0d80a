package com.minonia.configs.parsers;

import android.util.Xml;

import com.minonia.configs.snc.SncConfig;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SncConfig XML parser.
 *
 */
public class XmlSncConfigParser extends BaseParser {

    public XmlSncConfigParser(final Log log, final InputStream stream) {
    	super(log, stream);
    }

    /**
     * Loads the XML data from the stream and projects those values into the given SncConfig object.
     * The data stream is closed through {@link #closeStream()} when no sncConfig element was completed.
     *
     * @param sncConfig SncConfig object which will be updated for the parsed SncConfig information
     *
     */
    public final boolean parseSncConfig(final SncConfig sncConfig) throws XmlPullParserException, IOException {
    	log.v("XmlSncConfigParser", "> parseSncConfig");
        // A null encoding lets the parser detect the encoding from the document.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(stream, null);
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            switch (eventType){
	            case XmlPullParser.START_TAG:
	            	// Tag names match case-insensitively. Elements with any other name are
	            	// ignored.
	            	if (name.equalsIgnoreCase("sncConfig")) {
	            		// No namespace is used. A missing version attribute is passed on as null.
	            		sncConfig.setVersion(parser.getAttributeValue(null, "version"));
	        		} else if (name.equalsIgnoreCase("clientconfig")) {
						// nextText takes only text content and moves to the end tag. An element
						// with child elements makes it throw XmlPullParserException.
						sncConfig.setHandsetConfigUrl(parser.nextText());
	        		} else if (name.equalsIgnoreCase("carriers")) {
	 					sncConfig.setCarriersUrl(parser.nextText());
	        		}
	            	break;
	            case XmlPullParser.END_TAG:
	            	if (name.equalsIgnoreCase("sncConfig")) {
	    	        	log.v("XmlSncConfigParser", "< parseSncConfig, return sncConfig");
	    	        	// Returns as soon as sncConfig closes, without closing the stream;
	    	        	// anything after it is not read.
	    	        	return true;
	        		}
	            	break;
                }
            eventType = parser.next();
            }
		// Only reached when END_DOCUMENT comes without a closing sncConfig tag.
		closeStream();
		log.v("XmlSncConfigParser", "< parseSncConfig, return empty SncConfig");
        return false;
    }

}
