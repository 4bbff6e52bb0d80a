/*
 * Cancels a restore that was waiting to resume, working from the activity held by the dialog's
 * negative listener. When transferService exists, it first disables restore on the service and
 * deletes the per-category keys from the RESTORE_DETAILS preferences. It then wipes those
 * preferences and the category status store through removeRestorePreferences, and finally calls
 * cancelResumeRestore. With no service nothing is done.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.SharedPreferences;
import android.os.RemoteException;

    class MctAbstractStartupActivity$7$1
    implements Runnable
    {
        final MctAbstractStartupActivity$7 clickListener;

        MctAbstractStartupActivity$7$1(MctAbstractStartupActivity$7 clickListener)
        {
            this.clickListener = clickListener;
        }

        @Override
        public void run()
        {
            MctAbstractStartupActivity activity = this.clickListener.activity;
            try
            {
                if (activity.transferService != null)
                {
                    activity.mLog.d(MctAbstractStartupActivity.TAG, "Sending cancelResumeRestore");
                    // A RemoteException here skips all preference cleanup and the cancel call; the
                    // catch below only logs it.
                    activity.transferService.setRestoreEnabled(false);
                    if (activity.restorePrefs == null) {
                        activity.restorePrefs = activity.getApplicationContext().getSharedPreferences("RESTORE_DETAILS", 0);
                    }
                    SharedPreferences.Editor editor = activity.restorePrefs.edit();
                    editor.remove("RESUME_RESTORE");
                    editor.remove("Restore_complete_string");
                    String[] strings1 = {"contacts.sync", "CallLogs", "sms.sync", "mms.sync"};
                    for (int i = 0; i < 4; i++) {
                        // For "contacts.sync" the keys removed are "contacts.sync",
                        // "contacts.sync-Size", "contacts.sync-Folder-Path" and
                        // "RESTORE_contacts.sync_COUNT".
                        String string = strings1[i];
                        activity.restorePrefs.getLong("RESTORE_" + string + "_COUNT", 0L);
                        editor.remove(string);
                        editor.remove(string + "-Size");
                        editor.remove(string + "-Folder-Path");
                        editor.remove("RESTORE_" + string + "_COUNT");
                    }
                    // commit writes synchronously, so these removals are stored before
                    // removeRestorePreferences clears the rest of the same file.
                    editor.commit();
                    try {
                        Thread.sleep(100L);
                    } catch (Exception localException2) {
                    }
                    activity.removeRestorePreferences();
                    activity.transferService.cancelResumeRestore();
                }
            }
            catch (RemoteException localRemoteException)
            {
                activity.mLog.d(MctAbstractStartupActivity.TAG, "Exception in cancelTransfer");
            }
        }
    }
