package com.minonia.mct.sdk.content.extraction.messages.sms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.bridato.lcc.mm.model.Attribute;
import com.bridato.lcc.mm.model.Message;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.mct.sdk.content.extraction.exceptions.NotDefaultSmsAppException;
import com.minonia.mct.sdk.content.extraction.messages.AbstractClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.AttributeDescription;
import com.minonia.mct.sdk.content.extraction.messages.ClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.MessageDirection;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

public class SmsClientMessageStore extends AbstractClientMessageStore implements ClientMessageStore {

    private static final String TAG = "SmsClientMessageStore";
    
    public static final AttributeDescription protocol = new AttributeDescription("protocol",
            AttributeDescription.DBType.INT, 8, "a");
    public static final AttributeDescription read = new AttributeDescription("read",
            AttributeDescription.DBType.INT, 8, "b");
    public static final AttributeDescription status = new AttributeDescription("status",
            AttributeDescription.DBType.INT, 8, "c");
    public static final AttributeDescription type = new AttributeDescription("type",
            AttributeDescription.DBType.INT, 8, "d");
    public static final AttributeDescription replyPathPresent = new AttributeDescription(
            "reply_path_present", AttributeDescription.DBType.INT, 8, "e");
    public static final AttributeDescription serviceCenter = new AttributeDescription(
            "service_center", AttributeDescription.DBType.STRING, 8, "f");
    public static final AttributeDescription locked = new AttributeDescription(
            "locked", AttributeDescription.DBType.INT, 8, "g");
    public static final AttributeDescription errorCode = new AttributeDescription(
            "error_code", AttributeDescription.DBType.INT, 8, "h");
    public static final AttributeDescription seen = new AttributeDescription(
            "seen", AttributeDescription.DBType.INT, 8, "i");
    public static final AttributeDescription smsCc = new AttributeDescription("sms_cc",
            AttributeDescription.DBType.INT, 8, "j");
    /** The type column by its own name, for selections written against the sms table. */
    public static final AttributeDescription TYPE_COLUMN = new AttributeDescription("type",
            AttributeDescription.DBType.INT, 8, "type");
    
    /**
     * Returned by getExtendedDescriptions. Because sms_cc is kept out of attributes, it is never
     * handed to putAttributes or readCursorAttributes and travels only through putThreadId and
     * addRecipients.
     */
    static final AttributeDescription[] smsCcAttributes = new AttributeDescription[] {
            smsCc
    };

    /**
     * The seven columns that are copied generically in both directions. Read, seen and sms_cc are
     * left out because addMessage sets read and seen itself and sms_cc goes through the thread
     * lookup.
     */
    static final AttributeDescription[] attributes = new AttributeDescription[] {
            protocol, status, type, replyPathPresent, serviceCenter, locked, errorCode
    };
    
    /**
     * Keyed by attributeName and filled once in the constructor from attributes, so it holds the
     * same seven entries; addMessage hands it to putAttributes.
     */
    HashMap<String, AttributeDescription> attributeMap = null;
    
    /**
     * findMessageIds fills the placeholders by position in this order: address, type, body, lower
     * date bound, upper date bound. Reordering the clauses here requires reordering that array
     * too.
     */
    final String duplicateSelection = "address=? and " + type.columnName + "=? and body=? and date>=? and date<=?";

    /**
     * Create an SmsClientMessageStore
     * 
     * Note that tcpMaxConnections is passed in but not used.
     */
    public SmsClientMessageStore(Log log,
            ContentResolver contentResolver,
            int deviceOsLevel,
            int tcpMaxConnections, int duplicateQueryToleranceInDays) {
        super(MessageType.SMS, log, contentResolver, deviceOsLevel, 
                1048576, duplicateQueryToleranceInDays);
        attributeMap = new HashMap<String,AttributeDescription>(attributes.length);
        for (AttributeDescription atd : attributes) {
            attributeMap.put(atd.attributeName, atd);
        }
     }
    
