/*
 * Runs on a background thread started by the splash activity. It loops until the activity reports
 * both its content transfer object and its transfer service as non-null after calling
 * connectToService. Once connected, it handles OTG in one of three ways: an attached iOS device is
 * only announced to the SDK, any other attached device is handled and then announced, and with
 * nothing attached the SDK is asked to probe for a device. It then opens the consent screen or the
 * overview screen and finishes the activity, which ends the loop.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.hardware.usb.UsbDevice;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.p2p.activities.util.ActivityHelper;
import com.minonia.mct.sdk.otg.OTGManager;

/**
 * Waits until the transfer service is connected, hands an attached OTG device
 * to the SDK and then opens the consent or overview screen.
 */
class ATTRealSplashStartupActivity$1 implements Runnable {

    /**
     * The splash activity whose service fields, logger and resources this thread reads, and which
     * it finishes at the end.
     */
    final ATTRealSplashStartupActivity activity;

    /**
     * Milliseconds slept before the first connection check; every later check waits half of this
     * value.
     */
    final int startDelay;

    /**
     * One-element array shared with initSettings. Slot 0 holds the device attached at start, or
     * null, and is overwritten with the probe result when it was null.
     */
    final UsbDevice[] devices;

    ATTRealSplashStartupActivity$1(ATTRealSplashStartupActivity activity, int startDelay, UsbDevice[] devices)
    {
        this.activity = activity;
        this.startDelay = startDelay;
        this.devices = devices;
    }

    /**
     * Polls until both the transfer service and transferService are present, with no retry limit,
     * then navigates and finishes the activity once.
     */
    @Override
    public void run()
    {
        int delay = startDelay;
        boolean serviceConnected = false;
        do
        {
            if(serviceConnected)
                break;
            try
            {
                // An interrupt only prints the stack trace; the loop still calls connectToService
                // and checks again.
                Thread.sleep(delay);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
            activity.connectToService();
            if(null == activity.mMobileContentTransfer || null == activity.transferService)
            {
                // Not connected yet, so the wait is halved with integer division: a start delay of
                // 5 ms gives retries every 2 ms, and a start delay of 2 ms gives retries every 1
                // ms.
                delay = startDelay / 2;
            } else
            {
                serviceConnected = true;
                // otgEnabled is a static flag of the activity; when it is false no OTG call is
                // made and navigation follows directly.
                if(ATTRealSplashStartupActivity.otgEnabled)
                {
                    if(null != devices[0] && OTGManager.isIosDevice(devices[0]))
                        try
                        {
                            activity.mLog.d(ATTRealSplashStartupActivity.LOG_TAG, "Found iOS Device(1): (MCTSDK-OTG)");
                            // The attached iOS path initializes the SDK with the base context and
                            // only reports the device change, without calling handleDevice.
                            OTGManager otgManager = OTGManager.initialize(activity.getBaseContext(), activity.mLog, null);
                            otgManager.onDeviceChanged(devices[0]);
                        }
                        catch(Exception e)
                        {
                            SyncDrive.handleOtgFailure(activity.getApplicationContext());
                        }
                    else
                    if(null != devices[0])
                        try
                        {
                            activity.mLog.d(ATTRealSplashStartupActivity.LOG_TAG, "Found Device(1): (MCTSDK-OTG)");
                            // A non-iOS device goes to handleDevice before onDeviceChanged. Any
                            // exception from either call goes to handleOtgFailure, and navigation
                            // still follows.
                            OTGManager otgManager = OTGManager.initialize(activity, activity.mLog, null);
                            otgManager.handleDevice(devices[0]);
                            otgManager.onDeviceChanged(devices[0]);
                        }
                        catch(Exception cee)
                        {
                            SyncDrive.handleOtgFailure(activity.getApplicationContext());
                        }
                    else
                        try
                        {
                            activity.mLog.d(ATTRealSplashStartupActivity.LOG_TAG, "Probing Device: (MCTSDK-OTG)");
                            // Writes the probe result into the shared array; if the probe returns
                            // null, no OTG call is made on this pass.
                            devices[0] = OTGManager.findOtgDevice(activity.getApplicationContext());
                            if(null != devices[0])
                                if(null != devices[0] && OTGManager.isIosDevice(devices[0]))
                                {
                                    activity.mLog.d(ATTRealSplashStartupActivity.LOG_TAG, "Found iOS Device(2): (MCTSDK-OTG)");
                                    OTGManager otgManager = OTGManager.initialize(activity.getApplicationContext(), activity.mLog, null);
                                    otgManager.onDeviceChanged(devices[0]);
                                } else
                                {
                                    activity.mLog.d(ATTRealSplashStartupActivity.LOG_TAG, "Found Device(2): (MCTSDK-OTG)");
                                    // A probed non-iOS device reports the change before
                                    // handleDevice, the reverse of the attached case, and then
                                    // records status 300 in the OTG data collection.
                                    OTGManager otgManager = OTGManager.initialize(activity.getApplicationContext(), activity.mLog, null);
                                    otgManager.onDeviceChanged(devices[0]);
                                    otgManager.handleDevice(devices[0]);
                                    activity.mDataCollectionWrapper.getCollection().getOtg().putString("status", "300");
                                }
                        }
                        catch(Exception cee)
                        {
                            SyncDrive.handleOtgFailure(activity.getApplicationContext());
                        }
                }
                // The else branch also runs when consent is enabled but already recorded; the
                // stored answer is kept in that case.
                if(activity.getResources().getBoolean(R.bool.user_consent_enabled) && !activity.isConsentAnswered())
                {
                    activity.mLog.d(ATTRealSplashStartupActivity.LOG_TAG, "Show User Consent screen.");
                    ActivityHelper.startActivity(activity, MCTUserConsentActivity.class);
                } else
                {
                    activity.mLog.d(ATTRealSplashStartupActivity.LOG_TAG, "User Consent : Not enabled.");
                    if(!activity.getResources().getBoolean(R.bool.user_consent_enabled))
                        activity.saveUserConsent("dc_user_consent_allowed", "collect_data");
                    ActivityHelper.startActivity(activity, ATTOverviewTransferActivity.class);
                }
                // Runs once, after either screen has been started; the check at the top of the
                // next iteration then breaks out and ends the thread.
                activity.finish();
            }
        } while(true);
    }
}
