/*
 * Implements ILogging by forwarding each call to the shared Log under the fixed DCLogging tag, so
 * every message from this adapter carries one tag.
 */
package com.minonia.dc;

import com.minonia.p2p.common.ILogging;
import com.minonia.util.Log;

public class DCLogging implements ILogging {

	static final String TAG = "DCLogging";
	private Log log;

	@Override
	public final void error(String str) {
		log.error(TAG, str);
	}

	@Override
	public final void debug(String str) {
		log.debug(TAG, str);
	}

	@Override
	public final void info(String str) {
		log.info(TAG, str);
	}

	@Override
	public final void logException(Exception e) {
		// Exceptions go out at debug level with an empty message; errorWithException is the
		// error-level path.
		log.debugWithException(TAG, "", e);
	}

	@Override
	public final void errorWithException(String str, Exception e) {
		log.errorWithException(TAG, str, e);
	}
}
