package com.minonia.common.components.android.thumbnails;

public final class R {

    private R() {

    }
}
