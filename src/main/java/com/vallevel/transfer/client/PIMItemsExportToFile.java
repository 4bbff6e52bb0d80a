package com.vallevel.transfer.client;

import java.io.IOException;

/**
 * A cursor over the PIM items of one component, as StreamProcessor writes them to a file.
 */
public interface PIMItemsExportToFile {

    void start() throws IOException;

    int getCount();

    boolean hasNext();

    boolean moveNext();

    long getId();

    byte[] getData();

    void close();
}
