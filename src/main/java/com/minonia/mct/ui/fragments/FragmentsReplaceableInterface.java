package com.minonia.mct.ui.fragments;

import android.os.Bundle;

import com.minonia.util.Log;

/**
 * An activity that swaps the Wi-Fi fragments (select network, set up network).
 */
public interface FragmentsReplaceableInterface {
    void replaceFragment(Bundle args);

    Log getLog();
}
