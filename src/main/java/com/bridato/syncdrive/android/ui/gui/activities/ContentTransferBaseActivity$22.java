/*
 * Clickable text span that opens MctAboutActivity and draws the linked text underlined in the
 * captured link color. Each click first sets openedOtherScreen on the activity so that it knows
 * another screen was opened.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bridato.syncdrive.android.ui.p2p.activities.MctAboutActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.util.ActivityHelper;

class ContentTransferBaseActivity$22 extends ClickableSpan {
    final ContentTransferBaseActivity activity;
    final int val$linkcolor;

    ContentTransferBaseActivity$22(ContentTransferBaseActivity contentTransferBaseActivity, int i) {
        this.activity = contentTransferBaseActivity;
        this.val$linkcolor = i;
    }

    @Override
    public void onClick(View widget) {
        this.activity.openedOtherScreen = true;
        ActivityHelper.startActivity(this.activity, MctAboutActivity.class);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The superclass sets the default link styling first, and the two lines that follow
        // override its underline and color. Calling super afterwards would undo them.
        super.updateDrawState(ds);
        ds.setUnderlineText(true);
        ds.setColor(this.val$linkcolor);
    }
}
