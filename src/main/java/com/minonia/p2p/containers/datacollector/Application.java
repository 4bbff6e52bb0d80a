package com.minonia.p2p.containers.datacollector;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/** The application section (MCTApplication) of a data collection. */
public class Application extends Base {
    public Application() {
    }

    public Application(JSONObject json) throws JSONException {
        super(json);
    }

    public final void setInt(String key, int value) {
        putInt(key, value);
    }

    public final void setStartDate(Date date) {
        putDate("start_date", date);
    }

    public final void setEndDate(Date date) {
        putDate("end_date", date);
    }

    public final void setLaunchDate(Date date) {
        putDate("launch_date", date);
    }

    public final void setSendDate(Date date) {
        putDate("send_date", date);
    }

    public final void setLastUpdate(Date date) {
        putDate("last_update", date);
    }

    public final void setTransferStart(Date date) {
        putDate("transfer_start", date);
    }

    public final void setTransferEnd(Date date) {
        putDate("transfer_end", date);
    }
}
