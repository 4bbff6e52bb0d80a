/*
 * A FileIndexer that stores nothing: getValue always returns null, and additions and removals are
 * ignored.
 */
package com.minonia.thumbnails;

public class DummyFileIndexer implements FileIndexer {

	@Override
	public final String getValue(String key) {
		return null;
	}

	@Override
	public final void addValueToCache(String key, String path) {
	}

	@Override
	public final void removeValue(String key) {
	}

}
