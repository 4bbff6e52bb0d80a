package com.bridato.syncdrive.android.ui.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.ScreenWalker;
import com.bridato.syncdrive.android.ui.p2p.MobileContentTransferIntro;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientAppShortcutActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientDynamicInventorySelectionActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientInProgressActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientIpAndPortEntryActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientPinEntryActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientTransferSummaryActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.MCTQRCodeScanning;
import com.minonia.mct.sdk.content.PhoneProvider;
import com.minonia.mct.sdk.messaging.MessagingUtils;
import com.minonia.mct.sdk.pairing.qr.QRCode;
import com.minonia.mct.ui.adapters.MctSelection;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Two phones in two processes: the old phone (OldPhone, a JVM of its own, on its QR screen after
 * Send, or after two files were shared into it) and the new phone's screens here, from the QR scan
 * or the IP/port and PIN entry (behind the voucher check) through content selection and transfer
 * to both summaries.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneToPhoneTransferTest {

    private Process oldPhone;
    private final BlockingQueue<String> said = new LinkedBlockingQueue<String>();
    private final List<String> oldScreens = new ArrayList<String>();
    private Application app;

    private void startOldPhone(String mode) throws Exception {
        List<String> cmd = new ArrayList<String>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        // the host as surefire's argLine sets it up (Android's SAX parser, the module access
        // Robolectric needs), with less memory
        cmd.addAll(java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments());
        cmd.add("-Xmx1g");
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("robolectric.")) {
                cmd.add("-D" + key + "=" + System.getProperty(key));
            }
        }
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(OldPhone.class.getName());
        cmd.add(mode);
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectError(new File("target/oldphone.log"));
        oldPhone = pb.start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(oldPhone.getInputStream()));
        Thread reader = new Thread(new Runnable() {
            public void run() {
                try {
                    for (String line = out.readLine(); line != null; line = out.readLine()) {
                        if (line.startsWith("OLDPHONE ")) {
                            said.add(line.substring(9));
                        }
                    }
                } catch (Exception e) {
                    // the process ended
                }
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** The next line the old phone says that starts with prefix (its screens are noted on the way). */
    private String oldPhoneSays(String prefix, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String line = said.poll(100, TimeUnit.MILLISECONDS);
            if (line != null && line.startsWith("SCREEN ")) {
                oldScreens.add(line.split(" ")[1]);
            }
            if (line != null && line.startsWith(prefix)) {
                return line.substring(prefix.length());
            }
        }
        return null;
    }

    @After
    public void stopTheOldPhone() throws Exception {
        if (oldPhone != null) {
            oldPhone.getOutputStream().close();
            if (!oldPhone.waitFor(20, TimeUnit.SECONDS)) {
                oldPhone.destroyForcibly();
            }
        }
        ScreenWalker.newProcess();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until a screen of the given type is started (at most timeoutMs). */
    private Intent started(Class<?> want, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && want.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
            if (next == null) {
                Thread.sleep(50);
            }
        }
        return null;
    }

    private static File find(File dir, String name) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File found = files[i].isDirectory() ? find(files[i], name) : name.equals(files[i].getName()) ? files[i] : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private int count(String uri) {
        Cursor c = app.getContentResolver().query(Uri.parse(uri), null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * The new phone: the app's start as the launcher starts it (its SDK and transfer service), up
     * to the landing screen; empty providers, room and Wi-Fi.
     */
    private void startNewPhone() throws Exception {
        ScreenWalker.newProcess();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(OldPhone.PERMISSIONS);
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        // the app is the default SMS app for the restore; the phone's own one is given back after it
        android.content.pm.PackageInfo sms = new android.content.pm.PackageInfo();
        sms.packageName = "com.example.sms";
        shadowOf(app.getPackageManager()).installPackage(sms);
        MessagingUtils.setPreviousDefaultSmsApp(app, sms.packageName);
        org.robolectric.shadows.ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        PhoneProvider.install();
        ShadowStatFs.registerStats("/", 1000000, 500000, 500000);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
        OldPhone.onHomeWifi(app);
        ScreenWalker walker = new ScreenWalker();
        assertNotNull("the new phone's app starts", walker.startUpTo(walker.launchIntent(), MobileContentTransferIntro.class));
    }

    /** The QR code the old phone shows. */
    private QRCode shown;

    /** The old phone started in the given mode shows its QR code: the text it encodes. */
    private String oldPhoneQrCode(String mode) throws Exception {
        startOldPhone(mode);
        startNewPhone();
        String code = oldPhoneSays("QR ", 180000);
        assertNotNull("the old phone shows its QR code", code);
        shown = new QRCode(code);
        return code;
    }

    /** The new phone scans the old phone's QR code (behind the voucher check): its content screen. */
    private Intent scanned(String code) throws Exception {
        ClientPairingTest.scan(open(MCTQRCodeScanning.class, null), code);
        Intent content = started(ClientDynamicInventorySelectionActivity.class, 30000);
        assertNotNull("the scanned code reaches the content screen", content);
        return content;
    }

    @Test
    public void qrPairedTransferBringsEveryCategoryToTheNewPhone() throws Exception {
        transfer(scanned(oldPhoneQrCode("send")), false, "");
    }

    @Test
    public void twoFilesSharedIntoTheOldPhoneArriveOnTheNewPhone() throws Exception {
        transfer(scanned(oldPhoneQrCode("share")), true, "");
    }

    @Test
    public void pinPairedTransferBringsEveryCategoryToTheNewPhone() throws Exception {
        oldPhoneQrCode("send");
        ClientIpAndPortEntryActivity ipScreen = open(ClientIpAndPortEntryActivity.class, null);
        ((EditText) ipScreen.findViewById(R.id.aq)).setText(shown.getName());
        ((EditText) ipScreen.findViewById(R.id.bf)).setText(String.valueOf(shown.getPort()));
        ipScreen.findViewById(R.id.aP).performClick();
        Intent pinEntry = started(ClientPinEntryActivity.class, 20000);
        assertNotNull("the new phone asks for the PIN", pinEntry);
        String pin = oldPhoneSays("SCREEN ContentTransferServerPinActivity ", 20000);
        assertNotNull("the old phone shows a PIN", pin);
        oldPhoneSays("TEXT ContentTransferServerPinActivity", 10000); // its key is set

        EditText code = (EditText) open(ClientPinEntryActivity.class, pinEntry).findViewById(R.id.bd);
        code.setText(pin);
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent content = started(ClientDynamicInventorySelectionActivity.class, 30000);
        assertNotNull("the PIN reaches the content screen", content);
        transfer(content, false, "ContentTransferServerPinActivity, ");
    }

    /**
     * From the new phone's content screen: the old phone's content is offered (every category, or
     * the shared files), each phone has stored the other's nearby message, what stays checked
     * arrives (the messages and calls restored, the files byte for byte; the user leaves the songs
     * out of a whole transfer, whose apps are then offered as shortcuts), and both phones end on
     * their summaries, the old one after the given screens.
     */
    private void transfer(Intent content, boolean share, String pairingScreens) throws Exception {
        ClientDynamicInventorySelectionActivity selection = open(ClientDynamicInventorySelectionActivity.class, content);
        // the list fills as the old phone's scan reports its categories, all selected
        String offered = share ? "{application_shortcuts.sync=-1, calllogs.sync=-1, contacts.sync=-1, document.sync=-1,"
                + " messages.sync=-1, music.sync=-1, photos.sync=2, settings.sync=-1, videos.sync=-1}"
                : "{application_shortcuts.sync=2, calllogs.sync=2, contacts.sync=2, document.sync=2, messages.sync=3,"
                + " music.sync=2, photos.sync=2, settings.sync=2, videos.sync=2}";
        Map<String, Integer> rows = new TreeMap<String, Integer>();
        long until = System.currentTimeMillis() + 90000;
        while (System.currentTimeMillis() < until && !offered.equals(rows.toString())) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            rows.clear();
            for (MctSelection row : selection.adapter == null ? new ArrayList<MctSelection>() : selection.adapter.getAllItems()) {
                rows.put(row.getKey(), row.isChecked() ? row.getCount() : -1);
            }
        }
        assertEquals(offered, rows.toString());
        // each phone stored the other's nearby message: the old phone's address, the new phone as target
        String remote = "";
        for (until = System.currentTimeMillis() + 20000; System.currentTimeMillis() < until && !remote.startsWith("source"); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            remote = OldPhone.storedRemoteMessage(app);
        }
        assertEquals("source " + shown.getName() + ":" + shown.getPort() + " HomeNet", remote);
        String heard = oldPhoneSays("NEARBY target", 20000);
        assertTrue(heard, heard.matches(" :\\d+ HomeNet")); // its own port, and no address

        if (!share) {
            // the user turns the music row off: it shows off and the total drops
            String total = ((TextView) selection.findViewById(R.id.summary_view)).getText().toString();
            for (int i = 0; i < selection.adapter.getCount(); i++) {
                if ("music.sync".equals(selection.adapter.getItem(i).getKey())) {
                    View row = selection.adapter.getView(i, null, new LinearLayout(selection));
                    row.findViewById(R.id.item_switch).performClick();
                    assertFalse(((Switch) row.findViewById(R.id.item_switch)).isChecked());
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertNotEquals(total, ((TextView) selection.findViewById(R.id.summary_view)).getText().toString());
        }

        selection.findViewById(R.id.transfer_button).performClick();
        Intent progress = started(ClientInProgressActivity.class, 30000);
        assertNotNull("the new phone shows the transfer", progress);
        open(ClientInProgressActivity.class, progress);
        if (!share) {
            // the old phone's apps, by name, offered as shortcuts; then on to the summary
            Intent shortcuts = started(ClientAppShortcutActivity.class, 120000);
            assertNotNull("the new phone offers the old phone's apps", shortcuts);
            ClientAppShortcutActivity apps = open(ClientAppShortcutActivity.class, shortcuts);
            ListView list = (ListView) apps.findViewById(R.id.h);
            until = System.currentTimeMillis() + 60000;
            while (System.currentTimeMillis() < until && list.getAdapter() == null) { // the restore lists them
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            List<String> labels = new ArrayList<String>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                labels.add(((TextView) row.findViewById(R.id.app_shortcut_label)).getText().toString());
            }
            java.util.Collections.sort(labels);
            assertEquals(java.util.Arrays.asList(OldPhone.APPS), labels);
            apps.findViewById(R.id.g).performClick();
        }
        Intent done = started(ClientTransferSummaryActivity.class, 120000);
        assertNotNull("the new phone ends on its summary", done);
        ClientTransferSummaryActivity summary = open(ClientTransferSummaryActivity.class, done);
        // the summary follows the restore as a phone's main thread does, without long pauses
        until = System.currentTimeMillis() + 80000;
        while (System.currentTimeMillis() < until && !summary.findViewById(R.id.next_button).isEnabled()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // the restore puts the contacts (by name), messages and calls into the new phone's providers
        String expected = share ? "[] sms 0 mms 0 calls 0" : "[Ann Lee, Bob Roe] sms 2 mms 1 calls 2";
        String arrived = "";
        until = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < until && !arrived.equals(expected)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            List<String> names = new ArrayList<String>();
            Cursor c = app.getContentResolver().query(Uri.parse("content://com.android.contacts/contacts"), null, null, null, null);
            while (c.moveToNext()) {
                names.add(c.getString(c.getColumnIndex("display_name")));
            }
            c.close();
            arrived = names + " sms " + count("content://sms") + " mms " + count("content://mms") + " calls "
                    + count("content://call_log/calls");
        }
        assertEquals(expected, arrived);
        // the files, byte for byte
        List<String> files = new ArrayList<String>();
        for (String[] media : OldPhone.MEDIA) {
            files.add(media[1] + 1 + media[2]);
            files.add(media[1] + 2 + media[2]);
        }
        for (String name : share ? java.util.Arrays.asList(OldPhone.SHARED) : files) {
            File got = find(app.getExternalFilesDir(null).getParentFile(), name.substring(name.indexOf('/') + 1));
            if (name.startsWith("Music/")) {
                assertNull(name + " was left out", got);
                continue;
            }
            assertNotNull(name + " arrived", got);
            assertTrue(name, java.util.Arrays.equals(OldPhone.bytes(name), java.nio.file.Files.readAllBytes(got.toPath())));
        }
        // both summaries: what arrived was restored (shared files need no restore), and the old
        // phone shows the transfer complete
        assertEquals(share ? "" : app.getString(R.string.restore_complete),
                ((TextView) summary.findViewById(R.id.restore_status_text)).getText().toString());
        summary.findViewById(R.id.next_button).performClick();
        String end = oldPhoneSays("TEXT ContentTransferServerEnd", 20000);
        assertNotNull("the old phone ends on its end screen", end);
        assertTrue(end, end.contains(app.getString(R.string.transfer_complete_title)));
        assertEquals("the old phone's screens, its QR screen open before and its transfer screen once",
                "[QRCodeGenerator, " + pairingScreens + "ContentTransferServerTransferActivity, ContentTransferServerEnd]",
                oldScreens.toString());
    }
}
