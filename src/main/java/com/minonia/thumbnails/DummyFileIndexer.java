package com.minonia.thumbnails;

/**
 * An indexer that records nothing, so every lookup returns null.
 */
public class DummyFileIndexer implements FileIndexer {

	@Override
	public final String findIndex(String key) {
		return null;
	}

	@Override
	public final void putIndex(String key, String path) {
	}

	@Override
	public final void removeIndex(String key) {
	}

}
