/*
 * Holds descriptive data about a source (OS code and version, app and compatibility versions, data
 * formats, a session id, feature flags) plus lists of connection and protocol entries, and
 * converts it to and from a flat JSON object keyed by the constants below. The string and
 * JSONObject constructors start from the no-argument defaults and then call setFromJSONObject, so
 * input that fails partway leaves defaults in every field not yet reached. asJson writes the same
 * keys back, and the add and clear methods keep the rule that a null list means no entries.
 */
package com.minonia.p2p.events;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also Serializable; each list entry is an inner-class object that serializes along with it.
 */
public class SourceInfo implements Serializable {
    /**
     * Key names shared by setFromJSONObject and asJson, so renaming one changes the JSON format in
     * both directions.
     */
    public static final String SOURCE_SECONDARY_PORT = "secondaryPort";
    public static final String SOURCEINFO_VERSION = "sourceInfoVersion";
    public static final String INTERNAL_VERSION = "internalVersion";
    public static final String COMPATIBILITY_VERSION = "compatibilityVersion";
    public static final String APP_VERSION = "appVersion";
    public static final String OS = "os";
    public static final String OS_VERSION = "osVersion";
    public static final String SI_SESSION_ID = "sessionid";
    public static final String MUSIC_SUBSCRIPTION = "musicSubscription";
    public static final String FILE_SHARING = "share";
    public static final String CONTACTS_FORMAT = "contactsFormat";
    public static final String MESSAGES_FORMAT = "messagesFormat";
    public static final String CALL_LOGS_FORMAT = "callLogsFormat";
    public static final String IOS_HEIF = "heif";
    public static final String IOS_HEVC = "hevc";
    public static final String CONNECTION_LIST = "connections";
    public static final String PROTOCOL_LIST = "protocols";
    //version
    private String sourceInfoVersion = "v2";
    private boolean fileSharing;
    /**
     * The no-argument constructor sets all of these except compatibilityVersion to empty strings,
     * so getters return "" rather than null unless a setter stores null.
     */
    private String os, osVersion, appVersion, internalVersion, compatibilityVersion, secondaryPort, contactsFormat, messagesFormat, callLogsFormat, sessionid;
    private boolean isMusicSubscriptionAvailable = false;
    private boolean heif = false;
    private boolean hevc = false;
    /**
     * null means no entries; the add methods create the list on first use and the clear methods
     * set it back to null.
     */
    private ArrayList<Connection> connectionList = null;
    private ArrayList<Protocol> protocolList = null;

    public SourceInfo() {
        super();
        os = "";
        osVersion = "";
        appVersion = "";
        internalVersion = "";
        compatibilityVersion = "14.3.0.0";
        secondaryPort = "";
        contactsFormat = "";
        messagesFormat = "";
        callLogsFormat = "";
        sessionid = "";
        isMusicSubscriptionAvailable = false;
        fileSharing = false;
        heif = false;
        hevc = false;
        connectionList = null;
        protocolList = null;
    }

    // Shallow copy: the connection and protocol lists are shared with the source
    public SourceInfo(SourceInfo info) {
        this.sourceInfoVersion = info.sourceInfoVersion;
        this.os = info.os;
        this.osVersion = info.osVersion;
        this.appVersion = info.appVersion;
        this.internalVersion = info.internalVersion;
        this.compatibilityVersion = info.compatibilityVersion;
        this.secondaryPort = info.secondaryPort;
        this.contactsFormat = info.contactsFormat;
        this.messagesFormat = info.messagesFormat;
        this.callLogsFormat = info.callLogsFormat;
        this.sessionid = info.sessionid;
        this.heif = info.heif;
        this.hevc = info.hevc;
        this.fileSharing = info.fileSharing;
        this.isMusicSubscriptionAvailable = info.isMusicSubscriptionAvailable;
        // Because the lists are shared, addConnection on either object appends to the list both
        // see, unless that object's list was null, in which case it gets a new list of its own.
        this.connectionList = info.connectionList;
        this.protocolList = info.protocolList;
    }

    /**
     * Sets the six identity fields on top of the defaults; formats, session id, flags and lists
     * keep their default values.
     */
    public SourceInfo(String os, String osVersion, String appVersion, String internalVersion, String compatibilityVersion, String secondaryPort) {
        this();
        this.os = os;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.internalVersion = internalVersion;
        this.compatibilityVersion = compatibilityVersion;
        this.secondaryPort = secondaryPort;
    }

