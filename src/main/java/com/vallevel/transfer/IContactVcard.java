package com.vallevel.transfer;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Exports the phone's contacts as a vCard item list and imports such a list. The default methods
 * carry the names the extractors and the restore call the same operations by.
 */
public interface IContactVcard {

    void exportContacts() throws IOException;

    void cancel(boolean cleanup);

    int getExtractedCount();

    int getIgnoredCount();

    InputStream getStream(ITransferListener listener, String filename) throws IOException;

    void importContacts(InputStream stream, ITransferListener listener) throws IOException;

    void reset();

    List<IPIMPartiallyTransferredItem> getPartiallyTransferredContacts();

    void importFromSim(IContactImportListener listener) throws IOException;

    default void init() throws IOException {
        exportContacts();
    }

    /** Opens the export and tells the listener once it is ready to stream. */
    default void export(ITransferListener listener) throws IOException {
        init();
        listener.onComplete();
    }

    default InputStream exportToFile(ITransferListener listener, String filename) throws IOException {
        return getStream(listener, filename);
    }

    default void release() {
        reset();
    }

    default void shutdown(boolean cleanup) {
        cancel(cleanup);
    }

    default int getTotalCount() {
        return getExtractedCount();
    }

    default List<IPIMPartiallyTransferredItem> getPartiallyTransferredItems() {
        return getPartiallyTransferredContacts();
    }
}
