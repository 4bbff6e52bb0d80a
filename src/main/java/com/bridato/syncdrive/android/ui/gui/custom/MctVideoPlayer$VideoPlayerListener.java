package com.bridato.syncdrive.android.ui.gui.custom;

/**
 * Told by MctVideoPlayer when its video is ready and playing, when it ended or was stopped, when
 * it cannot be played, and when it stalls for buffering and goes on (the last four are optional).
 */
public interface MctVideoPlayer$VideoPlayerListener {
    void onVideoPrepared();

    void onVideoEnded();

    default void onVideoError(int what, int extra) {
    }

    default void onVideoBufferingStart() {
    }

    default void onVideoBufferingEnd() {
    }

    /** The first frame is shown. */
    default void onVideoPlayEvent() {
    }
}
