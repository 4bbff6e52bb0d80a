package com.minonia.mct.sdk;

import android.webkit.MimeTypeMap;

import com.minonia.p2p.containers.Os;
import com.minonia.p2p.helpers.HeaderParser;

import java.io.File;

/**
 * Small helpers of the transfer code.
 */
public final class Utilities {
    private Utilities() {
    }

    /** The MIME type for the file's extension, application/octet-stream when unknown. */
    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type == null ? "application/octet-stream" : type;
    }

    /** A request from a client that names its OS asks for the whole inventory. */
    public static boolean isInventoryRequest(HeaderParser parser) {
        return parser != null && parser.getOs() != Os.unknown;
    }
}
