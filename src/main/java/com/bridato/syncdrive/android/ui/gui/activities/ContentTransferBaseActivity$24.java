/*
 * Clickable text span that opens MctPoliciesWebViewActivity with the "Privacy" policy and sets
 * openedOtherScreen first. It draws the linked text underlined in the captured link color.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bridato.syncdrive.android.ui.p2p.activities.MctPoliciesWebViewActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.util.ActivityHelper;

class ContentTransferBaseActivity$24 extends ClickableSpan {
    final ContentTransferBaseActivity activity;
    final int val$linkcolor;

    ContentTransferBaseActivity$24(ContentTransferBaseActivity contentTransferBaseActivity, int i) {
        this.activity = contentTransferBaseActivity;
        this.val$linkcolor = i;
    }

    @Override
    public void onClick(View widget) {
        this.activity.openedOtherScreen = true;
        // Builds a new bundle on each click instead of reusing a captured one, so no other span's
        // PolicyInfo value can leak in.
        Bundle bundle = new Bundle();
        bundle.putString("PolicyInfo", "Privacy");
        ActivityHelper.startActivity(this.activity, MctPoliciesWebViewActivity.class, bundle);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(true);
        ds.setColor(this.val$linkcolor);
    }
}
