/*
 * Counts finished media scans for Mct.scanMediaFolder and records each scanned path in
 * mct.scannedFiles, so later passes skip that path.
 */
package com.minonia.mct.sdk;

import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaScanCallback implements
	MediaScannerConnection.OnScanCompletedListener {

	final Mct mct;
	final int counts[];

	MediaScanCallback(Mct mct, int counts[]) {
		this.mct = mct;
		this.counts = counts;
	}

    @Override
    public void onScanCompleted(String path, Uri uri) {
	    mct.scannedFiles.add(path);
	    // A failed scan (null uri) still counts, because the waiting loop ends only when the
	    // counter reaches the number of paths it submitted.
	    if (uri == null) {
		    counts[0]++;
		    mct.log.debug(
                "MCTSDK", 
                "OTG-SOURCE-RESPONDER: FAILED scanMediaFolder" + ": " + path + " count: " + counts[0]);
	    } else {
		    counts[0]++;
		    mct.log.debug(
                "MCTSDK", 
                "OTG-SOURCE-RESPONDER: SUCCESS scanMediaFolder" + ": " + path + " count: " + counts[0]);
	    }
    }
}
