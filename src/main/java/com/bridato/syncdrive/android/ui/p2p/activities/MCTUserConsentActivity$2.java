/*
 * Handles the decline tap on the consent screen: it marks the screen as in foreground so its
 * onPause does not exit the app, stores and sets consent "no", then moves on through
 * proceedAfterConsent.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.view.View;

class MCTUserConsentActivity$2 implements View.OnClickListener {

    final MCTUserConsentActivity mActivity;

    MCTUserConsentActivity$2(MCTUserConsentActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View view) {
        MCTUserConsentActivity.markInForegroundOnDecline(mActivity, true);

        mActivity.mLog.d("MCTUserConsentActivity", "Do not Allow Data Collection");

        mActivity.saveUserConsent("dc_user_consent_allowed", "no");

        mActivity.setUserConsent("no");

        mActivity.proceedAfterConsent();
    }
}