    @Override
    public final String addMessage(Message message) throws MessageException {
        log.debug(TAG, "addMessage() - start");
        String id = null;
        try {
            long start = System.currentTimeMillis();

            // Real Insertion
            ContentResolver cr = contentResolver;
            Uri uri = Uri.parse("content://sms");
            ContentValues values = new ContentValues();
            long time = -1;
            String address = null;
            // Direction is compared case-insensitively with OUT, and any other value takes the
            // incoming branch. Outgoing messages use only the first recipient; an empty recipient
            // list throws inside the try and surfaces as a MessageException.
            if (message.getDirection().equalsIgnoreCase(MessageDirection.OUT.toString())) {
                time = message.getSent().getTime();
                address = message.getRecipients().get(0).toString();
                // date_sent is written only when deviceOsLevel is above 13. In both branches it
                // takes the received time, which buildMessage reads back into received for
                // outgoing rows.
                if (deviceOsLevel > 13) {
                    values.put("date_sent", message.getReceived().getTime());
                }
            } else {
                time = message.getReceived().getTime();
                address = message.getSender();
                if (deviceOsLevel > 13) {
                    values.put("date_sent", message.getReceived().getTime());
                }
            }

            values.put("date", time);
            // Whitespace is removed so that the stored address matches what findMessageIds binds
            // and what buildMessage produces; for example, "12 34" is stored as "1234".
            values.put("address", StringUtils.deleteWhitespace(address));
            values.put("subject", message.getTitle());
            values.put("body", message.getBody());
            putAttributes(values, message.getAttributes(), attributeMap);
            // Put after putAttributes so read and seen always end up as 1 in the inserted row,
            // since ContentValues.put replaces any earlier value under the same key.
            values.put(read.columnName, "1");
            values.put(seen.columnName, "1");
            // Must run before the insert because it may add thread_id to values. A failed lookup
            // throws here, so nothing is inserted.
            putThreadId(message, values);

            Uri messageUri = cr.insert(uri, values);
            if (messageUri == null) {
                throw new MessageException("No message URI returned from insertion");
            } else {
                // The last segment of the returned row URI is the numeric id, which is returned
                // with an "s" prefix; for example, a URI ending in 42 gives "s42". An id of "0" is
                // raised as NotDefaultSmsAppException instead of being returned.
                id = messageUri.getLastPathSegment();
                if ("0".equals(id)) {
                    throw new NotDefaultSmsAppException();
                }

                log.debug(TAG, "Inserted %s returned id: %s%s - elapsed=%d mls",
                        messageUri, "s", id,
                        (System.currentTimeMillis() - start));
            }
        } catch (Exception e) {
            log.debug(TAG, "Failed to insert a message", e);
            logMessage(message);
            // MessageExceptions thrown above, including the null-URI one, pass through unchanged
            // after logging. Anything else is wrapped, so callers always receive a
            // MessageException.
            if (e instanceof MessageException) {
                throw (MessageException)e;
            } else {
                throw new MessageException(e);
            }
        }
        return "s" + id;
    }
    
    @Override
    public final int getMessageCount(boolean fromStart) throws MessageException {
        // fromStart is not consulted, so every call counts the SMS provider in the same way.
        return super.countMessages(Uri.parse("content://sms"), false);
    }
    
    @Override
    public final List<String> findMessageIds(Message message, long toleranceInMls)
            throws MessageException {
        boolean outgoing = message.getDirection().equalsIgnoreCase(MessageDirection.OUT.toString());
        // The timestamp is chosen the same way addMessage chooses the value for the date column,
        // so a stored message matches its own duplicate query.
        long timeStamp = (outgoing ? message.getSent() : message.getReceived()).getTime();

        String address = null;
        if (outgoing) {
            address = StringUtils.deleteWhitespace(message.getRecipients().get(0).toString());
        } else {
            address = StringUtils.deleteWhitespace(message.getSender());
        }
        // deleteWhitespace returns null for null input, so a missing sender or recipient becomes
        // "" and the query binds an empty string instead of a null argument.
        if (address == null) { 
            address = ""; 
        }
        String body = message.getBody();
        if (body == null) {
            body = "";
        }

        // the date range is the exact time stamp; toleranceInMls is not applied
        final String[] selectionParams = new String[] {
                address,
                findAttributeValue(type.attributeName, message.getAttributes()),
                body,
                String.valueOf(timeStamp - 0L),
                String.valueOf(timeStamp + 0L)
        };
        // The second selection argument comes from findAttributeValue on the message's own type
        // attribute, so a match depends on that attribute agreeing with the stored type column.
        Cursor cursor = null;
        List<String>  ids = new ArrayList<String>();
        try {
            // Collects the ids of all messages matching selectionParams, oldest first.
            cursor = contentResolver
                    .query(Uri.parse("content://sms"), new String[] { "_id" },
                            duplicateSelection, selectionParams, "date ASC");
            // A null cursor throws inside the try, so the catch below wraps it again; callers get
            // a MessageException whose cause is this first one.
            if (cursor == null) {
                log.error(TAG, "Failed to query a message");
                logMessage(message);
                throw new MessageException();
            }
            while (cursor.moveToNext()) {
                  // Ids get the same "s" prefix that addMessage returns, so a caller can compare
                  // them directly. Because of "date ASC", the first entry is the oldest copy.
                  ids.add("s" + cursor.getLong(0));
            }
        } catch (Exception e) {
            throw new MessageException(e);
        } finally {
            closeQuietly(cursor);
        }
        return ids;
    }

