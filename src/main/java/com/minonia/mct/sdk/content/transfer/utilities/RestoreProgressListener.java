/*
 * Restore listener handed to RestoreManager.startRestore by startRestoreManager. Each phase writes
 * its state into the RESTORE_DETAILS preferences through the handler's shared editor, commits it
 * so resumeRestore can pick up an interrupted restore, then pauses 100 ms. It switches the SMS
 * write operation on for messages and off again at the end, and disables messaging components when
 * messages end or fail. On end or error it clears the static mRestoreInProgress flag, so a later
 * restore may start.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import com.minonia.mct.sdk.content.restore.RestoreManager;
import com.minonia.mct.sdk.interfaces.TransferProgress;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.mct.utils.MctUtils;

import java.io.File;

class RestoreProgressListener implements TransferProgress

{
	final TransferHandler handler;

	RestoreProgressListener(TransferHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public final void onStart()
	{
		handler.mLogger.debug("TransferHandler", "RestoreManager.start()");
		// RESTORE_INPROGRESS and PROCESS_ID stay set until onEnd removes them.
		handler.mRestorePrefsEditor.putString("RESTORE_INPROGRESS", "YES");
		handler.mRestorePrefsEditor.putLong("PROCESS_ID", android.os.Process.myPid());
		TransferHandler.mRestoreStarted = false;
		handler.mRestorePrefsEditor.commit();
		// Notifications are cleared only when the device does not require the default SMS app and
		// RestoreManager.notificationsEnabled is set.
		if (!MctUtils.requiresDefaultSmsApp(handler.mContext) && RestoreManager.notificationsEnabled) {
			TransferHandler.clearNotifications(handler.mContext);
		}
		TransferHandler.sleepMillis(100);
	}

	@Override
	public final void onCategoryStart(String catName)
	{
		handler.mLogger.debug("TransferHandler", "RestoreManager.categoryStart(%s)", catName);
		handler.mRestorePrefsEditor.putString("RESTORE_CATEGORY_NAME_START", catName);
		// Starting messages.sync resets its finished flag and total count. Where the default SMS
		// app is not required, it also enables the SMS write operation if that is off.
		if (catName.equalsIgnoreCase("messages.sync")) {
			handler.mRestorePrefsEditor.putBoolean("MESSAGES_RESTORE_FINISHED", false);
			handler.mRestorePrefsEditor.putLong("TOTAL_MESSAGES_COUNT", 0L);

			if (!MctUtils.requiresDefaultSmsApp(handler.mContext)) {
				boolean isallowed_sms_write = SmsWriteOpUtil.isWriteEnabled(handler.mContext.getApplicationContext());
				if (!isallowed_sms_write) {
					SmsWriteOpUtil.setWriteEnabled(handler.mContext.getApplicationContext(), true);
				}

			}
		}

		handler.mRestorePrefsEditor.commit();

		TransferHandler.sleepMillis(100);
	}

	@Override
	public final void onCategoryProgress(String catName, ProgressInfo info)
	{
		handler.mLogger.debug("TransferHandler", "RestoreManager.categoryProgress(%s), restored: %d, from: %d", catName,
				info.getCurrent(), info.getTotal());
		// resume progress
		handler.mRestorePrefsEditor.putLong("RESTORE_" + catName + "_COUNT", info.getCurrent());
		// For catName sms.sync the keys are RESTORE_sms.sync_COUNT and
		// RESTORE_sms.sync_TOTALCOUNT. The COUNT value is the point resumeRestore restarts from,
		// and committing on every step keeps it current on disk.
		handler.mRestorePrefsEditor.putLong("RESTORE_" + catName + "_TOTALCOUNT", info.getTotal());
		handler.mRestorePrefsEditor.commit();
		TransferHandler.sleepMillis(100);
	}

	@Override
	public final void onCategoryEnd(String catName)
	{
		handler.mLogger.debug("TransferHandler", "RestoreManager.categoryEnd(%s)", catName);

		handler.mRestorePrefsEditor.putString("RESTORE_CATEGORY_NAME_END", catName);
		if (catName.equalsIgnoreCase("messages.sync")) {
			// The counts are read through handler.prefs, which sees values once they are
			// committed; with 300 SMS and 20 MMS restored, TOTAL_MESSAGES_COUNT becomes 320.
			long smsCount = handler.prefs.getLong("RESTORE_sms.sync_COUNT", 0L);
			long mmsCount = handler.prefs.getLong("RESTORE_mms.sync_COUNT", 0L);
			handler.nMessages = smsCount + mmsCount;
			handler.mRestorePrefsEditor.putLong("TOTAL_MESSAGES_COUNT", handler.nMessages);
			handler.mRestorePrefsEditor.putBoolean("MESSAGES_RESTORE_FINISHED", true);
		} else if (catName.equalsIgnoreCase("contacts.sync")) {
			handler.nContacts = handler.prefs.getLong("RESTORE_contacts.sync_COUNT", 0L);
			handler.mRestorePrefsEditor.putLong("RESTORED_CONTACTS_COUNT", handler.nContacts);
		}

		// In cancel mode 1 the finished category's saved file name, size, folder path and progress
		// count are dropped, so resumeRestore will not add it again.
		if (TransferHandler.mCancelMode == 1) {
			handler.mRestorePrefsEditor.remove(catName);
			handler.mRestorePrefsEditor.remove(catName + "-Size");
			handler.mRestorePrefsEditor.remove(catName + "-Folder-Path");
			handler.mRestorePrefsEditor.remove("RESTORE_" + catName + "_COUNT");
		}
		try {
			// Deletes the downloaded file whose path saveForRestoreLater stored under the category
			// name, ignoring any exception. In cancel mode 1 the removal above is not committed
			// yet, so the stored path is still readable here.
			String fname = handler.prefs.getString(catName, "");
			File f = new File(fname);
			f.delete();
		} catch (Exception e) {}
		handler.mRestorePrefsEditor.commit();
		TransferHandler.sleepMillis(100);
	}

	@Override
	public final void onEnd()
	{
		handler.mLogger.debug("TransferHandler", "RestoreManager.end()");
		// Removing these keys ends the resumable state, since resumeRestore needs RESUME_RESTORE
		// to be true.
		handler.mRestorePrefsEditor.remove("RESTORE_INPROGRESS");
		handler.mRestorePrefsEditor.remove("RESUME_RESTORE");
		handler.mRestorePrefsEditor.remove("Resume_restore_count");
		handler.mRestorePrefsEditor.remove("PROCESS_ID");
		handler.mRestorePrefsEditor.commit();
		// The SMS write operation is switched off again where the default SMS app is not required.
		if (!MctUtils.requiresDefaultSmsApp(handler.mContext)) {
			boolean isallowed_sms_write = SmsWriteOpUtil.isWriteEnabled(handler.mContext.getApplicationContext());
			if (isallowed_sms_write) {
				SmsWriteOpUtil.setWriteEnabled(handler.mContext.getApplicationContext(), false);
			}
		}
		handler.mMessagingUtils.disableMessagingComponents();
		// Clearing the flag lets startRestoreManager start another restore.
		TransferHandler.mRestoreInProgress = false;
		TransferHandler.sleepMillis(100);
	}

	@Override
	public final void onError(Exception e)
	{
		handler.mLogger.debug("TransferHandler", "RestoreManager.error()", e, new Object[0]);
		// The error text is stored and the in-progress flag cleared. RESUME_RESTORE is left set,
		// so resumeRestore can start the restore again.
		handler.mRestorePrefsEditor.putString("RESTORE_ERROR", e.toString());
		TransferHandler.mRestoreInProgress = false;
		handler.mRestorePrefsEditor.commit();
		TransferHandler.sleepMillis(100);
	}

	@Override
	public final void onCategoryError(String catName, Exception e)
	{
		// A category error turns the SMS write operation back on if it was lost, where the default
		// SMS app is not required.
		if (!MctUtils.requiresDefaultSmsApp(handler.mContext)) {
			boolean isallowed_sms_write = SmsWriteOpUtil.isWriteEnabled(handler.mContext.getApplicationContext());
			if (!isallowed_sms_write) {
				SmsWriteOpUtil.setWriteEnabled(handler.mContext.getApplicationContext(), true);
				handler.mLogger.debug("TransferHandler", "LostWrite_sms_MMS(%s),", catName);
			}

		}
		handler.mLogger.debug("TransferHandler", "RestoreManager.categoryError(%s)", e, new Object[] { catName });
		handler.mRestorePrefsEditor.putString("RESTORE_EXCEPTION", e.toString());
		// A failed messages.sync is still reported as finished, and messaging components are
		// disabled as in onEnd.
		if (catName.equalsIgnoreCase("messages.sync")) {
			handler.mMessagingUtils.disableMessagingComponents();
			handler.mRestorePrefsEditor.putBoolean("MESSAGES_RESTORE_FINISHED", true);
		}
		handler.mRestorePrefsEditor.commit();
		TransferHandler.sleepMillis(100);
	}

}
