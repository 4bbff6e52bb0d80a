package com.minonia.cloudshare.api.db.provider;

import android.net.Uri;

/**
 * Uris of the cloud share provider (authority com.minonia.cscontentprovider).
 */
public final class CsDbSchema {

    public static final String AUTHORITY = "com.minonia.cscontentprovider";
    public static final Uri PROVIDER_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri SHARES_URI = Uri.withAppendedPath(PROVIDER_URI, "shares");
    public static final Uri MEMBERS_URI = Uri.withAppendedPath(PROVIDER_URI, "members");

    private CsDbSchema() {
    }
}
