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
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientAppShortcutActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientDynamicInventorySelectionActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientInProgressActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientIpAndPortEntryActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientPinEntryActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientTransferSummaryActivity;
import com.minonia.mct.android.ui.launcher.HeadlessMCTHelperRoot;
import com.minonia.mct.android.ui.launcher.LauncherIntentService;
import com.minonia.mct.sdk.content.PhoneProvider;
import com.minonia.mct.sdk.content.transfer.utilities.TransferService;
import com.minonia.mct.sdk.messaging.MessagingUtils;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface$Stub;
import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.util.LogImpl;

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
 * Two phones in two processes: the old phone (OldPhone, a JVM of its own serving on a local port)
 * and the new phone's screens here, from the IP/port entry (behind the voucher check) through PIN
 * pairing, content selection and transfer to both summaries.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneToPhoneTransferTest {

    private static final String SAX = "javax.xml.parsers.SAXParserFactory";

    private Process oldPhone;
    private final BlockingQueue<String> said = new LinkedBlockingQueue<String>();
    private final List<String> oldScreens = new ArrayList<String>();
    private Application app;

    private void startOldPhone() throws Exception {
        List<String> cmd = new ArrayList<String>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.add("-Xmx1g");
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("robolectric.")) {
                cmd.add("-D" + key + "=" + System.getProperty(key));
            }
        }
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(OldPhone.class.getName());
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
        System.clearProperty(SAX);
        if (oldPhone != null) {
            oldPhone.getOutputStream().close();
            if (!oldPhone.waitFor(20, TimeUnit.SECONDS)) {
                oldPhone.destroyForcibly();
            }
        }
        SyncDrive.cleanup(app);
        shadowOf(Looper.getMainLooper()).idle();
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

    @Test
    public void pinPairedTransferBringsEveryCategoryToTheNewPhone() throws Exception {
        startOldPhone();
        String port = oldPhoneSays("PORT ", 180000);
        assertNotNull("the old phone serves", port);

        // the new phone: its own transfer service, empty providers, room and Wi-Fi, and Android's
        // way of reading XML (the contacts file)
        System.setProperty(SAX, ExpatLikeSaxParserFactory.class.getName());
        app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, TransferService.class);
        IBinder target = Robolectric.buildService(TransferService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, TransferService.class), target);
        LauncherIntentService.setTransferServiceRemote(TransferServiceRemoteInterface$Stub.asInterface(target));
        LauncherIntentService.setMobileContentTransfer(HeadlessMCTHelperRoot.configureSdk(app, new LogImpl(), null));
        shadowOf(app).grantPermissions(OldPhone.PERMISSIONS);
        // the app is the default SMS app for the restore; the phone's own one is given back after it
        android.content.pm.PackageInfo sms = new android.content.pm.PackageInfo();
        sms.packageName = "com.example.sms";
        shadowOf(app.getPackageManager()).installPackage(sms);
        MessagingUtils.setPreviousDefaultSmsApp(app, sms.packageName);
        org.robolectric.shadows.ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        PhoneProvider.install();
        ShadowStatFs.registerStats("/", 1000000, 500000, 500000);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());

        ClientIpAndPortEntryActivity ipScreen = open(ClientIpAndPortEntryActivity.class, null);
        ((EditText) ipScreen.findViewById(R.id.aq)).setText("127.0.0.1");
        ((EditText) ipScreen.findViewById(R.id.bf)).setText(port);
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
        ClientDynamicInventorySelectionActivity selection = open(ClientDynamicInventorySelectionActivity.class, content);
        // the list fills as the old phone's scan reports its categories, all selected
        Map<String, Integer> rows = new TreeMap<String, Integer>();
        long until = System.currentTimeMillis() + 90000;
        while (System.currentTimeMillis() < until && !"3".equals(String.valueOf(rows.get("messages.sync")))) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            rows.clear();
            for (MctSelection row : selection.adapter == null ? new ArrayList<MctSelection>() : selection.adapter.getAllItems()) {
                rows.put(row.getKey(), row.isChecked() ? row.getCount() : -1);
            }
        }
        // the shortcuts row too: the old phone has 2 apps
        assertEquals("{application_shortcuts.sync=2, calllogs.sync=2, contacts.sync=2, document.sync=2, messages.sync=3,"
                + " music.sync=2, photos.sync=2, settings.sync=2, videos.sync=2}", rows.toString());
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

        selection.findViewById(R.id.transfer_button).performClick();
        Intent progress = started(ClientInProgressActivity.class, 30000);
        assertNotNull("the new phone shows the transfer", progress);
        open(ClientInProgressActivity.class, progress);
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
        Intent done = started(ClientTransferSummaryActivity.class, 20000);
        assertNotNull("the new phone ends on its summary", done);
        ClientTransferSummaryActivity summary = open(ClientTransferSummaryActivity.class, done);
        // the restore puts the contacts (by name), messages and calls into the new phone's providers
        String arrived = "";
        until = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < until && !arrived.equals("[Ann Lee, Bob Roe] sms 2 mms 1 calls 2")) {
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
        assertEquals("[Ann Lee, Bob Roe] sms 2 mms 1 calls 2", arrived);
        // the media, byte for byte, but the songs the user left out
        for (String[] media : OldPhone.MEDIA) {
            for (int i = 1; i <= 2; i++) {
                String name = media[1] + i + media[2];
                File got = find(app.getExternalFilesDir(null).getParentFile(), name.substring(name.indexOf('/') + 1));
                if ("audio".equals(media[0])) {
                    assertNull(name + " was left out", got);
                    continue;
                }
                assertNotNull(name + " arrived", got);
                assertTrue(name, java.util.Arrays.equals(OldPhone.bytes(name, Integer.parseInt(media[3]) * i),
                        java.nio.file.Files.readAllBytes(got.toPath())));
            }
        }
        // both summaries: what arrived was restored, and the old phone shows the transfer complete
        until = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < until && !summary.findViewById(R.id.next_button).isEnabled()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(app.getString(R.string.restore_complete),
                ((TextView) summary.findViewById(R.id.restore_status_text)).getText().toString());
        summary.findViewById(R.id.next_button).performClick();
        String end = oldPhoneSays("TEXT ContentTransferServerEnd", 20000);
        assertNotNull("the old phone ends on its end screen", end);
        assertTrue(end, end.contains(app.getString(R.string.transfer_complete_title)));
        assertEquals("the old phone's screens, its transfer screen once",
                "[ContentTransferServerPinActivity, ContentTransferServerTransferActivity, ContentTransferServerEnd]",
                oldScreens.toString());
    }
}
