/*
 * Decides in the background whether to show the in-app feedback screen, then starts the matching
 * activity when done. doInBackground combines the skipFeedback flag, the in_app_feedback_enabled
 * resource and the stored feedback_status into a Boolean. Along the way it logs failed transfer
 * items from the first MobileContentTransfer. onPostExecute either opens InAppFeedbackActivity
 * with the feedback type or goes straight to the screen that follows feedback.
 */
package com.bridato.syncdrive.android.ui.feedback;

import android.content.Context;
import android.content.Intent;

import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentRestoreEndActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientExitActivity;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.p2p.containers.Item;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.util.List;
import java.util.Map;

public class InAppFeedbackAsyncTask extends AsyncTask {

    private static String TAG = "InAppFeedbackAsyncTask";

    private final Context context;
    private final PreferencesEndPoint preferences;
    public final int feedbackType;
    /**
     * Read once in doInBackground; when true, feedback is never offered and onPostExecute goes to
     * the follow-on screen.
     */
    public boolean skipFeedback = false;

    public InAppFeedbackAsyncTask(Log log, Context context, PreferencesEndPoint preferences,
            int feedbackType) {
        super(log);
        this.context = context;
        this.preferences = preferences;
        this.feedbackType = feedbackType;
    }
    
    /**
     * @see AsyncTask#doInBackground(Object[])
     */
    @Override
    protected final Object doInBackground(final Object[] params) {
        // The params must hold at least one MobileContentTransfer whenever feedback would be
        // shown, since mcts[0] is read then.
        MobileContentTransfer[] mcts = (MobileContentTransfer[]) params;
        boolean shouldShowFeedback;
        int feedbackStatus = preferences.getInt("feedback_status", 0);
        log.debug(TAG, "%s=%d", "feedback_status", feedbackStatus);
        // Type 3 ignores the stored status, while other types need status 0: with feedback enabled
        // and not skipped, status 1 and type 0 give false, but status 1 and type 3 give true.
        if (!skipFeedback
                && context.getResources().getBoolean(R.bool.in_app_feedback_enabled)
                && (feedbackStatus == 0 || feedbackType == 3)) {
            shouldShowFeedback = true;
        } else {
            shouldShowFeedback = false;
        }
        if (shouldShowFeedback) {
            int failedItemsCount = mcts[0].getFailedItemsCount();
            log.debug(TAG, "getFailedItemsCount(): %d", failedItemsCount);
            // Failed-item details are fetched only when at least one item failed and debug logging
            // is on; they go to the log and never change the result.
            if (!Boolean.valueOf(failedItemsCount == 0) && log.isDebugEnabled()) {
                Map<String, List<Item>> failedItems = mcts[0].getFailedItems();
                if (failedItems != null) {
                    for (String collection : failedItems.keySet()) {
                        List<Item> listOfItems = failedItems.get(collection);
                        log.debug(TAG, "failedItems: %s, size: ", collection, listOfItems.size());
                        for (int i = 0; i < listOfItems.size(); i++) {
                            log.debug(TAG, "    %d. %s", i, listOfItems.get(i).toString());
                        }
                    }
                }
                Map<String, Item> failedCollectionItems = mcts[0].getFailedCollectionItems();
                if (failedCollectionItems != null) {
                    for (String collection : failedCollectionItems.keySet()) {
                        Item item = failedCollectionItems.get(collection);
                        log.debug(TAG, "failedItems: %s, %s", collection, item.toString());
                    }
                }
            }
        }
        return shouldShowFeedback;
    }

    /**
     * @see AsyncTask#onPostExecute(Object)
     */
    @Override
    protected final void onPostExecute(final Object value) {
        Boolean result = (Boolean) value;
        super.onPostExecute(result);
        if (result.booleanValue()) {
            try {
                Intent intent = new Intent(context , InAppFeedbackActivity.class);
                // NEW_TASK is needed because the context may be an application or service context
                // rather than an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("feedback_type", feedbackType);
                context.startActivity(intent);
            } catch (Exception e) {
                log.debug(TAG, "Error starting activity", e);
            }
        } else if (feedbackType == 1) {
            Intent intent = new Intent(context, ContentRestoreEndActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (feedbackType == 0
                || feedbackType == 3) {
            Intent clientExitIntent = new Intent(context, ClientExitActivity.class);
            clientExitIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(clientExitIntent);
        }
    }
}
