/*
 * Shows the summary screen after a transfer stops and holds the Next button back while received
 * messages are still being restored. onCreate takes the completed message count from the transfer
 * categories and compares it with the SMS and MMS counters in the RESTORE_DETAILS preferences. It
 * then registers a listener that updates category status and enables Next as those counters
 * change. onClick either shows the remaining-time dialog after a user cancel, starts a feedback
 * task, or opens the exit screen.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.feedback.InAppFeedbackAsyncTask;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractTransferSummaryActivity;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.p2p.containers.ItemCategory;

public class ClientTransferStoppedSummaryActivity extends
        AbstractTransferSummaryActivity {

    protected static final String TAG = ClientTransferStoppedSummaryActivity.class.getSimpleName();

	private static String className = ClientTransferStoppedSummaryActivity.class.getSimpleName();

	private boolean restoreDone = false;
	/**
	 * Read from the stop_summary_type extra and left at 0 when the extra is absent. Values 205 and
	 * 225 are treated as user cancels, and 225 also starts feedback on Next.
	 */
	public int stopSummaryType = 0;
    Button nextButton;
    /**
     * Completed file count of the messages.sync category; it stays 0 when no such category is
     * listed.
     */
    int totalMessagesTransferred = 0;
    String smsCountKey = "RESTORE_sms.sync_COUNT";
    String mmsCountKey = "RESTORE_mms.sync_COUNT";
    private String totalCountKey;
    public SharedPreferences restorePreferences;
    /**
     * Kept in a field because SharedPreferences holds change listeners only weakly. Without this
     * reference the listener could be collected and progress updates would stop.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    /**
     * Set when messages are still restoring after a user cancel. The listener clears it once the
     * messages end marker arrives.
     */
    boolean userCancelled = false;
    boolean serviceStopRequested = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    Bundle bundle = getIntent().getExtras();
        totalCountKey = "RESTORE_sms.sync_TOTALCOUNT";
        if ((bundle != null) && bundle.containsKey("stop_summary_type")) {
            stopSummaryType = bundle.getInt("stop_summary_type");
        }
		setActionBarTitle( R.string.fb );
        loadCategories();
        for (ItemCategory category: mMobileContentTransferUtils.toItemCategories(mMobileContentTransfer
                .getTransferCategories())) {
            if ("messages.sync".equals(category.getName())) {
                totalMessagesTransferred = category.getCompletedFiles();
            }
        }
        restorePreferences = getApplicationContext().getSharedPreferences("RESTORE_DETAILS", Context.MODE_PRIVATE);
        if (restorePreferences == null) {
            mLog.d(TAG, "Can not access shared preferences");
        }

        nextButton = (Button) findViewById(R.id.aQ);
        int os = Build.VERSION.SDK_INT;
        mLog.d(TAG, "prepare NEXT button os=%d, totalMessagesTransferred=%d", os, totalMessagesTransferred);
        if (totalCountKey == null) {
            totalCountKey = "RESTORE_sms.sync_TOTALCOUNT";
        }
        // Totals are only logged. Missing counters read as -1 and are ignored in the sum below.
        long smsCount=restorePreferences.getLong(smsCountKey,-1);
        long smsTotCount=restorePreferences.getLong(totalCountKey,-2);
        mLog.d(TAG, "%s=%d, %s=%d", smsCountKey, smsCount, totalCountKey, smsTotCount);
        totalCountKey = "RESTORE_mms.sync_TOTALCOUNT";
        long mmsCount=restorePreferences.getLong(mmsCountKey,-1);
        long mmsTotCount=restorePreferences.getLong(totalCountKey,-2);
        mLog.d(TAG, "%s=%d, %s=%d", mmsCountKey, mmsCount, totalCountKey, mmsTotCount);
        String sErr = restorePreferences.getString("RESTORE_ERROR","<sErr???>");
        mLog.d(TAG, "%s=%s", "RESTORE_ERROR", sErr);
        sErr = restorePreferences.getString("RESTORE_EXCEPTION","<sExc???>");
        mLog.d(TAG, "%s=%s", "RESTORE_EXCEPTION", sErr);

        nextButton = (Button) findViewById(R.id.aQ);

        long totalRestoredThusFar = ((smsCount <= 0)? 0 : smsCount)
                                  +  ((mmsCount <= 0)? 0 : mmsCount) ;
        mLog.d(TAG, "Total sum of restored (positive) SMS and MMS counters = %d",
                    totalRestoredThusFar);
        // Example: 100 messages transferred with SMS 40 and no MMS key gives 40 < 100. Next then
        // stays disabled unless the stop was a user cancel. With no messages transferred, Next is
        // enabled at once.
        if (totalMessagesTransferred > 0 && totalRestoredThusFar < totalMessagesTransferred) {
            /* Message restore is still in progress, unless the user cancelled the transfer */
            if (   (stopSummaryType == 205)
                || (stopSummaryType == 225)) {
                mLog.d(TAG, "User cancelled transfer - enabling next button totalRestoredThusFar:" + totalRestoredThusFar);
                userCancelled = true;
                nextButton.setEnabled(true);
            } else {
                mLog.d(TAG, "Disabling next button - will enable after message restore is complete" +
                        " totalRestoredThusFar:" + totalRestoredThusFar);
                nextButton.setEnabled(false);
            }
        } else {
            // No message restore is pending, so the messaging components are turned off right
            // away.
            resetDefaultSmsApp();
            nextButton.setEnabled(true);
        }
        /* Listen for restore progress written to the shared preferences */
        restorePreferences = getSharedPreferences("RESTORE_DETAILS", Context.MODE_PRIVATE);
        preferenceListener = new ClientTransferStoppedSummaryActivity$2(this);
        restorePreferences.registerOnSharedPreferenceChangeListener(preferenceListener);
		registerPrefsListener();
	}

    @Override
    protected final void initViews() {
        super.initViews();

        if (isRimDevice()) {
            headerText.setText(R.string.br);
        } else {
            headerText.setText(R.string.bl);
        }
    }

	@Override
	protected final int getLayoutResId() {
		return R.layout.j;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.aQ) {
            // After a cancel with messages still restoring, Next shows the remaining-time dialog
            // instead of leaving directly.
            if (userCancelled) {
               if (!serviceStopRequested) {
                    runOnUiThread(new ClientTransferStoppedSummaryActivity$1(this));
                }
                else {
                    mLog.d(TAG, "Stopping the restore Service  ");
                    startActivity(createIntent(ClientExitActivity.class));
                }
            }
            // Type 225 starts the feedback task and opens no exit screen here. For other types,
            // the userCancelled check keeps the exit screen from being started again after the
            // branch above.
            if(this.stopSummaryType == 225) {
				 new InAppFeedbackAsyncTask( mLog, getApplicationContext(), mPreferencesEndPoint, 0)
                         .executeTask(new MobileContentTransfer[]{mMobileContentTransfer});

            } else {
                if (!userCancelled) {
                    startActivity(createIntent(ClientExitActivity.class));
                }
            }
		}
	}

    final void resetDefaultSmsApp() {
        // Runs only on API levels above 19, so older versions are left unchanged. It is called
        // from onCreate, the preference listener and the cancel runnable.
        if (Build.VERSION.SDK_INT > 19) {
            mDefaultMessagingAppUtils.disableMessagingComponents();
        }
    }

    @Override
	protected final Object getLogTag() {
    	return "MCT_TransferSummaryStopped";
    }
}
