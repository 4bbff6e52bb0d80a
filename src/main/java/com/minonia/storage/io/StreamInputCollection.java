package com.minonia.storage.io;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Contains a InputStream WeakReference list
 * 
 *
 */
public class StreamInputCollection {

	/**
	 * Synchronized list, but an index loop over it must also hold the lock on streams, as
	 * removeStream does.
	 */
	final List<WeakReference<InputStream>> streams = Collections.synchronizedList(new ArrayList<WeakReference<InputStream>>());

	/**
	 * Removes the WeakReference to an InputStream from the stream list, dropping cleared references on the way
	 * 
	 * @param is the InputStream to be removed
	 * */
	public final void removeStream(final InputStream is) {
		synchronized (streams) {
			for (int i = 0; i < streams.size(); i++) {
				try {
					WeakReference<InputStream> ref = streams.get(i);
					if (ref != null) {
						InputStream stream = ref.get();
						if (null != stream && stream == is) {
							streams.remove(ref);
							// Only the first entry for this stream is removed. Cleared entries
							// after it are kept.
							return;
						} else if (stream == null) {
							streams.remove(ref);
							// Step back so the entry that shifted into slot i is not skipped.
							i--;
						}
					}
				} catch (Exception ignore) {
					ignore.printStackTrace();
				}
			}
			
		}
	}	
}