    private void putThreadId(Message message, ContentValues values) throws MessageException {
        String smsCc = null;
        try {
            // A MessageException from the lookup is ignored, which leaves smsCc null; the message
            // is then inserted without a thread_id.
            smsCc = findAttributeValue("sms_cc", message.getAttributes());
        } catch (MessageException e) {
            // no recipients, ok
        }
        if (smsCc != null) {
            Uri uri = Uri.parse("content://mms-sms/threadID");
            Uri.Builder builder = uri.buildUpon();
            // Each comma-separated entry becomes its own recipient parameter; for example, "a,b,"
            // builds threadID?recipient=a&recipient=b. String.split drops the trailing empty entry
            // that addRecipients leaves.
            for (String r : smsCc.split(",")) {
                builder.appendQueryParameter("recipient", r);
            }

            uri = builder.build();

            Cursor c = null;
            try {
                c = contentResolver.query(uri, new String[] { "_id" },
                        null, null, null);
                if (c == null)  {
                    log.error(TAG, "Error occurred querying for thread id");
                    throw new MessageException("No thread id generated");
                }

                // Only the first row's _id is used. A null or empty cursor throws a
                // MessageException, the catch below wraps it once more, and addMessage then
                // abandons the insert.
                if (c.moveToFirst()) {
                    values.put("thread_id", c.getLong(0));
                } else {
                    log.error(TAG, "Error occurred getting thread id");
                    throw new MessageException("No thread id generated");
                }
            } catch (Exception e) {
                throw new MessageException(e);
            } finally {
                closeQuietly(c);
            }
        }
    }

    private int getMessageType(Cursor cursor, int columnIndex) {
        // -1 marks both a null column and any Throwable from the cursor, and buildMessage treats
        // it as a row to skip by returning null.
        int type = -1;
        try {
            if (!cursor.isNull(columnIndex)) {
                type = cursor.getInt(columnIndex);
            }
        } catch (Throwable t) {
            log.error(TAG, "unable to get msg type: ", t);
        }
        return type;
    }

