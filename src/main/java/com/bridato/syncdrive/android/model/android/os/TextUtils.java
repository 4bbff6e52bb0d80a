/*
 * Static wrappers over android.text.TextUtils' emptiness and equality checks, placed in an
 * injectable singleton so callers can receive it by injection.
 */
package com.bridato.syncdrive.android.model.android.os;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TextUtils {

    @Inject
    public TextUtils() {
    }

    public static boolean isEmpty(CharSequence str) {
        return android.text.TextUtils.isEmpty(str);
    }

    public static boolean isEqual(CharSequence a, CharSequence b) {
        return android.text.TextUtils.equals(a, b);
    }
}
