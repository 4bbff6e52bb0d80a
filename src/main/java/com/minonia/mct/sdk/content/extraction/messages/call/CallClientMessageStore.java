/*
 * Maps Message objects to and from rows of the Android call log through a ContentResolver.
 * addMessage turns a message's direction, party, time, duration and stored attributes into
 * ContentValues and inserts them, returning the new row id with a "c" prefix; readMessage does the
 * reverse for one cursor row; findMessageIds queries for rows matching a message's number, date,
 * duration and type and returns their ids in the same prefixed form. The descriptions in
 * ATTRIBUTES drive both writing attributes, through the name map built in the constructor, and
 * reading them back.
 */
package com.minonia.mct.sdk.content.extraction.messages.call;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.CallLog.Calls;

import com.bridato.lcc.mm.model.Message;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.mct.sdk.content.extraction.messages.AbstractClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.AttributeDescription;
import com.minonia.mct.sdk.content.extraction.messages.AttributeDescription.DBType;
import com.minonia.mct.sdk.content.extraction.messages.ClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.MessageDirection;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CallClientMessageStore extends AbstractClientMessageStore implements ClientMessageStore {
	/**
	 * Call-log attributes carried in a message's attribute set, each declared as DBType.INT with
	 * its own short code.
	 */
	public final static AttributeDescription MSG_BOX = new AttributeDescription("msg_box", DBType.INT,
	        8, "g");
	public final static AttributeDescription TYPE = new AttributeDescription("type", DBType.INT, 8,
	        "a");
	public final static AttributeDescription NEW_FLAG = new AttributeDescription("new", DBType.INT, 8,
	        "b");

	/**
	 * This order is the order in which readMessage reads attributes and getMessageDescriptions
	 * reports them.
	 */
	static final AttributeDescription[] ATTRIBUTES = { MSG_BOX, TYPE, NEW_FLAG };

	private static final String[] COLUMN_NAMES = { "duration", "date", "number", "type", "new" };

	/**
	 * Name-to-description lookup filled once by the constructor and handed to putAttributes on
	 * every insert.
	 */
	HashMap<String, AttributeDescription> attributesByName = null;

	public CallClientMessageStore(Log log, ContentResolver contentResolver, int maxMsgStore,
	        int maxMessages) {
		super(MessageType.CALL, log, contentResolver, maxMsgStore, 1048576, -1);
		// Keys are each description's name, so "msg_box", "type" and "new" are the names
		// putAttributes can match.
		attributesByName = new HashMap<String, AttributeDescription>(ATTRIBUTES.length);
		for (AttributeDescription attrDesc : ATTRIBUTES) {
			attributesByName.put(attrDesc.name, attrDesc);
		}
	}

	@Override
	public final String addMessage(final Message msg) throws MessageException {
		try {
			final Uri msgUri = CallLog.Calls.CONTENT_URI;
			ContentValues values = new ContentValues();
			// The direction comparison ignores case, and anything other than OUT is treated as
			// incoming. An outgoing message needs at least one recipient and a sent date, and an
			// incoming one needs a received date.
			boolean fromMe = msg.getDirection().equalsIgnoreCase(MessageDirection.OUT.toString());
			String address = null;
			long timeStamp = 0;

			if (fromMe) {
				address = msg.getRecipients().get(0).toString();
				timeStamp = msg.getSent().getTime();
			} else {
				address = msg.getSender();
				timeStamp = msg.getReceived().getTime();
			}

			values.put(Calls.DATE, timeStamp);
			// A missing duration is stored as 0. findMessageIds applies the same default, so a
			// stored call can be found again.
			if (msg.getDuration() == null) {
				values.put(Calls.DURATION, 0);
			} else {
				values.put(Calls.DURATION, msg.getDuration());
			}
			values.put(Calls.NUMBER, address);

			// Type, presentation and the new flag are set here only on KitKat and later.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				values.put(Calls.TYPE, fromMe ? Calls.OUTGOING_TYPE : Calls.INCOMING_TYPE);
				values.put(Calls.NUMBER_PRESENTATION, Calls.PRESENTATION_ALLOWED);
				values.put(Calls.NEW, 1);
			}

			// This runs after the direction-derived TYPE is put, so the range check below sees
			// TYPE as it stands once the message attributes are applied.
			putAttributes(values, msg.getAttributes(), attributesByName);

			// Fall back to an incoming call when the stored type is outside the known range
			int type = values.getAsInteger(Calls.TYPE);
			// With the platform constants incoming 1, outgoing 2 and missed 3, those three types
			// are kept, while a stored 0 or 4 is replaced by incoming.
			if (type <= 0 || type > 3) {
				values.remove(Calls.TYPE);
				values.put(Calls.TYPE, Calls.INCOMING_TYPE);
			}
			final Uri messageUri = contentResolver.insert(msgUri, values);

			if (messageUri != null) {
				// For a returned URI ending in /42 the last segment is "42", giving the id "c42".
				final String msgId = messageUri.getLastPathSegment();
				// Call log ids carry a "c" prefix
				return "c" + msgId;
			} else {
				throw new MessageException("No message URI returned from insertion");
			}

		} catch (Exception e) {
			// Every failure inside the try, including the null-URI exception above, is logged
			// together with the message contents and rethrown wrapped in a new MessageException.
			log.error("CallClientMessageStore", "Failed to insert a message");

			logMessage(msg);
			throw new MessageException(e);
		}
	}

	@Override
	public final int getMessageCount(boolean unreadOnly) throws MessageException {
		// The count does not depend on unreadOnly; it covers call-log rows through countMessages
		// with false.
		return super.countMessages(CallLog.Calls.CONTENT_URI, false);
	}

	/**
	 * Converts the row the cursor currently points at. The four index arguments are column
	 * positions the caller resolves beforehand for duration, type, number and date.
	 */
	public final Message readMessage(Cursor msgCursor, int durInt, int typeInt, int numInt,
	        int dateInt) throws MessageException {
		final Message msg = new Message();
		msg.setType(MessageType.CALL.toString());

		msg.setDuration(msgCursor.getLong(durInt));
		int callType = msgCursor.getInt(typeInt);
		String number = msgCursor.getString(numInt);
		long callDate = msgCursor.getLong(dateInt);
		// Only OUTGOING_TYPE yields an outgoing message with the number as recipient. Incoming,
		// missed and any other type become incoming, with the number as sender.
		if (callType == CallLog.Calls.OUTGOING_TYPE) {
			msg.getRecipients().add(number);
			msg.setSent(new Date(callDate));
			msg.setDirection(MessageDirection.OUT.toString());
		} else {
			msg.setSender(number);
			msg.setReceived(new Date(callDate));
			msg.setDirection(MessageDirection.IN.toString());
		}

		// Reads the msg_box, type and new attributes from the same row into the message's
		// attribute set.
		readCursorAttributes(msgCursor, msg.getAttributes(), ATTRIBUTES);

		logMessage(msg);

		return msg;
	}

	@Override
	public final List<String> findMessageIds(Message message, long timeStamp) throws MessageException {
		// Builds the same number, date, duration and type values that addMessage writes, so an
		// inserted message can be matched later. For example, an incoming message from 5551234
		// received at 1000 ms with no duration and type attribute "1" gives the arguments
		// "5551234", "1000", "0", "1".
		boolean isOut = message.getDirection().equalsIgnoreCase(MessageDirection.OUT.toString());
		String selectionArgs[] = new String[4];
		selectionArgs[0] = isOut ? message.getRecipients().get(0).toString() : message.getSender();
		selectionArgs[1] = String.valueOf(isOut ? message.getSent().getTime() : message
		        .getReceived().getTime());
		selectionArgs[2] = message.getDuration() == null ? "0" : String.valueOf(message.getDuration());
		// The type is taken from the message's stored attribute, not from its direction.
		selectionArgs[3] = findAttributeValue(TYPE.name, message.getAttributes());

		List<String> messageIds = new ArrayList<String>();
		final String selection = "number=? and date=? and duration=? and type=?";
		Cursor msgCursor = null;

		try {
			log.debug("CallClientMessageStore", "query string: %s values: %s %s %s %s", selection, selectionArgs[0],
			        selectionArgs[1], selectionArgs[2], selectionArgs[3]);

			// Only _ID is projected. Each matching row gives one id, so duplicate rows yield
			// several ids and no match yields an empty list.
			msgCursor = contentResolver.query(CallLog.Calls.CONTENT_URI, new String[] { Calls._ID },
			        selection, selectionArgs, null);

			if (msgCursor == null) {
				log.error("CallClientMessageStore", "Failed to query a message");
				logMessage(message);
				// This exception is caught by the handler below and wrapped again, so callers see
				// a MessageException whose cause is a MessageException.
				throw new MessageException();
			} else {
				while (msgCursor.moveToNext()) {
					String messageId = "c" + msgCursor.getLong(0);

					messageIds.add(messageId);
				}
			}
		} catch (Exception e) {
			throw new MessageException(e);
		} finally {
			// Runs on success and on failure, and msgCursor may still be null when it does.
			closeQuietly(msgCursor);
		}

		return messageIds;
	}

	@Override
	public final AttributeDescription[] getExtendedDescriptions() {
		// Call rows carry no extended or attachment attributes; only ATTRIBUTES is described.
		return null;
	}

	@Override
	public final AttributeDescription[] getMessageDescriptions() {
		return ATTRIBUTES;
	}

	@Override
	public final AttributeDescription[] getAttachmentDescriptions() {
		return null;
	}
}
