/*
 * Reads a service factory XML resource with a pull parser and forwards each element nested inside
 * a "services" element to the inherited startElement and endElement callbacks. For example,
 * <services><sync name="a"/></services> yields startElement("sync", {name=a}) and then
 * endElement("sync"). The "services" element itself is never forwarded.
 */
package com.vallevel.service;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.minonia.syncdrive.android.nab.vox.R;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the service factory XML configuration.
 */
public class DeviceServiceParserConfig extends ServiceParserConfig {


    @Override
    public void loadAndParse(Object classContainer, int a_Id) {

        // The generic container must be a Resources instance, because it supplies both the XML and
        // the string lookup below.
        Resources resources = (Resources) classContainer;
        if (resources == null) {
            Log.e(CoreConfig.serviceName, "loadAndParse, no ressource");
            return;
        }

        XmlResourceParser xmlConfig = resources.getXml(a_Id);

        // Set true between the opening and closing "services" tags, and gates forwarding of every
        // other tag.
        boolean inSymbianClassConfig = false;

        try {
            // The END_DOCUMENT case below is never reached, because the loop condition exits on
            // that event first.
            for (int eventCurrent = xmlConfig.getEventType(); eventCurrent != XmlPullParser.END_DOCUMENT; eventCurrent = xmlConfig.next()) {

                switch (eventCurrent) {

                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.END_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if (xmlConfig.getName().equalsIgnoreCase("services")) {
                        inSymbianClassConfig = true;
                    } else {
                        if (inSymbianClassConfig) {
                            // A fresh map for each element holds its attributes keyed by attribute
                            // name.
                            HashMap<String, String> map = new HashMap<String, String>();

                            for (int i = 0; i < xmlConfig.getAttributeCount(); ++i) {
                                String attributeValue = xmlConfig.getAttributeValue(i);
                                // Resolve the string resource reference to its localized value
                                if ( TextUtils.equals(attributeValue, "@string/nab_sync_authentication_http_header") ){
                                    map.put(xmlConfig.getAttributeName(i), resources.getString(R.string.nab_sync_authentication_http_header));
                                }
                                else {
                                    map.put(xmlConfig.getAttributeName(i), attributeValue);
                                }
                            }


                            startElement(xmlConfig.getName(), map);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (xmlConfig.getName().equalsIgnoreCase("services")) {
                        inSymbianClassConfig = false;
                    } else {
                        if (inSymbianClassConfig) {
                            endElement(xmlConfig.getName());
                        }
                    }
                    break;
                }
            }

        } catch (IOException e) {
            Log.e(CoreConfig.serviceName, "SyncConfig", e);
        } catch (XmlPullParserException e) {
            Log.e(CoreConfig.serviceName, "SyncConfig", e);
        }
    }

}
