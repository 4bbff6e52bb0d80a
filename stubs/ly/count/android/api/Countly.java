/*
 * Stand-in for the old Countly analytics SDK (ly.count.android.api, served by no registry). It
 * sends nothing: it records the events it is given, so that a run can read them back.
 */
package ly.count.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Countly {

    /** One recorded event. */
    public static final class RecordedEvent {
        public final String key;
        public final Map<String, String> segmentation;
        public final int count;
        public final double sum;

        RecordedEvent(String key, Map<String, String> segmentation, int count, double sum) {
            this.key = key;
            this.segmentation = segmentation == null ? new HashMap<String, String>() : new HashMap<String, String>(segmentation);
            this.count = count;
            this.sum = sum;
        }
    }

    private static final Countly INSTANCE = new Countly();

    private final List<RecordedEvent> events = Collections.synchronizedList(new ArrayList<RecordedEvent>());
    private String serverUrl;
    private String appKey;
    private boolean updateSessionRequestsDisabled;

    public static Countly sharedInstance() {
        return INSTANCE;
    }

    /** Initialises the SDK with its server and app key. */
    public synchronized void init(Context context, String serverUrl, String appKey, String deviceId, Object idMode) {
        if (appKey == null || appKey.length() == 0) {
            throw new IllegalArgumentException("valid appKey is required");
        }
        this.serverUrl = serverUrl;
        this.appKey = appKey;
    }

    /** Turns the periodic session update requests off or on. */
    public synchronized void setDisableUpdateSessionRequests(boolean disableUpdateSessionRequests) {
        this.updateSessionRequestsDisabled = disableUpdateSessionRequests;
    }

    /** Starts the session. */
    public synchronized void onStart() {
        if (appKey == null) {
            throw new IllegalStateException("init must be called before onStart");
        }
    }

    public void recordEvent(String key, Map<String, String> segmentation, int count, double sum) {
        if (key == null || key.length() == 0) {
            throw new IllegalArgumentException("Valid Countly event key is required");
        }
        events.add(new RecordedEvent(key, segmentation, count, sum));
    }

    /** The events recorded so far, oldest first. */
    public List<RecordedEvent> getRecordedEvents() {
        return new ArrayList<RecordedEvent>(events);
    }

    public synchronized String getServerUrl() {
        return serverUrl;
    }
}
