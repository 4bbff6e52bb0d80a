package com.bridato.syncdrive.android.ui.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.SetDefaultMessagingAppQuestionActivity;
import com.bridato.syncdrive.android.ui.p2p.MobileContentTransferIntro;
import com.bridato.syncdrive.android.ui.p2p.activities.ATTOverviewTransferActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.MctMdnEntryActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.QRCodeGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The checks on the landing screen, reached from the app's start: the trial period, the device
 * scope check on Receive (with the phone-number screen before it), Send on a connected Wi-Fi, and
 * the restore resumed on each answer to the default messaging question.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingChecksTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ScreenWalker walker = new ScreenWalker();

    @Before
    @After
    public void exitApp() {
        SyncDrive.cleanup(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher start up to the landing screen, answering the consent of the first start. */
    private Activity landing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        Intent next = walker.startUpTo(walker.launchIntent(), MobileContentTransferIntro.class);
        assertNotNull("the start reaches the landing screen", next);
        return walker.open(next);
    }

    /** Runs the main looper until the screen shows the text, at most 10 s. */
    private static boolean shows(Activity screen, String text) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ScreenWalker.visibleTexts(screen).contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void expiredTrialShowsDialogAndDisablesBothButtons() throws Exception {
        // the installed package was built a year ago (classes.dex time), the trial is shorter
        File apk = folder.newFile("app.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        ZipEntry dex = new ZipEntry("classes.dex");
        dex.setTime(System.currentTimeMillis() - 365L * 24 * 3600 * 1000);
        zip.putNextEntry(dex);
        zip.write(new byte[] {0});
        zip.close();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.sourceDir = apk.getPath();

        Activity intro = landing();

        assertTrue(shows(intro, app.getString(R.string.gE)));
        assertFalse(intro.findViewById(R.id.intro_create_button).isEnabled());
        assertFalse(intro.findViewById(R.id.intro_pair_button).isEnabled());
    }

    @Test
    public void receiveRunsScopeCheckAndShowsRefusal() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5551234567");
        Activity intro = landing();

        intro.findViewById(R.id.intro_pair_button).performClick();

        // without the scope library the device is not allowed: the code's message, no pairing
        assertTrue(shows(intro, app.getString(R.string.ec)));
        assertNull(walker.nextStarted(0));
    }

    @Test
    public void phoneNumberScreenHandsTheNumberToTheScopeCheck() throws Exception {
        Activity intro = landing();

        intro.findViewById(R.id.intro_pair_button).performClick();
        Intent request = walker.nextStarted(10000);
        assertNotNull("no phone number known: the number screen opens", request);
        assertEquals(MctMdnEntryActivity.class.getName(), request.getComponent().getClassName());
        Activity mdn = walker.open(request);
        ((EditText) mdn.findViewById(R.id.mdn_input)).setText("555-234-5678");
        mdn.findViewById(R.id.confirm_button).performClick();
        assertTrue(mdn.isFinishing());
        assertEquals("5552345678", shadowOf(mdn).getResultIntent().getStringExtra("manual_mdn"));
        ScreenWalker.returnResult(intro, request, mdn);

        assertTrue("the scope check runs with it", shows(intro, app.getString(R.string.ec)));
    }

    @Test
    public void sendOnConnectedWifiOpensQrScreen() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf(wifi).setBSSID("00:11:22:33:44:55");
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        Activity intro = landing();

        intro.findViewById(R.id.intro_create_button).performClick();
        Intent next = walker.nextStarted(10000);

        assertNotNull(next);
        assertEquals(QRCodeGenerator.class.getName(), next.getComponent().getClassName());
        assertTrue("no error dialog", ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theDefaultMessagingQuestionOfTheRestoreCanBeAnsweredTwice() throws Exception {
        Activity intro = landing();
        Activity overview = walker.open(new Intent(app, ATTOverviewTransferActivity.class));
        for (Activity screen : new Activity[] { intro, overview }) {
            // the restore asks twice (request 440); the second answer starts the resume again
            for (int i = 0; i < 2; i++) {
                Intent question = new Intent(screen, SetDefaultMessagingAppQuestionActivity.class);
                screen.startActivityForResult(question, 440);
                shadowOf(screen).receiveResult(question, Activity.RESULT_OK, null);
            }
        }
    }
}
