package com.minonia.mct.sdk.content.extraction.messages.mms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bridato.lcc.mm.model.Attachment;
import com.bridato.lcc.mm.model.Attribute;
import com.bridato.lcc.mm.model.Message;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.mct.sdk.content.extraction.exceptions.NotDefaultSmsAppException;
import com.minonia.mct.sdk.content.extraction.messages.AbstractClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.AttributeDescription;
import com.minonia.mct.sdk.content.extraction.messages.AttributeDescription.DBType;
import com.minonia.mct.sdk.content.extraction.messages.ClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.MessageDirection;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.IOUtils;

/**
 * Reads and writes MMS through content://mms: the pdu row, its addresses (content://mms/ID/addr)
 * and its parts (content://mms/ID/part). Part data is copied to files under the attachment folder
 * and travels as the attachment's content token. Ids carry an "m" prefix.
 */
public class MmsClientMessageStore extends AbstractClientMessageStore implements ClientMessageStore {

    private static final String TAG = "MmsClientMessageStore";
    private static final Uri MMS_URI = Uri.parse("content://mms");

    public static final AttributeDescription MSG_BOX = new AttributeDescription("msg_box", DBType.INT, 8, "a");
    public static final AttributeDescription DATE = new AttributeDescription("date", DBType.LONG, 8, "date");
    public static final AttributeDescription READ = new AttributeDescription("read", DBType.INT, 8, "b");
    public static final AttributeDescription CONTENT_TYPE = new AttributeDescription("ct_t", DBType.STRING, 8, "c");
    public static final AttributeDescription MESSAGE_CLASS = new AttributeDescription("m_cls", DBType.STRING, 8, "d");
    public static final AttributeDescription MESSAGE_ID = new AttributeDescription("m_id", DBType.STRING, 8, "e");
    public static final AttributeDescription MESSAGE_SIZE = new AttributeDescription("m_size", DBType.INT, 8, "f");
    public static final AttributeDescription MESSAGE_TYPE = new AttributeDescription("m_type", DBType.INT, 8, "g");
    public static final AttributeDescription MMS_VERSION = new AttributeDescription("v", DBType.INT, 8, "h");
    public static final AttributeDescription EXPIRY = new AttributeDescription("exp", DBType.LONG, 8, "i");
    public static final AttributeDescription PRIORITY = new AttributeDescription("pri", DBType.INT, 8, "j");
    public static final AttributeDescription READ_REPORT = new AttributeDescription("rr", DBType.INT, 8, "k");
    public static final AttributeDescription REPORT_ALLOWED = new AttributeDescription("rpt_a", DBType.INT, 8, "l");
    public static final AttributeDescription RESPONSE_STATUS = new AttributeDescription("resp_st", DBType.INT, 8, "m");
    public static final AttributeDescription RESPONSE_TEXT = new AttributeDescription("resp_txt", DBType.STRING, 8, "n");
    public static final AttributeDescription RETRIEVE_TEXT = new AttributeDescription("retr_txt", DBType.STRING, 8, "o");
    public static final AttributeDescription RETRIEVE_TEXT_CHARSET = new AttributeDescription("retr_txt_cs", DBType.INT, 8, "p");
    public static final AttributeDescription TRANSACTION_ID = new AttributeDescription("tr_id", DBType.STRING, 8, "q");
    public static final AttributeDescription DELIVERY_REPORT = new AttributeDescription("d_rpt", DBType.INT, 8, "r");
    public static final AttributeDescription LOCKED = new AttributeDescription("locked", DBType.INT, 8, "s");
    public static final AttributeDescription TEXT_ONLY = new AttributeDescription("text_only", DBType.INT, 19, "t");
    public static final AttributeDescription SUBJECT_CHARSET = new AttributeDescription("sub_cs", DBType.INT, 8, "u");

    /** Attributes that are no pdu column: the type and charset of each address, in address order. */
    public static final AttributeDescription ADDRESS_TYPES = new AttributeDescription("addr_types", DBType.STRING, 8, "v");
    public static final AttributeDescription ADDRESS_CHARSETS = new AttributeDescription("addr_charsets", DBType.STRING, 8, "w");
    /** The type column of the addr table (137 = from, 151 = to, 130 = cc, 129 = bcc). */
    public static final AttributeDescription ADDR_TYPE = new AttributeDescription("type", DBType.INT, 8, "type");

