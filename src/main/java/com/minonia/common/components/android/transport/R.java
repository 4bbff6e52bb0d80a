package com.minonia.common.components.android.transport;

public final class R {

    private R() {

    }
}
