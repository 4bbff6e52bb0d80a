package com.minonia.common.components.android.configs;

public final class R {

    private R() {

    }
}
