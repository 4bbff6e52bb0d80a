/*
 * Drives the sending side's transfer-in-progress screen: it binds the layout views, turns each
 * progress callback into bar, count and size text on the UI thread, and switches to a completed
 * state once the totals report complete. While a transfer runs it shows either a video or side
 * fade animations, chosen by a resource flag, and stops them on completion, cancellation or
 * connection loss. It listens for connectivity changes only between onStart and onStop. A
 * synchronized warningShown flag keeps the lost-connection dialog or Wi-Fi warning from repeating
 * until a reconnect or an activity result clears it. Subclasses supply the status and per-category
 * progress wording.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.custom.CandyStripeProgressBar;
import com.bridato.syncdrive.android.ui.gui.custom.MctVideoPlayer;
import com.bridato.syncdrive.android.ui.gui.custom.MctVideoPlayer$VideoPlayerListener;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningResultActivity;
import com.bridato.syncdrive.android.ui.p2p.MobileContentTransferIntro;
import com.bridato.syncdrive.android.ui.p2p.activities.ATTOverviewTransferActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.AutomaticWifiDirect;
import com.bridato.syncdrive.android.ui.p2p.activities.MctWiFiOptionsActivity;
import com.bridato.syncdrive.android.ui.util.dialog.AlertDialogUtil;
import com.minonia.mct.ui.controls.AnimatedView;
import com.minonia.mct.utils.MctUtils;
import com.minonia.p2p.containers.AllTransferableCategories;
import com.minonia.p2p.containers.TransferableCategory;

import javax.inject.Inject;

public abstract class AbstractSourceTransferInProgressActivity extends AbstractTransferInProgressActivity implements
		View.OnClickListener, ConnectivityState.Listener {

	private static final String TAG = "AbstractSourceTransferInProgressActivity";

	protected View progressContainer = null;
	protected TextView sizeText = null;
	protected TextView statusText = null;
	protected TextView subtitleText = null;
	protected TextView messageText = null;
	protected CandyStripeProgressBar progressBar = null;
	protected View animatedView = null;
	protected View pendingView = null;
	protected View transferringView = null;
	protected String sizeSuffix = null;
	protected Button nextButton;

	/**
	 * Set to true by showCompletedState and never reset in this class.
	 */
	public boolean transferComplete = false;

	@Inject
	protected DialogFactory mDialogFactory;
	@Inject
	ConnectivityState mConnectivityState;

	/**
	 * True between onStart and onStop, and reported to the connectivity state through isListening.
	 */
	private boolean started;

	/**
	 * Stops the disconnect dialog or Wi-Fi warning from repeating; read and written only through
	 * the synchronized accessors.
	 */
	private boolean warningShown = false;
	/**
	 * Makes startAnimations return early while the fades run; cleared by resetAnimations.
	 */
	private boolean animationsRunning = false;
	private ImageView leftImageView;
	private Animation leftAnimation;
	private ImageView rightImageView;
	private Animation rightAnimation;

	/**
	 * A View visibility constant read from an integer resource; updateProgressUi uses it to decide
	 * whether the progress container shows.
	 */
	int defaultVisibility;

	private RelativeLayout placeholderLayout;
	VideoView videoView;
	MctVideoPlayer videoPlayer;

	RelativeLayout videoContainer;

	/**
	 * videoStarted is true from startVideo until the video stops, ends, or prepares without
	 * playing; updateProgressUi starts a new player whenever it is false and videoSkipped is
	 * false.
	 */
	boolean videoStarted = false;
	boolean videoSkipped = false;

	@Override
	protected final void setupViews() {
		setContentView(R.layout.file_upload);
	}

	@Override
	protected final void initProgressViews() {
		progressContainer = findViewById(R.id.advanced_progress_sub_container);
		defaultVisibility = getResources().getInteger(R.integer.progress_container_visibility);
		transferringView = findViewById(R.id.transferProgressTextView);
		pendingView = findViewById(R.id.pendingViewSourceActivity);
		// The pending view stays hidden until showCompletedState swaps it in for the transferring
		// view.
		pendingView.setVisibility(View.INVISIBLE);
		sizeText = (TextView) findViewById(R.id.transferSizeTextView);
		sizeText.setText("");
		sizeSuffix = getString(R.string.AvailableMem);

		animatedView = findViewById(R.id.animatedImageView);
		leftImageView = (ImageView) findViewById(R.id.transferLeftImageView);
		rightImageView = (ImageView) findViewById(R.id.transferRightImageView);
		messageText = (TextView) findViewById(R.id.transferMessageTextView);
		subtitleText = (TextView) findViewById(R.id.transferSubtitleTextView);
		statusText = (TextView) findViewById(R.id.transferCountFilesTextView);
		progressBar = (CandyStripeProgressBar) findViewById(R.id.uploadprogressBar1);

		nextButton = ((Button) findViewById(R.id.okButton));
		nextButton.setOnClickListener(this);
		startTransferMonitoring();

		placeholderLayout = (RelativeLayout) findViewById(R.id.videoPlaceholder);

		videoView = (VideoView) findViewById(R.id.video_view);
		videoContainer = (RelativeLayout) findViewById(R.id.video_surface_view);
		// The video surface stays hidden and the placeholder shown until a prepared video calls
		// showVideo.
		videoContainer.setVisibility(View.INVISIBLE);

		if (placeholderLayout != null) {
			placeholderLayout.setVisibility(View.VISIBLE);
		}

		// An AnimatedView runs its own animation and is resized to its total height; any other
		// view here must be an ImageView, which gets the spinner rotation instead, or the cast
		// fails.
		if (animatedView instanceof AnimatedView) {
			((AnimatedView) animatedView).startAnimation(1000);
			ViewGroup.LayoutParams params = animatedView.getLayoutParams();
			params.height = ((AnimatedView) animatedView).getTotalHeight();
			animatedView.setLayoutParams(params);
		} else {
			final Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.spinner_rotation);
			((ImageView) animatedView).startAnimation(operatingAnim);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		mLog.info(TAG, "onActivityResult(): requestCode=%d, resultCode=%d", requestCode, resultCode);
		// Request 21253 comes from showWifiWarning and opens the Wi-Fi options screen; 101
		// restarts the app only on RESULT_OK; 102 goes to the overview screen when the app label
		// matches, otherwise to the intro only in the matching flavor; other codes go to the
		// superclass.
		switch (requestCode) {
		case 102:
			if (MctUtils.appLabelContains(getApplicationContext(), getString(R.string.overview_app_label))) {
				launchActivity(ATTOverviewTransferActivity.class);
			} else if ((getString(R.string.app_flavor)).equalsIgnoreCase(getString(R.string.mct_app_flavor))) {
				launchActivity(MobileContentTransferIntro.class);
			}
			break;
		case 101:
			if (resultCode == Activity.RESULT_OK) {
				SyncDrive.restartApplication(getApplicationContext());
			}
			break;
		case 21253:
			launchActivity(MctWiFiOptionsActivity.class);
			break;
		default:
			super.onActivityResult(requestCode, resultCode, intent);
		}
		// Every result, handled here or passed on, clears warningShown so a later disconnect can
		// warn again.
		setWarningShown(false);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored on this screen
	}

	/**
	 * Starts the side fade animations on the source images.
	 */
	protected final void startAnimations() {
		// Each progress update calls this, so returning here keeps the fades from restarting on
		// every update.
		if (animationsRunning) {
			return;
		}

		leftAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.side_fade_left);
		rightAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.side_fade_right);

		leftImageView.setBackgroundResource(R.drawable.phone_in_hand_source);
		leftImageView.setImageResource(R.color.white);
		leftImageView.setAnimation(leftAnimation);
		leftAnimation.start();

		rightImageView.setBackgroundResource(R.drawable.connectivity_source);
		rightImageView.setAnimation(rightAnimation);
		rightImageView.setImageResource(R.color.white);
		rightAnimation.start();

		animationsRunning = true;
	}

	/**
	 * Stopping animation. Replacing Images for source And target.
	 **/
	private void resetAnimations() {
		// The null checks cover a reset before startAnimations ever ran; the image views must
		// already be bound by initProgressViews.
		if (leftAnimation != null) {
			leftAnimation.cancel();
		}
		if (rightAnimation != null) {
			rightAnimation.cancel();
		}

		leftImageView.clearAnimation();
		rightImageView.clearAnimation();

		// Swaps the fading drawables for static black icons on white, giving the images a resting
		// state.
		leftImageView.setBackgroundResource(R.color.white);
		rightImageView.setBackgroundResource(R.color.white);

		leftImageView.setImageResource(R.drawable.phone_black);
		rightImageView.setImageResource(R.drawable.connectivity_black);

		animationsRunning = false;
	}

	/**
	 * Stop animation
	 */
	protected final void stopAnimatedView() {
		if (animatedView instanceof AnimatedView) {
			((AnimatedView) animatedView).stopAnimation();
		}
	}

	/**
	 * source UI only show connection lost
	 */
	@Override
	public final void onTransferLost() {
		mLog.debug(TAG, "showConnectionLost : checking if Wifi is Enabled and connected ");
		// do not show if wifi status unknown
		if (mWifiStatusProvider != null && !mWifiStatusProvider.isWifiConnected()) {
			// Posted to the UI thread because the dialog and views must be touched there; with
			// video enabled only the video stops, otherwise the fades are reset.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					stopAnimatedView();
					if (getResources().getBoolean(R.bool.transfer_video_enabled)) {
						stopVideo();
					} else {
						resetAnimations();
					}
					mLog.debug(TAG, "showConnectionLostDialog - SOURCE");
					final String title = getString(R.string.connection_lost_title);
					final String message = getString(R.string.connection_lost_message);
					DialogDetails dialogDetails = new DialogDetails(
							AbstractSourceTransferInProgressActivity.this, DialogDetails.MessageType.INFORMATION
							, title, message, getString(R.string.ok), null);
					// Not cancelable, so OK is the only way out; it leaves for the overview screen
					// when the app label matches, otherwise for the intro.
					dialogDetails.setCancelable(false);
					dialogDetails.setPositiveListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							if (MctUtils.appLabelContains(getApplicationContext(),
									getString(R.string.overview_app_label))) {
								launchActivity(ATTOverviewTransferActivity.class);
							} else {
								launchActivity(MobileContentTransferIntro.class);
							}
						}
					});
					DialogFactory.createDialog(dialogDetails).show();
					onConnectionLostShown();
				}
			});
		}
	}

	/**
	 * Stops both animations at once, then, only when the resource flag allows, posts a warning
	 * dialog whose OK listener adds no action of its own.
	 */
	protected void showTransferCancelled() {
		stopAnimatedView();
		resetAnimations();
		if (getResources().getBoolean(R.bool.show_transfer_cancelled_dialog)) {
			mLog.debug(TAG, "showTransferCancelledDialog");

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLog.debug(TAG, "showConnectionLostDialog - SOURCE");
					final String title = getString(R.string.transfer_cancelled_title);
					final String message = getString(R.string.transfer_cancelled_message);
					final DialogFactory.PositiveSelectionListener positiveSelectionListener = new
							DialogFactory.PositiveSelectionListener() {
								@Override
								public void onPositiveButton() {
								}
							};

					AlertDialogUtil.showAlertDialog(DialogDetails.MessageType.WARNING, mDialogFactory,
							AbstractSourceTransferInProgressActivity.this, title, message, null, null,
							getString(R.string.ok), positiveSelectionListener, null, false);
				}
			});
		}
	}

	/**
	 * Puts the screen in its finished state. updateProgressUi calls it on every update whose
	 * totals report complete, so it can run more than once.
	 */
	public final void showCompletedState(final boolean isBackupExists) {
		// Indicate that transfer has completed
		transferComplete = true;

		stopAnimatedView();
		resetAnimations();
		if (getResources().getBoolean(R.bool.transfer_video_enabled)) {
			if (videoStarted) {
				stopVideo();
			}
		}
		setActionBarTitle(R.string.transfer_complete_title);
		onTransferFinished();
		statusText.setText(getStatusMessage());
		// Setting max to 1 and progress to the max fills the bar regardless of earlier byte
		// counts.
		progressBar.setMax(1);
		progressBar.setProgress(progressBar.getMax());
		transferringView.setVisibility(View.INVISIBLE);
		pendingView.setVisibility(View.VISIBLE);
		sizeText.setText("");
		nextButton.setText("Next");

		getResources().getBoolean(R.bool.source_completion_message_enabled);
	}

	@Override
	protected final void updateProgressUi(final AllTransferableCategories totalObj, final long totalSize,
			final TransferableCategory progressObj, final long totalProgress, final long sizeProgress) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The container ends up shown only when defaultVisibility is VISIBLE (0): the
				// first check applies it if not yet visible, and the second forces GONE for
				// INVISIBLE or GONE values.
				if (progressContainer.getVisibility() != View.VISIBLE && defaultVisibility <= 0) {
					progressContainer.setVisibility(defaultVisibility);
				}

				if (defaultVisibility != View.VISIBLE) {
					progressContainer.setVisibility(View.GONE);
				}
				if (!totalObj.isComplete()) {
					// Video is used while enabled and not skipped; startVideo runs only when no
					// video is marked started, while startAnimations guards itself.
					if (getResources().getBoolean(R.bool.transfer_video_enabled) && !videoSkipped) {
						if (!videoStarted) {
							startVideo();
						}
					} else {
						startAnimations();
					}
					// Count text changes only once a category has at least one file sent, so
					// earlier text stays until then.
					if (progressObj != null && progressObj.getTransferredFiles() > 0) {

						statusText.setText(formatProgressText(progressObj.getName(), progressObj
								.getTransferredFiles(), progressObj.getCount()));
					}

					if (sizeProgress > 0) {
						int max;
						int progress;
						// Scale to kilobytes when the byte counts do not fit in an int
						if (sizeProgress > Integer.MAX_VALUE) {
							// sizeProgress sets the bar maximum and totalProgress its position;
							// e.g. 3,000,000,000 and 1,500,000,000 bytes become 2,929,687 and
							// 1,464,843, keeping the half-way ratio within int range.
							max = (int) (sizeProgress / 1024);
							progress = (int) (totalProgress / 1024);
						} else {
							max = (int) sizeProgress;
							progress = (int) totalProgress;
						}
						if (max > 0) {
							progressBar.setMax(max);
						}

						progressBar.setProgress(progress);

					}
					// Size text is written only for a positive total: the formatted size followed
					// by the available-memory suffix.
					if (totalSize > 0) {
						sizeText.setText(MobileContentTransferUtils.formatSize(totalSize) + " " + sizeSuffix);
					}
				} else {
					showCompletedState(false);
				}

			}
		});

	}

	/**
	 * Text put in the status line when the transfer completes.
	 */
	protected abstract String getStatusMessage();

	/**
	 * Builds the per-category status line from the category name and its sent and total file
	 * counts, called with values such as 3 sent of 10.
	 */
	protected abstract String formatProgressText(String categoryName, int transferredCount, int totalCount);

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.okButton) {
			return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// videoPlayer exists only after startVideo, so the screen can resume and pause without
		// one.
		if (videoPlayer != null) {
			videoPlayer.resumeVideo();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoPlayer != null) {
			videoPlayer.pauseVideo();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		started = true;
		mConnectivityState.addListener(this);
	}

	@Override
	protected void onStop() {
		// The flag is cleared and the listener removed before super.onStop, mirroring onStart, so
		// isListening reports false from here on.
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
		// When Wi-Fi Direct is unavailable the warning activity is shown; otherwise onTransferLost
		// runs once and warningShown stays set, even if nothing was shown because Wi-Fi is still
		// connected, until onConnected or an activity result clears it.
		if (AutomaticWifiDirect.isWifiDirectUnavailable()) {
			showWifiWarning();
		} else {
			mLog.info(TAG, "onDisconnected(): WiFiDirectError==false....");
			if (!isWarningShown()) {
				onTransferLost();
				this.setWarningShown(true);
			}
		}
	}

	@Override
	public final void onConnected(int activeNetworkType) {
		this.setWarningShown(false);
	}

	/**
	 * Synchronized like the flag accessors, so checking and setting warningShown happen as one
	 * step; the result comes back to onActivityResult under request 21253.
	 */
	private synchronized void showWifiWarning() {
		if (!this.isWarningShown()) {
			mLog.info(TAG, "showing wifi connection warning");
			this.setWarningShown(true);

			String title = getString(R.string.wifi_warning_title);
			String body = getString(R.string.wifi_warning_body);
			Intent intent = new Intent(getApplicationContext(), WarningResultActivity.class);
			intent.putExtra("TITLE_FULL", title);
			intent.putExtra("BODY_FULL", body);
			startActivityForResult(intent, 21253);
		}
	}

	public final synchronized boolean isWarningShown() {
		return warningShown;
	}

	private synchronized void setWarningShown(boolean value) {
		this.warningShown = value;
	}

	/**
	 * Builds a fresh player on each call, so callers rely on videoStarted to avoid repeats. The
	 * flag is set before preparation finishes and is cleared in onVideoPrepared if playback has
	 * not begun, letting the next progress update try again.
	 */
	public final void startVideo() {

		videoPlayer = new MctVideoPlayer(this, videoView, mLog);
		videoPlayer.setLooping(getResources().getBoolean(R.bool.transfer_video_looping));
		videoPlayer.setVideoUrl(getResources().getString(R.string.transfer_video_url));
		videoPlayer.setListener(new MctVideoPlayer$VideoPlayerListener() {
			@Override
			public void onVideoPrepared() {
				if (!videoPlayer.isPlaying()) {
					videoStarted = false;
				}
				showVideo();
			}

			@Override
			public void onVideoError(int what, int extra) {
				mLog.debug(TAG, "Video Error");
				showPlaceholder();
			}

			// Clearing both flags lets the next progress update start the video again, so a
			// non-looping video replays while the transfer runs.
			@Override
			public void onVideoEnded() {
				showPlaceholder();
				videoStarted = false;
				videoSkipped = false;
			}
		});
		videoPlayer.startVideo();
		videoStarted = true;
	}

	/**
	 * Exact opposite of showVideo: at most one of the video views and the placeholder is visible
	 * after either call.
	 */
	public final void showPlaceholder() {
		if (videoView != null) {
			videoView.setVisibility(View.INVISIBLE);
		}
		if (videoContainer != null) {
			videoContainer.setVisibility(View.INVISIBLE);
		}
		if (placeholderLayout != null) {
			placeholderLayout.setVisibility(View.VISIBLE);
		}
	}

	public final void showVideo() {
		if (videoView != null) {
			videoView.setVisibility(View.VISIBLE);
		}
		if (videoContainer != null) {
			videoContainer.setVisibility(View.VISIBLE);
		}
		if (placeholderLayout != null) {
			placeholderLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Does nothing when no player was created; otherwise stops it, brings back the placeholder and
	 * clears videoStarted so a later update may start a new player.
	 */
	private void stopVideo() {
		if (videoPlayer != null) {
			videoPlayer.stopVideo();
			showPlaceholder();
			videoStarted = false;
		}
	}

}
