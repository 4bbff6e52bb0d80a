package com.bridato.lcc.osg;

import com.bridato.lcc.LCCObject;
import com.bridato.lcc.osg.model.OSGObject;
import com.bridato.serialization.PropertyInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the object store's JSON answers into the OSG model. A body is one object whose single
 * key names the root ("content", "contents" or "errors"); the model's own property table gives
 * each member's type, as the XML serializer does.
 */
public class OSGJSONConvertor {

    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }

    /** The model object of a body; a root that the model does not know gives null. */
    public static Object convert(JSONObject json) throws Exception {
        Iterator keys = json.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            PropertyInfo pi = new PropertyInfo();
            pi.type = null;
            new OSGObject().addProperty(key, pi);
            if (pi.type != null) {
                return fill((LCCObject) Class.forName(pi.type).newInstance(), json.getJSONObject(key));
            }
        }
        return null;
    }

    public static Object convertResponse(JSONObject json) throws Exception {
        return convert(json);
    }

    public static Object convertError(JSONObject json) throws Exception {
        return convert(json);
    }

    private static LCCObject fill(LCCObject object, JSONObject json) throws Exception {
        Iterator keys = json.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            PropertyInfo pi = new PropertyInfo();
            object.addProperty(key, pi);
            String type = pi.itemType != null ? pi.itemType : pi.type;
            Object value = json.get(key);
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    object.addValue(key, toValue(type, array.get(i)));
                }
            } else {
                object.addValue(key, toValue(type, value));
            }
        }
        return object;
    }

    private static Object toValue(String type, Object value) throws Exception {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return fill((LCCObject) Class.forName(type).newInstance(), (JSONObject) value);
        }
        if ("java.lang.Long".equals(type)) {
            return Long.valueOf(value.toString());
        }
        if ("java.lang.Integer".equals(type)) {
            return Integer.valueOf(value.toString());
        }
        if ("java.lang.Boolean".equals(type)) {
            return Boolean.valueOf(value.toString());
        }
        return value.toString();
    }
}
