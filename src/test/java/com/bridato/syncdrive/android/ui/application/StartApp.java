package com.bridato.syncdrive.android.ui.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.bridato.syncdrive.android.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric the way Android does (the Application from the manifest, then the
 * MAIN/LAUNCHER activity, following the activities each screen starts) and prints each screen's
 * visible text; on the consent screen of the first start it presses Allow. Not a test of its own (surefire does not pick up the name): run it with
 * mvn test -Dtest=StartApp, or its main() on the test class path.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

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
    private static final int MAX_SCREENS = 8;

    @Test
    public void startAndPrintScreens() throws Exception {
        ScreenWalker walker = new ScreenWalker();
        walker.grantStartPermissions();
        walker.bindTransferService();
        Intent next = walker.launchIntent();
        for (int screen = 1; next != null && screen <= MAX_SCREENS; screen++) {
            Activity activity = walker.open(next);
            next = walker.nextStarted(10000);
            System.out.println("=== Screen " + screen + ": " + activity.getClass().getSimpleName());
            for (String text : ScreenWalker.visibleTexts(activity)) {
                System.out.println("    " + text);
            }
            // The first start waits on the data-collection consent: the walk answers Allow.
            View allow = activity.findViewById(R.id.allow_button);
            if (next == null && allow != null && allow.isShown()) {
                System.out.println("    (pressed " + ((Button) allow).getText() + ")");
                allow.performClick();
                next = walker.nextStarted(10000);
            }
        }
        System.out.println("=== end: " + (next == null ? "the last screen started no other" : "stopped after " + MAX_SCREENS + " screens"));
    }

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }
}
