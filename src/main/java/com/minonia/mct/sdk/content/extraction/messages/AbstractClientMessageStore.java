/*
 * Shared base for SMS and MMS message stores that read and write messages through an Android
 * ContentResolver. It counts messages with an optional age cutoff and deletes single rows by id.
 * It maps Cursor columns to Attribute lists and maps Attribute lists back to ContentValues, and in
 * both directions it filters each AttributeDescription by the maxLevel limit. It also converts
 * Message objects to and from org.json JSON, where subclasses supply the message, attachment and
 * extended descriptions that decide which JSON attributes are read back. logMessage and its format
 * helpers build a debug dump of a whole message.
 */
package com.minonia.mct.sdk.content.extraction.messages;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.bridato.lcc.mm.model.Attachment;
import com.bridato.lcc.mm.model.Attribute;
import com.bridato.lcc.mm.model.Message;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.mct.sdk.content.extraction.messages.mms.MmsClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.sms.SmsClientMessageStore;
import com.minonia.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A convenience abstract base class which implements a few common methods
 * that might be useful for any client message store implementation.
 */
public abstract class AbstractClientMessageStore implements ClientMessageStore {

    /**
     * Selects the SMS or MMS branch in countMessages and is the start of the log tag.
     */
    private final MessageType messageType;
    protected final Log log;
    protected final ContentResolver contentResolver;
    /**
     * Highest AttributeDescription level this store reads or writes; descriptions with a greater
     * level are skipped by every mapping method here.
     */
    protected final int maxLevel;
    /** The store level under the name the SMS store reads it by. */
    protected final int deviceOsLevel;

    /**
     * Age limit in days used by recent counts; -1 turns the age filter off.
     */
    private int maxAgeDays = -1;
    private final String logTag;
    private final int typeCode;

    public AbstractClientMessageStore(MessageType messageType,
                             Log log,
                             ContentResolver contentResolver,
                             int maxLevel,
                             int typeCode,
                             int maxAgeDays) {
        this.messageType = messageType;
        this.log = log;
        this.contentResolver = contentResolver;
        this.maxLevel = maxLevel;
        // Both level fields receive the same constructor value.
        this.deviceOsLevel = maxLevel;
        this.typeCode = typeCode;
        this.maxAgeDays = maxAgeDays;
        this.logTag = this.messageType.toString() + "ClientMessageStore";
    }

    /**
     * An internal convenience method to count messages in response
     * to a cursor size count type query.
     *
     * @param recent boolean flag. If true, will only count messages less than maxAgeDays old
     * @return count of messages according to given criteria
     */
    protected final int countMessages(Uri uri, boolean recent) throws MessageException {
        Cursor c = null;
        try {

            // Decide the proper where clause and argument list based on the passed in flags
            String where;
            String[] args = null;
            // The where clause excludes rows whose type column is 3, and adds a date bound only
            // when a recent count is asked for and an age limit is set; for any other message type
            // the clause stays null.
            if (messageType == MessageType.SMS) {
                if (recent && maxAgeDays != -1) {
                    where = SmsClientMessageStore.type.column + " !=3 AND date >?" ;
                } else {
                    where = SmsClientMessageStore.type.column + " !=3";
                }
            } else if (messageType == MessageType.MMS) {
                if (recent && maxAgeDays != -1) {
                    where = MmsClientMessageStore.type.column + " !=3 AND date >?" ;
                } else {
                    where = MmsClientMessageStore.type.column + " !=3";
                }
            } else {
                where = null;
            }

            // If we're supposed to be filtering by the recent, add an argument
            if (recent && maxAgeDays != -1) {
                // With maxAgeDays 7, SMS subtracts 7 * 86,400,000 = 604,800,000 ms from the
                // current time, while MMS subtracts 604,800 from the current time in seconds,
                // matching each table's date unit; the long casts keep large day counts from
                // overflowing int arithmetic.
                long cutoff = 0;
                if (messageType == MessageType.SMS) {
                    // For SMS, the date resolution is in milliseconds
                    cutoff = System.currentTimeMillis() -
                             ((long)maxAgeDays * 24L * 60L * 60L * 1000L);
                } else if (messageType == MessageType.MMS) {
                    // For MMS, the date resolution is in seconds
                    cutoff = (System.currentTimeMillis() / 1000L) -
                             ((long)maxAgeDays * 24L * 60L * 60L);
                }
                args = new String[]{ String.valueOf(cutoff) };
            }

            // The count is the row count of a cursor over the matching rows, and the finally block
            // closes that cursor on every path.
            c = contentResolver.query(uri, null, where, args, null);
            if (c == null) {
                log.error(logTag, "Error occurred querying size");
                throw new MessageException();
            } else {
                log.debug(logTag, "Returning size: %d", c.getCount());
                return c.getCount();
            }
        } catch (Exception e) {
            // Any failure, including the null-cursor case above, reaches the caller as a
            // MessageException wrapping the cause.
            throw new MessageException(e);
        } finally {
            closeQuietly(c);
        }
    }

