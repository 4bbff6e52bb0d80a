/*
 * A fragment showing a feedback form: a list of answers, a comment box capped at 250 characters,
 * and submit and cancel buttons, for a feedback type read from its arguments. onCreateView builds
 * the answer items from string-array resources, shuffling them for cancel feedback, and wires the
 * SelectionAdapter, the text watcher and the buttons. Submit starts
 * InAppFeedbackCommentsFragment$2, which fills the collection's Feedback, calls uploadFeedback and
 * then replaces the fragment through the host activity. Cancel records a value in the collection
 * and replaces the fragment directly. The instance is retained, and onAttach reopens the progress
 * dialog while a submission is pending.
 */
package com.bridato.syncdrive.android.ui.feedback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.application.UncaughtExceptionHelper;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.DataCollectorHandler;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractBaseFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.FragmentsReplaceableInterface;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.dc.DataCollectionWrapper;
import com.minonia.p2p.containers.datacollector.MergedCollection;
import com.minonia.storage.preferences.PreferencesEndPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

@SuppressWarnings("PMD.GodClass")
public class InAppFeedbackCommentsFragment extends AbstractBaseFragment
                            implements TextWatcher, View.OnClickListener{

    public static String TAG = "InAppFeedbackComments";

    private TextView characterCountView;
    private ProgressDialog progressDialog;
    /**
     * Built by the submit task and read by uploadFeedback.
     */
    MergedCollection mergedCollection;
    private static AccessibilityManager accessibilityManager;

    @Inject
    protected PreferencesEndPoint mPreferencesEndPoint;
    @Inject
    protected DataCollectionWrapper mDataCollectionWrapper;
    @Inject
    protected InstrumentationManager mInstrumentationManager;
    @Inject
    protected UncaughtExceptionHelper mUncaughtExceptionHelper;

    public static final String ARG_FEEDBACK_TYPE = "feedback_type";

    public static final int FEEDBACK_TYPE_SURVEY = 0;
    public static final int FEEDBACK_TYPE_QUESTION = 1;
    // cancel feedback
    public static final int FEEDBACK_TYPE_CANCEL = 3;


    /**
     * Stays at survey when there are no arguments or the key is absent.
     */
    protected int feedbackType = FEEDBACK_TYPE_SURVEY;

    long startTime = 0;
    /**
     * Holds the views of the row the adapter built most recently.
     */
    InAppFeedbackCommentsFragment$ViewHolder viewHolder = null;

    /**
     * First answer id, read from a resource. Cancel items get this offset plus their array index,
     * and other types are numbered offset plus row at submit time.
     */
    int itemIdOffset = 0;

    public int selectedPosition = 0;

    EditText commentEditText;
    Button submitButton;
    LinearLayout contentLayout;
    LinearLayout footerLayout;
    LinearLayout headerLayout;

    InAppFeedbackCommentsFragment$SelectionAdapter selectionAdapter;
    /**
     * Non-null while a submission is pending. The task's onPostExecute sets it back to null.
     */
    AsyncTask<Void, Void, Void> submitTask;

    @Override
    public void onCreate(final Bundle outState) {
        super.onCreate(outState);
        // Retained across activity recreation, so submitTask, startTime and the rest survive.
        // onAttach relies on this to restore the dialog.
        setRetainInstance(true);
        accessibilityManager =
                (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
        startTime = System.currentTimeMillis();
        itemIdOffset = getResources().getInteger(R.integer.feedback_first_answer_id);

        Bundle args = getArguments();
        if (args != null) {
            feedbackType = args.getInt(ARG_FEEDBACK_TYPE, feedbackType);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The dialog tied to the old activity was closed in onDetach, so a new one is shown if the
        // task still runs and was not cancelled.
        if (submitTask != null && !submitTask.isCancelled()) {
            showProgressDialog();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dismissProgressDialog();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        String[] cancelAnswers;
        View footerView;
        ListView listView;
        // Without a container no view is built, and the view fields keep whatever values they had.
        if (container == null) {
            return null;
        }

        if (feedbackType == FEEDBACK_TYPE_CANCEL) {
            View v = inflater.inflate(R.layout.fragment_in_app_feedback_cancel, null);
            listView = (ListView) v.findViewById(R.id.feedback_list);

            cancelAnswers = getResources().getStringArray(R.array.feedback_cancel_answers);

            if (cancelAnswers != null) {
                List<InAppFeedbackCommentsFragment$Item> items = new ArrayList<InAppFeedbackCommentsFragment$Item>();
                for (int i = 0; i < cancelAnswers.length; i++) {
                    items.add(new InAppFeedbackCommentsFragment$Item(this, itemIdOffset + i, cancelAnswers[i]));
                }
                // The ids were fixed before the shuffle, so the submitted answer string still
                // identifies each answer whatever order is shown.
                Collections.shuffle(items);
                selectionAdapter = new InAppFeedbackCommentsFragment$SelectionAdapter(this, getActivity(),
                        items);
                listView.setAdapter(selectionAdapter);
            }
            footerView = v;
            submitButton = (Button) footerView.findViewById(R.id.feedback_submit);
            // Only this branch stores the submit button in submitButton. In the other branch the
            // field stays unset, so the null checks in afterTextChanged and the adapter skip the
            // enable logic there.
            submitButton.setEnabled(false);
            submitButton.setOnClickListener(this);
        } else {
            View v = inflater.inflate(R.layout.fragment_in_app_feedback_comments, null);
            listView = (ListView) v.findViewById(R.id.feedback_list);

            String[] surveyAnswers;
            if (feedbackType == FEEDBACK_TYPE_SURVEY) {
                surveyAnswers = getResources().getStringArray(R.array.feedback_survey_answers);
            }
            else if (feedbackType == FEEDBACK_TYPE_QUESTION) {
                surveyAnswers = getResources().getStringArray(R.array.feedback_survey_answers);
            } else {
                // Types other than 0, 1 and 3 get no answers, and selectionAdapter stays unset.
                surveyAnswers = null;
            }

            if (surveyAnswers != null) {
                List<InAppFeedbackCommentsFragment$Item> items = new ArrayList<InAppFeedbackCommentsFragment$Item>();
                for (String answer : surveyAnswers) {
                    // These items get no id; numbers are assigned by row position when the
                    // feedback is submitted.
                    items.add(new InAppFeedbackCommentsFragment$Item(this, answer));
                }

                selectionAdapter = new InAppFeedbackCommentsFragment$SelectionAdapter(this, getActivity(),
                        items);
                listView.setAdapter(selectionAdapter);
            }
            footerView = v;

            ((Button) footerView.findViewById(R.id.feedback_cancel)).setOnClickListener(this);
            ((Button) footerView.findViewById(R.id.feedback_submit)).setOnClickListener(this);
        }

        characterCountView = (TextView) footerView.findViewById(R.id.feedback_char_count);
        // Starts at the 250-character limit that the LengthFilter below enforces.
        characterCountView.setText(getString(R.string.feedback_characters_left, 250));

        commentEditText = (EditText) footerView.findViewById(R.id.feedback_comment);
        commentEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(250) });
        commentEditText.addTextChangedListener(this);

        headerLayout = (LinearLayout) footerView.findViewById(R.id.feedback_header);
        contentLayout = (LinearLayout) footerView.findViewById(R.id.feedback_content);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.feedback_footer);
        // This is the same default placement that the layout listener restores: content below the
        // header, and the footer 110 units high between the content and the button bar.
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams
                (contentLayout.getLayoutParams());
        RelativeLayout.LayoutParams footerLayoutParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, this.dpToPixels(110));
        contentLayoutParams.addRule(RelativeLayout.BELOW, R.id.feedback_header);
        contentLayout.setLayoutParams((contentLayoutParams));
        footerLayoutParams.addRule(RelativeLayout.BELOW, R.id.feedback_content);
        footerLayoutParams.addRule(RelativeLayout.ABOVE, R.id.feedback_button_bar);
        footerLayout.setLayoutParams(footerLayoutParams);
        headerLayout.setBackgroundColor(getResources().getColor(R.color.feedback_header_background));
        headerLayout.setAlpha(1);

        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
        return footerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(footerLayout != null){
        footerLayout.clearFocus();}
    }

    @Override
    public void onClick(View view) {

        // Ignores clicks once the fragment is no longer attached to an activity.
        if (getActivity() == null) {
            return;
        }

        if (view.getId() == R.id.feedback_cancel) {
            mLog.d(TAG, "onClick called adding data collection for feedback cancel here");
            // Cancel is recorded only when the wrapper, its collection and the collection's
            // additional values are all present.
            if (mDataCollectionWrapper != null && mDataCollectionWrapper.getCollection() != null
                    && mDataCollectionWrapper.getCollection().getAdditional() != null ){
                mDataCollectionWrapper.getCollection().getAdditional().putValue("MCT_FeedbackPage", "Cancel");

            }
            replaceFragment();
            // The feedback_status preference is written after the replace request.
            mPreferencesEndPoint.putInt("feedback_status", 0);
        }
         else if (view.getId() == R.id.feedback_submit) {
            // A new task per click. The field lets onAttach know that a submission is in progress.
            submitTask = new InAppFeedbackCommentsFragment$2(this, mLog);
            submitTask.execute(new Void[0]);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // For example, 40 typed characters show 210 left.
        characterCountView.setText(getString(R.string.feedback_characters_left, 250 - s.length()));
        if (submitButton != null) {
            // The same rule as the adapter: something is selected and, if a selected item needs
            // text, the comment box is not empty.
            if (selectionAdapter.hasSelection() && (!selectionAdapter.needsText() || commentEditText.getText().length() != 0)) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }
    }

    public final void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Non-cancelable, so it stays up until dismissProgressDialog runs from the task's
        // onPostExecute or from onDetach.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.feedback_sending));
        progressDialog.show();
    }

    public final void dismissProgressDialog() {
        // The null check and the reset make repeat calls do nothing.
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected final void replaceFragment() {
        final FragmentActivity activity = getActivity();
        // If the host activity does not implement the interface, nothing happens and the fragment
        // stays on screen.
        if (activity instanceof FragmentsReplaceableInterface) {
            ((FragmentsReplaceableInterface) activity).replaceFragment(null);
        }
    }

    public final int dpToPixels(int dp){
        Resources r = getContext().getResources();
        // Scales by xdpi/160 and rounds the product once. At xdpi 320, 110 becomes 220 px.
        return Math.round(r.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT * dp);
    }

    /**
     * Called by the submit task once mergedCollection is set. It builds a handler from string
     * resources for opco, tenant id, username and password, the current and pending collections,
     * and the injected services, then sends the merged collection.
     */
    void uploadFeedback() {
        Date end_date = new Date();
        mLog.d(TAG, "uploading Feedback data Collection.local end_date=%s", end_date);

        String opco = getString(R.string.feedback_opco);
        String tenantId = getString(R.string.feedback_tenant_id);
        String feedbackUsername = getString(R.string.feedback_username);
        String feedbackPassword = getString(R.string.feedback_password);

        mDataCollectionWrapper.getCollection().getApplication().setEndDate(end_date);
        // The send date is a second Date taken just after the end date, not the same object.
        mDataCollectionWrapper.getCollection().getApplication().setSendDate(new Date());

        DataCollectorHandler dataCollectorHandler = new DataCollectorHandler(mLog, "", opco, mDataCollectionWrapper.getCollection(), mDataCollectionWrapper.getPendingCollection(),
                getActivity(), tenantId, feedbackPassword, feedbackUsername, mInstrumentationManager, mUncaughtExceptionHelper);
        dataCollectorHandler.sendFeedbackEvents(mergedCollection);
    }
}
