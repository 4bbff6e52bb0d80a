/*
 * Converts between the TV model objects and JSON text. parseErrors reads an error response body
 * into an Errors model, while displayStateToJson and playbackStateToJson build the request bodies
 * sent by the PUT display and playback operations. displayStateToJson passes every MediaItem,
 * whether main, previous or next, through mediaItemToJson, so all media items share one JSON
 * shape.
 */
package com.bridato.lcc.tv;

import com.bridato.lcc.tv.model.DisplayState;
import com.bridato.lcc.tv.model.Errors;
import com.bridato.lcc.tv.model.MediaItem;
import com.bridato.lcc.tv.model.PlaybackState;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVJSONConvertor {

    /**
     * Each element of the "errors" array that is an object becomes an Error with its "code" and
     * "message"; elements that are not objects are skipped. A missing "errors" key yields an empty
     * Errors, not null. Because optInt and optString are used, a missing code becomes 0 and a
     * missing message becomes the empty string.
     */
    public static Errors parseErrors(JSONObject aErrorsJsonObject) {
        Errors returnValue = new Errors();

        // Errors
        JSONArray errors = aErrorsJsonObject.optJSONArray("errors");
        if (errors != null) {
            returnValue = new Errors();
            for (int i = 0; i < errors.length(); i++) {
                JSONObject jsonError = errors.optJSONObject(i);
                if (jsonError != null) {
                    com.bridato.lcc.tv.model.Error error = new com.bridato.lcc.tv.model.Error();
                    error.setCode(new Integer(jsonError.optInt("code")));
                    error.setMessage(jsonError.optString("message"));
                    returnValue.getErrors().addElement(error);
                }
            }
        }
        return returnValue;
    }

    public static String displayStateToJson(DisplayState aDisplayState) throws JSONException {
        JSONObject displayStateJson = new JSONObject();

        // main must be set: mediaItemToJson calls getters on it, so a null main throws a
        // NullPointerException here.
        displayStateJson.put("main", mediaItemToJson(aDisplayState.getMain()));

        // PREVIOUS
        Vector previous = aDisplayState.getPrevious();
        // Empty lists are left out rather than written as empty arrays. For example, two previous
        // items and no next items give only the keys "main" and "previous".
        if (previous.size() > 0) {
            JSONArray previousJson = new JSONArray();
            for (int ix = 0; ix < previous.size(); ix++) {
                previousJson.put(mediaItemToJson((MediaItem)previous.elementAt(ix)));
            }
            displayStateJson.put("previous", previousJson);
        }

        // NEXT
        Vector next = aDisplayState.getNext();
        if (next.size() > 0) {
            JSONArray nextJson = new JSONArray();
            for (int ix = 0; ix < next.size(); ix++) {
                nextJson.put(mediaItemToJson((MediaItem)next.elementAt(ix)));
            }
            displayStateJson.put("next", nextJson);
        }

        return displayStateJson.toString();
    }

    /**
     * putOpt skips null values, so an item with no mimeType produces an object holding only
     * "contentToken".
     */
    private static JSONObject mediaItemToJson(MediaItem aMediaItem) throws JSONException {
        JSONObject mediaItemJson = new JSONObject();

        mediaItemJson.putOpt("contentToken", aMediaItem.getContentToken());
        mediaItemJson.putOpt("mimeType", aMediaItem.getMimeType());

        return mediaItemJson;
    }

    public static String playbackStateToJson(PlaybackState aPlaybackState) throws JSONException {
        JSONObject playbackStateJson = new JSONObject();

        // putOpt drops a null paused, so an unset PlaybackState is sent as "{}".
        playbackStateJson.putOpt("paused", aPlaybackState.getPaused());

        return playbackStateJson.toString();
    }
}
