package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.events.SourceInfo;

public interface IGetSourceInfoCallback {
    void onSuccess(SourceInfo sourceInfo);

    void onError(P2PException e);

    void onUnauthorized();

    String getRequestVersion();

    /** This side's own source info, sent to the peer. */
    SourceInfo getTargetSourceInfo();
}