    public static final AttributeDescription PART_SEQ = new AttributeDescription("seq", DBType.INT, 8, "pa");
    public static final AttributeDescription PART_NAME = new AttributeDescription("name", DBType.STRING, 8, "pb");
    public static final AttributeDescription PART_CHARSET = new AttributeDescription("chset", DBType.INT, 8, "pc");
    public static final AttributeDescription PART_CONTENT_ID = new AttributeDescription("cid", DBType.STRING, 8, "pd");
    public static final AttributeDescription PART_CONTENT_LOCATION = new AttributeDescription("cl", DBType.STRING, 8, "pe");

    /** The box column, under the names the counting and export selections use. */
    public static final AttributeDescription type = MSG_BOX;
    public static final AttributeDescription TYPE_COLUMN = new AttributeDescription("msg_box", DBType.INT, 8, "msg_box");

    static final AttributeDescription[] MESSAGE_DESCRIPTIONS = {
            MSG_BOX, READ, CONTENT_TYPE, MESSAGE_CLASS, MESSAGE_ID, MESSAGE_SIZE, MESSAGE_TYPE, MMS_VERSION,
            EXPIRY, PRIORITY, READ_REPORT, REPORT_ALLOWED, RESPONSE_STATUS, RESPONSE_TEXT, RETRIEVE_TEXT,
            RETRIEVE_TEXT_CHARSET, TRANSACTION_ID, DELIVERY_REPORT, LOCKED, TEXT_ONLY, SUBJECT_CHARSET
    };

    static final AttributeDescription[] EXTENDED_DESCRIPTIONS = { ADDRESS_TYPES, ADDRESS_CHARSETS };

    public static final AttributeDescription[] ATTACHMENT_DESCRIPTIONS = {
            PART_SEQ, PART_NAME, PART_CHARSET, PART_CONTENT_ID, PART_CONTENT_LOCATION
    };

    private final Context context;
    private final FileOutputStreamFactory fileOutputFactory;
    private final String phoneNumber;
    private final HashMap<String, AttributeDescription> messageMap = new HashMap<String, AttributeDescription>();
    private final HashMap<String, AttributeDescription> partMap = new HashMap<String, AttributeDescription>();

    public MmsClientMessageStore(Context context, Log log, ContentResolver contentResolver,
            FileOutputStreamFactory fileOutputFactory, int deviceOsLevel, int tcpMaxConnections,
            int duplicateQueryToleranceInDays, String phoneNumber) {
        super(MessageType.MMS, log, contentResolver, deviceOsLevel, 1048576, duplicateQueryToleranceInDays);
        this.context = context;
        this.fileOutputFactory = fileOutputFactory;
        this.phoneNumber = phoneNumber == null ? "" : phoneNumber;
        for (AttributeDescription d : MESSAGE_DESCRIPTIONS) {
            messageMap.put(d.name, d);
        }
        for (AttributeDescription d : ATTACHMENT_DESCRIPTIONS) {
            partMap.put(d.name, d);
        }
    }

