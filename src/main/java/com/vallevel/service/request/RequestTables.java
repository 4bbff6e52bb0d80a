package com.vallevel.service.request;

import android.net.Uri;

import com.vallevel.service.impl.BAbstractDatabaseComponent;

/**
 * The tables of the RequestProvider in the core database.
 */
public class RequestTables {

    /** The queued requests. */
    public static class RequestData {
        public static final Uri CONTENT_URI = BAbstractDatabaseComponent.getContentUri(RequestProvider.PROVIDER_ID,
                "request_data");
        public static final String DEFAULT_SORT_ORDER = "_id ASC";
        /** The columns in the order the readers take them by position. */
        public static final String[] PROJECTION = {
                "_id", "_operation_id", "_request_type", "_request_mode", "_string_param1", "_string_param2",
                "_string_param3", "_string_param4", "_string_param5", "_integer_param1", "_integer_param2",
                "_integer_param3", "_long_param1", "_long_param2", "_bundle_param", "_status", "_response_value",
                "_error_type", "_retry_policy", "_retried", "_created", "_uploaded_size", "_request_factory" };
    }

    /** The downloaded files cache. */
    public static class FileCache {
        public static final Uri CONTENT_URI = BAbstractDatabaseComponent.getContentUri(RequestProvider.PROVIDER_ID,
                "filecache");
    }
}
