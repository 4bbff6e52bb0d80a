package com.minonia.mct.sdk.transfer;

import com.minonia.p2p.containers.Item;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item of the source phone's inventory, and the local path it is (or will be) stored at.
 */
public class PeerToPeerFile extends File {
    public final Item item;

    public PeerToPeerFile(Item item, String path) {
        super(path);
        this.item = item;
        if (item != null) {
            size = item.getSize();
        }
    }

    public PeerToPeerFile(JSONObject json) throws JSONException {
        super(json);
        this.item = json.has("item") ? new Item(json.getJSONObject("item")) : null;
    }

    @Override
    public String getType() {
        return "P2PFILE";
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        if (item != null) {
            json.put("item", item.toJson());
        }
        return json;
    }
}
