/*
 * The submit task for the feedback form: it fills the Feedback record of a data collection from
 * the fragment's state and hands it to the fragment for upload. All the filling happens in
 * onPreExecute, and doInBackground returns null without work. The feedback type picks the
 * collection: the current one for types 0 and 3, with category Complete or Cancel, and the pending
 * one for type 1. onPostExecute closes the progress dialog, clears the fragment's submitTask and
 * asks the host activity to replace the fragment.
 */
package com.bridato.syncdrive.android.ui.feedback;

import android.content.pm.PackageManager;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.DataCollectorHandler;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.containers.datacollector.Feedback;
import com.minonia.p2p.containers.datacollector.MergedCollection;
import com.minonia.util.Log;

class InAppFeedbackCommentsFragment$2 extends AsyncTask<Void, Void, Void> {
    final InAppFeedbackCommentsFragment fragment;

    /**
     * The Log goes to the base task and is used below through its log field.
     */
    InAppFeedbackCommentsFragment$2(InAppFeedbackCommentsFragment fragment, Log log) {
        super(log);
        this.fragment = fragment;
    }

    @Override
    protected final Void doInBackground(Void avoid[]) {
        return null;
    }

    @Override
    protected final void onPreExecute() {
        DataCollection dataCollection;
        fragment.showProgressDialog();
        // 0, 1 and 3 match the fragment's FEEDBACK_TYPE_SURVEY, FEEDBACK_TYPE_QUESTION and
        // FEEDBACK_TYPE_CANCEL constants.
        if (fragment.feedbackType == 0) {
            dataCollection = fragment.mDataCollectionWrapper.getCollection();
            dataCollection.getFeedback().setCategory("Complete");
        } else
        if (fragment.feedbackType == 1)
        {
            // Question feedback keeps whatever category the pending collection's feedback already
            // carries.
            dataCollection = fragment.mDataCollectionWrapper.getPendingCollection();
        } else
        if (fragment.feedbackType == 3) {
            Feedback feedback;
            dataCollection = fragment.mDataCollectionWrapper.getCollection();
            feedback = dataCollection.getFeedback();
            feedback.setCategory("Cancel");
        }
        else
        {
            log.e(InAppFeedbackCommentsFragment.TAG, "Unknown feedback type: %d", Integer.valueOf(fragment.feedbackType));
            dataCollection = null;
        }
        Feedback feedback = dataCollection.getFeedback();
        try {
            // The version is the app's own versionName. If the package lookup fails, the version
            // stays unset and only a debug line is logged.
            feedback.setVersion(fragment.getActivity().getPackageManager()
                    .getPackageInfo(fragment.getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            log.d(InAppFeedbackCommentsFragment.TAG, "Cannot retrieve version", e);
        }
        String session = DataCollectorHandler.getAppSessionId();
        String session1;
        // A null session id becomes the empty string, so both the feedback and the merged
        // collection's secondary part get a non-null value.
        if (session == null)
        {
            session1 = "";
        } else
        {
            session1 = session;
        }
        feedback.setSessionId(session1);
        String opco = fragment.getResources().getString(R.string.feedback_opco);
        feedback.setOpco(opco);
        feedback.setOrigin("target");
        feedback.setXmlVersion("1.0");
        // Each list row adds "0", a number and T or F. Cancel rows use the item's own id, fixed
        // before the answers were shuffled. Other types use itemIdOffset plus the row index. With
        // offset 10 and three rows where only the second is selected, the answers are
        // 010F011T012F.
        StringBuffer stringbuffer = new StringBuffer();
        for (int i = 0; i < fragment.selectionAdapter.getCount(); i++)
        {
            InAppFeedbackCommentsFragment$Item item = (InAppFeedbackCommentsFragment$Item) fragment.selectionAdapter.getItem(i);
            if (fragment.feedbackType == 3)
            {
                Object aobj[] = new Object[2];
                aobj[0] = item.getId();
                aobj[1] = item.isSelected() ? "T" : "F";
                stringbuffer.append(String.format("0%d%s", aobj));
            } else
            {
                Object aobj1[] = new Object[2];
                aobj1[0] = Integer.valueOf(fragment.itemIdOffset + i);
                aobj1[1] = item.isSelected() ? "T" : "F";
                stringbuffer.append(String.format("0%d%s", aobj1));
            }
        }

        log.d(InAppFeedbackCommentsFragment.TAG, "answers: %s", stringbuffer);
        feedback.setAnswers(stringbuffer.toString());
        feedback.setComments(fragment.commentEditText.getText().toString());
        dataCollection.setOpco(opco);
        // The cast applies to the millisecond difference before dividing by 1000, giving whole
        // seconds since onCreate. For example, 45,300 ms becomes 45.
        feedback.putInt("survey_app_exit_time", (int)(System.currentTimeMillis() - fragment.startTime) / 1000);
        // Stored on the fragment because uploadFeedback reads it from there, so it must be set
        // before that call.
        fragment.mergedCollection = new MergedCollection(dataCollection);
        fragment.mergedCollection.getSecondary().setSessionId(session1);
        fragment.uploadFeedback();
    }

    @Override
    protected final void onPostExecute(Void void1) {
        fragment.dismissProgressDialog();
        // Clearing the field stops onAttach from reopening the progress dialog after a reattach.
        fragment.submitTask = null;
        fragment.replaceFragment();
    }
}
