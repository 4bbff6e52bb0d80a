/*
 * Final screen after a transfer. It shapes a finish button from stored recommendation and feedback
 * flags, and any of three buttons cleans up the transfer, exits the app and starts populating app
 * recommendations. The back key is swallowed, so these buttons are the way out.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.bridato.syncdrive.android.ui.p2p.AppRecommendationPopulator;

public class ClientExitActivity extends ContentTransferBaseActivity implements View.OnClickListener, Constants {
	
    protected Button finishButton;

    protected int feedbackStatus;

    protected int recommendStatus;

    protected boolean recommendationCompleted = false;

    protected boolean feedbackCompleted;

    protected boolean stopDownload;

    private AppRecommendationPopulator recommendationPopulator;

    private static String TAG = ClientExitActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // A screen that is already exiting skips the layout and every listener below.
        if (isExiting()) {
            return;
        }
        setContentView(R.layout.I);
        setActionBarTitle(R.string.bq);
        hideBackIcons();
        setBackClickListener();
        // When set, the finish button is hidden and the R.id.C view is shown; when clear, the
        // reverse.
        boolean removeViews = getResources().getBoolean(R.bool.V);
        finishButton = (Button)findViewById(R.id.ad);
        finishButton.setOnClickListener(this);
        finishButton.setVisibility(removeViews ? View.GONE : View.VISIBLE);

        stopDownload = mPreferencesEndPoint.getBoolean("download_app_stop");
        feedbackStatus = mPreferencesEndPoint.getInt("feedback_status", 0);
        recommendStatus = mPreferencesEndPoint.getInt("recommend_status", 0);

        recommendationCompleted = mPreferencesEndPoint.getBoolean("recommendation_completed");
        feedbackCompleted = mPreferencesEndPoint.getBoolean("feedback_completed");
        // Leftover feedback type and bundle name are removed on entering this screen.
        if(mPreferencesEndPoint.getLong("FEEDBACK_TYPE") != 0) {
            mPreferencesEndPoint.remove("FEEDBACK_TYPE");
        }
        if(mPreferencesEndPoint.getString("FEEDBACK_BUNDLE_NAME") != null) {
            mPreferencesEndPoint.remove("FEEDBACK_BUNDLE_NAME");
        }
        mLog.v("MCT_ExitTarget".toString(), "mStopDownload=" + stopDownload + " recommendStatus= " + recommendStatus + "FeedbackStatus= "
                + feedbackStatus + "RecommendationComplete" + recommendationCompleted);

        // With the recommendation not done, downloads not stopped and recommendStatus 1, the
        // button is widened to 270 dp, converted to pixels for this display, and given the dK text
        // that onClick later matches. Otherwise, pending feedback with both statuses at 1 is
        // marked completed at once, so that branch shows only once.
        if (!recommendationCompleted && !stopDownload && recommendStatus == 1) {
            int buttonWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 270f, getResources().getDisplayMetrics());
            finishButton.setWidth(buttonWidth);
            finishButton.setText(R.string.dK);
        } else if (!feedbackCompleted && feedbackStatus == 1 && recommendStatus == 1) {
            mPreferencesEndPoint.putBoolean("feedback_completed", true);
            finishButton.setText(R.string.dJ);
        }

        findViewById(R.id.C).setVisibility(removeViews ? View.VISIBLE : View.GONE);
        Button screenshotButton = (Button) findViewById(R.id.ae);
        screenshotButton.setOnClickListener(this);
        Button swipeButton = (Button) findViewById(R.id.bw);
        swipeButton.setOnClickListener(this);

        //Logic to handle auto connection
        toggleMobileDataIfNeeded(mAutoConnectionHandler, true, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ad ||
                view.getId() == R.id.ae ||
                view.getId() == R.id.bw) {
            // A non-null populator means an exit has already started, so repeated taps do nothing.
            if (recommendationPopulator!=null){
                mLog.w(TAG, "Seems multiple button click events for exit");
                return;
            }
            // The tracked label comes from comparing the button text with the dK string, so it is
            // Finish & Download only when onCreate set that text.
            if (finishButton.getText().toString().equals(getResources().getString(R.string.dK))) {
                trackEvent("MCT_MarketingPage", "Finish & Download");
            } else {
                trackEvent("MCT_MarketingPage", "Finish");
            }
            cleanUpTransfer();
            SyncDrive.exitApplication(this);
            // Created after exitApplication and given the application context rather than this
            // activity.
            recommendationPopulator=new AppRecommendationPopulator(getApplicationContext(),
                    mPreferencesEndPoint, mLog,
                    mDataCollectionWrapper, mInstrumentationManager, mUncaughtExceptionHelper);
            recommendationPopulator.populate();
        }
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_ExitTarget";
    }
}
