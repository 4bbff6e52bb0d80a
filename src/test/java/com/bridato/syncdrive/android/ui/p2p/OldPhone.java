package com.bridato.syncdrive.android.ui.p2p;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minonia.mct.android.ui.launcher.HeadlessMCTHelperRoot;
import com.minonia.mct.android.ui.launcher.LauncherIntentService;
import com.minonia.mct.sdk.content.PhoneProvider;
import com.minonia.mct.sdk.content.transfer.utilities.TransferService;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface$Stub;
import com.minonia.util.LogImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The old phone, in a process of its own (started by PhoneToPhoneTransferTest): its content,
 * its transfer server on a local port and the screens the server opens. It tells the test on
 * stdout ("OLDPHONE PORT n", "OLDPHONE SCREEN name extra-pin", "OLDPHONE TEXT name text") and
 * ends when its stdin closes or after five minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class OldPhone {

    private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true);

    public static void main(String[] args) {
        Result result = new JUnitCore().run(OldPhone.class);
        for (org.junit.runner.notification.Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        OUT.println("OLDPHONE END " + result.wasSuccessful());
        System.exit(0);
    }

    private static void say(String line) {
        synchronized (OUT) {
            OUT.println("OLDPHONE " + line.replace('\n', ' '));
        }
    }

    private static Application app;

    /** What the user grants on either phone: contacts, messages, call logs, accounts, storage. */
    static final String[] PERMISSIONS = { android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS,
            android.Manifest.permission.READ_SMS, android.Manifest.permission.SEND_SMS, android.Manifest.permission.RECEIVE_SMS,
            android.Manifest.permission.READ_CALL_LOG,
            android.Manifest.permission.WRITE_CALL_LOG, android.Manifest.permission.GET_ACCOUNTS,
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /** Each medium: its MediaStore table (null: a document), name, extension, size unit. */
    static final String[][] MEDIA = { { "images", "DCIM/photo", ".jpg", "3000" }, { "video", "Movies/video", ".mp4", "5000" },
            { "audio", "Music/song", ".mp3", "4000" }, { null, "Documents/doc", ".pdf", "2000" } };

    /** The apps the user installed on the old phone (their labels). */
    static final String[] APPS = { "Bird Notes", "Trail Maps" };

    /** The content of a file of the old phone, by its path (e.g. DCIM/photo1.jpg) and size. */
    static byte[] bytes(String name, int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = (byte) (i * 31 + name.length());
        }
        return b;
    }

    private static void media(String table, String name, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes(name, size));
        out.close();
        if (table != null) {
            ContentValues v = new ContentValues();
            v.put("_data", file.getAbsolutePath());
            app.getContentResolver().insert(Uri.parse("content://media/external/" + table + "/media"), v);
        }
    }

    /** 2 contacts, 2 SMS and 1 MMS, 2 calls, 2 each of photos, videos, songs and documents, 2 apps. */
    private static void fill() throws Exception {
        PhoneProvider.install();
        for (String name : new String[] { "Ann Lee", "Bob Roe" }) {
            ContentValues raw = new ContentValues();
            raw.put(ContactsContract.RawContacts.DELETED, 0);
            Uri rawUri = app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw);
            ContentValues data = new ContentValues();
            data.put(ContactsContract.Data.RAW_CONTACT_ID, Long.parseLong(rawUri.getLastPathSegment()));
            data.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            data.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
            data.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name.split(" ")[0]);
            data.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, name.split(" ")[1]);
            app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, data);
        }
        for (int i = 0; i < 2; i++) {
            ContentValues sms = new ContentValues();
            sms.put("type", 1);
            sms.put("address", "+1555000" + i);
            sms.put("body", "message " + i);
            sms.put("date", 1600000000000L + i);
            sms.put("thread_id", 1);
            app.getContentResolver().insert(Uri.parse("content://sms"), sms);
            ContentValues call = new ContentValues();
            call.put(CallLog.Calls.NUMBER, "+1555001" + i);
            call.put(CallLog.Calls.DATE, 1600000200000L + i);
            call.put(CallLog.Calls.DURATION, 42 + i);
            call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
            app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        }
        ContentValues pdu = new ContentValues();
        pdu.put("msg_box", 1);
        pdu.put("date", 1600000300L);
        pdu.put("sub", "beach");
        pdu.put("m_type", 132);
        String id = app.getContentResolver().insert(Uri.parse("content://mms"), pdu).getLastPathSegment();
        ContentValues from = new ContentValues();
        from.put("address", "+15550001");
        from.put("type", 137);
        app.getContentResolver().insert(Uri.parse("content://mms/" + id + "/addr"), from);
        ContentValues text = new ContentValues();
        text.put("ct", "text/plain");
        text.put("text", "look at this");
        app.getContentResolver().insert(Uri.parse("content://mms/" + id + "/part"), text);

        for (String[] m : MEDIA) {
            for (int i = 1; i <= 2; i++) {
                media(m[0], m[1] + i + m[2], Integer.parseInt(m[3]) * i);
            }
        }
        // each app: not a system app, with a launcher screen and the store as its installer
        for (String label : APPS) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = "com.example." + label.replace(" ", "").toLowerCase();
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = label;
            org.robolectric.shadows.ShadowPackageManager pm = shadowOf(app.getPackageManager());
            pm.installPackage(info);
            ComponentName launcher = new ComponentName(info.packageName, info.packageName + ".Main");
            pm.addActivityIfNotPresent(launcher);
            android.content.IntentFilter main = new android.content.IntentFilter(Intent.ACTION_MAIN);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(launcher, main);
            app.getPackageManager().setInstallerPackageName(info.packageName, "com.android.vending");
        }
    }

    private static TransferServiceRemoteInterface newTransferService() {
        Intent intent = new Intent(app, TransferService.class);
        return TransferServiceRemoteInterface$Stub.asInterface(
                Robolectric.buildService(TransferService.class, intent).create().get().onBind(intent));
    }

    /** The texts a screen shows, in order. */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void serve() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        fill();
        TransferServiceRemoteInterface source = newTransferService();
        LauncherIntentService.setTransferServiceRemote(source);
        LauncherIntentService.setMobileContentTransfer(HeadlessMCTHelperRoot.configureSdk(app, new LogImpl(), null));
        source.startServer(0, false);
        say("PORT " + source.getServerPort());

        final boolean[] quit = new boolean[1];
        Thread stdin = new Thread(new Runnable() {
            public void run() {
                try {
                    new BufferedReader(new InputStreamReader(System.in)).readLine();
                } catch (Exception e) {
                    // closed
                }
                quit[0] = true;
            }
        });
        stdin.setDaemon(true);
        stdin.start();
        long end = System.currentTimeMillis() + 300000;
        Activity shown = null;
        ActivityController<? extends Activity> screen = null;
        String lastText = null;
        while (!quit[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
                if (info != null) {
                    next.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                }
            }
            if (next != null && next.getComponent() != null) {
                String name = next.getComponent().getClassName();
                if (shown != null && shown.getClass().getName().equals(name)
                        && (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    // the screen on top gets the intent (onNewIntent) instead of a new copy
                    screen.newIntent(next);
                } else {
                    say("SCREEN " + name.substring(name.lastIndexOf('.') + 1) + " " + next.getStringExtra("pin"));
                    if (name.startsWith("com.bridato.syncdrive.android.ui.p2p.activities.ContentTransferServer")
                            || name.endsWith("StoppedActivity")) {
                        screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup();
                        shown = screen.get();
                    }
                }
            }
            if (shown != null) {
                shadowOf(Looper.getMainLooper()).idle();
                StringBuilder text = new StringBuilder();
                texts(shown.getWindow().getDecorView(), text);
                String line = "TEXT " + shown.getClass().getSimpleName() + " " + text;
                if (!line.equals(lastText)) {
                    say(line);
                    lastText = line;
                }
            }
            Thread.sleep(200);
        }
        source.stopServer();
    }
}
