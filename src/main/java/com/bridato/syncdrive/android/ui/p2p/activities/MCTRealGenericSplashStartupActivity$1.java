/*
 * Runs on a worker thread started by the splash activity. It loops until the activity's
 * content-transfer objects exist. When OTG is enabled, it then connects a USB device through
 * OTGManager. It then picks the next screen from file-share mode and the consent state, and
 * finishes the splash activity. The one-element device array is shared with the activity that
 * created it, and the probe branch writes a newly found device into it. Each OTG step is wrapped
 * so that a failure is reported and the screen choice still runs.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.p2p.activities.util.ActivityHelper;

import android.hardware.usb.UsbDevice;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.bridato.syncdrive.android.ui.p2p.MobileContentTransferIntro;
import com.minonia.mct.sdk.otg.OTGManager;

class MCTRealGenericSplashStartupActivity$1 implements Runnable {

    /**
     * Activity whose service fields are polled and whose helpers log, store consent and launch
     * screens.
     */
    final MCTRealGenericSplashStartupActivity mActivity;
    /**
     * Delay before the first check, in milliseconds; later checks wait half of it.
     */
    final int mSTD_SLEEP;
    /**
     * Single slot holding the attached USB device or null; the probe branch fills it when a device
     * is found.
     */
    final UsbDevice[] mActivities;

    MCTRealGenericSplashStartupActivity$1(MCTRealGenericSplashStartupActivity activity, int sleep, UsbDevice[] devices) {
        mActivity = activity;
        mSTD_SLEEP = sleep;
        mActivities = devices;
    }

    @Override
    public void run() {
        // The first pass sleeps the full delay and later passes half of it: with 2 the waits are
        // 2, 1, 1, and so on.
        int mSleep = mSTD_SLEEP;
        // There is no retry limit; the loop ends only once both mMobileContentTransfer and
        // transferService are non-null after a connectToService call.
        for (; ; ) {
            try {
                Thread.sleep(mSleep);
            } catch (InterruptedException e) {
                // An interrupt is printed and the pass goes straight on to the service check.
                e.printStackTrace();
            }
            mActivity.connectToService();
            if ((mActivity.mMobileContentTransfer != null) && (mActivity.transferService != null)) {
                break;
            }
            mSleep = mSTD_SLEEP / 2;
        }
        // Three cases follow: a known iOS device, a known device of another kind, or no known
        // device, in which case one is searched for.
        if (MCTRealGenericSplashStartupActivity.otgEnabled) {
            if ((mActivities[0] != null) && (OTGManager.isIosDevice(mActivities[0]))) {
                try {
                    mActivity.mLog.d(MCTRealGenericSplashStartupActivity.LOG_TAG, "Found iOS Device(1): (MCTSDK-OTG)");

                    // iOS devices are connected without the prepareDevice step used for other
                    // devices.
                    OTGManager.getInstance(mActivity.getApplicationContext(), mActivity.mLog, null).connectDevice(mActivities[0]);
                } catch (Exception e) {
                    // On failure the OTG subscription is dropped and the failure is reported;
                    // control still reaches the screen choice below.
                    mActivity.unsubscribeOtg();
                    SyncDrive.handleOtgFailure(mActivity.getApplicationContext());
                }
            } else if (mActivities[0] != null) {
                try {
                    mActivity.mLog.d(MCTRealGenericSplashStartupActivity.LOG_TAG, "Found Device(1): (MCTSDK-OTG)");

                    OTGManager manager = OTGManager.getInstance(mActivity.getApplicationContext(), mActivity.mLog, null);
                    // Non-iOS devices are prepared before connectDevice.
                    manager.prepareDevice(mActivities[0]);

                    manager.connectDevice(mActivities[0]);
                } catch (Exception e) {
                    mActivity.unsubscribeOtg();
                    SyncDrive.handleOtgFailure(mActivity.getApplicationContext());
                }
            } else {
                try {
                    mActivity.mLog.d(MCTRealGenericSplashStartupActivity.LOG_TAG, "Probing Device: (MCTSDK-OTG)");

                    // The found device, or null, is stored in the shared slot; with null nothing
                    // is connected.
                    mActivities[0] = OTGManager.findAttachedDevice(mActivity.getApplicationContext());
                    if (mActivities[0] != null) {
                        if ((mActivities != null) && (OTGManager.isIosDevice(mActivities[0]))) {
                            mActivity.mLog.d(MCTRealGenericSplashStartupActivity.LOG_TAG, "Found iOS Device(2): (MCTSDK-OTG)");

                            OTGManager.getInstance(mActivity.getApplicationContext(), mActivity.mLog, null).connectDevice(mActivities[0]);
                        } else {
                            mActivity.mLog.d(MCTRealGenericSplashStartupActivity.LOG_TAG, "Found Device(2): (MCTSDK-OTG)");

                            OTGManager manager = OTGManager.getInstance(mActivity.getApplicationContext(), mActivity.mLog, null);
                            manager.prepareDevice(mActivities[0]);

                            manager.connectDevice(mActivities[0]);
                            // A "300" status is recorded in the OTG data collection only on this
                            // path, a probed non-iOS device.
                            mActivity.mDataCollectionWrapper.getCollection().getOtg().putString("status", "300");
                        }
                    }
                } catch (Exception e) {
                    // This path reports the failure without unsubscribing OTG, unlike the two
                    // branches above.
                    SyncDrive.handleOtgFailure(mActivity.getApplicationContext());
                }
            }
        }
        // File-share mode takes precedence over the consent setting: an unanswered consent is
        // stored and set as "no", and the consent screen is skipped.
        if ((SyncDriveApplication.fileShareContent != null) && (SyncDriveApplication.fileShareContent.isFileShareMode())) {
            mActivity.mLog.d(MCTRealGenericSplashStartupActivity.LOG_TAG, "No User Consent : File Share");
            if (!mActivity.isConsentAnswered()) {
                mActivity.saveUserConsent("dc_user_consent_allowed", "no");
                mActivity.setUserConsent("no");
            }
            ActivityHelper.launchActivity(mActivity, MobileContentTransferIntro.class);
        } else if ((mActivity.getResources().getBoolean(R.bool.user_consent_enabled)) && (!mActivity.isConsentAnswered())) {
            mActivity.mLog.d(MCTRealGenericSplashStartupActivity.LOG_TAG, "Show User Consent screen.");
            ActivityHelper.launchActivity(mActivity, MCTUserConsentActivity.class);
        } else {
            mActivity.mLog.d(MCTRealGenericSplashStartupActivity.LOG_TAG, "User Consent : Not enabled/Allowed.");
            // Reached when consent is disabled or already answered; "collect_data" is saved only
            // in the disabled case, so an existing answer is kept.
            if (!mActivity.getResources().getBoolean(R.bool.user_consent_enabled)) {
                mActivity.saveUserConsent("dc_user_consent_allowed", "collect_data");
            }
            ActivityHelper.launchActivity(mActivity, MobileContentTransferIntro.class);
        }
        // The splash activity is finished after whichever screen was launched.
        mActivity.finish();
    }
}
