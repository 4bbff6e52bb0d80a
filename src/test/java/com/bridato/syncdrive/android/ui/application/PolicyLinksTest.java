package com.bridato.syncdrive.android.ui.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.p2p.activities.MCTUserConsentActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.MctAboutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * The consent screen's policy links (ContentTransferBaseActivity.setupLinks), reached from the
 * app's start: each opens the About screen or its policy page, whose Close returns.
 */
@RunWith(RobolectricTestRunner.class)
public class PolicyLinksTest {

    @Before
    @After
    public void exitApp() {
        SyncDrive.cleanup(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the link of the line, as LinkMovementMethod does, and opens the screen it starts. */
    private static Activity tap(ScreenWalker walker, Activity consent, int line) throws Exception {
        TextView view = (TextView) consent.findViewById(line);
        assertTrue(view.isShown());
        ClickableSpan[] links = ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(view);
        Intent next = walker.nextStarted(5000);
        assertNotNull(next);
        return walker.open(next);
    }

    @Test
    public void eachLinkOpensItsPageAndCloseReturns() throws Exception {
        ScreenWalker walker = new ScreenWalker();
        Intent next = walker.startUpTo(walker.launchIntent(), MCTUserConsentActivity.class);
        assertNotNull("the consent screen opens at the first start", next);
        Activity consent = walker.open(next);

        Activity about = tap(walker, consent, R.id.bh);
        assertTrue(about instanceof MctAboutActivity);
        String aboutText = ((TextView) about.findViewById(R.id.about_text)).getText().toString();
        assertTrue(aboutText, aboutText.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        assertTrue(aboutText, aboutText.contains("1.0.0"));
        about.findViewById(R.id.close_button).performClick();
        assertTrue(about.isFinishing());

        int[] lines = { R.id.bM, R.id.bE, R.id.aw, R.id.bK };
        String[] pages = { "Dx", "EC", "CQ", "Bf" };
        for (int i = 0; i < lines.length; i++) {
            Activity policy = tap(walker, consent, lines[i]);
            String url = shadowOf((WebView) policy.findViewById(R.id.ca)).getLastLoadedUrl();
            assertEquals("file:///android_asset/" + pages[i] + ".html", url);
            policy.findViewById(R.id.j).performClick();
            assertTrue(policy.isFinishing());
        }
        assertTrue("the consent screen is still there", !consent.isFinishing());
    }
}
