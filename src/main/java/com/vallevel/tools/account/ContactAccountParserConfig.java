package com.vallevel.tools.account;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.vallevel.app.CoreConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The contact-account templates the sync works with. They come from an account file (JSON) when
 * its path is given and the file exists, else from the XML resource, e.g.
 * {@code <accountconfig version="1" mode="RW_ACCOUNT"><account type="com.x" name="" readonly="false"
 * excluded="false" hidden="false" forcetotarget="0"/></accountconfig>}; the JSON form is
 * {@code {"version":1,"mode":"RW_ACCOUNT","accounts":[{"type":"com.x","name":"",...}]}}.
 */
public class ContactAccountParserConfig {

    /** How many contact accounts the sync uses. */
    public enum AccountMode {
        RW_ACCOUNT, SINGLE_ACCOUNT, MULTI_ACCOUNT
    }

    private AccountMode mode = AccountMode.RW_ACCOUNT;
    private int version = 0;
    private final List<ContactAccount> components = new ArrayList<ContactAccount>();

    public void loadAndParse(Context context, int resId, String filePath) {
        components.clear();
        if (filePath != null && filePath.length() > 0 && new File(filePath).isFile()) {
            try {
                parseJson(context, filePath);
                return;
            } catch (Exception e) {
                Log.e(CoreConfig.serviceName, "ContactAccountParserConfig - bad account file " + filePath, e);
                components.clear();
            }
        }
        if (resId != 0) {
            try {
                parseXml(context, resId);
            } catch (Exception e) {
                Log.e(CoreConfig.serviceName, "ContactAccountParserConfig - bad account config " + resId, e);
            }
        }
    }

    private void parseXml(Context context, int resId) throws Exception {
        XmlResourceParser parser = context.getResources().getXml(resId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("account".equals(parser.getName())) {
                    ContactAccount account = new ContactAccount(context, parser.getAttributeValue(null, "name"),
                            parser.getAttributeValue(null, "type"),
                            parser.getAttributeBooleanValue(null, "readonly", false));
                    account.excluded = parser.getAttributeBooleanValue(null, "excluded", false);
                    account.hidden = parser.getAttributeBooleanValue(null, "hidden", false);
                    account.forcetotarget = parser.getAttributeIntValue(null, "forcetotarget", 0);
                    components.add(account);
                } else {
                    version = parser.getAttributeIntValue(null, "version", version);
                    String m = parser.getAttributeValue(null, "mode");
                    if (m != null) {
                        mode = AccountMode.valueOf(m);
                    }
                }
            }
        } finally {
            parser.close();
        }
    }

    private void parseJson(Context context, String filePath) throws Exception {
        InputStream in = new FileInputStream(filePath);
        String text;
        try {
            text = new String(com.vallevel.tools.IoUtils.toByteArray(in), "UTF-8");
        } finally {
            in.close();
        }
        JSONObject root = new JSONObject(text);
        version = root.optInt("version", 0);
        mode = AccountMode.valueOf(root.optString("mode", AccountMode.RW_ACCOUNT.name()));
        JSONArray accounts = root.optJSONArray("accounts");
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            ContactAccount account = new ContactAccount(context, a.optString("name", null), a.optString("type", null),
                    a.optBoolean("readonly", false));
            account.excluded = a.optBoolean("excluded", false);
            account.hidden = a.optBoolean("hidden", false);
            account.forcetotarget = a.optInt("forcetotarget", 0);
            components.add(account);
        }
    }

    public AccountMode getMode() {
        return mode;
    }

    public int getVersion() {
        return version;
    }

    public boolean isSingleAccount() {
        return mode == AccountMode.SINGLE_ACCOUNT;
    }

    public List<ContactAccount> getContactAccountComponents() {
        return components;
    }
}
