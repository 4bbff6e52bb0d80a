/*
 * A DataOutputStream that counts the bytes passed to its array write methods, keeping a running
 * total and a remainder below limit.
 */
package com.minonia.p2p.helpers;

import java.io.DataOutputStream;
import java.io.IOException;

public class ProgressStreamWriter extends DataOutputStream {
	long totalBytes;
	long lastEventBytes;
	int limit;

	@Override
	public synchronized void write(byte[] b, int off, int len) throws IOException {
	    super.write(b, off, len);
	    recordBytes(len);
	}


	@Override
	public synchronized void write(byte[] b) throws IOException {
        // This calls the superclass three-argument write directly, so these bytes are counted once
        // here and not again by the override above.
        super.write(b, 0, b.length);
        recordBytes(b.length);
        return;
    }

    // counts written bytes; lastEventBytes keeps only the part below limit
    private void recordBytes(int bytesWritten) {
	    lastEventBytes += bytesWritten;
	    totalBytes += bytesWritten;
	    // Example: with limit 100, a remainder of 80 and a write of 250, the sum is 330, which the
	    // loop reduces to 30. The loop requires limit to be positive.
	    while (lastEventBytes >= limit) {
	        lastEventBytes -= limit;
	    }
	}

    protected ProgressStreamWriter() {
        super(null);
    }
}
