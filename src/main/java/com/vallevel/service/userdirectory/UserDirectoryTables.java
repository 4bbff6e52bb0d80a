package com.vallevel.service.userdirectory;

import android.net.Uri;

import com.vallevel.service.impl.BAbstractDatabaseComponent;

/**
 * The tables of the UserDirectoryProvider in the core database.
 */
public class UserDirectoryTables {

    static Uri uri(String table) {
        return BAbstractDatabaseComponent.getContentUri("userdirectory", table);
    }

    /** The logged-in user. */
    public static class User {
        public static final Uri CONTENT_URI = uri("users");
    }

    /** The user's services and their URIs. */
    public static class Services {
        public static final Uri CONTENT_URI = uri("services");
    }

    /** The user's device agents. */
    public static class DeviceAgents {
        public static final Uri CONTENT_URI = uri("deviceagents");
    }

    /** The user's storage, one row by content type. */
    public static class Storage {
        public static final Uri CONTENT_URI = uri("storage");
    }
}
