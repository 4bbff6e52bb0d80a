/*
 * Handles the Allow tap on the consent screen: it marks the screen as in foreground so its onPause
 * does not exit the app, stores and sets consent "yes", then moves on through proceedAfterConsent.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.view.View;

class MCTUserConsentActivity$1 implements View.OnClickListener {

    final MCTUserConsentActivity mActivity;

    MCTUserConsentActivity$1(MCTUserConsentActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View view) {
        MCTUserConsentActivity.markInForegroundOnAllow(mActivity, true);

        mActivity.mLog.d("MCTUserConsentActivity", "Allow Data Collection");

        mActivity.saveUserConsent("dc_user_consent_allowed", "yes");

        mActivity.setUserConsent("yes");

        mActivity.proceedAfterConsent();
    }
}