    /**
     * If str is not valid JSON, or a required key is missing, the exception is swallowed: fields
     * read before the failure keep their parsed values, the rest keep the defaults, and nothing
     * signals the failure to the caller.
     */
    public SourceInfo(String str) {
        this();
        try {
            JSONObject obj = new JSONObject(str);
            setFromJSONObject(obj);
        } catch (JSONException e) {
        }
    }

    /**
     * Same recovery as the string constructor: a JSONException from setFromJSONObject is caught
     * here and leaves a partly filled object.
     */
    public SourceInfo(JSONObject obj) throws JSONException {
        this();
        try {
            setFromJSONObject(obj);
        } catch (JSONException e) {
        }
    }

    /**
     * Keys are read in this order with getString and getJSONArray, which throw when a key is
     * absent; fields read earlier are already overwritten by then. Only the connections array and
     * the four boolean flags are optional; absent flags keep their current values instead of being
     * reset.
     */
    public void setFromJSONObject(JSONObject obj) throws JSONException {
        this.sourceInfoVersion = obj.getString(SOURCEINFO_VERSION);
        this.os = obj.getString(OS);
        this.osVersion = obj.getString(OS_VERSION);
        this.appVersion = obj.getString(APP_VERSION);
        this.internalVersion = obj.getString(INTERNAL_VERSION);
        this.compatibilityVersion = obj.getString(COMPATIBILITY_VERSION);
        this.secondaryPort = obj.getString(SOURCE_SECONDARY_PORT);
        this.contactsFormat = obj.getString(CONTACTS_FORMAT);
        this.messagesFormat = obj.getString(MESSAGES_FORMAT);
        this.callLogsFormat = obj.getString(CALL_LOGS_FORMAT);
        this.sessionid = obj.getString(SI_SESSION_ID);
        // heif and hevc share one try block, so a missing heif key also skips reading hevc, which
        // then keeps its prior value.
        try {
            this.heif = obj.getBoolean(IOS_HEIF);
            this.hevc = obj.getBoolean(IOS_HEVC);
        } catch (Exception exception) {
        }
        // Each remaining flag has its own try, so one missing flag does not stop the others from
        // being read.
        try {
            this.fileSharing = obj.getBoolean(FILE_SHARING);
        } catch (Exception exception) {
        }
        try {
            this.isMusicSubscriptionAvailable = obj.getBoolean(MUSIC_SUBSCRIPTION);
        } catch (Exception exception) {
        }

        // The old list is dropped before reading. If the connections key is absent, connectionList
        // stays null; asJson omits empty arrays, so its output for a peer without connections
        // has no such key.
        this.connectionList = null;
        JSONArray connections = obj.optJSONArray(CONNECTION_LIST);
        // An empty array is treated like an absent one: connectionList stays null rather than
        // becoming an empty list.
        if (connections != null && connections.length() > 0) {
            this.connectionList = new ArrayList<>();
            if (this.connectionList != null) {
                for (int i = 0; i < connections.length(); i++) {
                    // Within an entry all seven keys are required; a missing one throws out of
                    // this method, leaving connectionList with the entries added so far and
                    // protocolList still holding its old value.
                    JSONObject connection = connections.getJSONObject(i);
                    Boolean isPrimary = connection.getBoolean("isPrimary");
                    String type = connection.getString("type");
                    String status = connection.getString("status");
                    String linkspeed = connection.getString("linkspeed");
                    String ssid = connection.getString("ssid");
                    String passcode = connection.getString("passcode");
                    String wifiP2PID = connection.getString("wifiP2PID");
                    Connection ctn = new Connection(isPrimary, type, status, linkspeed, ssid, passcode, wifiP2PID);
                    this.connectionList.add(ctn);
                }
            }
        }

        this.protocolList = null;
        // An empty protocols array leaves protocolList null, the same state clearProtocolList
        // produces; each entry needs both isPrimary and type.
        JSONArray protocols = obj.getJSONArray(PROTOCOL_LIST);
        if (protocols.length() > 0) {
            this.protocolList = new ArrayList<>();
            if (this.protocolList != null) {
                for (int i = 0; i < protocols.length(); i++) {
                    JSONObject protocol = protocols.getJSONObject(i);
                    Boolean isPrimary = protocol.getBoolean("isPrimary");
                    String type = protocol.getString("type");
                    Protocol ptl = new Protocol(isPrimary, type);
                    this.protocolList.add(ptl);
                }
            }
        }
    }

