/*
 * Base class for reading big-endian fields from a byte stream. Subclasses supply one raw byte at a
 * time. Every read goes through nextByte, which counts consumed bytes in position; Mbdb reads
 * position to record where each record starts.
 */
package com.minonia.mct.sdk.content.transfer.iosotg.mbdb;

import java.io.IOException;

public abstract class DataSource implements ByteSource {
    int position;

    public DataSource() {
        super();
        this.position = 0;
    }

    private int nextByte() throws IOException {
        // The count is raised before the read, so it includes a byte whose read throws.
        ++this.position;
        return this.readRawByte();
    }

    public final long readBigEndian(int count) throws IOException {
        long value = 0;
        int i;
        for(i = 0; i < count; ++i) {
            // Masking with 255 stops a negative byte from sign-extending; for example, bytes 0x01
            // 0x02 with count 2 give 258.
            value = value << 8 | ((long)(this.nextByte() & 255));
        }

        return value;
    }

    private byte[] readBytes(int count) throws IOException {
        byte[] bytes = new byte[count];
        int i;
        for(i = 0; i < count; ++i) {
            bytes[i] = ((byte)this.nextByte());
        }

        return bytes;
    }

    public final char[] readHeader(int count) throws IOException {
        char[] header = new char[6];
        int i;
        for(i = 0; i < 6; ++i) {
            header[i] = ((char)this.nextByte());
        }

        return header;
    }

    public final String readString() throws IOException {
        long length = this.readBigEndian(2);
        // A 2-byte length of 0xFFFF marks a null string; any other length is read as that many
        // UTF-8 bytes, and 0 gives an empty string.
        if(length == 65535) {
            return null;
        }

        return new String(this.readBytes(((int)length)), "UTF8");
    }

    protected abstract int readRawByte() throws IOException;
}
