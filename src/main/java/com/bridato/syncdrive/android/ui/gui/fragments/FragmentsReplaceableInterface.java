package com.bridato.syncdrive.android.ui.gui.fragments;

import android.os.Bundle;

/**
 * An activity hosting fragments that replace one another (the feedback pages).
 */
public interface FragmentsReplaceableInterface {
    void replaceFragment(Bundle bundle);
}
