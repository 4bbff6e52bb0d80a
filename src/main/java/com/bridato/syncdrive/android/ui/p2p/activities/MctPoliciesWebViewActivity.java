/*
 * Shows one policy page in a WebView, chosen by the "PolicyInfo" intent extra. onCreate wires a
 * close button, turns on JavaScript, and uses the extra to set the page URL, action bar title, log
 * screen name and message text. It then installs a WebViewClient and loads the URL. The client
 * blocks link taps while there is no network and turns mailto links into a send-mail intent. If
 * the main page fails for the Terms or Privacy policy, the client loads a second URL instead.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.minonia.mct.utils.MctUtils;

public class MctPoliciesWebViewActivity extends ContentTransferBaseActivity {

    /**
     * Static, so every instance shares one value, and the most recent onCreate decides what
     * getLogTag returns.
     */
    private static String screenName = "MCT_PrivacyPolicy";
    private TextView messageView;
    WebView webView;
    String url;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.N);

        messageView = (TextView) findViewById(R.id.bL);
        setActionBarElevation(false);

        ((Button) findViewById(R.id.j)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.ca);
        // Clearing the cache (true also clears disk files) makes each opening fetch the policy
        // again rather than show a stored copy.
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);

        // Only "Terms", "Privacy", "LegalNotice" and "Ccpa" match a case; each one sets url, the
        // title and the screen name.
        final String policyInfo = this.getIntent().getExtras().getString("PolicyInfo");

        switch (policyInfo) {
            case "Terms":
                screenName = "MCT_TermsAndConditions";
                url = getString(R.string.eC);
                setActionBarTitle(R.string.fd);
                // The message is a format string resource whose placeholder is filled with a
                // second string resource; Privacy and LegalNotice do the same with their own
                // format strings.
                messageView.setText(String.format(getString(R.string.eP), getString(R.string.e)));
            break;

            case "Privacy":
                screenName = "MCT_PrivacyPolicy";
                url = getString(R.string.dx);
                setActionBarTitle(R.string.eX);
                messageView.setText(String.format(getString(R.string.dw), getString(R.string.e)));
            break;
            case "LegalNotice":
                screenName = "MCT_LegalNotices";
                url = getString(R.string.cQ);
                setActionBarTitle(R.string.eV);
                messageView.setText(String.format(getString(R.string.cR), getString(R.string.e)));
                break;

            case "Ccpa":
                screenName = "MCT_CcpaPolicy";
                url = getString(R.string.bf);
                setActionBarTitle(R.string.eS);
                // Ccpa sets no message text and hides this view instead.
                findViewById(R.id.q).setVisibility(View.GONE);
                break;

        }

        // The parameter named url here hides the field; in onReceivedError, url means the field
        // set by the switch.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // While there is no active network, every link tap is blocked and an
                // error dialog is shown. A null provider skips this check.
                if (mWifiStatusProvider != null && !mWifiStatusProvider.hasActiveNetwork()) {
                    showErrorDialog(R.string.b, R.string.a, MctUtils.getAppLabel(getApplicationContext()));
                    return true;
                } else {
                    // A mailto link is parsed into recipient, subject and body and handed to any
                    // app that accepts message/rfc822 through ACTION_SEND, so the WebView never
                    // opens it.
                    if (url.startsWith("mailto:")){
                        final Activity c = MctPoliciesWebViewActivity.this;
                        if (c != null)
                        {
                            MailTo mt = MailTo.parse(url);
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                            i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                            i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                            i.setType("message/rfc822");
                            c.startActivity(i);
                            return true;
                        }
                    } else {
                        // Other links load in this same WebView; since the method returns true,
                        // the WebView does not load the link again itself.
                        view.loadUrl(url);
                    }
                }
                return true;
            }

            //If there is any network connection or server error, load New Web Contents like without network
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // Only a failure of the first page loaded triggers the fallback. For example, a
                // Terms page that fails to load is replaced with the eD string URL. LegalNotice
                // and Ccpa have no fallback.
                if (failingUrl.equals(url)) {
                    switch (policyInfo) {
                        case "Terms":
                            webView.loadUrl(getString(R.string.eD));

                            break;

                        case "Privacy":
                            webView.loadUrl(getString(R.string.dy));

                            break;

                    }
                }
            }
        });

        webView.loadUrl(url);
    }

    @Override
    protected final Object getLogTag() {
        // Returns the screen name chosen in onCreate, or the initial "MCT_PrivacyPolicy" if no
        // case has run yet.
        return screenName;
    }
}
