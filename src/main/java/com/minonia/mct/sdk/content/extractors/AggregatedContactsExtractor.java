/*
 * Exports the device contacts through the IContactVcard helper into a single file in the app cache
 * directory, passing the helper's progress and completion callbacks on to the caller's
 * ContentProgress. extract calls init, then export, then release, and returns the cache file only
 * when the helper hands back a stream. startExport runs an export that names no file. The total
 * and ignored counts are copied from the helper only in the onComplete callback of extract, so
 * they read zero until an extract has completed.
 */
package com.minonia.mct.sdk.content.extractors;

import android.content.Context;

import com.vallevel.transfer.IContactVcard;
import com.vallevel.transfer.ITransferListener;
import com.minonia.mct.sdk.content.transfer.TransferConstants;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.transfer.File;
import com.minonia.mct.sdk.transfer.ProgressInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AggregatedContactsExtractor extends ContactsExtractor implements TransferConstants {

	/**
	 * Set from the helper inside the onComplete callback of extract; startExport leaves this and
	 * ignoredCount untouched.
	 */
	int totalCount;
	int ignoredCount;
	private boolean cancelled = false;
	final Context context;
	final IContactVcard contactVcard;


	
	@Override
	public final void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}



	public AggregatedContactsExtractor(Context context, IContactVcard contactVcard) {
		this.context = context;
		this.contactVcard = contactVcard;
		cancelled = false;
	}

	@Override
	public final List<File> extract(final ContentProgress progress) {
		List<File> ret = new ArrayList<File>();
		try {
			contactVcard.init();
			String fileName = context.getCacheDir().getAbsolutePath() + java.io.File.separator + RemoteStorageManager.CONTACTS_FILE_NAME;
			InputStream inputStream = contactVcard.exportToFile(new ITransferListener() {

				@Override
				public void onProgress(final int progressSize, int totalSize, int exportedCount) {
					progress.onProgress(new ProgressInfo(progressSize, totalSize));
				}

				@Override
				public void onComplete() {
					totalCount = contactVcard.getTotalCount();
					ignoredCount = contactVcard.getIgnoredCount();
					progress.onComplete();
				}
			}, fileName);
			// A null stream means no file is reported, so the returned list stays empty. A
			// non-null stream is closed at once, and only the file path is returned.
			if (inputStream != null) {
				inputStream.close();
				ret.add(new File(fileName));
			}
		} catch (IOException e) {
			progress.onError(e);
		} finally {
			// release runs whether or not the export threw, pairing with the init call at the
			// start of the try block.
			if (contactVcard != null) {
				contactVcard.release();
			}
		}
		return ret;
	}

    @Override
    public final int getTotalCount() {
        return totalCount;
    }

    @Override
    public final int getIgnoredCount() {
        return ignoredCount;
    }


	@Override
	public final void startExport(final ContentProgress progress) {
		try {
			ITransferListener iTransferListener = new ITransferListener() {

				@Override
				public void onProgress(int i, int i1, int i2) {
					progress.onProgress(new ProgressInfo(i, i1));
				}

				@Override
				public void onComplete() {
					progress.onComplete();
				}
			};
			contactVcard.export(iTransferListener);
		} catch (Exception e) {
			progress.onError(e);
		}
	}

}
