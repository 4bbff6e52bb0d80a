package com.vallevel.transfer;

import java.io.IOException;
import java.io.InputStream;

/** Exports the calendar events as an item list and imports such a list. */
public interface IPIMEvents {

    void exportEvents() throws IOException;

    int getIgnoredCount();

    int getExtractedCount();

    void cancel(boolean cleanup);

    InputStream getStream(ITransferListener listener, String filename) throws IOException;

    void importEvents(InputStream stream, ITransferListener listener) throws IOException;

    void reset();
}
