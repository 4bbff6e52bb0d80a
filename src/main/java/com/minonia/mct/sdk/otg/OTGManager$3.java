/*
 * Writes one status payload into a fresh responder file on a background thread. The constructor
 * gets the file name from OTGManager.newResponderPath when the object is created. run later opens
 * that path, writes the whole byte array and closes the stream. A null path means nothing is
 * written, and I/O failures are only printed.
 */
package com.minonia.mct.sdk.otg;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

final class OTGManager$3 implements Runnable {
    final String path;
    final byte[] data;
    
    /**
     * A null result is kept as it is: no responder folder set, or both candidate names already
     * taken. run then skips the write.
     */
    OTGManager$3(String p, byte[] d) {
        // named here, in publish order (writeStatusAsync holds the lock), not when the thread runs
        this.path = OTGManager.newResponderPath(p);
        this.data = d;
    }
    @Override
    public final void run() {
        byte[] fw;
        fw = new byte[255];
        Arrays.fill( fw, (byte)' ' );
        String path = this.path;
        if (path != null) {
            FileOutputStream output = null;
            try {
                output = new FileOutputStream(path);
                output.write(this.data,0, this.data.length);
                output.close();
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            finally {
                if (output != null) {
                    try {
                        // When write throws, this close in the finally block is the one that
                        // releases the stream; after a normal write the stream was already closed
                        // above.
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
