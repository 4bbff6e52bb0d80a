/*
 * Inserts Message objects as Android call-log rows and finds call-log rows that match a message,
 * identifying each row by its _ID with a "c" prefix. addMessage derives the number and date from
 * the message direction and adds duration, type, presentation and the new flag. It then applies
 * the message's attributes through the name map built in the constructor before inserting.
 * findMessageIds turns the same fields into an exact-match query.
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
import java.util.HashMap;
import java.util.List;

public class SettingsWMessageStore extends AbstractClientMessageStore implements ClientMessageStore {
	public final static AttributeDescription MSG_BOX = new AttributeDescription("msg_box", DBType.INT,
	        8, "g");
	public final static AttributeDescription TYPE = new AttributeDescription("type", DBType.INT, 8,
	        "a");
	public final static AttributeDescription NEW_FLAG = new AttributeDescription("new", DBType.INT, 8,
	        "b");

	/**
	 * Handed back by getMessageDescriptions and used to build the name map.
	 */
	static final AttributeDescription[] ATTRIBUTES = { MSG_BOX, TYPE, NEW_FLAG };

	private static final String[] COLUMN_NAMES = { "duration", "date", "number", "type", "new" };

	/**
	 * Keyed by attribute name and built once in the constructor, so "msg_box", "type" and "new"
	 * are the names putAttributes can resolve.
	 */
	HashMap<String, AttributeDescription> attributesByName = null;

	public SettingsWMessageStore(Log log, ContentResolver contentResolver, int maxMsgStore,
	        int maxMessages) {
		super(MessageType.CALL, log, contentResolver, maxMsgStore, 1048576, -1);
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
			// OUT, compared without case, means the first recipient and sent time are used. Every
			// other direction uses the sender and received time.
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
			// The message's duration is stored as given; no fallback value is supplied.
			values.put(Calls.DURATION, msg.getDuration());
			values.put(Calls.NUMBER, address);

			// Type, presentation and the new flag are added only from KitKat on.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				values.put(Calls.TYPE, fromMe ? Calls.OUTGOING_TYPE : Calls.INCOMING_TYPE);
				values.put(Calls.NUMBER_PRESENTATION, Calls.PRESENTATION_ALLOWED);
				values.put(Calls.NEW, 1);
			}

			// Attributes are applied after the direction-based type, so the check below works on
			// the type as it stands once they are applied.
			putAttributes(values, msg.getAttributes(), attributesByName);

			// Fall back to an incoming call when the stored type is outside the known range
			int type = values.getAsInteger(Calls.TYPE);
			// A type of 1, 2 or 3 (incoming, outgoing, missed) is kept; 0, a negative value or 4
			// and above becomes incoming (1).
			if (type <= 0 || type > 3) {
				values.remove(Calls.TYPE);
				values.put(Calls.TYPE, Calls.INCOMING_TYPE);
			}
			final Uri messageUri = contentResolver.insert(msgUri, values);

			if (messageUri != null) {
				// A URI ending in /7 produces the id "c7".
				final String msgId = messageUri.getLastPathSegment();
				// Call log ids carry a "c" prefix
				return "c" + msgId;
			} else {
				throw new MessageException("No message URI returned from insertion");
			}

		} catch (Exception e) {
			// Both insert failures and the null-URI case are logged with the message and rethrown
			// inside a fresh MessageException.
			log.error("CallClientMessageStore", "Failed to insert a message");

			logMessage(msg);
			throw new MessageException(e);
		}
	}

	@Override
	public final int getMessageCount(boolean unreadOnly) throws MessageException {
		// Counts call-log rows through countMessages with false, whatever unreadOnly is.
		return super.countMessages(CallLog.Calls.CONTENT_URI, false);
	}

	@Override
	public final List<String> findMessageIds(Message message, long timeStamp) throws MessageException {
		// Matches on the fields addMessage writes. An incoming message from 5550000 received at
		// 3000 ms lasting 12, with type attribute "3", queries for "5550000", "3000", "12", "3".
		boolean isOut = message.getDirection().equalsIgnoreCase(MessageDirection.OUT.toString());
		String selectionArgs[] = new String[4];
		selectionArgs[0] = isOut ? message.getRecipients().get(0).toString() : message.getSender();
		selectionArgs[1] = String.valueOf(isOut ? message.getSent().getTime() : message
		        .getReceived().getTime());
		selectionArgs[2] = String.valueOf(message.getDuration());
		selectionArgs[3] = findAttributeValue(TYPE.name, message.getAttributes());

		List<String> messageIds = new ArrayList<String>();
		final String selection = "number=? and date=? and duration=? and type=?";
		Cursor msgCursor = null;

		try {
			log.debug("CallClientMessageStore", "query string: %s values: %s %s %s %s", selection, selectionArgs[0],
			        selectionArgs[1], selectionArgs[2], selectionArgs[3]);

			// Returns only _ID. Each matching row adds one "c"-prefixed id, several rows give
			// several ids, and no match gives an empty list.
			msgCursor = contentResolver.query(CallLog.Calls.CONTENT_URI, new String[] { Calls._ID },
			        selection, selectionArgs, null);

			if (msgCursor == null) {
				log.error("CallClientMessageStore", "Failed to query a message");
				logMessage(message);
				// The handler below catches this too and wraps it in another MessageException.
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
			// The cursor is closed whether the loop finishes or an exception escapes, even when
			// the query returned null.
			closeQuietly(msgCursor);
		}

		return messageIds;
	}

	@Override
	protected final AttributeDescription[] getExtendedDescriptions() {
		return null;
	}

	@Override
	protected final AttributeDescription[] getMessageDescriptions() {
		return ATTRIBUTES;
	}

	@Override
	protected final AttributeDescription[] getAttachmentDescriptions() {
		return null;
	}
}
