package com.vallevel.tools;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.impl.PhoneStateManager$PhoneStateShareObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds APN entries read from the packaged list, and switches to the first of them when the
 * current APN does not match.
 */
public class ApnParserConfig {
    private static final boolean debug;
    protected List<Apn> apns;
    protected Apn currentApn;

    static {
        boolean verbose = CoreConfig.DEBUG;
        debug = false;
    }

    public ApnParserConfig() {
        super();
        this.apns = new ArrayList<Apn>();
        
    }

    public final void loadAndParse(Context context) {
        XmlResourceParser configParser = null;
        try {
            // openXmlResourceParser needs the file compiled into the package. When it is absent
            // the list stays empty and the method returns quietly.
            configParser = context.getAssets().openXmlResourceParser("res/xml/apns_list.xml");
        }
        catch (IOException e1) {
            if(ApnParserConfig.debug) {
                Log.e(CoreConfig.serviceName, "ApnParserConfig - loadAndParse - res/xml/apns_list.xml not found");
            }
            return;
        }

        String apnName;
        try {
            int eventType = configParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        apnName = configParser.getName();
                        // Tag and attribute names compare case-insensitively. The name attribute
                        // fills both name and apn.
                        if (apnName.equalsIgnoreCase("apn")) {
                            this.currentApn = new Apn(context);
                            for (int i = 0; i < configParser.getAttributeCount(); ++i) {
                                String attributeName = configParser.getAttributeName(i);
                                if (attributeName.equalsIgnoreCase("name")) {
                                    this.currentApn.name = configParser.getAttributeValue(i);
                                    this.currentApn.apn = this.currentApn.name;
                                }
                                else {
                                    if (attributeName.equalsIgnoreCase("proxy")) {
                                        this.currentApn.proxy = configParser.getAttributeValue(i);
                                    }
                                    else {
                                        if (attributeName.equalsIgnoreCase("port")) this.currentApn.port = configParser.getAttributeValue(i);
                                    }
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if(!configParser.getName().equalsIgnoreCase("apn")) {
                            break;
                        }
                        // A self-closing <apn/> still produces an end-tag event, so it is added
                        // too. On a parse error the entries read so far are kept.
                        this.apns.add(this.currentApn);
                        this.currentApn = null;
                        break;
                }

                eventType = configParser.next();
            }
        } catch (IOException e) {
            Log.e(CoreConfig.serviceName, "SyncConfig", e);
        } catch (XmlPullParserException e) {
            Log.e(CoreConfig.serviceName, "SyncConfig", e);
        }

    }

    public final boolean hasNoApns() {
        return this.apns.isEmpty();
    }

    private Apn findMatching(Apn targetApn) {
        if(this.apns != null) {
            int i = 0;
            while(i < this.apns.size()) {
                // equalsIgnoreCase returns false for null, so a current APN with no apn name
                // matches nothing.
                if(this.apns.get(i) != null && this.apns.get(i).apn != null && 
                		this.apns.get(i).apn.equalsIgnoreCase(targetApn.apn)) {
                    return this.apns.get(i);
                }

                ++i;
            }
        }

        return null;
    }

    public final void ensureApnSelected(Context context, PhoneStateManager$PhoneStateShareObject state) {
    	int i = 0;
        if(ApnParserConfig.debug) {
        }

        // No switching on wifi or when no APNs are configured.
        if(this.apns.isEmpty() || (state != null && state.getWifi())) {
            return;
        }

        Apn currentApn = new Apn(context);
        if(currentApn.loadCurrent()) {

            Apn matchingApn = this.findMatching(currentApn);
            // Proxy and port are compared only where the configured entry sets them.
            if(matchingApn != null && (matchingApn.proxy == null || matchingApn.proxy.equalsIgnoreCase(currentApn.proxy)) && (matchingApn.port == null || matchingApn.port.equalsIgnoreCase(currentApn.port))) {
                if(ApnParserConfig.debug) {
                }
            }
            else if(this.apns.get(0).setSelectedApn() && state != null) {
                if(ApnParserConfig.debug) {
                }

                // wait up to 7 times 3 seconds for the connection to come back
                do {
                    try {
                        // Blocks the calling thread for up to 21 seconds, so keep it off the main
                        // thread. An interrupt only cuts one sleep short, and counting goes on.
                        Thread.sleep(3000);
                    }
                    catch (InterruptedException e) {
                        Log.e(CoreConfig.serviceName, "ApnParserConfig - waitForApnSwitch", e);
                    }

                    if(state.isConnected()) {
                        break;
                    }

                    ++i;
                } while(i < 7);
            }
        }
    }
}
