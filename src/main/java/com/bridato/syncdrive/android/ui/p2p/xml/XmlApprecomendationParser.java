/*
 * Reads app entries from a compiled XML resource into a list of XmlApprecomendationParser$AppModel
 * objects. parseXml walks the pull-parser events one by one. An app start tag creates currentApp
 * and fills its id, name, url, package and icon from the tag's attributes. Any start tag that
 * carries both a name and a value attribute adds that pair to currentApp's properties. An app end
 * tag appends currentApp to the list, which getApps returns.
 */
package com.bridato.syncdrive.android.ui.p2p.xml;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.minonia.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlApprecomendationParser {
    private static final String logTag = XmlApprecomendationParser.class.getSimpleName() + " - ";

    @Inject
    protected Log mLog;

    private static final String appStr = "app";
    private static final String nameStr = "name";
    private static final String valueStr = "value";
    private static final String idStr = "id";
    private static final String bundleStr = "appbundle";
    private static final String urlStr = "appurl";
    private static final String iconStr = "appicon";

    /**
     * This list is never cleared, so calling parseXml twice appends the second resource's apps
     * after the first's.
     */
    private List<XmlApprecomendationParser$AppModel> apps = new ArrayList<>();
    protected XmlApprecomendationParser$AppModel currentApp;

    public final void parseXml(Resources resources, int resource) {
        XmlResourceParser parser = resources.getXml(resource);
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                if (eventType == XmlResourceParser.START_DOCUMENT) {

                } else if (eventType == XmlResourceParser.START_TAG) {
                    // The tag name and the app attributes match case-insensitively, so APP and
                    // AppUrl are accepted.
                    if (parser.getName().equalsIgnoreCase(appStr)) {
                        currentApp = new XmlApprecomendationParser$AppModel();
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            String attribute = parser.getAttributeName(i);
                            if (attribute.equalsIgnoreCase(idStr)) {
                                currentApp.id = parser.getAttributeValue(i);
                            }
                            else if (attribute.equalsIgnoreCase(nameStr)) {
                                currentApp.appName = parser.getAttributeValue(i);
                            }
                            else if (attribute.equalsIgnoreCase(urlStr)) {
                                currentApp.url = parser.getAttributeValue(i);
                            }
                            else if (attribute.equalsIgnoreCase(bundleStr)){
                                currentApp.packageName = parser.getAttributeValue(i);
                            }
                            else if (attribute.equalsIgnoreCase(iconStr)){
                                currentApp.iconName = parser.getAttributeValue(i);
                            }
                        }
                    }
                    // Runs for every start tag, including the app tag itself, and matches name and
                    // value case-sensitively. For example, a child tag with name="color" and
                    // value="red" inside an app puts color→red into its properties. A tag with
                    // only a name attribute adds nothing.
                    if (parser.getAttributeCount() > 0) {
                        String key = null, value = null;
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            String attribute = parser.getAttributeName(i);
                            if (attribute.equals(nameStr)) {
                                key = parser.getAttributeValue(i);
                            } else if (attribute.equals(valueStr)) {
                                value = parser.getAttributeValue(i);
                            }
                        }
                        if (key != null && value != null) {
                            currentApp.properties.put(key, value);
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equalsIgnoreCase(appStr)) {
                        // Apps are appended in document order. currentApp is reset to null until
                        // the next app start tag.
                        apps.add(currentApp);
                        currentApp = null;
                    }
                }
                eventType = parser.next();
            }
        }catch (IOException e){
            // On an error, parsing stops after a debug log. Apps appended before the error stay in
            // the list.
            mLog.debug(logTag,"XML RECOMENDATION Parser", e , new Object[0]);
        }catch (XmlPullParserException e){
            mLog.debug(logTag, "XML RECOMMENDATION Parser" , e, new Object[0]);
        }
    }

    /**
     * Returns the field itself, not a copy, so callers see apps added by later parseXml calls.
     */
    public final List<XmlApprecomendationParser$AppModel> getApps() {
        return this.apps;
    }
}
