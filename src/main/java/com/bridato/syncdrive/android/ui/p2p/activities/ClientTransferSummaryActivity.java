/*
 * Shows the transfer summary on the receiving device and tracks the restore that follows it
 * through counters kept in the "RESTORE_DETAILS" shared preferences. onCreate reads those counters
 * once to decide whether messages are already restored. If they are not and the device is above
 * KitKat, it disables NEXT and sets waitingForRestore. A preference-change listener then updates
 * the progress bar, status text and category status. It ends the wait when the message counts
 * reach the transferred total, when a messages category-end key is written, or when an error or
 * exception key is written. While waiting, pausing or stopping posts notification 12345, whose
 * intent reopens this activity; onResume cancels it, and NEXT sends feedback.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.feedback.InAppFeedbackAsyncTask;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractTransferSummaryActivity;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.mct.sdk.otg.OTGManager;
import com.minonia.mct.utils.MctUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ClientTransferSummaryActivity extends AbstractTransferSummaryActivity implements Constants {
    protected final static String TAG = "ClientTransferSummaryActivity";
    /**
     * Static, so the value is shared by every instance and outlives a recreated activity. It is
     * set true before each updateRestoreState(true) call, and it gates both the dialog there and
     * re-enabling actionButton in onResume.
     */
    static boolean messagesRestoreCompleted = false;

    private static boolean restoreFlag = false;
    TextView statusText;
    Button nextButton;
    protected ProgressBar progressBar;

    public SharedPreferences restorePrefs;
    SharedPreferences.OnSharedPreferenceChangeListener prefsChangeListener;
    /**
     * Copied from the inherited messagesCount in onCreate; zero or less means there is no message
     * restore to wait for.
     */
    long totalMessagesTransferred = 0;
    long smsCount = 0;
    long mmsCount = 0;
    long mmsTotalCount = 0;
    long initialCallLogsCount = 0;
    long initialContactsCount = 0;
    long messagesRestored = 0;
    boolean restoreStarted;

    private boolean notificationDisplayed = false;
    /**
     * Becomes true only in onCreate, when messages are still pending above KitKat. It drives the
     * background notification in onPause and onStop and is cleared whenever the restore ends.
     */
    boolean waitingForRestore = false;
    /**
     * Set when the activity is reopened from the background notification; sendFeedback uses it to
     * skip feedback when adapter is null.
     */
    private boolean fromBackgroundNotification = false;
    /**
     * Taken in onCreate; each end-of-restore path stores the elapsed whole seconds as
     * "post_processing_time".
     */
    long startTimeMillis =0 ;

    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing false sets the title and header icon without showing the dialog.
        updateRestoreState(false);
        updateHeaderIcon();

        if(isOtgModeActive()) {
            OTGManager.getInstance(getApplicationContext(), mLog, null).release();
        }
        Bundle bundle = getIntent().getExtras();
        // The extra key is the one showBackgroundNotification puts in its intent, so this branch
        // runs when the user returns by tapping that notification. It records the return time and
        // whether the messages permission is held.
        if(getResources().getBoolean(R.bool.background_notification_enabled) && bundle != null && bundle.containsKey("app_in_background_notification")) {
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd,yyyy HH:mm");
            setAdditionalValue("app_back_to_fg", formatter.format(date));
            setAdditionalValue("app_back_to_fg_msg_permission", ""
                    + mPermissionManager.hasMessagesPermission());
            fromBackgroundNotification = true;
        }

        startTimeMillis = System.currentTimeMillis();

        progressBar = (ProgressBar)findViewById(R.id.restore_progress_bar);
        statusText = (TextView) findViewById(R.id.restore_status_text);
        if(waitingForRestore)
            statusText.setText(R.string.restore_pending);
        // Snapshot of the inherited counts. The listener compares message progress against
        // totalMessagesTransferred, while the call-log and contact updates read the live inherited
        // fields.
        totalMessagesTransferred = messagesCount;
        initialCallLogsCount= callLogCount;
        initialContactsCount = contactCount;
        // The header text shows restore_pending only while waiting; otherwise it is hidden.
        if(getResources().getBoolean(R.bool.show_header_status) && getSupportActionBar() != null) {
            TextView mTxtPhoneHeader = (TextView) getWindow().getDecorView().findViewById(com.bridato.syncdrive.android.ui.R.id.header_status_text);
            int resId = waitingForRestore ? R.string.restore_pending : R.string.restore_complete;
            if(mTxtPhoneHeader!=null) {
                mTxtPhoneHeader.setText(resId);
                mTxtPhoneHeader.setVisibility(waitingForRestore ? View.VISIBLE : View.GONE);
            }
        }

        // Mode 0 is Context.MODE_PRIVATE.
        restorePrefs = getSharedPreferences("RESTORE_DETAILS", 0);
        mLog.d(TAG,"%s=%s", "RESTORE_INPROGRESS", restorePrefs.getString("RESTORE_INPROGRESS", "????"));

        // The distinct defaults of -1 and -2 only make missing keys visible in the logs; the total
        // counts are logged here but not used in the decision below.
        long  restoredSmsCount = restorePrefs.getLong("RESTORE_sms.sync_COUNT", -1);
        long  restoredSmsTotalCount = restorePrefs.getLong("RESTORE_sms.sync_TOTALCOUNT", -2);
        mLog.d(TAG, "%s=%d, %s=%d", "RESTORE_sms.sync_COUNT", restoredSmsCount, "RESTORE_sms.sync_TOTALCOUNT", restoredSmsTotalCount);

        long  restoredMmsCount = restorePrefs.getLong("RESTORE_mms.sync_COUNT", -1);
        long  restoredMmsTotalCount = restorePrefs.getLong("RESTORE_mms.sync_TOTALCOUNT", -2);
        mLog.d(TAG, "%s=%d, %s=%d", "RESTORE_mms.sync_COUNT", restoredMmsCount, "RESTORE_mms.sync_TOTALCOUNT", restoredMmsTotalCount);

        mLog.d(TAG,"%s=%s", "RESTORE_ERROR", restorePrefs.getString("RESTORE_ERROR", "<err???>"));
        mLog.d(TAG,"%s=%s", "RESTORE_EXCEPTION", restorePrefs.getString("RESTORE_EXCEPTION", "<except???>"));

        nextButton = (Button) findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);

        int os = Build.VERSION.SDK_INT;
        mLog.d(TAG, "prepare NEXT button os=%d, totalMessagesTransferred=%d", os, totalMessagesTransferred);
        // Missing keys default to -1 or -2, and any value of zero or less counts as 0. Only the
        // restored SMS and MMS counts are added. Example: sms count 30, sms total 30, mms keys
        // absent gives 30, which does not cover 50 transferred messages.
        long totalSum  = (restoredSmsCount<=0?0:restoredSmsCount) +
                (restoredMmsCount<=0?0:restoredMmsCount);
        mLog.d(TAG, "Total sum of restored (positive) SMS and MMS counters = %d", totalSum);

        // Example: with 0 messages transferred, the restore is complete at once. With 50
        // transferred and a sum of 30, above KitKat NEXT is disabled and the activity waits; on
        // KitKat or lower neither branch runs, so NEXT stays enabled and nothing waits.
        if (totalMessagesTransferred <= 0 || totalSum >= totalMessagesTransferred) {
            messagesRestoreCompleted = true;
            updateRestoreState(true);
        }
        else if (os > Build.VERSION_CODES.KITKAT) {
            nextButton.setEnabled(false);
            waitingForRestore = true;
            messagesRestoreCompleted = false;
            updateRestoreState(false);
        }
        registerPrefsListener();

        // Kept in a field because SharedPreferences holds registered listeners only weakly; a
        // listener held only by a local would be collected.
        prefsChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                mLog.d(TAG,"Settings key changed:Key=%s", key);
                // Once RESTORE_INPROGRESS reads "NO", or is missing, the listener removes itself,
                // and the check just below then returns.
                if (key.equals("RESTORE_INPROGRESS")) {
                    mLog.d(TAG, "from shared prefs listener " + key);
                    if (prefs.getString("RESTORE_INPROGRESS", "NO").equalsIgnoreCase("NO")) {
                        mLog.d(TAG, "unregisterOnSharedPreferenceChangeListener");
                        prefs.unregisterOnSharedPreferenceChangeListener(prefsChangeListener);
                    }
                }
                // Every key change is ignored while no restore is in progress, including the
                // message keys.
                String str = prefs.getString("RESTORE_INPROGRESS", "NO");
                if (str.equalsIgnoreCase("NO")) {
                    mLog.d(TAG, "Restore not in progress -- return ");
                    return;
                }
                int catSize = 0;
                String name = null;
                // Call-log and contact counts update their category status against the inherited
                // totals. Counts are cast to int, and a count of zero or less is only logged.
                if (key.equals("RESTORE_calllogs.sync_COUNT")
                        || key.equals("RESTORE_contacts.sync_COUNT")) {
                    long count = prefs.getLong(key, 0);
                    if (key.equals("RESTORE_calllogs.sync_COUNT")) {
                        catSize = (int) callLogCount;
                        name = "calllogs.sync";
                    } else {
                        catSize = (int) contactCount;
                        name = "contacts.sync";
                    }

                    if ((int) count > 0) {
                        updateCategoryStatus(catSize, (int) count, name);

                    } else {
                        mLog.d(TAG, "Restore contacts or calllog count is lessthan 1" + count);
                    }
                }


                // restoreStarted becomes true only on API 16 to 18, and it gates the dummy-service
                // branch below.
                int os = Build.VERSION.SDK_INT;
                if (os == Build.VERSION_CODES.JELLY_BEAN
                        || os == Build.VERSION_CODES.JELLY_BEAN_MR1 || os == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    restoreStarted = true;
                }

            // Each message counter write re-disables NEXT above KitKat until completion is
            // detected again.
            if (key.equals("RESTORE_sms.sync_COUNT") || key.equals("RESTORE_mms.sync_COUNT")) {
                    if (os > Build.VERSION_CODES.KITKAT) {
                        nextButton.setEnabled(false);
                        updateRestoreState(false);
                    }

                    smsCount = prefs.getLong("RESTORE_sms.sync_COUNT", 0);
                    mmsTotalCount = prefs.getLong("RESTORE_mms.sync_TOTALCOUNT", 0);
                    mmsCount = prefs.getLong("RESTORE_mms.sync_COUNT", 0);

                    // When the MMS total is known but the MMS count is still 0, all MMS are
                    // treated as done for the progress figure. Example: mms total 5, mms count 0
                    // gives mmsCount 5.
                    if (mmsTotalCount > 0 && mmsCount == 0) {
                        mmsCount = mmsTotalCount;
                    }

                    if (totalMessagesTransferred <= 0) {
                        nextButton.setEnabled(true);
                    }
                    // messagesRestored uses the raw stored counts without that substitution, so
                    // completion needs both checks at the end of this branch. Example: 50
                    // transferred, sms 45, mms count 0, mms total 5 gives progress 50, which
                    // equals the total, but messagesRestored is 45, so the restore is not
                    // complete.
                    messagesRestored = prefs.getLong("RESTORE_sms.sync_COUNT", 0) + prefs.getLong("RESTORE_mms.sync_COUNT", 0);
                    int total = (int) totalMessagesTransferred;
                    int progress = (int) (smsCount + mmsCount);

                   String which = getResources().getString(R.string.restoring_messages);

                    String status = String.format("%d/%d", progress, total);
                    statusText.setText(String.format("%s %s ", which, "\n" + status));
                    updateCategoryStatus(total, progress, "messages.sync");
                    // The bar's maximum and position are only moved by positive values, so a zero
                    // total or zero progress leaves the bar as it was.
                    if (total > 0) {
                        progressBar.setMax(total);
                    }
                    if (progress > 0) {
                        progressBar.setProgress(progress);
                    }

                    if (progress == total && messagesRestored >= totalMessagesTransferred) {
                        messagesRestoreCompleted = true;
                        mLog.d(TAG, "isMessagesRestoreCompleted : " + messagesRestored + " : " + totalMessagesTransferred + " : " + messagesRestoreCompleted);
                        statusText.setText(R.string.restore_complete);
                        // On KitKat and below, completion only changes the status text; NEXT and
                        // the wait flag are left as they are.
                        if (os > Build.VERSION_CODES.KITKAT) {
                            nextButton.setEnabled(true);
                            waitingForRestore = false;
                            long totalTimeMillis  = System.currentTimeMillis() - startTimeMillis;
                            // Integer division truncates, so 2,900 ms is stored as 2 seconds.
                            mDataCollectionWrapper.getCollection().getFunctionalDuration().putInt("post_processing_time", (int)(totalTimeMillis/1000));
                            updateRestoreState(true);
                        }

                    }
                }

                else if (restoreStarted && (key.equals("RESTORE_contacts.sync_COUNT")
                        || (key.equals("RESTORE_sms.sync_COUNT") || key.equals("RESTORE_mms.sync_COUNT") || key.equals("RESTORE_calllogs.sync_COUNT")
                        ))) {
                    
	                // SMS and MMS keys are taken by the branch above, so this branch runs only for
	                // contact and call-log keys, and only when restoreStarted is set. It starts
	                // the service when its running flag is false, then stops it whenever the
	                // changed count is a multiple of 10. Example: 20 or 0 stops it, while 23
	                // leaves it running.
	                if (!restoreDummyService.running) {
	                    startService(new Intent(ClientTransferSummaryActivity.this, restoreDummyService.class));
	                }
	                if (key.equals("RESTORE_contacts.sync_COUNT") && prefs.getLong("RESTORE_contacts.sync_COUNT", 0)%10==0) {
	                    stopService(new Intent(ClientTransferSummaryActivity.this, restoreDummyService.class));
	                    return;
	                }
	                if (key.equals("RESTORE_sms.sync_COUNT") && prefs.getLong("RESTORE_sms.sync_COUNT", 0)%10==0) {
	                    stopService(new Intent(ClientTransferSummaryActivity.this, restoreDummyService.class));
	                    return;
	                }
	                if (key.equals("RESTORE_mms.sync_COUNT") && prefs.getLong("RESTORE_mms.sync_COUNT", 0)%10==0) {
	                    stopService(new Intent(ClientTransferSummaryActivity.this, restoreDummyService.class));
	                    return;
	                }
	                if (key.equals("RESTORE_calllogs.sync_COUNT") && prefs.getLong("RESTORE_calllogs.sync_COUNT", 0)%10==0) {
	                    stopService(new Intent(ClientTransferSummaryActivity.this, restoreDummyService.class));
	                    return;
	                }
	            } else if (key.equals("RESTORE_CATEGORY_NAME_END")) {
                    if (os > Build.VERSION_CODES.KITKAT) {
                        messagesRestored = prefs.getLong("RESTORE_sms.sync_COUNT", 0) + prefs.getLong("RESTORE_mms.sync_COUNT", 0);
                        String completedCategoryName = prefs.getString("RESTORE_CATEGORY_NAME_END", "");
                        if (completedCategoryName.equalsIgnoreCase("messages.sync")) {
                            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                                // Called before NEXT is re-enabled, as on the error path below.
                                mDefaultMessagingAppUtils.disableMessagingComponents();
                            }
                            nextButton.setEnabled(true);
                            waitingForRestore = false;
                            long totalTimeMillis  = System.currentTimeMillis() - startTimeMillis;
                            mDataCollectionWrapper.getCollection().getFunctionalDuration().putInt("post_processing_time", (int)(totalTimeMillis/1000));
                            messagesRestoreCompleted = true;

                            updateRestoreState(true);
                        }
                        else if(prefs.getString("RESTORE_CATEGORY_NAME_END", "").equalsIgnoreCase("contacts.sync")) {
                            int total = (int) prefs.getLong("RESTORE_contacts.sync_TOTALCOUNT", 0);
                            long restoredContactCount = prefs.getLong("RESTORE_contacts.sync_COUNT", 0);
                            // A contacts end with no positive restored count leaves the category
                            // status untouched.
                            if (restoredContactCount <= 0) {
                                mLog.d(TAG, "Restore count is lessthan 1" + restoredContactCount);
                                return;
                            }

                            updateCategoryStatus(total, (int) restoredContactCount, "contacts.sync");
                        }
                    }
                }else if(os > Build.VERSION_CODES.KITKAT && (key.equals("RESTORE_EXCEPTION") || key.equals("RESTORE_ERROR"))) {
                    // A write to the error or exception key ends the wait the same way a messages
                    // end does: NEXT is enabled, the duration is recorded, the static flag is set
                    // and updateRestoreState shows the dialog.
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        mDefaultMessagingAppUtils.disableMessagingComponents();
                    }
                    nextButton.setEnabled(true);
                    waitingForRestore = false;
                    long totalTimeMillis  = System.currentTimeMillis() - startTimeMillis;
                    mDataCollectionWrapper.getCollection().getFunctionalDuration().putInt("post_processing_time", (int)(totalTimeMillis/1000));
                    messagesRestoreCompleted = true;

                    updateRestoreState(true);

                }
            }
        };

        // Registered only after the listener exists; the state already stored was handled by the
        // counter check above.
        restorePrefs.registerOnSharedPreferenceChangeListener(prefsChangeListener);
        try {
            // Blocks the UI thread for 100 ms at the end of onCreate; an interrupt is only
            // printed.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The title depends only on a resource flag. The dialog appears only when finished is true and
     * the static flag is set, and every caller passing true sets that flag first.
     */
    private void updateRestoreState(boolean finished) {
        setActionBarTitle(getResources().getBoolean(R.bool.use_alternate_summary_title) ? R.string.summary_title_alternate : R.string.summary_title);
        updateHeaderIcon();
        if(finished && messagesRestoreCompleted){
            showErrorDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        beginInstrumentation("TransferSummaryView");
        try{
            if (getResources().getBoolean(R.bool.background_notification_enabled)) {
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(12345);
                mLog.d(TAG, "onResume() : isMessageRestoreCompleted : " + messagesRestored + " : " + totalMessagesTransferred + " : " + messagesRestoreCompleted);
                // If the restore finished while the activity was in the background, actionButton
                // is re-enabled here. Any exception in this block is discarded.
                if (messagesRestoreCompleted) {
                    if (actionButton != null) {
                        actionButton.setEnabled(true);
                        actionButton.invalidate();
                        waitingForRestore = false;
                    }
                }
                notificationDisplayed = false;
            }
        }catch(Exception e){}
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Posted only while a messages restore is pending and background notifications are enabled
        // by resource.
        if (waitingForRestore && getResources().getBoolean(R.bool.background_notification_enabled)){
            notificationDisplayed = true;
            showBackgroundNotification();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Repeats the onPause post unless the activity is finishing. Reusing id 12345 makes the
        // second notify replace the first rather than add another.
        if (!isFinishing() && waitingForRestore && getResources().getBoolean(R.bool.background_notification_enabled)) {
            notificationDisplayed = true;
            showBackgroundNotification();
        }
    }

    @Override
    protected final void initViews() {
        super.initViews();
        updateHeaderIcon();
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.client_transfer_summary;
    }

    @Override
    protected final Object getLogTag() {
        return "MCT_TransferSummary";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next_button) { //NEXT
            // The userFinished call can throw RemoteException, so it and the mobile-data toggle
            // run on a new thread, not the UI thread. This happens only when both resource flags
            // are set and OTG mode is off.
            if(getResources().getBoolean(R.bool.notify_user_finished) && !isOtgModeActive() && getResources().getBoolean(R.bool.close_connection_on_next)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (transferService != null) {
                            try {
                                transferService.userFinished();
                            } catch (RemoteException e) {
                                mLog.d(TAG, "Error transferService.userFinished()", e);
                            }
                        }
                        toggleMobileDataIfNeeded(mAutoConnectionHandler, true, false);
                    }
                }).start();
            }
            if(restorePrefs != null) {
                // A stop reason of 201 or 211 returns early, but both paths send feedback exactly
                // once; when restorePrefs is null, nothing is sent.
                int stopReason = restorePrefs.getInt("TRANSFER_STOP_REASON", 0);
                if (stopReason == 201 ||
                        stopReason == 211) {
                    sendFeedback();
                    return;
                }
                sendFeedback();
            }
        }
    }

    private void sendFeedback(){
        InAppFeedbackAsyncTask task = new InAppFeedbackAsyncTask(mLog, getApplicationContext() , mPreferencesEndPoint, 0);
        // Feedback is skipped only when there is no adapter and the activity was reopened from the
        // background notification.
        task.skipFeedback = (adapter == null && fromBackgroundNotification);
        task.executeTask(new MobileContentTransfer[] {mMobileContentTransfer});
    }

    private void showBackgroundNotification() {
        try {
            Context context = getApplicationContext();
            Bundle bundle = new Bundle();
            bundle.putInt("app_in_background_notification", 12345);
            // The MAIN and LAUNCHER action and category with NEW_TASK let the notification reopen
            // this activity. The bundle marks the launch for the check in onCreate.
            Intent intent = new Intent(ClientTransferSummaryActivity.this,
                    ClientTransferSummaryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.putExtras(bundle);

            final String NOTIFICATION_CHANNEL_ID = context.getString(R.string.notification_channel_id);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The current time truncated to int gives each call its own request code; flags are 0.
            PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);

            // Create the channel object with the unique ID NOTIFICATION_CHANNEL_ID
            if (MctUtils.isTargetSdkAtLeast(26,this)) {
                // The channel is created only when the target SDK is 26 or higher; the name comes
                // from its own resource.
                NotificationChannel mChannel = new NotificationChannel(
                            NOTIFICATION_CHANNEL_ID, context.getString(R.string.notification_channel_name),
                            NotificationManager.IMPORTANCE_HIGH);

                // Configure the notification channel.
                mChannel.setDescription(context.getString(R.string.notification_channel_id));
                notificationManager.createNotificationChannel(mChannel);

            }

            final String contentText = getResources().getString(R.string.background_notification_text);

            Bitmap remote_picture = BitmapFactory.decodeResource(getResources(), R.drawable.notification_large_icon);

            final android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(
                    context, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle( getResources().getString(R.string.notification_title))
                    .setContentText(contentText)
                    .setContentIntent(pIntent)
                    .setTicker(contentText)
                    .setChannelId(NOTIFICATION_CHANNEL_ID);
                    // Priority affects devices before API 26; on newer ones the channel importance
                    // applies.
                    builder.setPriority(Notification.PRIORITY_MAX);
            builder.setSmallIcon(android.R.drawable.ic_dialog_info);
            builder.setLargeIcon(remote_picture);
            builder.setDefaults(Notification.DEFAULT_SOUND);

            // The id 12345 matches the cancel in onResume and the extra value put in the bundle
            // above.
            notificationManager.notify(12345, builder.build());
            mLog.d(TAG, "isNotificationDisplayed = " + notificationDisplayed);

            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd,yyyy HH:mm");
            // Pairs with "app_back_to_fg", recorded in onCreate when the user returns through the
            // notification.
            setAdditionalValue("app_sent_to_bg", formatter.format(date));

        } catch (Exception e) {
            // Any failure while building or posting the notification is only logged, so the
            // activity keeps running without it.
            mLog.d(TAG, "Exception in Notification : " + e.getMessage());
            e.printStackTrace();
        }
    }
    
}