    /**
     * Basic delete message given type-specific uri and message id
     */
    protected final void deleteMessage(Uri uri, String id) throws MessageException {
        log.debug(logTag, "  deleteMessage where id: %s",id);
        // Deleting by _id must remove exactly one row; zero rows, as for an unknown id, or more
        // than one row both throw.
        int result = contentResolver.delete(uri, "_id=?", new String[]{ id });
        if (result != 1) {
            log.error(logTag, "Failed to delete message");
            throw new MessageException("Failed to delete message");
        }
    }

    /**
     * Creates attributes for all non-null matching columns of a Cursor given an array of
     * attribute descriptions, skipping descriptions above the store's attribute level.
     *
     * This function will add all the attributes it creates to the supplied
     * vector of attributes.
     */
    protected final void readCursorAttributes(Cursor c, Vector v, AttributeDescription[] descriptions) {
        int index;
        // Values are always stored as strings: INT and LONG columns go through String.valueOf, so
        // a LONG column holding 1500 becomes "1500". Null columns add nothing, and a description
        // with any other dbType is skipped.
        for(AttributeDescription d : descriptions) {
            if(d.level <= maxLevel) {
                index = c.getColumnIndex(d.column);
                if(!c.isNull(index)) {
                    if(d.dbType.equals(AttributeDescription.DBType.STRING)) {
                        v.add(createAttribute(d.name, c.getString(index)));
                    } else if(d.dbType.equals(AttributeDescription.DBType.INT)) {
                        v.add(createAttribute(d.name, String.valueOf(c.getInt(index))));
                    } else if(d.dbType.equals(AttributeDescription.DBType.LONG)) {
                        v.add(createAttribute(d.name, String.valueOf(c.getLong(index))));
                    }
                }
            }
        }
    }

    /**
     * Utility function for creating an Attribute object with key and value
     *
     * @return Attribute created from supplied parameters
     */
    protected static Attribute createAttribute(String key, String value) {
        // Builds a fresh Attribute each call, so the caller owns the result.
        Attribute ret = new Attribute();
        ret.setName(key);
        ret.setValue(value);
        return ret;
    }

    /**
     * Reverse of readCursorAttributes: attributes with no description for their name, or with a
     * description above maxLevel, are skipped. INT and LONG values are parsed from the attribute
     * string, so a non-numeric value throws NumberFormatException.
     */
    protected final void putAttributes(ContentValues values,
                                       Vector attributes,
                                       HashMap<String, AttributeDescription> descriptions) {
        for(Attribute a : (Vector<Attribute>) attributes) {
            AttributeDescription description = descriptions.get(a.getName());
            if (description == null) {
                continue;
            }
            if(description.level <= maxLevel) { 
                if(description.dbType.equals(AttributeDescription.DBType.STRING)) {
                    values.put(description.column, a.getValue());
                } else if(description.dbType.equals(AttributeDescription.DBType.INT)) {
                    values.put(description.column, Integer.valueOf(a.getValue()));
                } else if(description.dbType.equals(AttributeDescription.DBType.LONG)) {
                    values.put(description.column, Long.valueOf(a.getValue()));
                }
            }
        }
    }

