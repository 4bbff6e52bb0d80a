/*
 * Consent screen that shows the consent message, optional header images, an Allow button and a
 * decline link, and moves on once an answer is given. The inForeground flag is cleared on each
 * resume and set only by the two click listeners, so onPause can tell leaving by answering from
 * leaving any other way. Both listeners call proceedAfterConsent after the answer is stored, and
 * it picks the next screen from the provisioned source.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.bridato.syncdrive.android.ui.p2p.MobileContentTransferIntro;
import com.bridato.syncdrive.android.ui.p2p.activities.util.ActivityHelper;

public class MCTUserConsentActivity extends ContentTransferBaseActivity {

    Button allowButton;
    TextView declineText;
    TextView consentText;

    // Lets the click listeners set the inherited flag
    static boolean markInForegroundOnAllow(MCTUserConsentActivity activity, boolean value) {
        activity.inForeground = true;
        return true;
    }

    static boolean markInForegroundOnDecline(MCTUserConsentActivity activity, boolean value) {
        activity.inForeground = true;
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // With close_app_on_pause on, leaving the screen without answering exits the app; an
        // answer sets inForeground first, so the next screen opens without an exit.
        if (!this.inForeground && getResources().getBoolean(R.bool.close_app_on_pause)) {
            doExitApp();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on each resume so that an earlier answer does not block a later exit on pause.
        this.inForeground = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mct_user_consent);

        //init title
        setActionBarTitle(R.string.user_consent_title);

        // Both header images get the consent title as their content description for screen
        // readers; without images, the action bar elevation is turned off instead.
        if (getResources().getBoolean(R.bool.show_header_images)) {

            int bgResId = R.drawable.header_background;
            int treeResId = R.drawable.header_tree;
            int titleResId = R.string.user_consent_title;
            android.view.Window window = getWindow();
            android.view.View rootView = window.getDecorView();
            ImageView imageView1 = (ImageView) rootView.findViewById(R.id.header_background_image);
            imageView1.setBackgroundResource(bgResId);
            imageView1.setVisibility(android.view.View.VISIBLE);
            imageView1.setFocusable(false);
            imageView1.setClickable(false);
            String title = getResources().getString(titleResId);
            imageView1.setContentDescription(title);

            ImageView imageView2 = (ImageView) rootView.findViewById(R.id.header_tree_image);
            imageView2.setBackgroundResource(treeResId);
            imageView2.setVisibility(android.view.View.VISIBLE);
            imageView2.setFocusable(false);
            imageView2.setClickable(false);
            String title2 = getResources().getString(titleResId);
            imageView2.setContentDescription(title2);
        } else {
            setActionBarElevation(false);
        }
        allowButton = (Button) findViewById(R.id.allow_button);
        declineText = (TextView) findViewById(R.id.decline_text);

        consentText = (TextView) findViewById(R.id.consent_text);
        // The app name is placed into the message, which is then parsed as HTML for display.
        String text = getString(R.string.user_consent_message, getString(R.string.app_name));
        consentText.setText(Html.fromHtml(text));

        allowButton.setOnClickListener(new MCTUserConsentActivity$1(this));
        declineText.setOnClickListener(new MCTUserConsentActivity$2(this));
        setupLinks();
    }

    public final void proceedAfterConsent() {
        String provisionedSource = getResources().getString(R.string.provisioned_source);
        // A provisioned_source of "att", in any letter case, opens the ATT overview; any other
        // value, including empty, opens the content-transfer intro.
        if (!provisionedSource.isEmpty() && provisionedSource.equalsIgnoreCase("att")) {
            ActivityHelper.startActivity(this, ATTOverviewTransferActivity.class);
        } else {
            startActivity(createIntent(MobileContentTransferIntro.class));
        }
    }

    @Override
    protected final Object getLogTag() {
        return "MCTUserConsentActivity";
    }
}
