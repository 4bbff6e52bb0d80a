package com.minonia.mct.sdk.content.extraction.messages;

import com.bridato.lcc.mm.model.Message;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;

import java.util.List;

import org.json.JSONObject;

/**
 * A store of one kind of message (SMS, MMS, call log ...) kept in a device content provider.
 */
public interface ClientMessageStore {

    /** Inserts the message and returns its prefixed id. */
    String addMessage(Message message) throws MessageException;

    /** Ids of stored messages equal to the given one. */
    List findMessageIds(Message message, long toleranceInMls) throws MessageException;

    int getMessageCount(boolean fromStart) throws MessageException;

    JSONObject messageToJson(Message message);

    Message jsonToMessage(JSONObject object);
}
