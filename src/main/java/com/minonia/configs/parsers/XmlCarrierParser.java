/*
 * Reads carrier configuration XML from the stream held by BaseParser and adds one CarrierDetails
 * per carrier element to the given Config. The outer loop walks document events until it meets a
 * carriers start tag. An inner loop then drives the parser itself: it fills the current carrier
 * from its start-tag attributes and from boolean child elements, and hands the carrier to Config
 * at the carrier end tag. When the carriers element ends the method returns true; a document with
 * no carriers element closes the stream and returns false.
 */
package com.minonia.configs.parsers;

import android.util.Xml;

import com.minonia.configs.Config;
import com.minonia.configs.carrier.CarrierDetails;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles XML parsing of the XML file used for carriers configuration data.
 *
 */
public class XmlCarrierParser extends BaseParser {

    public XmlCarrierParser(final Log log, final InputStream stream) {
    	super(log, stream);
    }

    /**
     * Loads the XML data from the stream and projects those values into the given Config object.
     * The data stream is closed through {@link #closeStream()} when no carriers were found.
     *
     * @param config Configuration object which will be updated for the parsed Carrier information
     *
     */
    public final boolean parseConfig(final Config config) throws XmlPullParserException,IOException {
    	log.v("XmlCarrierParser", "> parseConfig");
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the pull parser detect the encoding from the stream itself.
        parser.setInput(stream, null);
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            switch (eventType){
                case XmlPullParser.START_TAG:
	                // Tag names are matched ignoring case, so Carriers or CARRIERS also start the
	                // inner loop.
	                if (name.equalsIgnoreCase("carriers")) {
	    				log.d("XmlCarrierParser", "parsing CarrierDetails");
	    				String attributeName;
	    				CarrierDetails carrier = null;
	    				// Stays true until the carriers end tag, which is what ends the inner
	    				// do-while.
	    				boolean disable = true;
	    				do {
	    					// The inner loop advances the parser on its own, so the outer loop
	    					// never sees the events between the carriers start and end tags.
	    					int tagEvent = parser.next();
	    					String tagName = parser.getName();
	    					switch (tagEvent) {
	    					case XmlPullParser.START_TAG:
	    						if (tagName.equalsIgnoreCase("carrier")) {
	        						// A fresh object is made for each carrier tag, and the
	        						// attributes are read from that start tag only.
	        						carrier = new CarrierDetails();
	    	        				int attributeCount = parser.getAttributeCount();
	    	        				for (int i = 0; i < attributeCount; i++) {
	    	        					attributeName = parser.getAttributeName(i);
	    	        					if (attributeName.equalsIgnoreCase("Name")) {
	    										carrier.setName(parser.getAttributeValue(i));
	    	        					} else if (attributeName.equalsIgnoreCase("OpCo")) {
											carrier.setOpCo(parser.getAttributeValue(i));
	    	        					} else if (attributeName.equalsIgnoreCase("registrationURL")) {
											// URL-like attributes are passed through
											// decodeAttribute, which URL-decodes them as UTF-8, so
											// %2F becomes / and + becomes a space. Other
											// attributes are stored as written.
											carrier.setRegistrationUrl(decodeAttribute(parser, i));
	    	        					} else if (attributeName.equalsIgnoreCase("browseRegistration")) {
											carrier.setBrowseRegistration(parser.getAttributeValue(i));
	    	        					} else if (attributeName.equalsIgnoreCase("country")) {
										carrier.setCountry(parser.getAttributeValue(i));
	    	        					} else if (attributeName.equalsIgnoreCase("MCC")) {
										// Integer.parseInt throws NumberFormatException on a
										// non-numeric MCC, and that exception leaves parseConfig.
										carrier.setMcc(Integer.parseInt(parser.getAttributeValue(i)));
	    	        					} else if (attributeName.equalsIgnoreCase("ICC")) {
											carrier.setIcc(parser.getAttributeValue(i));
	    	        					} else if (attributeName.equalsIgnoreCase("service")) {
										carrier.setService(parser.getAttributeValue(i));
	    	        					} else if (attributeName.equalsIgnoreCase("granttype")) {
											carrier.setGrantType(parser.getAttributeValue(i));
	    	        					} else if (attributeName.equalsIgnoreCase("atpUrl")) {
											carrier.setAtpUrl(decodeAttribute(parser, i));
	    	        					} else if (attributeName.equalsIgnoreCase("nabURL")) {
											carrier.setNabUrl(decodeAttribute(parser, i));
	    	        					} else if (attributeName.equalsIgnoreCase("helpURL")) {
											carrier.setHelpUrl(decodeAttribute(parser, i));
	    	        					} else if (attributeName.equalsIgnoreCase("tandcURL")) {
											carrier.setTandcUrl(decodeAttribute(parser, i));
	    	        					} else if (attributeName.equalsIgnoreCase("privpolURL")) {
											carrier.setPrivPolUrl(decodeAttribute(parser, i));
	    	        					} else if (attributeName.equalsIgnoreCase("allowMSISDNEnrichedAuth")) {
											carrier.setAllowMsisdnEnrichedAuth(parser.getAttributeValue(i));
	    	        					} else if (attributeName.equalsIgnoreCase("selfRegistrationAndroid")) {
											// Only the exact lowercase values sms, web or native
											// change the setting; any other value keeps the SMS
											// default.
											carrier.setSelfRegistration(parser.getAttributeValue(i));
	    	        					} else if (attributeName.equalsIgnoreCase("forgotPasswordURL")) {
											carrier.setForgotPasswordUrl(decodeAttribute(parser, i));
	    	        					} else if (attributeName.equalsIgnoreCase("disableRegistrationPassword")) {
											carrier.setDisableRegistrationPassword(parser.getAttributeValue(i));
	    	        					} else if (attributeName.equalsIgnoreCase("tenantId")) {
											carrier.setTenantId(parser.getAttributeValue(i));
										} else if (attributeName.equalsIgnoreCase("accountProvisionEnable")) {
											carrier.setAccountProvisionEnable(parser.getAttributeValue(i));
	    	        					} else {
											// Unrecognised attributes are only logged and
											// otherwise ignored.
											log.d(	"XmlCarrierParser",
													"Parsing unknown attribute: %s",
													parser.getAttributeName(i));
	    	        					}
	    	        				}
	    	        			} else if (tagName.equalsIgnoreCase("photos")) {
	    	        				// These child tags need a carrier start tag before them, since
	    	        				// they write to carrier. nextText leaves the parser on the
	    	        				// child's end tag, so that end tag never reaches the END_TAG
	    	        				// case. Any text other than true, such as an empty tag, sets
	    	        				// the flag to false even though it defaults to true.
	    	        				carrier.setPhotos(Boolean.parseBoolean(parser.nextText()));
	    	        			} else if (tagName.equalsIgnoreCase("videos")) {
	    	        				carrier.setVideos(Boolean.parseBoolean(parser.nextText()));
	    	        			} else if (tagName.equalsIgnoreCase("music")) {
	    	        				carrier.setMusic(Boolean.parseBoolean(parser.nextText()));
	    	        			} else if (tagName.equalsIgnoreCase("documents")) {
	    	        				carrier.setDocuments(Boolean.parseBoolean(parser.nextText()));
	    	        			} else if (tagName.equalsIgnoreCase("contacts")) {
	    	        				carrier.setContacts(Boolean.parseBoolean(parser.nextText()));
	    	        			} else if (tagName.equalsIgnoreCase("messages")) {
	    	        				carrier.setMessages(Boolean.parseBoolean(parser.nextText()));
	    	        			} else if (tagName.equalsIgnoreCase("calls")) {
	    	        				carrier.setCalls(Boolean.parseBoolean(parser.nextText()));
	    	        			}
	    						break;
	    					case XmlPullParser.END_TAG:
	    						if (parser.getName().equalsIgnoreCase("carriers")) {
	    							disable = false;
	    						} else if (tagName.equalsIgnoreCase("carrier")) {
	    							// The carrier built at the matching start tag is added here,
	    							// once all its child elements have been read.
	    							config.addCarrier(carrier);
	    						}
	    						break;
	    					}
	    				} while (disable);
	    			}
	                // fall through: once the carriers element has been read, the parse is complete
                case XmlPullParser.END_TAG:
                    // After the inner loop, name still holds carriers from before the loop, so the
                    // fall-through from START_TAG returns true at once.
                    if (name.equalsIgnoreCase("carriers")) {
        				log.d("XmlCarrierParser", "parsing node, END_TAG: %s", "carriers");
        				log.v("XmlCarrierParser", "< parseConfig, return config");
        				return true;
                    }
                    break;
                }
                eventType = parser.next();
            }
		// Reached only when the document ends without any carriers element having been found.
		closeStream();
		log.v("XmlCarrierParser", "< parseConfig, return empty config");
        return false;
    }
}
