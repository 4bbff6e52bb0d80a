package com.minonia.mct.sdk.transfer;

import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.io.ILocalStorage;
import com.minonia.p2p.Client;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The p2p client of a transfer with the local folder it writes to.
 */
public class PeerToPeer {

    /** A pending shift of the next read chunk (bytes to skip at its start). */
    public static class Adjustment {
        public int adjustFlag;
        public int adjustLength;
    }

    public final Adjustment adjustment = new Adjustment();

    /** The SDK log for plain messages. */
    public static final class MessageLog {
        public final void debug(String message) {
            Mct.getInstance().getLog().debug("PeerToPeer", "%s", message);
        }

        public final void error(Throwable t) {
            Mct.getInstance().getLog().error("PeerToPeer", "%s", t, t);
        }
    }

    private final MessageLog messageLog = new MessageLog();

    protected final PeerToPeer sdk = this;

    /** The peer (transfer type) the p2p requests are made for. */
    protected final int peer;

    private final Client client;
    private final ILocalStorage localStorage;
    private final int transferType;

    public PeerToPeer(Client client, ILocalStorage localStorage, int transferType) {
        this.client = client;
        this.localStorage = localStorage;
        this.transferType = transferType;
        this.peer = transferType;
    }

    public final MessageLog getLog() {
        return messageLog;
    }

    /**
     * Copies the stream to the file at path (parent folders made) and closes the stream. The path
     * is the one the file has on the source, so a file there is replaced only once the copy is
     * whole (a source on the same file system may still be reading it).
     */
    protected final File writeToFile(InputStream in, String path) throws IOException {
        java.io.File file = new java.io.File(path);
        java.io.File part = new java.io.File(path + ".part");
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (InputStream is = in; OutputStream os = new FileOutputStream(part)) {
            byte[] buffer = new byte[32768];
            int n;
            while ((n = is.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        }
        if (!part.renameTo(file)) {
            throw new IOException("cannot store " + path);
        }
        return new File(path);
    }

    public final Client getClient() {
        return client;
    }

    public final ILocalStorage getLocalStorage() {
        return localStorage;
    }

    public final int getTransferType() {
        return transferType;
    }
}