    /**
     * Returns the first attribute with exactly this name, so with duplicates the earliest in the
     * vector wins; an absent name throws MessageException instead of returning null.
     */
    protected static String findAttributeValue(String name, Vector v) throws MessageException {
        for(Attribute a : (Vector<Attribute>) v) {
            if(a.getName().equals(name)) {
                return a.getValue();
            }
        }
        throw new MessageException("Attribute " + name + " not found");
    }

    /**
     * Close the given cursor without throwing an exception.
     */
    protected static void closeQuietly(Cursor c) {
        if(c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Log an informational statement describing the message.
     */
    protected final void logMessage(Message m) {
        // Only do this if logging is turned on
        if ((m == null) || (!log.isDebugEnabled())) {
            return;
        }

        // The output is a brace-wrapped, comma-separated list of NAME:value pairs that keeps a
        // trailing comma after the last entry; sent and received are logged as epoch milliseconds
        // or as null.
        StringBuilder sb = new StringBuilder("{");

        // Basic message items
        sb.append("ID:").append(m.getId()).append(", ");
        sb.append("CORRELATIONID:").append(m.getCorrelationId()).append(", ");
        sb.append("TYPE:").append(m.getType()).append(", ");
        sb.append("SUBTYPE:").append(m.getSubType()).append(", ");
        sb.append("SENDER:").append(m.getSender()).append(", ");
        sb.append(formatStringList(m.getRecipients(), "RECIPIENTS")).append(", ");
        sb.append("BODY:").append(m.getBody()).append(", ");
        if (m.getSent() != null) {
            sb.append("SENT:").append(m.getSent().getTime()).append(", ");
        } else {
            sb.append("SENT:null, ");
        }
        if (m.getReceived() != null) {
            sb.append("RECEIVED:").append(m.getReceived().getTime()).append(", ");
        } else {
            sb.append("RECEIVED:null, ");
        }
        sb.append("DIRECTION:").append(m.getDirection()).append(", ");
        sb.append("DURATION:").append(m.getDuration()).append(", ");
        sb.append("DEVICEID:").append(m.getDeviceId()).append(", ");
        sb.append("LANGUAGE:").append(m.getLanguage()).append(", ");

        sb.append("STATUS:").append(m.getStatus()).append(", ");
        sb.append("TITLE:").append(m.getTitle()).append(", ");
        sb.append(formatAttachments(m.getAttachments())).append(", ");
        sb.append(formatAttributes(m.getAttributes())).append(", ");

        sb.append("}");
        log.debug(logTag, sb.toString());
    }

    /**
     * Title RECIPIENTS with [a, b] gives {RECIPIENTS:a,b,}, and an empty list gives {RECIPIENTS:}.
     */
    private static String formatStringList(Vector<String> list, String title) {
        StringBuilder sb = new StringBuilder();

        sb.append("{"+title+":");
        for (String s : list) {
            sb.append(s);
            sb.append(",");
        }
        sb.append("}");

        return sb.toString();
    }

    /**
     * Each attachment prints all six fields, including the whole content value, followed by a
     * comma.
     */
    private String formatAttachments(Vector<Attachment> list) {
        StringBuilder sb = new StringBuilder();

        sb.append("{");
        for (Attachment a : list) {
            sb.append("{FILENAME:" + a.getFilename() +
                        ", CHECKSUM:" + a.getChecksum() +
                        ", CONTENT:" + a.getContent() +
                        ", CONTENTTOKEN:" + a.getContentToken() +
                        ", CONTENTTYPE:" + a.getContentType() +
                        ", SIZE:" + a.getSize() + ", }");
            sb.append(",");
        }
        sb.append("}");

        return sb.toString();
    }

    /**
     * Attributes x=1 and y=2 give {x:1,y:2,}.
     */
    private static String formatAttributes(Vector<Attribute> list) {
        StringBuilder sb = new StringBuilder();

        sb.append("{");
        for (Attribute attr : list) {
            sb.append(attr.getName());
            sb.append(":");
            sb.append(attr.getValue());
            sb.append(",");
        }
        sb.append("}");

        return sb.toString();
    }

    /**
     * @return AttributeDescription[] describing the attributes of a message.
     * Descriptions with a level above the store's attribute level are skipped.
     */
    protected abstract AttributeDescription[] getMessageDescriptions();

    /*
     * @return AttributeDescription[] describing the attachment, or null if none.
     * Descriptions with a level above the store's attribute level are skipped.
     */
    protected abstract AttributeDescription[] getAttachmentDescriptions();
    
    /*
     * @return AttributeDescription[] describing extended message attributes, or null if none.
     * Descriptions with a level above the store's attribute level are skipped.
     */
    protected abstract AttributeDescription[] getExtendedDescriptions();

    /**
     * Builds one JSON object per message: sent and received appear only when set, as epoch
     * milliseconds, and attributes and attachments appear only when non-empty. A JSONException
     * stops the filling, and the partly built object is still returned.
     */
    @Override
    public final JSONObject messageToJson(Message m) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("id", m.getId());
            ret.put("type", m.getType());
            ret.put("subtype", m.getSubType());
            ret.put("sender", m.getSender());
            ret.put("title", m.getTitle());
            ret.put("recipients", stringsToJsonArray(m.getRecipients()));
            ret.put("body", m.getBody());
            if(m.getSent() != null) {
                ret.put("sent", m.getSent().getTime());
            }
            if(m.getReceived() != null) {
                ret.put("received", m.getReceived().getTime());
            }
            ret.put("direction", m.getDirection());
            ret.put("duration", m.getDuration());
            if (m.getAttributes() != null && !m.getAttributes().isEmpty()) {
                ret.put("attributes", attributesToJson(m.getAttributes()));
            }
            if(m.getAttachments() != null && !m.getAttachments().isEmpty()) {
                ret.put("attachments", attachmentsToJson(m.getAttachments()));
            }
        } catch(JSONException e) {
        }
        return ret;
    }

