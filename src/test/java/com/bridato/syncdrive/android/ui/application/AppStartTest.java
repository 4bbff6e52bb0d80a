package com.bridato.syncdrive.android.ui.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.p2p.MobileContentTransferIntro;
import com.bridato.syncdrive.android.ui.p2p.activities.MCTUserConsentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, as Android runs it: the launcher activity, the splash, the data-collection
 * consent (first start), then the landing screen with its two buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The app stops its transfer service on exit; before and after, so that no launcher session
     * of another test in this JVM is left running.
     */
    @Before
    @After
    public void exitApp() {
        SyncDrive.cleanup(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsConsentThenLandingWithTwoButtons() throws Exception {
        ScreenWalker walker = new ScreenWalker();
        Intent next = walker.startUpTo(walker.launchIntent(), MCTUserConsentActivity.class);
        assertNotNull("the consent screen opens at the first start", next);
        Activity consent = walker.open(next);

        consent.findViewById(R.id.allow_button).performClick();
        Intent landing = walker.nextStarted(10000);

        assertNotNull("the landing screen follows the consent", landing);
        assertEquals(MobileContentTransferIntro.class.getName(), landing.getComponent().getClassName());
        Activity intro = walker.open(landing);
        Button send = (Button) intro.findViewById(R.id.intro_create_button);
        Button receive = (Button) intro.findViewById(R.id.intro_pair_button);
        assertTrue(send.isShown() && send.getText().length() > 0);
        assertTrue(receive.isShown() && receive.getText().length() > 0);
        assertTrue("the trial check lets a build date it cannot read run", send.isEnabled() && receive.isEnabled());
    }

    @Test
    public void declinedConsentStaysDeclinedAtTheNextStart() throws Exception {
        ScreenWalker walker = new ScreenWalker();
        Activity consent = walker.open(walker.startUpTo(walker.launchIntent(), MCTUserConsentActivity.class));
        consent.findViewById(R.id.decline_text).performClick();
        assertNotNull("declining leads on", walker.nextStarted(10000));

        ScreenWalker.newProcess();
        assertNotNull(walker.startUpTo(walker.launchIntent(), MobileContentTransferIntro.class));
        assertEquals("no", RuntimeEnvironment.getApplication().getSharedPreferences("GeneralPref", 0)
                .getString("dc_user_consent_allowed", null));
    }
}
