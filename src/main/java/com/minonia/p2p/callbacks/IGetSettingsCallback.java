package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.settings.Settings;

public interface IGetSettingsCallback {
    void onSuccess(Settings settings);

    void onError(P2PException e);

    void onUnauthorized();
}
