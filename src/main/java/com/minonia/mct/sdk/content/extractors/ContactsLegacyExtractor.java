/*
 * Writes each device contact as a vCard, all joined into one output file, and skips a contact when
 * every linked raw contact belongs to an excluded account type. extract walks the Contacts table.
 * For each contact, exportContactVcard checks its raw contacts and copies the system-generated
 * vCard into the shared buffered stream. Counters are reset at each extract, progress goes out
 * every tenth contact, and onComplete always follows, even after an IOException. setCancelled
 * stops the loop before the next contact, and setCacheVcfPath must come before extract to take
 * effect.
 */
package com.minonia.mct.sdk.content.extractors;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.transfer.File;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.util.Log;
import com.vallevel.transfer.IContactVcard;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Extractor, which is responsible for exporting contacts from the device into vCards.
 *
 */
public class ContactsLegacyExtractor extends ContactsExtractor {
    /**
     * Compared as prefixes against the lowercased account type, so these entries must stay
     * lowercase.
     */
    private final String[] excludedAccountPrefixes;
	private int totalCount;
	private int exportedCount;
	private int ignoredCount;
	private boolean cancelled = false;
	private final Context context;
	private final String syncType;
	private String outputPath;

	
	
	@Override
	public final void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}


	public ContactsLegacyExtractor(Context context, String outputPath, String syncType) {
		this.excludedAccountPrefixes = new String[] {"com.google", "com.facebook", "com.skype"};
		this.context = context;
		this.outputPath = outputPath;
		this.syncType = syncType;
		cancelled = false;
	}

	/**
	 * The form the extraction engine builds: the vCards go to the contacts cache file unless
	 * setCacheVcfPath names another. The vCard helper is not needed by this export.
	 */
	public ContactsLegacyExtractor(Context context, IContactVcard contactVcard) {
		this(context, context.getCacheDir().getAbsolutePath() + java.io.File.separator
				+ RemoteStorageManager.CONTACTS_FILE_NAME, "contacts.sync");
	}

	public final void setCacheVcfPath(String path) {
		this.outputPath = path;
	}

	public final void setLog(Log log) {
		this.log = log;
	}

	private Log log;

	@Override
	public final List<File> extract(ContentProgress progress) {
		this.exportedCount = 0;
		this.ignoredCount = 0;
		this.totalCount = 0;
		BufferedOutputStream bufferedOutputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(outputPath);
			// Buffers writes in 256 KiB chunks (262144 bytes) before they reach the file.
			bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 262144);
			String[] projection = { ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY,
					ContactsContract.Contacts.DISPLAY_NAME };
			Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, null, null, null);
			if (cursor != null) {
				// The total counts every contact, including ones later ignored, so after a cancel
				// exported plus ignored can be below it.
				this.totalCount = cursor.getCount();
                ProgressInfo currentProgress = new ProgressInfo(0, totalCount);
				int columnContactId = cursor.getColumnIndex(ContactsContract.Contacts._ID);
				int columnContactLookupKey = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
				int iIdx = 0;
				while (!cancelled && cursor.moveToNext()) {
					if (exportContactVcard(cursor, columnContactId, columnContactLookupKey, bufferedOutputStream)) {
						exportedCount++;
					} else {
						ignoredCount++;
					}
					iIdx++;
                    currentProgress.setCurrent(iIdx);

                    // With 25 contacts, progress goes out at 10 and 20 only, and the final
                    // exported count reaches the caller through onComplete.
                    if(iIdx % 10 == 0) { // update every 10 contacts
                        progress.onProgress(syncType, currentProgress);
                    }
				}

                bufferedOutputStream.flush();
				cursor.close();
			}
		} catch (IOException ioe) {
			progress.onError(syncType, ioe);
		} finally {
			IOUtils.closeQuietly(bufferedOutputStream);
			IOUtils.closeQuietly(fileOutputStream);
		}

		progress.onComplete(syncType, exportedCount);
        
        // Returns null because the vCards are written to outputPath rather than returned as a
        // list.
        return null;
	}
	
	private boolean exportContactVcard(Cursor contactsCursor, int columnIdContactId, int columnLookupKey, OutputStream out) {
		String contactId = contactsCursor.getString(columnIdContactId);
		String[] projection = {ContactsContract.RawContacts._ID, ContactsContract.RawContacts.ACCOUNT_TYPE};
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, projection,
					ContactsContract.RawContacts.CONTACT_ID + "=?", new String[] { contactId }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int columnAccountType = cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE);
					do {
						String accountType = cursor.getString(columnAccountType);
						// A null account type is treated as included, since the prefix check only
						// runs on a non-null value.
						boolean include = true;
						if (accountType != null) {
							for (String prefix : excludedAccountPrefixes) {
								String type = accountType.toLowerCase();
								if (type.startsWith(prefix)) {
									include = false;
									break;
								}
							}
						}
						// The first included raw contact exports the whole contact's vCard once
						// and returns, so later raw contacts are not checked. A contact with no
						// raw contacts, or with only excluded ones, returns false and counts as
						// ignored.
						if (include) {
							String strVCard = contactsCursor.getString(columnLookupKey);
							Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, strVCard);
							AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
							InputStream input = fd.createInputStream();
							IOUtils.copy(input, out);
							input.close();
							fd.close();
							return true;
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			// Any failure, including opening the vCard stream, makes the contact count as ignored,
			// and bytes already copied into the output stay there.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

    @Override
    public final int getTotalCount() {
        return totalCount;
    }
    
    @Override
	public final int getIgnoredCount() {
		return ignoredCount;
	}

}
