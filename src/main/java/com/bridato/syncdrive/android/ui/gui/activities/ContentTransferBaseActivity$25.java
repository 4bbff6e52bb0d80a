/*
 * Clickable text span that opens MctPoliciesWebViewActivity with the "LegalNotice" policy after
 * setting openedOtherScreen. It draws the linked text underlined in the captured link color.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bridato.syncdrive.android.ui.p2p.activities.MctPoliciesWebViewActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.util.ActivityHelper;

class ContentTransferBaseActivity$25 extends ClickableSpan {
    final ContentTransferBaseActivity activity;
    final int val$linkcolor;
    final Bundle val$policyBundle;

    ContentTransferBaseActivity$25(ContentTransferBaseActivity contentTransferBaseActivity, Bundle bundle, int i) {
        this.activity = contentTransferBaseActivity;
        this.val$policyBundle = bundle;
        this.val$linkcolor = i;
    }

    @Override
    public void onClick(View widget) {
        this.activity.openedOtherScreen = true;
        // Changes the caller's bundle in place, replacing any PolicyInfo stored there before this
        // click.
        this.val$policyBundle.putString("PolicyInfo", "LegalNotice");
        ActivityHelper.startActivity(this.activity, MctPoliciesWebViewActivity.class, this.val$policyBundle);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(true);
        ds.setColor(this.val$linkcolor);
    }
}
