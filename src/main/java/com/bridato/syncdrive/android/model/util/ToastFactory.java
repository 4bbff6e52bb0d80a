package com.bridato.syncdrive.android.model.util;

import android.widget.Toast;

public interface ToastFactory {
    Toast makeText(CharSequence text, int duration);

    void showToast(CharSequence text);
}
