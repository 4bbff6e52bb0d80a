package com.bridato.syncdrive.android.model.util;

import android.content.Context;
import android.widget.Toast;

import javax.inject.Inject;

public class ToastFactoryImpl implements ToastFactory {
    private final Context context;

    @Inject
    public ToastFactoryImpl(Context context) {
        this.context = context;
    }

    @Override
    public Toast makeText(CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    @Override
    public void showToast(CharSequence text) {
        makeText(text, Toast.LENGTH_SHORT).show();
    }
}
