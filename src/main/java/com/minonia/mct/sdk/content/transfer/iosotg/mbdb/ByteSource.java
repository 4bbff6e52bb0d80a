package com.minonia.mct.sdk.content.transfer.iosotg.mbdb;

import java.io.IOException;

/** A source of bytes that can tell whether more are left. */
public interface ByteSource {
    boolean hasMore() throws IOException;
}
