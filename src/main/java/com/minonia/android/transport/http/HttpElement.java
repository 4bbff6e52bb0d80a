package com.minonia.android.transport.http;

/**
 * A request header or parameter: a name and a value.
 */
public class HttpElement {

    private final String name;
    private final Object value;

    public HttpElement(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
