/*
 * Holds the key/value state a device exchanges with a peer over nearby messaging, built on
 * NpValues. A locally created instance starts with counter 0 and a caller-given origin, while one
 * parsed from JSON is always tagged "remote". loadFromDb overwrites the values with the stored row
 * for the current origin. The setters store boolean flags as the strings "true" and "false".
 */
package com.minonia.mct.sdk.nearby;

import android.database.Cursor;

import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.content.transfer.db.DB;
import com.minonia.p2p.containers.NpValues;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyMessage extends NpValues {
    /**
     * Eleven keys; the short list below has nine, leaving out CT_IP_ADDRESS and CT_PORT.
     */
    public static final String[] fullKeys = new String[]{"origin", "CT_MESSAGE_COUNTER", "CT_INITIAL_SSID", "CT_IP_ADDRESS", "CT_TRANSFER_PAUSED_STATE", "CT_SSID", "CT_SESSION_ID", "CT_APPLICATION_STATE", "CT_OTHER_SESSION_ID", "CT_PORT", "CT_TRANSFER_TYPE"};
    public static final String[] shortKeys = new String[]{"origin", "CT_MESSAGE_COUNTER", "CT_INITIAL_SSID", "CT_SSID", "CT_SESSION_ID", "CT_TRANSFER_PAUSED_STATE", "CT_OTHER_SESSION_ID", "CT_APPLICATION_STATE", "CT_TRANSFER_TYPE"};
    private String encryptionKey;
    /**
     * Used as the row key in loadFromDb and replaced by the stored origin column when a row is
     * found.
     */
    private String origin;

    public NearbyMessage(String origin) {
        this.origin = origin;
        // A fresh message counts from 0; the publishing task increments before each send, so the
        // first value sent is 1.
        putInt("CT_MESSAGE_COUNTER", 0);
    }

    public NearbyMessage(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // The origin field is fixed to "remote" whatever the JSON holds.
        this.origin = "remote";
    }

    public final String getOrigin() {
        return this.origin;
    }

    public final void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public final void setTransferPaused(boolean paused) {
        // Stored as text rather than a boolean, so readers compare strings, as loadFromDb does
        // with equalsIgnoreCase.
        putString("CT_TRANSFER_PAUSED_STATE", paused ? "true" : "false");
    }

    public final void put(String key, String value) {
        putString(key, value);
    }

    public final void put(String key, int value) {
        putInt(key, value);
    }

    /** A cancelled transfer is announced as paused. */
    public final void setCancelled(boolean cancelled) {
        setTransferPaused(cancelled);
    }

    public final void setActive(boolean active) {
        setApplicationState(active);
    }

    public final void setApplicationState(boolean state) {
        putString("CT_APPLICATION_STATE", state ? "true" : "false");
    }

    public final void loadFromDb(DB db) {
        Cursor cursor = db.getMessageCursor(this.origin);
        if (cursor != null) {
            // Only the first row is read; an empty cursor leaves every current value untouched and
            // only logs.
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                this.origin = cursor.getString(cursor.getColumnIndex("origin"));
                putInt("CT_MESSAGE_COUNTER", cursor.getInt(cursor.getColumnIndex("CT_MESSAGE_COUNTER")));
                putString("CT_INITIAL_SSID", cursor.getString(cursor.getColumnIndex("CT_INITIAL_SSID")));
                putString("CT_SSID", cursor.getString(cursor.getColumnIndex("CT_SSID")));
                // The initial IP address, port and session id columns are copied as well, though
                // they appear in neither key list.
                putString("CT_INITIAL_IP_ADDRESS", cursor.getString(cursor.getColumnIndex("CT_INITIAL_IP_ADDRESS")));
                putString("CT_IP_ADDRESS", cursor.getString(cursor.getColumnIndex("CT_IP_ADDRESS")));
                putInt("CT_INITIAL_PORT", cursor.getInt(cursor.getColumnIndex("CT_INITIAL_PORT")));
                putInt("CT_PORT", cursor.getInt(cursor.getColumnIndex("CT_PORT")));
                putString("CT_INITIAL_SESSION_ID", cursor.getString(cursor.getColumnIndex("CT_INITIAL_SESSION_ID")));
                putString("CT_SESSION_ID", cursor.getString(cursor.getColumnIndex("CT_SESSION_ID")));
                putString("CT_OTHER_SESSION_ID", cursor.getString(cursor.getColumnIndex("CT_OTHER_SESSION_ID")));
                // A null or any text other than "true" in any case becomes false; "TRUE" gives
                // true, "yes" gives false.
                setTransferPaused("true".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("CT_TRANSFER_PAUSED_STATE"))));
                setApplicationState("true".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("CT_APPLICATION_STATE"))));
                putString("CT_TRANSFER_TYPE", cursor.getString(cursor.getColumnIndex("CT_TRANSFER_TYPE")));
                Mct.getInstance().getLog().debug("NearbyMessage", "just updated msg from db: %s", toString());
            } else {
                Mct.getInstance().getLog().debug("NearbyMessage", "no records in db for role=%s", this.origin);
            }
            // Closed on both branches before returning; a null cursor skips straight to the final
            // log.
            cursor.close();
            return;
        }
        Mct.getInstance().getLog().debug("NearbyMessage", "no matching in db for role=%s", this.origin);
    }
}
