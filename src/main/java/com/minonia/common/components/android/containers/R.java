package com.minonia.common.components.android.containers;

public final class R {

    private R() {

    }
}
