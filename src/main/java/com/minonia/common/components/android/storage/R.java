package com.minonia.common.components.android.storage;

public final class R {

    private R() {

    }
}