    /**
     * Builds a new JSONObject on each call, with flags as JSON booleans and strings as stored.
     * Connection entries use the same per-entry keys setFromJSONObject reads, so the linkSpeed and
     * wifiP2PId fields go out under linkspeed and wifiP2PID.
     */
    public JSONObject asJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(SOURCEINFO_VERSION, this.sourceInfoVersion);
        obj.put(OS, this.os);
        obj.put(OS_VERSION, this.osVersion);
        obj.put(APP_VERSION, this.appVersion);
        obj.put(INTERNAL_VERSION, this.internalVersion);
        obj.put(COMPATIBILITY_VERSION, this.compatibilityVersion);
        obj.put(SOURCE_SECONDARY_PORT, this.secondaryPort);
        obj.put(CONTACTS_FORMAT, this.contactsFormat);
        obj.put(MESSAGES_FORMAT, this.messagesFormat);
        obj.put(CALL_LOGS_FORMAT, this.callLogsFormat);
        obj.put(SI_SESSION_ID,this.sessionid);
        obj.put(MUSIC_SUBSCRIPTION,this.isMusicSubscriptionAvailable);
        obj.put(FILE_SHARING,fileSharing);
        if (this.connectionList != null && this.connectionList.size() > 0) {
            JSONArray array = new JSONArray();
            for (Connection connection : this.connectionList) {
                JSONObject ctn = new JSONObject();
                ctn.put("isPrimary", connection.isPrimary);
                ctn.put("type", connection.type);
                ctn.put("status", connection.status);
                ctn.put("linkspeed", connection.linkSpeed);
                ctn.put("ssid", connection.ssid);
                ctn.put("passcode", connection.passcode);
                ctn.put("wifiP2PID", connection.wifiP2PId);
                array.put(ctn);
            }
            obj.put(CONNECTION_LIST, array);
        }
        if (this.protocolList != null && this.protocolList.size() > 0) {
            JSONArray array = new JSONArray();
            for (Protocol protocol : this.protocolList) {
                JSONObject ptl = new JSONObject();
                ptl.put("isPrimary", protocol.isPrimary);
                ptl.put("type", protocol.type);
                array.put(ptl);
            }
            obj.put(PROTOCOL_LIST, array);
        }