    /** The folder that exported part files are written to. */
    public final String getAttachmentPath() {
        File dir = new File(context.getCacheDir(), "mms_attachments");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    @Override
    public final int getMessageCount(boolean fromStart) throws MessageException {
        return super.countMessages(MMS_URI, false);
    }

    /**
     * Builds a message from the pdu row under the cursor, with its addresses and parts. Box 1 is
     * the inbox; every other box is outgoing.
     */
    public final Message readMessage(Cursor cursor, int idColumnIndex, int subjectColumnIndex,
            int dateColumnIndex, int boxColumnIndex, int sentColumnIndex) throws MessageException {
        Message msg = new Message();
        msg.setType(MessageType.MMS.toString());
        long id = cursor.getLong(idColumnIndex);
        if (subjectColumnIndex != -1 && !cursor.isNull(subjectColumnIndex)) {
            msg.setTitle(cursor.getString(subjectColumnIndex));
        }
        // MMS dates are in seconds
        long date = cursor.getLong(dateColumnIndex) * 1000L;
        int box = cursor.getInt(boxColumnIndex);
        boolean incoming = box == 1;
        if (incoming) {
            msg.setReceived(new Date(date));
            msg.setDirection(MessageDirection.IN.toString());
        } else {
            msg.setSent(new Date(date));
            msg.setReceived(new Date(sentColumnIndex != -1 && !cursor.isNull(sentColumnIndex)
                    ? cursor.getLong(sentColumnIndex) * 1000L : date));
            msg.setDirection(MessageDirection.OUT.toString());
        }
        readCursorAttributes(cursor, msg.getAttributes(), MESSAGE_DESCRIPTIONS);
        readAddresses(id, msg);
        readParts(id, msg);
        return msg;
    }

    private void readAddresses(long id, Message msg) {
        Cursor c = null;
        try {
            c = contentResolver.query(Uri.parse("content://mms/" + id + "/addr"),
                    new String[] { "address", "type", "charset" }, null, null, null);
            StringBuilder types = new StringBuilder();
            StringBuilder charsets = new StringBuilder();
            while (c != null && c.moveToNext()) {
                String address = c.getString(0);
                int addrType = c.getInt(1);
                if (addrType == 137) {
                    msg.setSender(address);
                } else {
                    msg.getRecipients().add(address);
                }
                types.append(addrType).append(',');
                charsets.append(c.isNull(2) ? 106 : c.getInt(2)).append(',');
            }
            if (types.length() > 0) {
                msg.getAttributes().add(createAttribute(ADDRESS_TYPES.name, types.toString()));
                msg.getAttributes().add(createAttribute(ADDRESS_CHARSETS.name, charsets.toString()));
            }
        } catch (Exception e) {
            log.error(TAG, "unable to read addresses of %d", e, id);
        } finally {
            closeQuietly(c);
        }
    }

    private void readParts(long id, Message msg) throws MessageException {
        Cursor c = null;
        try {
            c = contentResolver.query(Uri.parse("content://mms/" + id + "/part"), null, null, null, null);
            while (c != null && c.moveToNext()) {
                long partId = c.getLong(c.getColumnIndex("_id"));
                String contentType = c.getString(c.getColumnIndex("ct"));
                Attachment a = new Attachment();
                a.setContentType(contentType);
                readCursorAttributes(c, a.getAttributes(), ATTACHMENT_DESCRIPTIONS);
                int textIndex = c.getColumnIndex("text");
                if ("text/plain".equals(contentType) && textIndex != -1 && !c.isNull(textIndex)) {
                    a.setContent(c.getString(textIndex));
                    if (msg.getBody() == null) {
                        msg.setBody(a.getContent());
                    }
                } else if (!"application/smil".equals(contentType)) {
                    File out = new File(getAttachmentPath(), "m" + id + "_" + partId);
                    long size = copyPart(partId, out);
                    a.setSize(Long.valueOf(size));
                    a.setContentToken(out.getAbsolutePath());
                } else if (textIndex != -1 && !c.isNull(textIndex)) {
                    a.setContent(c.getString(textIndex));
                }
                int nameIndex = c.getColumnIndex("name");
                a.setFilename(nameIndex != -1 ? c.getString(nameIndex) : null);
                msg.getAttachments().add(a);
            }
        } catch (IOException e) {
            throw new MessageException(e);
        } finally {
            closeQuietly(c);
        }
    }

    private long copyPart(long partId, File out) throws IOException {
        InputStream in = null;
        OutputStream os = null;
        try {
            in = contentResolver.openInputStream(Uri.parse("content://mms/part/" + partId));
            if (in == null) {
                return 0;
            }
            os = fileOutputFactory != null ? fileOutputFactory.create(out) : new java.io.FileOutputStream(out);
            return IOUtils.copyLarge(in, os);
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(os);
        }
    }

    @Override
    public final String addMessage(Message message) throws MessageException {
        try {
            ContentValues values = new ContentValues();
            boolean outgoing = message.getDirection().equalsIgnoreCase(MessageDirection.OUT.toString());
            Date date = outgoing ? message.getSent() : message.getReceived();
            values.put("date", date.getTime() / 1000L);
            if (outgoing && message.getReceived() != null) {
                values.put("date_sent", message.getReceived().getTime() / 1000L);
            }
            values.put("msg_box", outgoing ? 2 : 1);
            if (message.getTitle() != null) {
                values.put("sub", message.getTitle());
            }
            putAttributes(values, message.getAttributes(), messageMap);
            values.put(READ.column, 1);
            values.put("seen", 1);
            Uri uri = contentResolver.insert(MMS_URI, values);
            if (uri == null) {
                throw new MessageException("No message URI returned from insertion");
            }
            String id = uri.getLastPathSegment();
            if ("0".equals(id)) {
                throw new NotDefaultSmsAppException();
            }
            writeAddresses(id, message, outgoing);
            writeParts(id, message);
            return "m" + id;
        } catch (MessageException e) {
            throw e;
        } catch (Exception e) {
            log.error(TAG, "Failed to insert a message", e);
            logMessage(message);
            throw new MessageException(e);
        }
    }

    private void writeAddresses(String id, Message message, boolean outgoing) {
        Uri addrUri = Uri.parse("content://mms/" + id + "/addr");
        String from = outgoing ? (phoneNumber.length() > 0 ? phoneNumber : "insert-address-token") : message.getSender();
        insertAddress(addrUri, from, 137);
        for (Object r : message.getRecipients()) {
            insertAddress(addrUri, String.valueOf(r), 151);
        }
    }

    private void insertAddress(Uri addrUri, String address, int addrType) {
        if (address == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put(ADDR_TYPE.column, addrType);
        values.put("charset", 106);
        contentResolver.insert(addrUri, values);
    }

    private void writeParts(String id, Message message) throws IOException {
        Uri partUri = Uri.parse("content://mms/" + id + "/part");
        for (Attachment a : (Vector<Attachment>) message.getAttachments()) {
            ContentValues values = new ContentValues();
            values.put("ct", a.getContentType());
            if (a.getFilename() != null) {
                values.put("name", a.getFilename());
            }
            putAttributes(values, a.getAttributes(), partMap);
            if (a.getContent() != null) {
                values.put("text", a.getContent());
            }
            Uri part = contentResolver.insert(partUri, values);
            String token = a.getContentToken();
            if (part != null && token != null && new File(token).isFile()) {
                InputStream in = new FileInputStream(token);
                OutputStream os = null;
                try {
                    os = contentResolver.openOutputStream(part);
                    if (os != null) {
                        IOUtils.copy(in, os);
                    }
                } finally {
                    IOUtils.closeQuietly(in);
                    IOUtils.closeQuietly(os);
                }
            }
        }
    }

    @Override
    public final List<String> findMessageIds(Message message, long toleranceInMls) throws MessageException {
        boolean outgoing = message.getDirection().equalsIgnoreCase(MessageDirection.OUT.toString());
        Date date = outgoing ? message.getSent() : message.getReceived();
        List<String> ids = new ArrayList<String>();
        Cursor c = null;
        try {
            String selection = "date=? and msg_box=?";
            List<String> args = new ArrayList<String>();
            args.add(String.valueOf(date.getTime() / 1000L));
            args.add(outgoing ? "2" : "1");
            if (message.getTitle() != null) {
                selection += " and sub=?";
                args.add(message.getTitle());
            }
            c = contentResolver.query(MMS_URI, new String[] { "_id" }, selection, args.toArray(new String[0]), null);
            if (c == null) {
                throw new MessageException("Failed to query a message");
            }
            while (c.moveToNext()) {
                ids.add("m" + c.getLong(0));
            }
        } catch (MessageException e) {
            throw e;
        } catch (Exception e) {
            throw new MessageException(e);
        } finally {
            closeQuietly(c);
        }
        return ids;
    }

    @Override
    public final AttributeDescription[] getMessageDescriptions() {
        return MESSAGE_DESCRIPTIONS;
    }

    @Override
    public final AttributeDescription[] getExtendedDescriptions() {
        return EXTENDED_DESCRIPTIONS;
    }

    @Override
    public final AttributeDescription[] getAttachmentDescriptions() {
        return ATTACHMENT_DESCRIPTIONS;
    }
}
