/*
 * Picks what the OTG source screen plays, video or animations, from the transfer_video_enabled
 * resource and the activity's videoReady and videoPlaying flags.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.R;

class ContentOTGTransferServerTransferActivity$3$1 implements Runnable {
    final ContentOTGTransferServerTransferActivity$3 receiver;

    ContentOTGTransferServerTransferActivity$3$1(ContentOTGTransferServerTransferActivity$3 receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // If video is on and not ready, the video starts unless it is already playing, in which
        // case nothing happens. If video is off, or on and ready, startAnimations runs.
        if (receiver.activity.getResources().getBoolean(R.bool.transfer_video_enabled)
                && !receiver.activity.videoReady) {
            if (!receiver.activity.videoPlaying) {
                receiver.activity.startVideo();
                return;
            }
        } else {
            receiver.activity.startAnimations();
        }
    }
}
