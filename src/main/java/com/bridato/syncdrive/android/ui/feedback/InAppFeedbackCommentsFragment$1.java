/*
 * A global-layout listener that resizes the feedback footer as the visible window frame changes.
 * On each layout pass it treats the height below the visible frame as keyboard height. It then
 * converts several heights to units of xdpi/160 to find the space left for the footer. From the
 * fourth call on, when that keyboard height is 200 px or less, the footer height is set to the
 * remaining space. Otherwise the fragment's content and footer are put back in their default
 * RelativeLayout placement. rootView and fragment must be set before the listener is registered,
 * since every pass reads both.
 */
package com.bridato.syncdrive.android.ui.feedback;

import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.bridato.syncdrive.android.ui.R;

class InAppFeedbackCommentsFragment$1 implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Counts layout passes and is never reset, so only the first three passes are forced into the
     * default branch.
     */
    int callCount;
    View rootView;
    InAppFeedbackCommentsFragment fragment;

    @Override
    public void onGlobalLayout() {
        final Rect r = new Rect();

        rootView.getWindowVisibleDisplayFrame(r);

        // this is different if the device is drawing a softkeyboard or not

        int screenHeight = rootView.getRootView().getHeight();

        //  r.bottom is the position above soft keypad
        // screenHeight : full available height
        int keypadHeight = screenHeight - r.bottom;
        // These views are looked up by id on every pass. The local headerLayout is the button bar,
        // not the fragment's headerLayout field that the default branch uses.
        final View footerLayout = rootView.findViewById(R.id.feedback_footer);
        View headerLayout = rootView.findViewById(R.id.feedback_button_bar);
        View characterCountView = rootView.findViewById(R.id.feedback_char_count);
        View commentEditText = rootView.findViewById(R.id.feedback_comment_header);

        fragment.mLog.d(InAppFeedbackCommentsFragment.TAG, "keypadHeight = " + keypadHeight);


        // Incremented before the check below, so calls one to three see values 1 to 3 and always
        // restore the defaults.
        callCount++;
        int actionBarHeight = 0;
        // Resolves the theme's actionBarSize attribute to pixels. It falls back to 0 when the
        // theme does not define it.
        TypedArray styledAttributes = fragment.getContext().getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.actionBarSize });
        actionBarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        // Each height, the action bar's too, is divided by xdpi/160 and rounded. With xdpi 320, a
        // 1920 px screen counts as 960.
        int remainingHeight =
                Math.round(screenHeight / (fragment.getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT))
                        - Math.round(keypadHeight / (fragment.getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT))
                        - Math.round(headerLayout.getHeight() / (fragment.getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT))
                        - Math.round(characterCountView.getHeight() / (fragment.getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT))
                        - Math.round(commentEditText.getHeight() / (fragment.getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT))
                        - Math.round(actionBarHeight / (fragment.getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
        // With a 1920 px root and r.bottom 1100, keypadHeight is 820, so the defaults are
        // restored. With r.bottom 1920 it is 0, and from the fourth call the footer takes the
        // remaining height.
        if (keypadHeight > 200 || callCount < 4) {
            RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams
                    (fragment.contentLayout.getLayoutParams());
            // The default footer is full width and 110 units high, converted by dpToPixels: 220 px
            // at xdpi 320.
            RelativeLayout.LayoutParams footerLayoutParams = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, fragment.dpToPixels(110));
            // Content sits below the header, with top and bottom margins from a dimension
            // resource. The footer is pinned between the content and the button bar.
            contentLayoutParams.addRule(RelativeLayout.BELOW, R.id.feedback_header);
            int pxLnd = (int) fragment.getResources().getDimension(R.dimen.feedback_content_margin);
            contentLayoutParams.setMargins(0, pxLnd, 0, pxLnd);
            fragment.contentLayout.setLayoutParams((contentLayoutParams));
            footerLayoutParams.addRule(RelativeLayout.BELOW, R.id.feedback_content);
            footerLayoutParams.addRule(RelativeLayout.ABOVE, R.id.feedback_button_bar);
            fragment.footerLayout.setLayoutParams(footerLayoutParams);
            fragment.headerLayout.setAlpha(1);
        } else {
            // remainingHeight is turned back into pixels. For example, 600 at scale 2 gives a
            // 1200 px footer.
            int newHeight = fragment.dpToPixels(remainingHeight);
            // Changes the height on the existing params object without calling setLayoutParams, so
            // it takes effect when the view is next laid out.
            footerLayout.getLayoutParams().height = newHeight;
        }
    }
}
