package com.minonia.mct.android.ui.launcher.dc;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The data collection records the launcher writes.
 */
public interface DataCollectionEvents {

    enum DCEvents {
        DC_DEVICE_DETAILS,
        DC_NETWORKING_DETAIIS,
        DC_APPLICATION_DETAILS,
        DC_CONTENT_DETAILS,
        DC_FUNCTIONAL_DURATION_DETAILS,
        DC_ACCOUNT_DETAILS,
        DC_ADDITIONAL_DETAILS,
        DC_USER_FEEDBACK,
        DC_SOURCE_DEVICE_DETAILS,
        DC_UPLOAD,
        DC_OTG_DETAILS,
        DC_PAGE_ENTER,
        DC_PAGE_LEFT
    }

    void recordEvent(Context ctx, DCEvents event, JSONObject eventData, JSONArray eventDataArray);
}