    /**
     * Build a message given a cursor for an SMS
     * 
     * @param cursor the database query
     * @param titleColumnIndex column index of the title
     * @param bodyColumnIndex column index of the body
     * @param typeColumnIndex column index for the type
     * @param addressColumnIndex column index of the phone number
     * @param dateColumnIndex column index of the system time stamp
     * @param sentColumnIndex column index of the sent timestamp, or -1
     * @param threadIdColunmIndex column index of the thread id
     * @return the message, or null if the cursor or the type is missing
     * @throws MessageException
     */
    public final Message buildMessage(Cursor cursor,
            int titleColumnIndex, int bodyColumnIndex,
            int typeColumnIndex, int addressColumnIndex,
            int dateColumnIndex, int sentColumnIndex,
            int threadIdColunmIndex) throws MessageException {
        Message msg = new Message();
        msg.setType(MessageType.SMS.toString());
        if (cursor != null) {
            int msgType = getMessageType(cursor, typeColumnIndex);
            if (msgType == -1) {
                return null;
            }

            if (!cursor.isNull(titleColumnIndex)) {
                msg.setTitle(cursor.getString(titleColumnIndex));
            }

            if (!cursor.isNull(bodyColumnIndex)) {
                msg.setBody(cursor.getString(bodyColumnIndex));
            }

            String address = StringUtils.deleteWhitespace(cursor.getString(addressColumnIndex));
            long date = cursor.getLong(dateColumnIndex);
            // Type 1 is the only value read as incoming. Every other non-null type, such as 2, is
            // built as outgoing, with the address as its single recipient and the date column as
            // its sent time.
            if (msgType == 1) {
                msg.setSender(address);
                msg.setReceived(new Date(date));
                msg.setDirection(MessageDirection.IN.toString());
            } else {
                msg.getRecipients().add(address);
                msg.setSent(new Date(date));
                msg.setDirection(MessageDirection.OUT.toString());

                // there's a special date sent column if it's outgoing
                if (sentColumnIndex != -1 && !cursor.isNull(sentColumnIndex)) {
                    // For outgoing messages, date_sent goes into received, which is the mirror of
                    // how addMessage writes date_sent.
                    msg.setReceived(new Date(cursor.getLong(sentColumnIndex)));
                }
            }

            // Only the seven descriptions in attributes are passed, so read, seen and sms_cc are
            // not requested from the row here.
            readCursorAttributes(cursor, msg.getAttributes(), attributes);

            // For outgoing messages, the other recipients of the conversation are looked up
            // in the mms-sms database and added as an sms_cc attribute.
            if (msgType != 1) {
                // threadIdColunmIndex is read only on this branch, so for incoming rows its value
                // does not matter.
                addRecipients(msg.getAttributes(), cursor.getLong(threadIdColunmIndex));
            }

            return msg;
        }
        // A null cursor yields null, the same as a missing type, so callers must check the result
        // before using it.
        return null;
    }

    /**
     * Every failure in this method is printed and swallowed, so buildMessage still returns the
     * message, just without sms_cc.
     */
    private void addRecipients(Vector<Attribute> attributes, long threadId) {
        Cursor cc = null;
        try {
            cc = contentResolver.query(Uri.parse("content://mms-sms/conversations/" +
                    String.valueOf(threadId) + "/recipients"),
                    new String[] { "recipient_ids" },
                    null, null, null);
            // Only the first row of the recipients query is read. Its recipient_ids value is a
            // space-separated list of ids, such as "3 7".
            if (cc != null && cc.moveToNext()) {
                String recipientIds = cc.getString(0);
                if (recipientIds != null) {
                    String[] values = recipientIds.split(" ");
                    // A single id adds no sms_cc attribute; two or more ids are each resolved to
                    // an address.
                    if (values.length > 1) {
                        StringBuilder buf = new StringBuilder();
                        String[] queryParams = new String[] { "address" };
                        // Each id is looked up in canonical-addresses, and an id with no row is
                        // skipped. Every resolved address is followed by a comma, so ids 3 and 7
                        // resolving to "a" and "b" give "a,b,".
                        for (String v : values) {
                            Cursor c2 = null;
                            try {
                                c2 = contentResolver.query(Uri.parse("content://mms-sms/canonical-addresses"),
                                        queryParams, "_id = ?", new String[] { v }, null);
                                if (c2 != null && c2.moveToNext()) {
                                    String n = c2.getString(c2.getColumnIndex("address"));
                                    buf.append(StringUtils.deleteWhitespace(n)).append(',');
                                }
                            } catch(Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                closeQuietly(c2);
                            }
                        }
                        // The attribute is added even when no id resolved, in which case its value
                        // is the empty string.
                        Attribute attribute = new Attribute();
                        attribute.setName("sms_cc");
                        attribute.setValue(buf.toString());
                        attributes.add(attribute);
                    }
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(cc);
        }
    }

    @Override
    public final AttributeDescription[] getMessageDescriptions() {
        // The same static array is returned on every call, so changing an element through it
        // affects every instance.
        return attributes;
    }

    @Override
    public final AttributeDescription[] getExtendedDescriptions() {
        return smsCcAttributes;
    }

    @Override
    public final AttributeDescription[] getAttachmentDescriptions() {
        // Null, not an empty array, is returned, so callers must check for it before iterating.
        return null;
    }
}
