package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Base of the app's fragments: injects itself from the application's graph when it is attached.
 */
public abstract class AbstractBaseFragment extends Fragment {

    @Inject
    public Log mLog;

    @Override
    public void onAttach(Context context) {
        ((InjectedApplication) context.getApplicationContext()).inject(this);
        super.onAttach(context);
    }
}
