/*
 * Carries a reply to a content challenge as a token and a response string. Callers fill both
 * through the setters, and addValue, getValue and addProperty let name-driven code write and read
 * the same two fields. There are no typed getters, so reading back goes through getValue.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class ContentChallengeResponse extends DVObject {
    protected String token;
    protected String response;

    public ContentChallengeResponse() {
        type = "ContentChallengeResponse";
        key = "http://dv.bridato.com/ns/1.0";
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final void setResponse(String response) {
        this.response = response;
    }

    @Override
    public final void addValue(String name, Object value) {
        // Names other than token and response go to the superclass, and a value that is not a
        // String throws ClassCastException.
        if ("token".equals(name))
            token = (String)value;
        else if ("response".equals(name))
            response = (String)value;
        else
            super.addValue(name, value);
    }

    @Override
    public final Object getValue(String val) {
        if ("token".equals(val))
            return token;
        if ("response".equals(val))
            return response;
        return super.getValue(val);
    }

    @Override
    public final void addProperty(String key, PropertyInfo property) {
        // Because property.key and namespace are set before matching, they keep this class's
        // values when DVObject handles an unknown key.
        property.key = "com.bridato.lcc.dv.model.ContentChallengeResponse";
        property.namespace = "http://dv.bridato.com/ns/1.0";
        if ("token".equals(key)) {
            property.name = "token";
            property.type = "java.lang.String";
            property.flags = 16;
        } else if ("response".equals(key)) {
            property.name = "response";
            property.type = "java.lang.String";
            property.flags = 16;
        } else
            super.addProperty(key, property);
    }

    /**
     * getTags hands out this same static array on every call.
     */
    private static final String PropertyNames[];

    @Override
    public final String[] getTags() {
        return PropertyNames;
    }

    static  {
        PropertyNames = (new String[] {
            "token", "response"
        });
    }
}
