package com.minonia.mct.sdk.content.transfer.iosotg.mbdb;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Mbdb implements Iterable<MbdbRecord> {
    private static char[] HEADER;
    private Map<Integer, MbdbRecord> records;
    private DataSource source;

    static {
        HEADER = new char[]{'m', 'b', 'd', 'b', '\u0005', '\u0000'};
    }

    public Mbdb(InputStream stream) throws FileParseException, IOException {
        super();
        this.records = new HashMap<>();
        this.source = new InputStreamDataSource(stream);
        char[] header = this.source.readHeader(6);
        if(!Arrays.equals(header, HEADER)) {
            throw new FileParseException("mddb did not start with corrected header. Started with: " + new String(header));
        }

        while(this.readRecord()) {
        }

        stream.close();
    }

    private boolean readRecord() throws IOException {
        boolean hasRecord = true;
        if(!this.source.hasMore()) {
            hasRecord = false;
        }
        else {
            int offset = this.source.position;
            String domain = this.source.readString();
            String path = this.source.readString();
            String linkTarget = this.source.readString();
            String dataHash = this.source.readString();
            this.source.readString();
            this.source.readBigEndian(2);
            this.source.readBigEndian(4);
            this.source.readBigEndian(4);
            this.source.readBigEndian(4);
            this.source.readBigEndian(4);
            this.source.readBigEndian(4);
            this.source.readBigEndian(4);
            this.source.readBigEndian(4);
            long fileSize = this.source.readBigEndian(8);
            this.source.readBigEndian(1);
            short propertyCount = ((short)(((int)this.source.readBigEndian(1))));
            MbdbRecord record = new MbdbRecord(domain, path, linkTarget, dataHash, fileSize, propertyCount);
            int i;
            for(i = 0; true; ++i) {
                if(i >= record.getPropertyCount()) {
                    break;
                }

                record.addProperty(this.source.readString(), this.source.readString());
            }

            this.records.put(Integer.valueOf(offset), record);
        }

        return hasRecord;
    }

    @Override
    public String toString() {
        return this.records.toString();
    }

    @Override
    public Iterator<MbdbRecord> iterator() {
        return this.records.values().iterator();
    }
}
