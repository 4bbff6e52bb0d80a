/*
 * Reads the client's operating system from a header map, giving Os.unknown when there is no "os"
 * key. The no-argument constructor uses an empty map, so an instance built that way always reports
 * unknown.
 */
package com.minonia.p2p.helpers;

import com.minonia.p2p.HttpConstants;
import com.minonia.p2p.containers.Os;

import java.util.HashMap;
import java.util.Map;

public class HeaderParser implements HttpConstants {

    private final Map<String, String> headers;

    public HeaderParser() {
        this(new HashMap<String, String>());
    }

    public HeaderParser(Map<String, String> p_headers) {
        headers = p_headers;
    }

    public final Os getOs() {
        return headers.containsKey("os") ? Os.fromString(headers.get("os")) : Os.unknown;
    }
}