    /**
     * Every key is optional, and a missing key leaves the Message default. If a JSONException
     * occurs, for example when sent is not a number, the remaining keys are skipped and the partly
     * filled Message is returned.
     */
    @Override
    public final Message jsonToMessage(JSONObject o) {
        Message m = new Message();
        try {
            if(o.has("id")) {
                m.setId(o.getString("id"));
            }
            if(o.has("type")) {
                m.setType(o.getString("type"));
            }
            if(o.has("subtype")) {
                m.setSubType(o.getString("subtype"));
            }
            if(o.has("title")) {
                m.setTitle(o.getString("title"));
            }
            if(o.has("sender")) {
                m.setSender(o.getString("sender"));
            }
            if(o.has("body")) {
                m.setBody(o.getString("body"));
            }
            // sent and received are read as epoch milliseconds, the same form messageToJson
            // writes.
            if(o.has("sent")) {
                m.setSent(new Date(o.getLong("sent")));
            }
            if(o.has("received")) {
                m.setReceived(new Date(o.getLong("received")));
            }
            if(o.has("recipients")) {
                // Recipients are appended to the vector the Message already holds rather than
                // replacing it.
                JSONArray recipientsArray = o.getJSONArray("recipients");
                for(int j = 0; j < recipientsArray.length(); j++) {
                    String s = recipientsArray.getString(j);
                    m.getRecipients().add(s);
                }
            }
            if(o.has("attributes")) {
                log.debug(logTag, "There are attributes to add to messages");
                // Each entry is a single-key object as written by attributesToJson. Its key is
                // kept only if a description of that name exists at a level within maxLevel.
                // Extended descriptions are checked first, and a name present in both lists is
                // added once per list.
                JSONArray attrArray = o.getJSONArray("attributes");
                for(int j = 0; j < attrArray.length(); j++) {
                    JSONObject attrObject = attrArray.getJSONObject(j);
                    if (getExtendedDescriptions() != null) {
                        parseAttributes(attrObject, m.getAttributes(), getExtendedDescriptions());
                    }
                    parseAttributes(attrObject, m.getAttributes(), getMessageDescriptions());
                }
            }
            if(o.has("attachments")) {
                JSONArray attArray = o.getJSONArray("attachments");
                for(int j = 0; j < attArray.length(); j++) {
                    JSONObject attObject = attArray.getJSONObject(j);
                    Attachment a = jsonToAttachment(attObject);
                    m.getAttachments().add(a);
                }
            }
            if(o.has("direction")) {
                m.setDirection(o.getString("direction"));
            }
            if(o.has("duration")) {
                m.setDuration(Long.valueOf(o.getLong("duration")));
            }
        } catch(JSONException e) {
        }
        return m;
    }
 
