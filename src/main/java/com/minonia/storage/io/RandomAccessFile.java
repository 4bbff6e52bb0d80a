package com.minonia.storage.io;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * RandomAccessFile that is tracked by a StreamRandomAccessCollection list.
 * close will update that list.
 * 
 *
 */
public class RandomAccessFile extends java.io.RandomAccessFile {

	private StreamRandomAccessCollection fileCollection;

	/**
	 * Removes this RandomAccessFile (and any cleared references met on the way) from the list within StreamRandomAccessCollection
	 */
	@Override
	public void close() throws IOException {
		StreamRandomAccessCollection fileCollection = this.fileCollection;
		// Stops at this file's own entry. Cleared references met before it are dropped; any after
		// it stay in the list.
		if (fileCollection != null)
		for (WeakReference<RandomAccessFile> randomFile: fileCollection.files) {
			RandomAccessFile curFile = null;
			if (randomFile == null) {
				continue;
			}
			curFile = randomFile.get();
			if ((curFile != null) && (curFile == this)) {
				fileCollection.files.remove(randomFile);
				break;
			}
			if (curFile == null) {
				fileCollection.files.remove(randomFile);
			}
		}
		
		// The underlying file is closed whether or not an entry for it was found.
		super.close();
	}
	
	@Override
	protected void finalize() throws Throwable {
		try {
			// An IOException from close is swallowed so that super.finalize always runs.
			close();
		} catch (IOException e) {
		}
		
		super.finalize();
	}
	
	protected RandomAccessFile(File file, String mode, StreamRandomAccessCollection fileCollection) throws java.io.FileNotFoundException {
		super(file, mode);
		this.fileCollection = fileCollection;
		if (fileCollection != null) {
			fileCollection.addFile(this);
		}
	}
}
