package com.bridato.syncdrive.android.ui.application;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric the way Android does (the Application from the manifest, then the
 * MAIN/LAUNCHER activity, following the activities each screen starts) and prints each screen's
 * visible text. Not a test of its own (surefire does not pick up the name): run it with
 * mvn test -Dtest=StartApp, or its main() on the test class path.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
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
        }
        System.out.println("=== end: " + (next == null ? "the last screen started no other" : "stopped after " + MAX_SCREENS + " screens"));
    }

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }
}
