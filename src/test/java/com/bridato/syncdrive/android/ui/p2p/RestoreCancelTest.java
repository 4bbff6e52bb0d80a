package com.bridato.syncdrive.android.ui.p2p;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.minonia.mct.android.ui.MctLauncherWrapper;
import com.minonia.mct.android.ui.launcher.HeadlessMCTHelperRoot;
import com.minonia.mct.android.ui.launcher.LauncherIntentService;
import com.minonia.mct.sdk.content.transfer.utilities.TransferService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * An interrupted restore, cancelled on the landing screen while the launcher session runs: the
 * restore's details are cleared and the launcher's listener of them does not crash.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreCancelTest {

    private Application app;

    @After
    public void endSession() throws Exception {
        MctLauncherWrapper.init(app).stop();
        long end = System.currentTimeMillis() + 10000;
        while (HeadlessMCTHelperRoot.isRunning() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        SyncDrive.cleanup(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cancellingAnInterruptedRestoreClearsItWithoutACrash() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SharedPreferences restore = app.getSharedPreferences("RESTORE_DETAILS", Context.MODE_PRIVATE);
        restore.edit().putBoolean("RESUME_RESTORE", true).putString("RESTORE_INPROGRESS", "NO").commit();
        Intent bind = new Intent(app, TransferService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, TransferService.class),
                Robolectric.buildService(TransferService.class, bind).create().get().onBind(bind));
        // the launcher session, which listens to the restore's details
        MctLauncherWrapper wrapper = MctLauncherWrapper.init(app);
        shadowOf(app).clearStartedServices();
        wrapper.start();
        Intent session = shadowOf(app).getNextStartedService();
        assertNotNull(session);
        // started through the system: its extras arrive as copies
        Bundle extras = new Bundle();
        for (String key : session.getExtras().keySet()) {
            Object value = session.getExtras().get(key);
            extras.putString(key, value == null ? null : new String(value.toString()));
        }
        Robolectric.buildService(LauncherIntentService.class, new Intent(session).replaceExtras(extras)).create()
                .startCommand(0, 1);
        long end = System.currentTimeMillis() + 10000;
        while (MctLauncherWrapper.getTransferService() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        MobileContentTransferIntro intro = Robolectric.buildActivity(MobileContentTransferIntro.class).setup().get();
        intro.findViewById(R.id.intro_create_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("the interrupted restore is offered", dialog != null && dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        end = System.currentTimeMillis() + 10000;
        while (!restore.getAll().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle(); // the listeners told of the cleared details
        assertTrue("the restore's details are gone: " + restore.getAll(), restore.getAll().isEmpty());
    }
}
