package com.minonia.p2p.containers.datacollector;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/** One visit of a page: page id, start and end time. */
public class PageInteraction extends Base {
    public PageInteraction() {
    }

    public PageInteraction(JSONObject json) throws JSONException {
        super(json);
    }

    public PageInteraction(String pageId) {
        putString("page_id", pageId);
        putDate("start_time", new Date());
    }

    public final void setEndTime(Date date) {
        putDate("end_time", date);
    }
}
