package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.FeedbackScore;

public interface IFeedbackScoreCallback {
    void onSuccess(FeedbackScore score);

    void onNotAvailable();

    void onError(P2PException e);

    void onUnauthorized();
}
