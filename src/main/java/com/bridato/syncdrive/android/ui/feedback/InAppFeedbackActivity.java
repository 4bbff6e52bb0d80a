/*
 * Hosts the in-app feedback screens in one fragment container and decides where the user goes once
 * feedback ends. The feedback type comes from the launching intent but is pinned in preferences
 * under FEEDBACK_TYPE, and the name of the last fragment shown is kept under FEEDBACK_BUNDLE_NAME,
 * so both outlive the activity instance. replaceFragment receives a bundle naming the next screen,
 * or null to leave; createFragment maps that name to the comments fragment or, for any other name,
 * to the question fragment. navigateAfterFeedback picks the follow-on activity from feedbackType
 * and is reached from back, from a null bundle and from onResume.
 */
package com.bridato.syncdrive.android.ui.feedback;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.android.os.TextUtils;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentRestoreEndActivity;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.FragmentsReplaceableInterface;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientExitActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientTransferStoppedSummaryActivity;
import com.minonia.storage.preferences.PreferencesEndPoint;

import javax.inject.Inject;

public class InAppFeedbackActivity extends BaseActivity
        implements Constants, FragmentsReplaceableInterface {

    private static String TAG = "InAppFeedbackActivity";

    @Inject
    protected PreferencesEndPoint mPreferencesEndPoint;

    @Inject
    TextUtils mTextUtils;

    public Fragment currentFragment;

    public int stopSummaryType = 0;

    /**
     * Static, so one value is shared by every instance and stays set after this activity finishes;
     * onCreate and onResume refresh it from preferences.
     */
    public static int feedbackType;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The intent's type is stored only while the stored value is 0, and a nonzero stored value
        // then wins over later intents: stored 0 with extra 3 stores 3, and a later launch with
        // extra 1 still runs as type 3.
        if(mPreferencesEndPoint.getInt("FEEDBACK_TYPE")==0) {
            mPreferencesEndPoint.putInt("FEEDBACK_TYPE", getIntent().getIntExtra("feedback_type",0));
        }
        feedbackType = getIntent().getIntExtra("feedback_type",0);
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("stop_summary_type")) {
            stopSummaryType = getIntent().getExtras().getInt("stop_summary_type");
        }
        if(mPreferencesEndPoint.getInt("FEEDBACK_TYPE")!=0) {
            feedbackType = mPreferencesEndPoint.getInt("FEEDBACK_TYPE");
        }
        // Only type 0 is locked to portrait; other types leave the requested orientation
        // unchanged.
        if(feedbackType == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.in_app_feedback_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            if(feedbackType==3) {
                getSupportActionBar().setCustomView(R.layout.feedback_transfer_stopped_action_bar);
            } else {
                getSupportActionBar().setCustomView(R.layout.feedback_action_bar);
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        // Without saved state the first fragment is built from the intent extras; after recreation
        // the fragment manager has already restored the fragment, so only the reference is looked
        // up by the name extra.
        if (findViewById(R.id.feedback_fragment_container) != null) {
            if (bundle == null) {
                currentFragment = createFragment(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.feedback_fragment_container, currentFragment).commit();
            } else {
                Bundle mBundle = getIntent().getExtras();
                String mTag;
                if (mBundle != null) {
                    mTag = mBundle.getString("name");
                    currentFragment = getSupportFragmentManager().findFragmentByTag(mTag);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mPreferencesEndPoint.getInt("FEEDBACK_TYPE")!=0) {
            feedbackType = mPreferencesEndPoint.getInt("FEEDBACK_TYPE");
        }
        String lastFeedbackBundleName = mPreferencesEndPoint.getString("FEEDBACK_BUNDLE_NAME");
        // When feedback_status is 1 and the last fragment shown was not the comments fragment, the
        // screen is left at once; otherwise the visit is logged and tracked as a page view.
        if (mPreferencesEndPoint.getInt("feedback_status", 0) == 1 &&
                !TextUtils.isEqual(lastFeedbackBundleName, InAppFeedbackCommentsFragment.TAG)) {
            navigateAfterFeedback();
            finish();
        } else {
            mLog.debug(TAG, "onResume called adding data collection here");
            trackPageView("MCT_FeedbackPage");
        }
    }

    @Override
    public void onBackPressed() {
        // Resetting the status to 0 lets InAppFeedbackAsyncTask offer feedback again, since it
        // shows feedback whenever the stored status is 0.
        mPreferencesEndPoint.putInt("feedback_status", 0);
        navigateAfterFeedback();
        finish();
    }

    /**
     * The user has left the feedback screens, navigates to appropriate screen
     * based on the type of feedback requested
     */
    private void navigateAfterFeedback() {
        // Types not matched below, such as 2, or 3 while show_transfer_stopped_summary is false,
        // start nothing, so the caller's finish just closes the feedback screen.
        if (feedbackType == 1) {
            startActivity(new Intent(getApplicationContext(), ContentRestoreEndActivity.class));
        } else if (feedbackType == 0) {
            final Intent clientExitIntent = new Intent(getApplicationContext(),
                    ClientExitActivity.class);
            // NEW_TASK together with CLEAR_TASK removes every activity in the task, this one
            // included, before the exit screen appears.
            clientExitIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(clientExitIntent);
        } else if(feedbackType == 3
                && getResources().getBoolean(R.bool.show_transfer_stopped_summary)) {
            Intent clientTransferStoppedIntent = new Intent(this,
                    ClientTransferStoppedSummaryActivity.class);
            clientTransferStoppedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            clientTransferStoppedIntent.putExtra("stop_summary_type",
                    stopSummaryType);
            startActivity(clientTransferStoppedIntent);
        }

    }

    @Override
    protected final boolean isAppRunning(final ApplicationState applicationState) {
        // Reports the app as running whatever the application state is.
        return true;
    }

    @Override
    public final void replaceFragment(final Bundle data) {
        // The extras are replaced first, even with null, so they describe the screen being shown
        // rather than the one the activity was started with.
        getIntent().replaceExtras(data);
        if (data == null) {
            navigateAfterFeedback();
            finish();
            return;
        }
        Fragment fragment = createFragment(data);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
        transaction.replace(R.id.feedback_fragment_container, fragment, fragment.getTag());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The transaction goes on the back stack, but onBackPressed is overridden and leaves the
        // flow instead of popping it.
        transaction.addToBackStack(null);
        transaction.commit();
        // The screen that was showing is detached in a second transaction, and currentFragment
        // then tracks the new one.
        if (currentFragment != null) {
            FragmentTransaction transaction5 = getSupportFragmentManager().beginTransaction();
            transaction5.detach(currentFragment);
            transaction5.commit();
            currentFragment = fragment;
        } else {
            currentFragment = fragment;
        }
    }

    /**
     * Creates the feedback fragment named in the passed bundle, or in the
     * stored preferences when no bundle is given; falls back to the question
     * fragment.
     * 
     * @param data
     *            The bundle holding the name of the fragment to show, may be null
     * @return The created feedback fragment
     */
    private Fragment createFragment(final Bundle data) {
        Fragment fragment = null;
        // A non-null bundle always overwrites the stored name, with null when it has no name
        // entry, so a later call with a null bundle falls back to what was saved here.
        if (data != null) {
            String name = data.getString("name");
            mPreferencesEndPoint.putString("FEEDBACK_BUNDLE_NAME", name) ;
            if (InAppFeedbackCommentsFragment.TAG.equals(name)) {
                fragment = new InAppFeedbackCommentsFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("feedback_type", feedbackType);
                fragment.setArguments(bundle);
            }
        } else if(mPreferencesEndPoint.getString("FEEDBACK_BUNDLE_NAME") != null) {
            String name = mPreferencesEndPoint.getString("FEEDBACK_BUNDLE_NAME");
            if (InAppFeedbackCommentsFragment.TAG.equals(name)) {
                fragment = new InAppFeedbackCommentsFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("feedback_type", feedbackType);
                fragment.setArguments(bundle);
            }
        }
        // Any name other than the comments fragment's tag, or no name at all, gives the question
        // fragment.
        if (fragment == null) {
            fragment = new InAppFeedbackQuestionFragment();
        }
        return fragment;
    }
}
