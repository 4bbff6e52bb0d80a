package com.bridato.syncdrive.android.ui.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.p2p.MobileContentTransferIntro;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientExitActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientTransferStoppedSummaryActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ServerTransferStoppedActivity;
import com.bridato.syncdrive.android.ui.p2p.vouchers.MctVoucherEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Screens the app opens after its start draw their layouts and show their buttons with a word:
 * the voucher screen behind "Receive on this phone", and the new and old phones' screens after a
 * cancelled transfer.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLayoutsTest {

    @Before
    @After
    public void exitApp() {
        SyncDrive.cleanup(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One layout pass of the whole window, as the first frame does. */
    static void draw(Activity screen) {
        View window = screen.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 720, 1280);
    }

    private static Activity open(ScreenWalker walker, Intent intent) throws Exception {
        Activity screen = walker.open(intent);
        draw(screen);
        return screen;
    }

    @Test
    public void voucherAndStoppedScreensDrawWithWordedButtons() throws Exception {
        ScreenWalker walker = new ScreenWalker();
        Intent next = walker.startUpTo(walker.launchIntent(), MobileContentTransferIntro.class);
        assertNotNull("the landing screen opens", next);
        walker.open(next);

        // the new phone after Cancel, as its in-progress screen starts it
        Activity stopped = open(walker, new Intent(RuntimeEnvironment.getApplication(), ClientTransferStoppedSummaryActivity.class)
                .putExtra("stop_summary_type", 205));
        Button nextButton = (Button) stopped.findViewById(R.id.aQ);
        assertTrue(nextButton.isShown() && nextButton.getText().length() > 0);
        nextButton.performClick();
        next = walker.nextStarted(5000);
        assertEquals(ClientExitActivity.class.getName(), next.getComponent().getClassName());

        // the old phone's screen when the new phone cancels
        Intent cancelled = new Intent("com.minonia.p2p.ACTION_SERVER_CANCELLED_ACTIVITY")
                .setClass(RuntimeEnvironment.getApplication(), ServerTransferStoppedActivity.class);
        Activity server = open(walker, cancelled);
        assertTrue(ScreenWalker.visibleTexts(server).contains(server.getString(R.string.fR)));

        // the voucher screen as "Receive on this phone" opens it behind the device scope check (which refuses here)
        Intent voucher = new Intent(RuntimeEnvironment.getApplication(), MctVoucherEntryActivity.class);
        assertTrue(open(walker, voucher).findViewById(R.id.qr_surface_view).isShown());
    }
}
