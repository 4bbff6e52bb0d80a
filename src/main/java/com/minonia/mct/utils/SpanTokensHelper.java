package com.minonia.mct.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Styles the part of a text between two tokens (e.g. "Tap ##here## to ..."): the tokens are removed
 * and the styles (and a click listener) are set on the part between them.
 */
public final class SpanTokensHelper {

    /** Told when the styled part is tapped. */
    public interface SpanTokenListener {
        void onSpanTextSelect(int resId);
    }

    private SpanTokensHelper() {
    }

    /** Lets a TextView's spans react to taps. */
    public static void setupTextView(TextView textView) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void prepareTextView(TextView textView) {
        setupTextView(textView);
    }

    /** The text without its tokens, with the styles set between them (unchanged when no pair is found). */
    public static CharSequence setSpanBetweenTokens(CharSequence text, String token, CharacterStyle... styles) {
        String s = text == null ? "" : text.toString();
        int start = s.indexOf(token);
        int end = start < 0 ? -1 : s.indexOf(token, start + token.length());
        if (start < 0 || end < 0) {
            return s;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(s);
        sb.delete(end, end + token.length());
        sb.delete(start, start + token.length());
        int spanEnd = end - token.length();
        for (CharacterStyle style : styles) {
            sb.setSpan(style, start, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    public static CharSequence spanBetweenTokens(CharSequence text, String token, CharacterStyle color,
                                                 CharacterStyle underline, CharacterStyle bold,
                                                 final SpanTokenListener listener) {
        return setSpanBetweenTokens(text, token, color, underline, bold, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onSpanTextSelect(0);
                }
            }
        });
    }
}
