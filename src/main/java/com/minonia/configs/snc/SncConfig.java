/*
 * Holds a version string and two endpoint URLs for a web service configuration. parseConfig passes
 * the instance and an XML stream to XmlSncConfigParser to fill it. isValid then accepts the result
 * only if at least one URL is set and each set URL parses.
 */
package com.minonia.configs.snc;

import android.text.TextUtils;

import com.minonia.configs.parsers.XmlSncConfigParser;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParserException;

/**
 * This class represents a web service configuration.
 */
public class SncConfig implements Serializable {

    private static final String LOG_TAG = "SncConfig";
    private String mVersion;                // version
    private String mHandsetConfig;          // handsetConfig
    private String mCarriers;               // carriers
    /**
     * Logger supplied by the caller; isValid writes to it and parseConfig passes it on to the
     * parser.
     */
    private final com.minonia.util.Log mLog;

    public SncConfig(com.minonia.util.Log log) {
        mLog = log;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getHandsetConfigUrl() {
        return mHandsetConfig;
    }

    public void setHandsetConfigUrl(String handsetConfig) {
        mHandsetConfig = handsetConfig;
    }

    public String getCarriersUrl() {
        return mCarriers;
    }

    public void setCarriersUrl(String carriers) {
        mCarriers = carriers;
    }

    /**
     * @return true if config is valid
     */
    public boolean isValid() {
        // Null or empty strings are skipped rather than parsed. Any set value that is malformed,
        // such as a string with no protocol, throws and makes the whole check false, even when the
        // other URL is fine.
        try {
            URL urlCarriers = null, urlHandsetConfig = null;

            if (!TextUtils.isEmpty(getCarriersUrl())) {
                urlCarriers = new URL(getCarriersUrl());
            }
            if (!TextUtils.isEmpty(getHandsetConfigUrl())) {
                urlHandsetConfig = new URL(getHandsetConfigUrl());
            }
            // Both URLs being absent goes through the same catch path as a malformed URL, so the
            // caller gets false and a logged exception.
            if ((urlCarriers == null) && (urlHandsetConfig == null)) {
                mLog.d(LOG_TAG, "isValid(): No URL found");
                throw new MalformedURLException("No URL found in the config XML");
            }
        } catch (MalformedURLException e) {
            mLog.d(LOG_TAG, "isValid() returning false", e);
            return false;
        }

        mLog.d(LOG_TAG, "SncConfig is valid");
        return true;
    }

    /**
     * parseConfig populates the SncConfig with the given InputStream
     * @return true on success
     */
    public boolean parseConfig(InputStream in) throws IOException, XmlPullParserException {
        // Read and parse exceptions propagate to the caller; the boolean is whatever
        // parseSncConfig returns.
        return new XmlSncConfigParser(mLog, in).parseSncConfig(this);
    }
}
