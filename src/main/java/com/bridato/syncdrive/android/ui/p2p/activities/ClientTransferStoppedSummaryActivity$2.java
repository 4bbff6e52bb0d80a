/*
 * Reacts to writes in the restore preferences and turns the counters stored there into progress
 * updates on the summary screen. Contacts and call-log counters update their own category. SMS and
 * MMS counters and the category-end marker drive the messages category, and the end marker also
 * decides when Next becomes usable. The listener reads and writes fields of the activity,
 * including userCancelled and nextButton.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.SharedPreferences;

class ClientTransferStoppedSummaryActivity$2 implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    final ClientTransferStoppedSummaryActivity activity;

    ClientTransferStoppedSummaryActivity$2(ClientTransferStoppedSummaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        activity.mLog.d(ClientTransferStoppedSummaryActivity.TAG, "Shared pref key changed:Key=%s", key);
        int totalMessages = 0;
        int restoredCount = 0;

        if (key.equals("RESTORE_calllogs.sync_COUNT") || key.equals("RESTORE_contacts.sync_COUNT")) {
            int total = 0;
            long count = 0;
            String categoryName = "contacts.sync";
            // The total comes from counts held on the activity, while the restored count comes
            // from the changed key. A zero or missing count leaves the status untouched.
            count = prefs.getLong(key, 0);

            if (key.equals("RESTORE_calllogs.sync_COUNT")) {
                total = (int) activity.callLogCount;
                categoryName = "calllogs.sync";
            } else {
                total = (int) activity.contactCount;
            }
            restoredCount = (int) count;
            if (restoredCount > 0) {
                activity.updateCategoryStatus(total, restoredCount, categoryName);
            }
        } else if (key.equals(activity.smsCountKey) || key.equals(activity.mmsCountKey) ||
                key.equals("RESTORE_CATEGORY_NAME_END")) {
            long smsCount = prefs.getLong(activity.smsCountKey, -1);
            long mmsCount = prefs.getLong(activity.mmsCountKey, -1);
            // When both counters are absent the result is -2 as a marker. Otherwise negative
            // counters count as zero, so SMS 3 with no MMS key gives 3.
            restoredCount = (smsCount < 0 && mmsCount < 0) ? -2
                    : (int) (Math.max(smsCount, 0) + Math.max(mmsCount, 0));
            totalMessages = activity.totalMessagesTransferred;
            // This is called on every change to a message counter or the end marker, before any
            // status update.
            activity.showErrorDialog();
            if (key.equals("RESTORE_CATEGORY_NAME_END")) {
                // Reaching the messages end clears the cancel state and enables Next, even if
                // onCreate disabled it.
                if (prefs.getString("RESTORE_CATEGORY_NAME_END", "").equalsIgnoreCase("messages.sync")) {
                    activity.userCancelled = false;
                    activity.resetDefaultSmsApp();
                    activity.nextButton.setEnabled(true);
                    activity.updateCategoryStatus(totalMessages, restoredCount, "messages.sync");
                } else if (prefs.getString("RESTORE_CATEGORY_NAME_END", "").equalsIgnoreCase(
                        "contacts.sync")) {
                    // For contacts, both the total and the restored count are read from
                    // preferences rather than from the activity.
                    restoredCount = (int) prefs.getLong("RESTORE_contacts.sync_TOTALCOUNT", 0);
                    long cotactCount = prefs.getLong("RESTORE_contacts.sync_COUNT", 0);
                    activity.updateCategoryStatus(restoredCount, (int) cotactCount, "contacts.sync");
                }
            } else {
                // The -2 marker means both counters are gone, so only a log line is written.
                if (restoredCount >= 0) {
                    activity.updateCategoryStatus(totalMessages, restoredCount, "messages.sync");
                } else {
                    activity.mLog.d(ClientTransferStoppedSummaryActivity.TAG,
                            "Shared pref does not exist, possibly removed:Key=%s", key);
                }
            }
        }
    }
}
