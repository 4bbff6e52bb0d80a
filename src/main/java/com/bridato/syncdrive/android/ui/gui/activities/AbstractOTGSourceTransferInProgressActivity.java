/*
 * Drives the transfer-in-progress screen. It inflates one layout, binds its views, and shows
 * either a video or a pair of animated images, chosen each time by the boolean resource
 * transfer_video_enabled. Transfer and connectivity callbacks stop that feedback and then show a
 * warning dialog or reveal a completed status panel. Connectivity events arrive only between
 * onStart and onStop, because the listener is registered and removed there and isListening reports
 * the same flag. A synchronized warning flag keeps WiFi warnings from stacking, and
 * onActivityResult clears it after every result.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.custom.CandyStripeProgressBar;
import com.bridato.syncdrive.android.ui.gui.custom.MctVideoPlayer;
import com.bridato.syncdrive.android.ui.gui.custom.MctVideoPlayer$VideoPlayerListener;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.p2p.MobileContentTransferIntro;
import com.bridato.syncdrive.android.ui.p2p.activities.ATTOverviewTransferActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.AutomaticWifiDirect;
import com.bridato.syncdrive.android.ui.p2p.activities.MctWiFiOptionsActivity;
import com.bridato.syncdrive.android.ui.util.dialog.AlertDialogUtil;
import com.minonia.mct.ui.controls.AnimatedOTGView;
import com.minonia.mct.utils.MctUtils;
import com.minonia.p2p.containers.AllTransferableCategories;
import com.minonia.p2p.containers.TransferableCategory;

import javax.inject.Inject;

public abstract class AbstractOTGSourceTransferInProgressActivity extends AbstractTransferInProgressActivity implements View.OnClickListener,
ConnectivityState.Listener {

    private static final String TAG = "AbstractOTGSourceTransferInProgressActivity";

    protected View topView;

    protected View transferView;

    protected View statusView;

    protected View animatedView;

    protected TextView detailText;

    protected TextView messageText;

    protected Button cancelButton;

    protected CandyStripeProgressBar progressBar;

    protected String defaultMessage;

    protected TextView titleView;

    protected TextView subtitleText;

    /**
     * Set to true by showTransferComplete and read by the video-ended callback, so a finished
     * transfer stops the video from replaying.
     */
    public boolean transferStopped;

    private ImageView leftImageView;

    private ImageView rightImageView;

    private Animation leftAnimation;

    private Animation rightAnimation;

    VideoView videoView;

    /**
     * True only between onStart and onStop; isListening returns it to the connectivity source.
     */
    private boolean started;

    RelativeLayout videoContainer;

    private RelativeLayout waitingContainer;

    /**
     * Read and written only through the synchronized accessors. Once set, it suppresses further
     * WiFi warnings until onActivityResult clears it.
     */
    private boolean warningShown = false;

    /**
     * Guards startAnimations so repeated calls do not reload and restart the animations;
     * stopAnimations resets it.
     */
    private boolean animating = false;

    public boolean videoPlaying = false;

    public boolean videoReady = false;

    /**
     * Null until startVideo runs, so stopVideo, pauseVideo and resumeVideo do nothing before then.
     */
    MctVideoPlayer videoPlayer;

    /**
     * Used unconditionally in onStart and onStop, so injection must have happened before the
     * activity starts.
     */
    @Inject
    ConnectivityState mConnectivityState;

    /**
     * initProgressViews looks up every view id in this layout. A subclass that overrides this must
     * inflate a layout with the same ids, or the later casts and calls fail.
     */
    @Override
    protected void setupViews() {
        setContentView(R.layout.otg_source_transfer_in_progress);
    }

    @Override
    protected final void initProgressViews() {
        topView = findViewById(R.id.top_view);
        transferView = findViewById(R.id.transfer_view);
        statusView = findViewById(R.id.status_view);
        // The status panel stays hidden until showTransferComplete swaps it in for the transfer
        // panel.
        statusView.setVisibility(View.INVISIBLE);

        messageText = (TextView) findViewById(R.id.message_text);
        messageText.setText("");

        defaultMessage = getString(R.string.default_transfer_message);

        leftImageView = (ImageView) findViewById(R.id.left_image);
        rightImageView = (ImageView) findViewById(R.id.right_image);
        animatedView = findViewById(R.id.animated_view);
        detailText = (TextView) findViewById(R.id.detail_text);
        subtitleText = (TextView) findViewById(R.id.subtitle_text);
        titleView = (TextView) findViewById(R.id.title_text);
        progressBar = (CandyStripeProgressBar) findViewById(R.id.progress_bar);

        cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);

        waitingContainer = (RelativeLayout) findViewById(R.id.waiting_container);
        videoView = (VideoView) findViewById(R.id.video_view);
        videoContainer = (RelativeLayout) findViewById(R.id.video_container);

        // The screen starts on the waiting view. Only waitingContainer is null-checked, so
        // video_container must exist in the layout.
        videoContainer.setVisibility(View.INVISIBLE);
        if (waitingContainer != null) {
            waitingContainer.setVisibility(View.VISIBLE);
        }

        // animated_view may be the custom OTG view or a plain image. Any other view type reaches
        // the ImageView cast and throws ClassCastException.
        if (animatedView instanceof AnimatedOTGView) {
            ((AnimatedOTGView) animatedView).startAnimating(100);
        } else {
            Animation fadingAnim = AnimationUtils.loadAnimation(this, R.anim.fading);
            ((ImageView) animatedView).startAnimation(fadingAnim);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mLog.debug(TAG, "onActivityResult(): requestCode=%d, resultCode=%d", requestCode, resultCode);
        // Code 101 reports success only on RESULT_OK. Code 102 opens the overview only when the
        // app label contains app_name. Code 21253 opens the WiFi options whatever the result.
        // Every other code goes to the superclass.
        switch (requestCode) {
        case 101:
            if (resultCode == Activity.RESULT_OK) {
                SyncDrive.onResultOk(getApplicationContext());
            }
            break;
        case 102:
            final String appName = getString(R.string.app_name);
            if (MctUtils.appLabelContains(this.getApplicationContext(), appName)) {
                launchActivity(ATTOverviewTransferActivity.class);
            }
            break;
        case 21253:
            launchActivity(MctWiFiOptionsActivity.class);
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
        // Runs after every branch, so a WiFi warning can appear again after any returned result.
        setWarningShown(false);
    }

    /**
     * Each image gets the animated drawable as its background and a transparent foreground, so the
     * moving background shows through.
     */
    public final void startAnimations() {
        if (!animating) {
            leftAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_image_animation);
            rightAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_image_animation);

            leftImageView.setBackgroundResource(R.drawable.left_image_animated);

            leftImageView.setImageResource(R.color.transparent);

            leftImageView.setAnimation(leftAnimation);
            leftAnimation.start();

            rightImageView.setBackgroundResource(R.drawable.right_image_animated);

            rightImageView.setAnimation(rightAnimation);
            rightImageView.setImageResource(R.color.transparent);
            rightAnimation.start();

            animating = true;
        }
    }

    /**
     * The null checks cover a call made before startAnimations ever loaded the animations; the
     * image views must already be bound by initProgressViews.
     */
    protected final void stopAnimations() {
        if (leftAnimation != null) {
            leftAnimation.cancel();
        }

        if (rightAnimation != null) {
            rightAnimation.cancel();
        }

        leftImageView.clearAnimation();
        rightImageView.clearAnimation();

        // Reverses startAnimations: the backgrounds go transparent and the idle drawables return
        // as foregrounds.
        leftImageView.setBackgroundResource(R.color.transparent);
        rightImageView.setBackgroundResource(R.color.transparent);

        leftImageView.setImageResource(R.drawable.left_image_idle);

        rightImageView.setImageResource(R.drawable.right_image_idle);

        animating = false;
    }

    /**
     * The work is posted to the UI thread because the caller may run on another thread, and
     * dialogs and views must be touched on the UI thread.
     */
    @Override
    public final void onTransferLost() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getResources().getBoolean(R.bool.transfer_video_enabled)) {
                    stopVideo();
                } else {
                    stopAnimations();
                }
                mLog.info(TAG, "showConnectionLostDialog - SOURCE");
                String title = getString(R.string.connection_lost_title);
                String message = getString(R.string.connection_lost_message);
                DialogInterface.OnClickListener positiveBtnListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onConnectionLostAcknowledged();
                    }
                };
                AlertDialogUtil.showAlertDialog(DialogDetails.MessageType.WARNING, mDialogFactory,
                        AbstractOTGSourceTransferInProgressActivity.this, title, message, null, null,
                        getString(R.string.ok), positiveBtnListener, null, false);
                // Runs right after the dialog is shown, without waiting for OK;
                // onConnectionLostAcknowledged runs separately when the user presses OK.
                handleConnectionLost();
            }
        });
    }

    /**
     * The video or animations stop on the calling thread; only the dialog is posted to the UI
     * thread. Without the show_transfer_cancelled_dialog flag, the feedback simply stops.
     */
    protected void showTransferCancelled() {
        if (getResources().getBoolean(R.bool.transfer_video_enabled)) {
            stopVideo();
        } else {
            stopAnimations();
        }
        if (getResources().getBoolean(R.bool.show_transfer_cancelled_dialog)) {
            mLog.info(TAG, "showTransferCancelledDialog");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLog.info(TAG, "showConnectionLostDialog - SOURCE");
                    String title = getString(R.string.transfer_cancelled_title);
                    String message = getString(R.string.transfer_cancelled_message);
                    DialogInterface.OnClickListener positiveBtnListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // After dismissal, the intro screen opens only when
                            // open_dashboard_after_cancel is set; otherwise the user stays here.
                            if (getResources().getBoolean(R.bool.open_dashboard_after_cancel)) {
                                launchActivity(MobileContentTransferIntro.class);
                            }
                        }
                    };
                    AlertDialogUtil.showAlertDialog(DialogDetails.MessageType.WARNING, mDialogFactory,
                            AbstractOTGSourceTransferInProgressActivity.this, title, message, null, null,
                            getString(R.string.ok), positiveBtnListener, null, false);
                }
            });
        }
    }

    protected abstract String getStatusText();

    /**
     * The flag is set before the video stops, so a late video-ended callback sees a stopped
     * transfer and does not restart playback.
     */
    public final void showTransferComplete(boolean enoughSpaceLeft) {//NOSONAR
        transferStopped = true;
        if (getResources().getBoolean(R.bool.transfer_video_enabled)) {
            stopVideo();
        } else {
            stopAnimations();
        }
        setActionBarTitle(R.string.transfer_complete_title);
        titleView.setText(getStatusText());

        // A maximum of 1 with progress 1 fills the bar whatever values it held before; for
        // example, progress 0 of 1 would become 1 of 1, a full bar.
        progressBar.setMax(1);
        progressBar.setProgress(progressBar.getMax());

        // Swaps the transfer panel for the status panel that initProgressViews hid.
        transferView.setVisibility(View.INVISIBLE);
        statusView.setVisibility(View.VISIBLE);
        messageText.setText("");
        // the flag is read but its value is not used
        getResources().getBoolean(R.bool.transfer_complete_option);
    }

    /**
     * Because super is not called, the back key neither finishes this screen nor navigates away
     * from it.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_button) {
            // the cancel button triggers no action here
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is set before registering, so isListening is already true when the first
        // callback arrives.
        started = true;
        mConnectivityState.addListener(this);
    }

    @Override
    protected void onStop() {
        // The flag is cleared and the listener removed before super.onStop, so no callback is
        // handled once the activity is stopped.
        started = false;
        mConnectivityState.removeListener(this);
        super.onStop();
    }

    @Override
    public final boolean isListening() {
        return started;
    }

    @Override
    public final void onDisconnected() {
        // Acts only when WiFi Direct is reported unavailable. handleConnectionLost then runs on
        // every such disconnect, even when the warning is suppressed.
        if (AutomaticWifiDirect.isWifiDirectUnavailable()) {
            showWifiWarning();
            handleConnectionLost();
        } else {
            mLog.debug(TAG, "onDisconnected(): WiFiDirectError==false....");
        }
    }

    /**
     * Synchronized so the check and the set happen together: concurrent disconnects post at most
     * one dialog.
     */
    private synchronized void showWifiWarning() {
        if (!isWarningShown()) {
            mLog.debug(TAG, "showing wifi connection warning");
            setWarningShown(true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLog.info(TAG, "showConnectionLostDialog - SOURCE");
                    String title = getString(R.string.wifi_warning_title);
                    String message = getString(R.string.wifi_warning_message);
                    DialogInterface.OnClickListener positiveBtnListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onConnectionLostAcknowledged();
                        }
                    };
                    AlertDialogUtil.showAlertDialog(DialogDetails.MessageType.WARNING, mDialogFactory,
                            AbstractOTGSourceTransferInProgressActivity.this, title, message, null, null,
                            getString(R.string.ok), positiveBtnListener, null, false);
                }
            });
        }
    }

    private synchronized boolean isWarningShown() {
        return warningShown;
    }

    private synchronized void setWarningShown(boolean warningShown) {
        this.warningShown = warningShown;
    }

    /**
     * Each call builds a fresh player and listener. videoPlaying becomes true as soon as playback
     * is requested, before the video is prepared.
     */
    public final void startVideo() {
        videoPlayer = new MctVideoPlayer(this, videoView, mLog);
        videoPlayer.setLooping(getResources().getBoolean(R.bool.video_looping));
        videoPlayer.setVideoUrl(getResources().getString(R.string.transfer_video_url));
        videoPlayer.setListener(new MctVideoPlayer$VideoPlayerListener() {
            @Override
            public void onVideoBufferingStart() {
                // Buffering hides the video and shows the waiting view until onVideoPrepared
                // or a completion swaps them back.
                showWaitingView();
            }

            @Override
            public void onVideoBufferingEnd() {
            }

            @Override
            public void onVideoPlayEvent() {
            }

            @Override
            public void onVideoEnded() {
                // Ending swaps back to the video view and replays manually while the transfer
                // continues, whatever the video_looping setting.
                showVideoView();
                if (!transferStopped) {
                    videoPlayer.startVideo();
                }
            }

            @Override
            public void onVideoPrepared() {
                // Preparation reveals the video and hides the waiting view that buffering or the
                // initial state left showing.
                showVideoView();
            }
        });
        videoPlayer.startVideo();
        videoPlaying = true;
    }

    /**
     * Mirrors showVideoView; both null-check every view, so they are safe to call before the views
     * are bound.
     */
    public final void showWaitingView() {
        if (videoView != null) {
            videoView.setVisibility(View.INVISIBLE);
        }
        if (videoContainer != null) {
            videoContainer.setVisibility(View.INVISIBLE);
        }
        if (waitingContainer != null) {
            waitingContainer.setVisibility(View.VISIBLE);
        }
    }

    public final void showVideoView() {
        if (videoView != null) {
            videoView.setVisibility(View.VISIBLE);
        }
        if (videoContainer != null) {
            videoContainer.setVisibility(View.VISIBLE);
        }
        if (waitingContainer != null) {
            waitingContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Besides stopping playback, this returns the screen to the waiting view. Without a player it
     * leaves videoPlaying and the views unchanged.
     */
    public final void stopVideo() {
        if (videoPlayer != null) {
            videoPlayer.stopVideo();
            showWaitingView();
            videoPlaying = false;
        }
    }

    public final void pauseVideo() {
        if (videoPlayer != null) {
            videoPlayer.pauseVideo();
        }
    }

    public final void resumeVideo() {
        if (videoPlayer != null) {
            videoPlayer.resumeVideo();
        }
    }

    /**
     * Percentages are ignored here; the bar changes only when showTransferComplete fills it.
     */
    public final void onTransferProgress(int maxPercentage) { }

    /**
     * Per-category counts are not shown on this screen; progress appears only through the
     * animations or video and, at the end, the filled bar.
     */
    @Override
    protected final void updateProgressUi(AllTransferableCategories categories, long totalSoFar,
            TransferableCategory currentCategory, long allTotalSoFar, long maxCount) { }
}
