package com.minonia.storage.io;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Contains a OutputStream WeakReference list
 * 
 *
 */
public class StreamOutputCollection {

	/**
	 * Only weak references are held, so being listed here does not keep a stream alive.
	 */
	List<WeakReference<OutputStream>> streams = null;
	
	public StreamOutputCollection() {
		streams = Collections.synchronizedList(new ArrayList<WeakReference<OutputStream>>());
	}
	
	/**
	 * Adds a new OutputStream WeakReference to the Output Stream List
	 * 
	 * @param os the OutputStream to be added
	 */
	public final void addStream(final OutputStream os) {
		// No duplicate check. The same stream added twice needs two removeStream calls.
		streams.add(new WeakReference<OutputStream>(os));
	}
	
	/**
	 * Removes an OutputStream WeakReference from the list of Output Streams
	 * 
	 * @param os target Outputstream to be removed
	 * */
	public final void removeStream(final OutputStream os) {
		for (int i = 0; i < streams.size(); i++) {
			WeakReference<OutputStream> ref = streams.get(i);
			if (ref != null) {
				OutputStream stream = ref.get();
				if (null != stream && stream == os) {
					streams.remove(ref);
					// Stops at the first match. Cleared entries after it are left in place.
					return;
				} else if (stream == null) {
					streams.remove(ref);
					// Step back so the entry that shifted into slot i is checked too.
					i--;
				}
			}
		}
	}
}
