package com.minonia.common.components.android.cloudshare;

/**
 * List of strings for cloudshare lib
 */

public final class R$string {

    /**
     * Private constructor keeps this holder class from being instantiated.
     */
    private R$string() {

    }
}