    private static JSONArray stringsToJsonArray(Vector<String> strings) {
        JSONArray ret = new JSONArray();
        for(String s : strings) {
            ret.put(s);
        }
        return ret;
    }

    /**
     * Writes each attribute as its own one-key object, such as [{"color":"red"},{"size":"2"}], so
     * attributes with the same name stay separate entries.
     */
    private static JSONArray attributesToJson(Vector<Attribute> attributes) throws JSONException {
        JSONArray ret = new JSONArray();
        JSONObject attrObject;
        for(Attribute a : attributes) {
            attrObject = new JSONObject();
            attrObject.put(a.getName(), a.getValue());
            ret.put(attrObject);
        }
        return ret;
    }

    /**
     * Attachment keys carry an att_ prefix and match the keys jsonToAttachment reads; the
     * attributes array is written for every attachment, as [] when it is empty.
     */
    private JSONArray attachmentsToJson(Vector<Attachment> attachments) throws JSONException {
        JSONArray ret = new JSONArray();
        JSONObject attObject;
        for(Attachment a : attachments) {
            attObject = new JSONObject();
            attObject.put("att_filename", a.getFilename());
            attObject.put("att_checksum", a.getChecksum());
            attObject.put("att_content", a.getContent());
            attObject.put("att_content_token", a.getContentToken());
            attObject.put("att_content_type", a.getContentType());
            attObject.put("att_size", a.getSize());
            attObject.put("attributes", attributesToJson(a.getAttributes()));
            ret.put(attObject);
        }
        return ret;
    }

    /**
     * Looks up each description's name in the object rather than walking the object's keys, so
     * JSON keys without a description are dropped: {"a":"1","z":"9"} with a description only for a
     * adds just a=1.
     */
    private void parseAttributes(JSONObject o, Vector v, AttributeDescription[] descriptions) throws JSONException {
        for(AttributeDescription d : descriptions) {
            if(d.level <= maxLevel && o.has(d.name)) {
                v.add(createAttribute(d.name, o.getString(d.name)));
            }
        }
    }

    /**
     * Reads the keys written by attachmentsToJson. Attachment attributes are parsed only when the
     * subclass supplies attachment descriptions and are ignored otherwise.
     */
    private Attachment jsonToAttachment(JSONObject o) throws JSONException {
        log.debug(logTag, "createAttachmentFromJSON");
        Attachment a = new Attachment();
        if(o.has("att_content")) {
            a.setContent(o.getString("att_content"));
        }
        if(o.has("att_content_type")) {
            a.setContentType(o.getString("att_content_type"));
        }
        if(o.has("att_filename")) {
            a.setFilename(o.getString("att_filename"));
        }
        if(o.has("att_checksum")) {
            a.setChecksum(o.getString("att_checksum"));
        }
        if(o.has("att_content_token")) {
            a.setContentToken(o.getString("att_content_token"));
        }
        if(o.has("att_size")) {
            a.setSize(Long.valueOf(o.getLong("att_size")));
        }
        if (getAttachmentDescriptions() != null && o.has("attributes")) {
            log.debug(logTag, "There are attributes to add to this attachment");
            JSONArray attrArray = o.getJSONArray("attributes");
            for(int j = 0; j < attrArray.length(); j++) {
                JSONObject attrObject = attrArray.getJSONObject(j);
                parseAttributes(attrObject, a.getAttributes(), getAttachmentDescriptions());
            }
        }
        return a;
    }

}
