/*
 * Restores call logs, SMS or MMS records from a backup JSON file into the device message store.
 * importMessages picks attribute descriptions and a store level from the typed store, then streams
 * the file's "messages" array, turning each object into a Message through parseMessage, which uses
 * parseAttachments and applyAttributes. Records before progressCount are skipped, and only records
 * that findMessageIds cannot match are added. The three description arrays and storeVersion are
 * instance state reset at the start of each importMessages call and read while parsing, so one
 * instance must not run two imports at once. Progress, cancellation, errors and completion all go
 * through the ProgressListener.
 */
package com.minonia.mct.sdk.content.extraction.messages;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Telephony;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.bridato.lcc.mm.model.Attachment;
import com.bridato.lcc.mm.model.Attribute;
import com.bridato.lcc.mm.model.Message;
import com.minonia.mct.sdk.content.extraction.MctJsonStreamParser;
import com.minonia.mct.sdk.content.extraction.MctJsonStreamParser.AttrPair;
import com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil.CancelHandler;
import com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil.ProgressListener;
import com.minonia.mct.sdk.content.extraction.messages.call.CallClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.mms.MmsClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.sms.SmsClientMessageStore;
import com.minonia.mct.sdk.content.transfer.utilities.TransferHandler;
import com.minonia.mct.utils.MctUtils;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class MctMessagesJsonStreamParser extends MctJsonStreamParser {

    private static final String TAG = "MctMSGJsonStreamParser";

    /**
     * Descriptions for a message's own attributes; an incoming attribute pair is kept only when a
     * description here or in storeAttributes has the same name and a level no higher than
     * storeVersion.
     */
    private AttributeDescription[] attributes;
    /**
     * Extended descriptions from the store; parseMessage applies them before attributes, so a name
     * present in both arrays yields two Attribute entries on the message.
     */
    private AttributeDescription[] storeAttributes;
    /**
     * Set only for MMS; while it is null, attachment attribute pairs are dropped.
     */
    private AttributeDescription[] attachmentAttributes;
    /**
     * Opened lazily from the "RESTORE_DETAILS" preferences and read for TOTAL_MESSAGES_COUNT when
     * the app is not the default SMS app; protected, so a subclass may supply it before an import.
     */
    protected SharedPreferences restoreDetails;
    /**
     * The store's maxLevel; applyAttributes ignores descriptions above it, so with maxLevel 2 a
     * level-2 description matches but a level-3 one never does.
     */
    private int storeVersion;

    public MctMessagesJsonStreamParser(Log log) {
        super(log);
    }

    /**
     * progressCount is the number of records an earlier run already restored and totalCount the
     * full record count; both feed the remaining count passed to onCancelled. An unknown content
     * type returns without any listener callback.
     */
    public final void importMessages(Context context, Result result, String targetContentType,
            ClientMessageStore clientMessageStore, ProgressListener progressListener,
            CancelHandler cancelHandler, int totalCount, int progressCount) {

        // Cleared so arrays from a previous import never leak into this one; for example
        // attachmentAttributes must stay null for SMS and call logs.
        attributes = null;
        storeAttributes = null;
        attachmentAttributes = null;
        storeVersion = 0;

        if (restoreDetails == null) {
            restoreDetails = context.getApplicationContext()
                    .getSharedPreferences("RESTORE_DETAILS", Context.MODE_PRIVATE);
        }

        // True for SMS and MMS only; at the end, if the cancel handler reports cancelled and this
        // is true, onCancelled is reported instead of onComplete.
        boolean updateTotalCount = false;
        String mmsAttachmentsPath = null;

        if ("calllogs.sync".equals(targetContentType)) {
            // The store must be the subclass matching the content type; this cast sits outside the
            // try block, so a mismatch throws straight to the caller.
            CallClientMessageStore callClientMessageStore = (CallClientMessageStore) clientMessageStore;
            attributes = callClientMessageStore.getMessageDescriptions();
            storeAttributes = callClientMessageStore.getExtendedDescriptions();
            storeVersion = callClientMessageStore.maxLevel;

        } else if ("sms.sync".equals(targetContentType)) {
            SmsClientMessageStore smsClientMessageStore = (SmsClientMessageStore) clientMessageStore;
            attributes = smsClientMessageStore.getMessageDescriptions();
            storeAttributes = smsClientMessageStore.getExtendedDescriptions();
            storeVersion = smsClientMessageStore.maxLevel;
            updateTotalCount = true;

        } else if ("mms.sync".equals(targetContentType)) {
            MmsClientMessageStore mmsClientMessageStore = (MmsClientMessageStore) clientMessageStore;
            attributes = mmsClientMessageStore.getMessageDescriptions();
            storeAttributes = mmsClientMessageStore.getExtendedDescriptions();
            attachmentAttributes = MmsClientMessageStore.ATTACHMENT_DESCRIPTIONS;
            storeVersion = mmsClientMessageStore.maxLevel;
            // Without an attachment directory mmsAttachmentsPath stays null and attachment tokens
            // are kept exactly as read from the file.
            File attachmentFile = result.getAttachmentDir();
            if (attachmentFile != null) {
                mmsAttachmentsPath = attachmentFile.getAbsolutePath();
            }
            updateTotalCount = true;

        } else {
            return;
        }

        try {
            File file = result.fileFor(targetContentType);
            log.v(TAG, "path to file is " + file.getPath());

            FileInputStream inputStream = new FileInputStream(file);
            Gson gson = new Gson();

            // The file is decoded as UTF-8 and read token by token, so only one record is held in
            // memory at a time.
            JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));

            log.d(TAG, "Start Parsing " + file.getName());

            // messageCount counts every parsed record, skipped ones included; messageProgressCount
            // is the 1-based file position of the last processed record; messageAddedCount counts
            // only records added in this run.
            int messageCount = 0;
            int messageProgressCount = 0;
            int messageAddedCount = 0;
            boolean cancelReported = false;

            // The expected layout is an object whose first key is "messages" holding an array of
            // objects; any other shape ends parsing with nothing imported, and the completion
            // report below still runs.
            if (peekToken(jsonReader).equals(JsonToken.BEGIN_OBJECT)) {
                jsonReader.beginObject();
                if (peekToken(jsonReader).equals(JsonToken.NAME)) {
                    String name = jsonReader.nextName();
                    if (name.equals("messages")) {
                        if (peekToken(jsonReader).equals(JsonToken.BEGIN_ARRAY)) {
                            log.d(TAG, "messages : (BEGIN_ARRAY) ");
                            jsonReader.beginArray();
                            while (true) {
                                JsonToken next = jsonReader.peek();
                                if (next.equals(JsonToken.END_ARRAY)) {
                                    log.d(TAG, "messages : (END_ARRAY) ");
                                    jsonReader.endArray();
                                    break;
                                } else if (next.equals(JsonToken.BEGIN_OBJECT)) {
                                    log.d(TAG, "messages : (BEGIN_OBJECT) ");
                                    jsonReader.beginObject();
                                    // The record is parsed even when it will be skipped, because
                                    // that is what advances the reader past it.
                                    Message message = parseMessage(jsonReader);

                                    // Records before progressCount were restored by an earlier run
                                    if (messageCount < progressCount) {
                                        // The ++ inside this log call is the only increment on the
                                        // skip path; with progressCount 3, records 0 to 2 are
                                        // skipped, messageCount reaches 3 and the fourth record is
                                        // imported.
                                        log.v(TAG, "Ignoring this %s record:%d as its already restored. Will restore from:%d",
                                                targetContentType, ++messageCount, progressCount);
                                        // parseMessage stops at the first token that is not a
                                        // name, so the record's closing brace is consumed here.
                                        if (jsonReader.peek().equals(JsonToken.END_OBJECT)) {
                                            log.d(TAG, "messages : (END_OBJECT) ");
                                            jsonReader.endObject();
                                        }
                                        continue;
                                    }
                                    log.v(TAG, "importMessages: "+ targetContentType+" "+messageCount+" message: " + message.toString());

                                    // Only the file name of each token is kept and put under the
                                    // attachment directory, e.g. "/old/dir/part1.jpg" with
                                    // directory "/data/att" becomes "/data/att/part1.jpg".
                                    if ("mms.sync".equals(targetContentType) && mmsAttachmentsPath != null) {
                                        Iterator iterator = message.getAttachments().iterator();
                                        while (iterator.hasNext()) {
                                            Attachment attachment = (Attachment) iterator.next();
                                            String attachmentToken = attachment.getContentToken();
                                            if (attachmentToken != null) {
                                                log.v(TAG, "importMessages: "+ targetContentType+" "+messageCount+" message att: " + attachmentToken);
                                                attachment.setContentToken(mmsAttachmentsPath+"/"
                                                        +new File(attachmentToken).getName());
                                            }
                                        }
                                    }
                                    try {
                                        // Checked before each record is stored. When mCancelMode
                                        // is 1, the remaining count is reported and the loop ends,
                                        // unless a stop was requested during a call-log restore,
                                        // in which case the record is still imported; in other
                                        // modes the loop ends and the final report below decides
                                        // what to send.
                                        if (cancelHandler.isCancelled()) {
                                            // Restore cancelled: stop, reporting the records not yet restored
                                            if(TransferHandler.mCancelMode == 1) {
                                                if(TransferHandler.mStopRequested && targetContentType.equalsIgnoreCase("calllogs.sync")) {
                                                    log.v(TAG, "importMessages: Restore Cancelled"+ TransferHandler.mCancelMode);
                                                } else {
                                                    // Remaining records: with totalCount 100,
                                                    // progressCount 10 and 25 added, onCancelled
                                                    // receives 65.
                                                    progressListener.onCancelled(totalCount-progressCount-messageAddedCount);
                                                    cancelReported = true;
                                                    break;
                                                }
                                            } else {
                                                break;
                                            }
                                        }
                                        if (targetContentType.equalsIgnoreCase("messages.sync") || targetContentType.equalsIgnoreCase("sms.sync")
                                                || targetContentType.equalsIgnoreCase("mms.sync")) {
                                            // Not the default SMS app: report the stored total and stop
                                            String defaultPackage = Telephony.Sms
                                                    .getDefaultSmsPackage(context.getApplicationContext());
                                            if (defaultPackage != null && !defaultPackage.equals(context
                                                    .getApplicationContext().getPackageName())) {
                                                if (restoreDetails == null) {
                                                    restoreDetails = context.getApplicationContext()
                                                            .getSharedPreferences("RESTORE_DETAILS",
                                                                    Context.MODE_PRIVATE);
                                                }
                                                progressListener
                                                        .onCancelled((int) restoreDetails.getLong(
                                                                "TOTAL_MESSAGES_COUNT", 0L));
                                                return;
                                            }
                                        }
                                        // A position in the whole file, skipped records included:
                                        // with progressCount 3 the first imported record gets 4.
                                        messageProgressCount = messageCount + 1;
                                        log.v(TAG, "importMessages: "+ targetContentType+" "+
                                        		messageCount+" message progress: "+
                                        		messageProgressCount+ " "+totalCount+" "+progressCount);
                                        // A match means the record already exists and is not added
                                        // again; progress for such duplicates is reported only in
                                        // a fresh run, so a resumed run reports progress just for
                                        // newly added records.
                                        List<Long> messageIds = clientMessageStore.findMessageIds(message, 0L);
                                        if (messageIds.size() != 0) {
                                            if (progressCount == 0) {
                                                log.v(TAG, "importMessages: "+ targetContentType+" "+
                                                		messageCount+" message progress: "+
                                                		progressCount+ " ");
                                                progressListener.onProgress(messageProgressCount, totalCount);
                                            }
                                        } else {
                                            clientMessageStore.addMessage(message);
                                            messageAddedCount++;
                                            int tmpCount = messageAddedCount + progressCount;
                                            progressListener.onProgress(messageProgressCount, totalCount);
                                            log.v(TAG, "importMessages: "+ targetContentType+" "+
                                            		messageCount+" message ADDED  count=" +
                                            		messageAddedCount+ " "+tmpCount);
                                        }
                                    } catch (Exception e) {
                                        progressListener.onError(e);
                                    }
                                    messageCount++;

                                    if (jsonReader.peek().equals(JsonToken.END_OBJECT)) {
                                        log.d(TAG, "messages : (END_OBJECT) ");
                                        jsonReader.endObject();
                                    }
                                } else {
                                    // Any array element other than an object aborts the import
                                    // through the IOException handler below.
                                    throw new IOException("JSON Parse Error (4)");
                                }
                            }
                        }
                    } else if (name.equals("wallpaper")) {

                    }
                }
            }
            log.d(TAG, "end2 startJsonStreamParsingMct() ");
            // cancelReported prevents a second cancel report. Otherwise completion is reported
            // when not cancelled, and always for call logs: a resumed run that added records
            // reports messageProgressCount, e.g. 20 for a 20-record file resumed at 10, while
            // other runs report messageAddedCount.
            if (cancelReported) {
                log.v(TAG, "importMessages: cancellation already reported");
            } else if (!cancelHandler.isCancelled() || !updateTotalCount) {
                if (progressCount > 0 && messageAddedCount > 0) {
                    progressListener.onComplete(messageProgressCount);
                } else {
                    progressListener.onComplete(messageAddedCount);
                }
            } else {
                // Reached only for a cancelled SMS or MMS import whose cancellation was not yet
                // reported, with the same remaining count as above.
                progressListener.onCancelled(totalCount-progressCount-messageAddedCount);
            }
            MctUtils.closeQuietly(jsonReader);
        } catch (FileNotFoundException e) {
            progressListener.onError(e);
            return;
        } catch (IOException e) {
            progressListener.onError(e);
            return;
        }
    }

    /**
     * Reads recognized keys of one message object until the next token is not a name, leaving the
     * object's closing brace for the caller. "sent" and "received" are milliseconds since the
     * epoch, as Date(long) expects, and "duration" is stored as a Long.
     */
    private Message parseMessage(JsonReader jsonReader) throws IOException {
        Message message = null;
        log.d(TAG, "createMessageFromJSONStream() start");
        message = new Message();
        while (peekToken(jsonReader).equals(JsonToken.NAME)) {
            String name = jsonReader.nextName();
            if (name.equals("id")) {
                String id = jsonReader.nextString();
                message.setId(id);
            } else if (name.equals("type")) {
                String msgType = jsonReader.nextString();
                message.setType(msgType);
            } else if (name.equals("subtype")) {
                message.setSubType(jsonReader.nextString());
            } else if (name.equals("title")) {
                message.setTitle(jsonReader.nextString());
            } else if (name.equals("sender")) {
                String sender = jsonReader.nextString();
                message.setSender(sender);
            } else if (name.equals("body")) {
                String body = jsonReader.nextString();
                message.setBody(body);
            } else if (name.equals("direction")) {
                String direction = jsonReader.nextString();
                message.setDirection(direction);
            } else if (name.equals("sent")) {
                long items = jsonReader.nextLong();
                message.setSent(new Date(items));
            } else if (name.equals("received")) {
                long items = jsonReader.nextLong();
                message.setReceived(new Date(items));
            } else if (name.equals("duration")) {
                long items = jsonReader.nextLong();
                message.setDuration(Long.valueOf(items));
            } else if (name.equals("recipients")) {
                // Recipients are appended to the message's existing list in file order.
                List<String> recipients = readStringArray(jsonReader);
                for (int i = 0; i < recipients.size(); i++) {
                    String recipient = recipients.get(i);
                    message.getRecipients().add(recipient);
                }
            } else if (name.equals("attributes")) {
                // Each pair is matched against the extended descriptions, when present, and then
                // the base descriptions, so it can be added twice or dropped if neither array
                // holds its name at an allowed level.
                List<AttrPair> attributes = parseAttributes(jsonReader);
                for (int i = 0; i < attributes.size(); i++) {
                    AttrPair attrPair = attributes.get(i);
                    if (storeAttributes != null) {
                        applyAttributes(attrPair, message.getAttributes(), storeAttributes);
                    }
                    applyAttributes(attrPair, message.getAttributes(), this.attributes);
                }
            } else if (name.equals("attachments")) {
                // Only the five att_* keys are copied into the Attachment; other keys are ignored,
                // and a repeated key overwrites the earlier value.
                List<MessageAttachment> attachments = parseAttachments(jsonReader);
                for (int i = 0; i < attachments.size(); i++) {
                    Attachment attachment = new Attachment();
                    MessageAttachment messageAttachment = attachments.get(i);
                    for (int j = 0; j < messageAttachment.pairs.size(); j++) {
                        AttrPair attrPair = messageAttachment.pairs.get(j);
                        if (attrPair.name.equals("att_content")) {
                            attachment.setContent(attrPair.value);
                        }
                        if (attrPair.name.equals("att_content_type")) {
                            attachment.setContentType(attrPair.value);
                        }
                        if (attrPair.name.equals("att_filename")) {
                            attachment.setFilename(attrPair.value);
                        }
                        if (attrPair.name.equals("att_checksum")) {
                            attachment.setChecksum(attrPair.value);
                        }
                        if (attrPair.name.equals("att_content_token")) {
                            attachment.setContentToken(attrPair.value);
                        }
                    }
                    // Attachment attributes are kept only during an MMS import, where
                    // attachmentAttributes is set.
                    if (attachmentAttributes != null) {
                        for (int j = 0; j < messageAttachment.attributes.size(); j++) {
                            AttrPair attrPair = messageAttachment.attributes.get(j);
                            applyAttributes(attrPair, attachment.getAttributes(), attachmentAttributes);
                        }
                    }
                    message.getAttachments().add(attachment);
                }
            }
        }
        log.d(TAG, "createMessageFromJSONStream() end");
        return message;
    }

    private List<AttrPair> parseAttributes(JsonReader jsonReader) throws IOException {
        return readAttrPairs(jsonReader);
    }

    /**
     * Expects an array of objects and returns an empty list for an empty array. Inside each
     * object, the "attributes" key is parsed as attribute pairs and every other key is read as a
     * string into pairs, so a non-string value there throws from nextString.
     */
    private List<MessageAttachment> parseAttachments(JsonReader jsonReader) throws IOException {
        List<MessageAttachment> mmsAttachments = new ArrayList<MessageAttachment>();
        jsonReader.beginArray();
        while (true) {
            JsonToken next = jsonReader.peek();
            if (next.equals(JsonToken.END_ARRAY)) {
                jsonReader.endArray();
                break;
            } else if (next.equals(JsonToken.BEGIN_OBJECT)) {
                MessageAttachment messageAttachment = new MessageAttachment();
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    JsonToken peek = jsonReader.peek();
                    if (!peek.equals(JsonToken.NAME)) {
                        // A key position holding anything other than a name means the object is
                        // malformed, which aborts the whole import.
                        throw new IOException("JSON Parse Error (2)");
                    }
                    String name = jsonReader.nextName();
                    if (name.equals("attributes")) {
                        messageAttachment.attributes = parseAttributes(jsonReader);
                    } else {
                        AttrPair attrPair = new AttrPair();
                        attrPair.name = name;
                        attrPair.value = jsonReader.nextString();
                        messageAttachment.pairs.add(attrPair);
                    }
                }
                mmsAttachments.add(messageAttachment);
                jsonReader.endObject();
            } else {
                // An element that is neither an object nor the array's end aborts the import.
                throw new IOException("JSON Parse Error (3)");
            }
        }
        return mmsAttachments;
    }

    /**
     * Adds one Attribute carrying the pair's name and value for every description whose name
     * matches and whose level is within storeVersion; several matching descriptions add several
     * copies, and no match drops the pair silently.
     */
    private void applyAttributes(AttrPair attrPair, Vector vector,
            AttributeDescription[] attributeDescriptions) {
        for (AttributeDescription attrDesc : attributeDescriptions) {
            if (attrDesc.level <= storeVersion && attrPair.name.equals(attrDesc.name)) {
                Attribute attribute = new Attribute();
                attribute.setName(attrPair.name);
                attribute.setValue(attrPair.value);
                vector.add(attribute);
            }
        }
    }
}
