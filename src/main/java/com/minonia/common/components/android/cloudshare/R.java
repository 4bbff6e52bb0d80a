package com.minonia.common.components.android.cloudshare;

public final class R {

    private R() {

    }
}
