/*
 * Finds the first pair of a token in text, then styles or extracts the text between them and
 * removes the token marks. The clickable variants wrap a callback in a ClickableSpan. Such spans
 * respond to taps only after enableLinkMovement has given the TextView a LinkMovementMethod.
 */
package com.bridato.syncdrive.android.model.util;

import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SpanTokensHelper {
    @Inject
    public SpanTokensHelper() {
    }

    public static void enableLinkMovement(TextView textView) {
        if (textView != null) {
            MovementMethod movementMethod = textView.getMovementMethod();
            // Leaves an existing LinkMovementMethod in place, and ignores a null TextView.
            if (movementMethod == null || !(movementMethod instanceof LinkMovementMethod)) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Traced: "Tap #here# now" with token "#" gives start 5 and end 9, so the styles cover "here".
     * Deleting [9,10) and then [4,5) yields "Tap here now", with the span shifted to still cover
     * "here". Only the first pair of tokens is handled.
     */
    public static CharSequence applySpanBetweenTokens(CharSequence charSequence, String token, CharacterStyle... styles) {
        int tokenSize = token.length();
        int start = charSequence.toString().indexOf(token) + tokenSize;
        int end = charSequence.toString().indexOf(token, start);
        if (start < 0 || end < 0) {
            return charSequence;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(charSequence);
        for (CharacterStyle characterStyle : styles) {
            // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge of the range
            // does not take on the styles.
            builder.setSpan(characterStyle, start, end, 33);
        }
        // Remove the closing token first so the start offsets stay valid
        builder.delete(end, end + tokenSize);
        builder.delete(start - tokenSize, start);
        return builder;
    }

    /**
     * Uses the same search but changes nothing: "Tap #here# now" with "#" returns "here". It
     * returns null when no closing token is found.
     */
    public static CharSequence getTextBetweenTokens(CharSequence text, String token) {
        int tokenLength = token.length();
        int start = text.toString().indexOf(token) + tokenLength;
        int end = text.toString().indexOf(token, start);
        if (start < 0 || end < 0) {
            return null;
        }
        return text.subSequence(start, end);
    }

    /**
     * Told when the span between two tokens is tapped.
     */
    public interface InvocationTarget {
        void invokeClickedToken();
    }

    public interface CallBack {
        void runCallback(View v);
    }

    /**
     * Styles the text between the tokens and makes it tappable.
     */
    public static CharSequence createSpannable(CharSequence text, String token, CharacterStyle color, CharacterStyle underline,
            final InvocationTarget target) {
        // Applies both styles and the click span to the same range.
        return applySpanBetweenTokens(text, token, color, underline, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                target.invokeClickedToken();
            }
        });
    }

    /**
     * Removes the tokens and makes the text between them a link that runs the callback.
     */
    public static CharSequence replaceTokens(CharSequence text, String token, final CallBack callBack) {
        return applySpanBetweenTokens(text, token, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                callBack.runCallback(widget);
            }
        });
    }
}
