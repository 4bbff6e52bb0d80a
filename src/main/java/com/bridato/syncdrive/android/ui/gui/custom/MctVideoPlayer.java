/*
 * Wrapper that plays one video in a VideoView and forwards playback events to a
 * MctVideoPlayer$VideoPlayerListener. setVideoUrl chooses the source: the given URL when it is
 * non-empty and a network is connected, otherwise the bundled raw resource cached_video.
 * startVideo registers this object for completion, error, prepared and info callbacks and starts
 * playback. onPrepared records the MediaPlayer and applies looping. pauseVideo saves the position
 * and resumeVideo seeks back to it. The listener, URL and looping flag are expected to be set
 * before startVideo.
 */
package com.bridato.syncdrive.android.ui.gui.custom;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.util.Log;

public class MctVideoPlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener {

    Context context;
	String videoUrl;
	boolean playFromCache;
	boolean looping;
	/**
	 * Playback position in milliseconds, captured by pauseVideo; it is 0 until the first pause, so
	 * a resume before any pause starts from the beginning.
	 */
	int savedPosition = 0;
    Log log;
    VideoView videoView;
    /**
     * Set only in onPrepared, to the player that VideoView created.
     */
    MediaPlayer mediaPlayer;

	/**
	 * Must be set before playback: onPrepared, non-looping onCompletion and stopVideo call it
	 * without a null check. onError checks for null.
	 */
	MctVideoPlayer$VideoPlayerListener listener;

    public MctVideoPlayer(Context context, VideoView videoView, Log log) {
        this.context = context;
        this.videoView = videoView;
		this.log = log;
    }

	public final void startVideo() {
		try {
			if (videoView != null) {
				Uri uri = null;
				// playFromCache starts as false and videoUrl as null, so setVideoUrl is expected
				// to run before this point.
				if (playFromCache) {
					uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.cached_video);
				} else{
					uri = Uri.parse(videoUrl);
				}

				log.debug("VideoPlayerView", "getCachedVideoPath: uri = " + uri.toString());
				videoView.setVideoURI(uri);
				videoView.requestFocus();
				videoView.setOnCompletionListener(this);
				videoView.setOnErrorListener(this);
				videoView.setOnPreparedListener(this);
				videoView.setOnInfoListener(this);
				videoView.start();
				log.debug("VideoPlayerView", "startVideo: ");
			}
		} catch (Exception e) {
			log.debug("VideoPlayerView", "Exception in initVideoView() : VideoActivity", e);
			e.printStackTrace();
		}
	}

	public final void stopVideo() {
		try {
			if (videoView != null) {
				videoView.stopPlayback();
				// The listener is told that the video ended right after playback stops, the same
				// signal a non-looping completion sends.
				listener.onVideoEnded();
				log.debug("VideoPlayerView", "stopVideo: ");
			}
		} catch (Exception e) {
			log.debug("VideoPlayerView", "Exception in stopVideo() : VideoPlayerView", e);
			e.printStackTrace();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp){
		log.debug("VideoPlayerView", "onCompletion() : ");
		// When looping, playback restarts only if the view is not already playing.
		if (looping){
			if (videoView != null && !videoView.isPlaying()) {
				videoView.start();
			}
		} else{
			listener.onVideoEnded();
		}
	}

	@Override
	public boolean onError (MediaPlayer mp, int what, int extra){
		log.debug("VideoPlayerView", "in the onError() : "+what+" : "+extra);
		if(listener != null){
			listener.onVideoError(what, extra);
		}
		// Returning false leaves the error unhandled, so VideoView applies its own default error
		// handling after the listener is told.
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (listener != null) {
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				listener.onVideoBufferingStart();
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				listener.onVideoBufferingEnd();
			} else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
				listener.onVideoPlayEvent();
			}
		}
		return false;
	}

	//MediaPlayer.OnPreparedListener
	@Override
	public void onPrepared (MediaPlayer mp){
		log.debug("VideoPlayerView", "onPrepared() : ");
		// Looping is applied to the player at each prepare; a later setLooping call only changes
		// which branch onCompletion takes until the next prepare.
		mediaPlayer = mp;
		listener.onVideoPrepared();
		// The view is made visible only once the media is prepared.
		videoView.setVisibility(View.VISIBLE);
		mp.setLooping(looping);
	}

    public final void resumeVideo() {
		if (videoView != null) {
			log.debug("VideoPlayerView", "resumeVideoPlay: ");
			try {
				videoView.seekTo(savedPosition);
				videoView.start();
			} catch (Exception e) {
				log.debug("VideoPlayerView", "Exception in resumeVideoPlay() : VideoPlayerView", e);
				e.printStackTrace();
			}
		}
	}

	public final void pauseVideo() {
		if (videoView != null) {
			log.debug("VideoPlayerView", "onPauseVideoPlay: ");
			// The position is read before pause so that resumeVideo can seek back to this point.
			savedPosition = videoView.getCurrentPosition();
			videoView.pause();
		}
	}

	public final boolean isPlaying() {
		return videoView != null && videoView.isPlaying();
	}

	public final void setLooping(boolean looping){
		this.looping = looping;
	}

	public final void setListener(MctVideoPlayer$VideoPlayerListener listener){
		this.listener = listener;
	}

	public final void setVideoUrl(String url){
		videoUrl = url;
		playFromCache = true;
		// Examples: a null or empty URL always uses the bundled video; a non-empty URL with no
		// connected network also uses the bundled video.
		if (videoUrl != null && !videoUrl.isEmpty() && isInternetAvailable()){
			playFromCache = false;
		}
		log.debug("VideoPlayerView", "isPlayFromCache : "+playFromCache);
	}

	/**
	 * Returns false when there is no active network, when it is not connected, or when the lookup
	 * throws.
	 */
	private boolean isInternetAvailable() {
		boolean status = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected()) {
				status = true;
			} else {
				status = false;
			}
			log.debug("VideoPlayerView", "isInternetAvailable() : "+status);
		} catch (Exception e) {
			log.debug("VideoPlayerView", "Exception in isInternetAvailable() : VideoPlayerView", e);
			e.printStackTrace();
		}
		return status;
	}

}
