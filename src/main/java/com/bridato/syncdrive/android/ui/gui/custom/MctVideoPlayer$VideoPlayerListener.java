package com.bridato.syncdrive.android.ui.gui.custom;

/**
 * Told by MctVideoPlayer when its video is ready and playing, when it ended or was stopped, and
 * when it cannot be played.
 */
public interface MctVideoPlayer$VideoPlayerListener {
    void onVideoPrepared();

    void onVideoEnded();

    void onVideoError(int what, int extra);
}
