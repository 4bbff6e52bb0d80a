/*
 * Clickable text span for the "Ccpa" policy page. It opens MctPoliciesWebViewActivity only when a
 * network is available, and otherwise shows an error dialog that includes the app's label. The
 * linked text is drawn underlined in the captured link color.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.p2p.activities.MctPoliciesWebViewActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.util.ActivityHelper;
import com.minonia.mct.utils.MctUtils;

class ContentTransferBaseActivity$26 extends ClickableSpan {
    final ContentTransferBaseActivity activity;
    final int val$linkcolor;
    final Bundle val$policyBundle;

    ContentTransferBaseActivity$26(ContentTransferBaseActivity contentTransferBaseActivity, Bundle bundle, int i) {
        this.activity = contentTransferBaseActivity;
        this.val$policyBundle = bundle;
        this.val$linkcolor = i;
    }

    @Override
    public void onClick(View widget) {
        this.activity.openedOtherScreen = true;
        // A missing WifiStatusProvider counts as online. The page opens if the provider is null or
        // reports an active network, and the error dialog appears only when a provider exists and
        // hasActiveNetwork is false.
        if (this.activity.mWifiStatusProvider == null || this.activity.mWifiStatusProvider.hasActiveNetwork()) {
            this.val$policyBundle.putString("PolicyInfo", "Ccpa");
            ActivityHelper.startActivity(this.activity, MctPoliciesWebViewActivity.class, this.val$policyBundle);
            return;
        }
        // Passes two string resources and the app label from MctUtils to showErrorDialog, and does
        // not open the policy page.
        this.activity.showErrorDialog(R.string.b, R.string.a, MctUtils.getAppLabel(this.activity.getApplicationContext()));
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(true);
        ds.setColor(this.val$linkcolor);
    }
}
