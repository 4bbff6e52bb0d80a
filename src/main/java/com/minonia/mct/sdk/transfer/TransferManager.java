/*
 * Runs a restore across named data categories, mapping each category name to a Runnable and
 * driving the given TransferProgress through start, per-category start and finish, and finish.
 * Contacts are restored either directly from a file path kept in SharedPreferences or through a
 * subclass hook, depending on TransferHandler's restore flag. Most other categories call one of
 * the abstract hooks, and some do nothing. Progress markers are written to SharedPreferences
 * through saveStatus, which needs setPreferences to have run.
 */
package com.minonia.mct.sdk.transfer;

import android.content.SharedPreferences;
import android.os.Build;

import com.minonia.mct.sdk.content.transfer.TransferConstants;
import com.minonia.mct.sdk.content.transfer.utilities.TransferHandler;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.interfaces.TransferProgress;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class TransferManager implements TransferConstants {

	public final Log log;

	protected final RemoteStorageManager storageManager;


	protected Settings settings;

	protected TransferProgress progress;


	protected ItemCollection itemCollection;

	/**
	 * Both stay null until setPreferences runs. Until then saveStatus writes nothing, and the
	 * contacts restore fails on its preferences lookup.
	 */
	SharedPreferences preferences;	

	SharedPreferences.Editor editor;

	protected abstract void onPrepare(final com.minonia.mct.sdk.interfaces.TransferProgress transferProgress);

	protected abstract void onStart(final com.minonia.mct.sdk.interfaces.TransferProgress transferProgress);

	protected abstract void onComplete(final com.minonia.mct.sdk.interfaces.TransferProgress transferProgress);

	protected abstract void onCancel(final com.minonia.mct.sdk.interfaces.TransferProgress progress);
	protected abstract void onRetry(final com.minonia.mct.sdk.interfaces.TransferProgress progress);

	protected abstract void onFinish(final com.minonia.mct.sdk.interfaces.TransferProgress progress);

	protected abstract void onError(final com.minonia.mct.sdk.interfaces.TransferProgress progress);

	protected abstract void onCleanup(final com.minonia.mct.sdk.interfaces.TransferProgress progress);


	protected abstract String getTag();


	protected TransferManager(final Log log, RemoteStorageManager storageManager){
		this.log = log;
		this.storageManager = storageManager;
	}

	/**
	 * categoryList must be mutable, because categories run in the fixed sequence are removed from
	 * it. The caller sees that change, and a list that rejects remove throws here.
	 */
	public final void runRestore(List<String> categoryList, final TransferProgress logger)
	{

		itemCollection=new ItemCollection();
		progress = logger;
		log.debug(getTag(),"ABOUT TO RUN RESTORE EXECUTORS:");
		logger.start();
		HashMap<String, Runnable> restoreExecutorsMap = new HashMap<String, Runnable>();

		// When the flag is clear, contacts are restored here in batch. When it is set, the
		// subclass's onPrepare handles them.
		if (!TransferHandler.mRestoreInProgress)
		{
			restoreExecutorsMap.put("contacts.sync", new Runnable() {

				public void run() {						
					try {
						// Configure the contacts handler
						log.debug(getTag(), "$$DEV: ABOUT TO CALL CONTACTS HANDLER");
						ContactsHandler contactsHandler = new ContactsHandler(log, logger, TransferManager.this);

						String filePath = null;
						String fMIME = CONTACT_VCF_MIME;
						// On SDK levels above 22 the other VCF MIME type is used, which changes
						// the preference key that is read.
						if (Build.VERSION.SDK_INT > 22) {
							fMIME = CONTACT_VCF_MIME_OTHER;
						}
						log.debug(getTag(), "RestoreOperation.downloadAndApplyContent m=%s, peerToPeer is NULL", fMIME);
						// The key is "retrievePath_" followed by the MIME type. A missing entry
						// gives a null path to batchRestore.
						filePath = preferences.getString(String.format("retrievePath_%s", fMIME), null);
						log.debug(getTag(), "$$DEV: RestoreOperation.downloadAndApplyContent: loc=%s", filePath);
						contactsHandler.batchRestore(filePath);
					}
					catch (Exception e) {
						// A failure, including one from null preferences, marks only contacts as
						// failed, and the remaining categories still run.
						log.debug(getTag(), "EXCEPTION in batchRestore:", e);
						logger.categoryFailed("contacts.sync", e);
					}
				}
			});
		} else {
			// During a restore started by the transfer, contacts go through the manager's own hook.
			restoreExecutorsMap.put("contacts.sync", new Runnable() {
				public void run() {
					onPrepare(logger);
				}
			});
		}
		// These categories have empty executors, so they are still announced as started and
		// finished but restore nothing.
		restoreExecutorsMap.put("photos.sync", new Runnable() {
			public void run() {
			}
		});
		restoreExecutorsMap.put("videos.sync", new Runnable() {
			public void run() {
			}
		});
		restoreExecutorsMap.put("music.sync", new Runnable() {
			public void run() {
			}
		});
		restoreExecutorsMap.put("document.sync", new Runnable() {
			public void run() {
			}
		});

		restoreExecutorsMap.put("calllogs.sync", new Runnable() {
			public void run() {
				onFinish(logger);
			}
		});
		restoreExecutorsMap.put("messages.sync", new Runnable() {
			public void run() {
				onStart(logger);
			}
		});
		restoreExecutorsMap.put("wallpapers", new Runnable() {
			public void run() {
				onCancel(logger);
			}
		});
		restoreExecutorsMap.put("ringtones", new Runnable() {
			public void run() {
			}
		});

		restoreExecutorsMap.put("bookmarks", new Runnable() {
			public void run() {
				onRetry(logger);
			}
		});

		restoreExecutorsMap.put("userdictionary", new Runnable() {

			@Override
			public void run() {
				onComplete(logger);
			}
		});
		restoreExecutorsMap.put("application_shortcuts.sync", new Runnable() {
			public void run() {
				onError(logger);
			}
		});
		restoreExecutorsMap.put("wifi", new Runnable() {

			public void run() {
				onCleanup(logger);
			}
		});

		// Only names with an executor are marked "pending". Unknown names are skipped here and in
		// both run loops.
		for (String category : categoryList)
		{
			log.debug(this.getTag(),"restore cat=%s", category);
			if(restoreExecutorsMap.containsKey(category))
				saveStatus(category,"pending");

		}

		// these categories are restored first, in this order
		String sequence[] = {"application_shortcuts.sync","messages.sync",
				"calllogs.sync","contacts.sync"};

		List<String> copySequence = Arrays.asList(sequence);

		for (String category : copySequence)
		{

			if (categoryList.contains(category) && restoreExecutorsMap.containsKey(category))
			{
				logger.startCategory(category);
				restoreExecutorsMap.get(category).run();
				logger.finishCategory(category);
				// Only the first occurrence is removed, so a name listed twice runs again in the
				// loop below.
				categoryList.remove(category);
			}

		}

		// The remaining categories run in the caller's list order.
		for (String category : categoryList)
		{
			if (restoreExecutorsMap.containsKey(category))
			{
				logger.startCategory(category);
				restoreExecutorsMap.get(category).run();
				logger.finishCategory(category);
			}
		}



		// The end marker is written after every category has run, including ones that failed.
		saveStatus("restore_end","YES");

		logger.finish();

		return;
	}


	/**
	 * 
	 * @param preferences
	 */
	final protected void setPreferences(SharedPreferences preferences)
	{
		// A non-null preferences is required, since edit() is called on it at once. The one editor
		// is kept for every later saveStatus.
		this.preferences = preferences;
		this.editor = this.preferences.edit();
	}

	/**
	 * 
	 * @param key
	 * @param value
	 */
	final protected void saveStatus(String key, String value)
	{
		// Each call commits at once. The call does nothing when preferences or editor is unset,
		// and a null key is stored as "null".
		if( this.preferences != null )
		{
			if( this.editor != null )
			{

				this.editor.putString("" + key, value);
				this.editor.commit();
			}
		}
	}

}