        return obj;
    }

    /**
     * Scans in insertion order and returns the wifiP2PId of the first entry whose type is exactly
     * WIFID and status exactly AVAILABLE (case-sensitive); returns an empty string when the list
     * is null, empty or has no such entry.
     */
    public String getConnectionWifiP2PId() {
        if (this.connectionList != null && this.connectionList.size() > 0) {
            for (Connection connection : this.connectionList) {
                if (connection.type.equals("WIFID") && connection.status.equals("AVAILABLE")) {
                    return connection.wifiP2PId;
                }
            }
        }
        return "";
    }

    public void setConnectionWifiP2PId(String id) {
        // Appends a new non-primary WIFID entry instead of replacing an earlier one, so after
        // setting "A" then "B" the getter still returns "A", the first match.
        addConnection(false,"WIFID","AVAILABLE","","","",id);
    }

    /**
     * Returns 0 when the list is null, no connection has a non-empty ssid equal to the argument,
     * or the matched linkSpeed is not a plain integer: "54" gives 54, while "54Mbps" makes
     * parseInt throw and the result stays 0.
     */
    public int getLinkSpeedForSSID(String ssid) {
        int speed = 0;
        if (this.connectionList != null && connectionList.size() > 0) {
            for (Connection connection : this.connectionList) {
                if (!connection.ssid.isEmpty() && connection.ssid.equals(ssid)) {
                    // Only the first matching connection is considered
                    try {
                        speed = Integer.parseInt(connection.linkSpeed);
                    } catch (Exception exception) {
                    }
                    break;
                }
            }

        }
        return speed;
    }

    /**
     * Returns true whatever happens in the try block; creating the list here keeps the
     * null-means-empty rule for the first entry.
     */
    public Boolean addConnection(Boolean isPrimary, String type, String status, String linkspeed, String ssid, String passcode, String wifiP2PID) {
        Connection connection = new Connection(isPrimary, type, status, linkspeed, ssid, passcode, wifiP2PID);
        try {
            if (this.connectionList == null)
                this.connectionList = new ArrayList<>();
            if (this.connectionList != null) {
                this.connectionList.add(connection);
            }
        } catch (Exception ex) {
        }
        return true;
    }

    /**
     * clear() empties the list object itself before the field is nulled, so any SourceInfo copied
     * from this one with the copy constructor, or any caller holding the list from
     * getConnectionList, sees it emptied too.
     */
    public Boolean clearConnectionList() {
        if (this.connectionList != null) {
            this.connectionList.clear();
        }
        this.connectionList = null;
        return true;
    }

    /**
     * Returns the live list, or null when there are no entries; changes made through it show up in
     * asJson.
     */
    public ArrayList<Connection> getConnectionList() {
        return connectionList;
    }

    /**
     * Same lazy list creation and constant true result as addConnection.
     */
    public Boolean addProtocol(Boolean isPrimary, String type) {
        Protocol protocol = new Protocol(isPrimary, type);
        try {
            if (this.protocolList == null)
                this.protocolList = new ArrayList<>();
            if (this.protocolList != null) {
                this.protocolList.add(protocol);
            }
        } catch (Exception ex) {
        }
        return true;
    }

    /**
     * Like clearConnectionList, this empties a list that copies and callers may share, then sets
     * the field to null.
     */
    public Boolean clearProtocolList() {
        if (this.protocolList != null) {
            this.protocolList.clear();
        }
        this.protocolList = null;
        return true;
    }

    /**
     * Live list or null, like getConnectionList.
     */
    public ArrayList<Protocol> getProtocolList() {
        return protocolList;
    }

    public String getSourceInfoVersion() {
        return sourceInfoVersion;
    }

    public void setSourceInfoVersion(String sourceInfoVersion) {
        this.sourceInfoVersion = sourceInfoVersion;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getInternalVersion() {
        return internalVersion;
    }

    public void setInternalVersion(String internalVersion) {
        this.internalVersion = internalVersion;
    }

    public String getCompatibilityVersion() {
        return compatibilityVersion;
    }

    public void setCompatibilityVersion(String compatibilityVersion) {
        this.compatibilityVersion = compatibilityVersion;
    }

    public String getSecondaryPort() {
        return secondaryPort;
    }

    public void setSecondaryPort(String secondaryPort) {
        this.secondaryPort = secondaryPort;
    }

    public String getContactsFormat() {
        return contactsFormat;
    }

    public void setContactsFormat(String contactsFormat) {
        this.contactsFormat = contactsFormat;
    }

    public String getMessagesFormat() {
        return messagesFormat;
    }

    public void setMessagesFormat(String messagesFormat) {
        this.messagesFormat = messagesFormat;
    }

    public String getCallLogsFormat() {
        return callLogsFormat;
    }

    public void setCallLogsFormat(String callLogsFormat) {
        this.callLogsFormat = callLogsFormat;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public boolean isMusicSubscriptionAvailable() {
        return isMusicSubscriptionAvailable;
    }

    public void setMusicSubscriptionAvailable(boolean musicSubscriptionAvailable) {
        isMusicSubscriptionAvailable = musicSubscriptionAvailable;
    }

    public boolean isFileSharing() {
        return fileSharing;
    }

    public void setFileSharing(boolean fileSharing) {
        this.fileSharing = fileSharing;
    }

    /*Connection class*/
    public class Connection implements Serializable {
        /**
         * These fields have no accessors; the enclosing SourceInfo reads them directly in asJson
         * and in its lookup methods.
         */
        private Boolean isPrimary;
        private String type;
        private String status;
        private String linkSpeed;
        private String ssid;
        private String passcode;
        private String wifiP2PId;

        /**
         * As a non-static inner class, each Connection keeps a reference to the SourceInfo that
         * created it, so serializing one also serializes that SourceInfo.
         */
        public Connection(Boolean isPrimary, String type, String status, String linkSpeed, String ssid, String passcode, String wifiP2PId) {
            super();
            this.isPrimary = isPrimary;
            this.type = type;
            this.status = status;
            this.linkSpeed = linkSpeed;
            this.ssid = ssid;
            this.passcode = passcode;
            this.wifiP2PId = wifiP2PId;
        }
    }

    /**
     * Also a non-static inner class whose private fields asJson reads directly; it carries only a
     * primary flag and a type string.
     */
    public class Protocol implements Serializable {
        private Boolean isPrimary;
        private String type;

        public Protocol(Boolean isPrimary, String type) {
            super();
            this.isPrimary = isPrimary;
            this.type = type;
        }
    }
}
