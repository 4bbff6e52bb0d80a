package com.minonia.p2p.callbacks;

import com.minonia.p2p.containers.Contact;
import com.minonia.p2p.containers.Content;
import com.minonia.p2p.containers.FeedbackScore;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.Status;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.p2p.events.SourceInfo;
import com.minonia.p2p.handlers.server.ChunkedResponse;

import java.io.InputStream;
import java.util.Map;

/**
 * What the server side of the application supplies to the request handlers.
 */
public interface IServerCallback {
    FeedbackScore getFeedbackScore();

    InputStream getAllMessages();

    Settings getSettings();

    /** parameters: the query parameters; headers: the request headers. */
    IGetItemCollectionResult getItems(Map<String, String> parameters, Map<String, String> headers);

    Item getItem(String id);

    /** Makes a code of the given number of digits that the peer must send back (PIN). */
    String generateCode(int digits);

    void onMessage(Status status);

    InputStream getVCards();

    InputStream getMessages(String name);

    InputStream getCallLogs();

    InputStream getMessagesAttachments();

    SourceInfo getSourceInfo(Map<String, String> headers);

    GetContactsInfo getContactsInfo();

    Contact[] getContacts();

    Content getItemThumb();

    RawContentResult getRawContent();

    InputStream getApplicationShortcuts();

    ChunkedResponse getChunkedItem();

    DataCollection getDataCollection();

    void ping();

    InputStream getAggregatedContacts();
}
