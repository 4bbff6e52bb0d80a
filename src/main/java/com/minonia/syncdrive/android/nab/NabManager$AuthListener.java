package com.minonia.syncdrive.android.nab;

/** Told once when an authentication attempt of the NabManager has finished. */
public interface NabManager$AuthListener {

    void onAuthFinished();
}
