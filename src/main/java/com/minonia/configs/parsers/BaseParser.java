package com.minonia.configs.parsers;

import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Shared stream handling and value decoding for the XML config parsers. Subclasses read from
 * stream, which may be null.
 */
public abstract class BaseParser {

	protected final Log log;
	protected InputStream stream;

    public BaseParser(final Log log, final InputStream stream) {
    	this.log = log;
    	this.stream = stream;
    }

	/**
	 * Closes the configuration data stream.
	 */
    protected final void closeStream() {
		// An IOException on close is swallowed, so callers cannot tell whether the close
		// succeeded. The field still holds the stream afterwards.
		try {
	    	if (stream != null) {
				stream.close();
	    	}
		} catch (IOException e) {
		    // ignored
		}
    }

    /**
     * 1) Obtains the attribute value from a given XML parser at a specified index
     * 2) Decodes the attribute value
     * and then resolves any escape characters from the attribute value
     *
     * @param parser — XML parser used to load XML data.
     * @param attribute — index of the attribute to get the value.
     *
     * @return decoded attribute value
     */
    protected final String decodeAttribute(XmlPullParser parser, int attribute) {
        return decodeUrl(
        		parser.getAttributeValue(attribute));
    }

    /**
     * 1) Reads the text from the given XML Parser
     *
     * @param parser XML parser object used to load XML data.
     *
     * @return Decoded text value
     *
     * @throws XmlPullParserException
     * @throws IOException
     */
    protected final String readDecodedText(XmlPullParser parser) throws XmlPullParserException, IOException {
        return decodeUrl(
        		parser.nextText());
    }

	/**
	 * 1) Decode URL - resolve any escape characters from the URL
	 *
	 * @param url
	 *            — url to decode
	 *
	 * @return decoded url string, or the given url if it cannot be decoded
	 */
	public final String decodeUrl(final String url) {
		// Null passes through as null. If decoding fails, the input is returned unchanged.
		String value = url;
		if (url != null) {
			try {
				String encoding = "UTF-8";
				// '+' becomes a space and %XX escapes are read as UTF-8 bytes, e.g. "a%2Fb+c"
				// becomes "a/b c".
				value = URLDecoder.decode(url, encoding);
			} catch (UnsupportedEncodingException e) {
				log.v("BaseParser", "decodeUrl: %s", e.getMessage());
			} catch (IllegalArgumentException e) {
				// keep the undecoded value
			}
		}
		return value;
	}

   /**
    * Turns NumberFormatException into a checked ParseException at offset 0. Null input fails the
    * same way.
    */
   public static long parseLong(String longStr) throws ParseException {
        try {
            return Long.valueOf(longStr);
        }
        catch (NumberFormatException e) {
            throw new ParseException(e.getMessage(), 0);
        }
    }

	/**
	 * Returns 0 for null, non-numeric or out-of-range input, so a failure reads the same as a real
	 * "0".
	 */
	public static int parseInt(String intStr) {
		try {
			return Integer.valueOf(intStr);
		} catch (NumberFormatException e) {
			return 0;
		}
	}


}
