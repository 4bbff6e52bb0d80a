package com.bridato.syncdrive.android.ui.p2p;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.ScreenWalker;
import com.bridato.syncdrive.android.ui.p2p.MobileContentTransferIntro;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.minonia.mct.sdk.content.PhoneProvider;
import com.minonia.mct.sdk.content.transfer.db.DB;
import com.minonia.mct.sdk.content.transfer.db.DB_TARGET_SIDE;
import com.minonia.mct.sdk.nearby.NearbyMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.ArrayList;

import libcore.io.Linux;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The old phone, in a process of its own (started by PhoneToPhoneTransferTest, argument "send" or
 * "share"): its content, the user's start up to the QR screen (Send on the landing screen, or two
 * shared files), which stays open, and the screens the app then opens. It tells the test on
 * stdout ("OLDPHONE QR text" once its QR code shows, "OLDPHONE NEARBY message" each time the
 * message its nearby messaging stored of the other phone changes, "OLDPHONE SCREEN name extra-pin", "OLDPHONE TEXT
 * name texts") and ends when its stdin closes or after five minutes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OldPhone.ReadLink.class)
public class OldPhone {

    private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true);

    public static void main(String[] args) {
        System.setProperty("oldphone.mode", args[0]);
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

    /** Each medium: its MediaStore table (null: a document), and the name and extension of its two files. */
    static final String[][] MEDIA = { { "images", "DCIM/photo", ".jpg" }, { "video", "Movies/video", ".mp4" },
            { "audio", "Music/song", ".mp3" }, { null, "Documents/doc", ".pdf" } };

    /** The apps the user installed on the old phone (their labels). */
    static final String[] APPS = { "Bird Notes", "Trail Maps" };

    /** The two files shared in "share" mode. */
    static final String[] SHARED = { "DCIM/photo1.jpg", "DCIM/photo2.jpg" };

    /** The content of a file of the old phone, by its path (e.g. DCIM/photo1.jpg). */
    static byte[] bytes(String name) {
        byte[] b = new byte[1000 * name.length()];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (i * 31 + name.hashCode());
        }
        return b;
    }

    private static void media(String table, String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes(name));
        out.close();
        if (table != null) {
            ContentValues v = new ContentValues();
            v.put("_data", file.getAbsolutePath());
            app.getContentResolver().insert(Uri.parse("content://media/external/" + table + "/media"), v);
        }
    }

    /**
     * Ann Lee and Bob Roe, each a raw contact with the given columns (an account, or none) and a
     * name, and two SMS.
     */
    public static void contactsAndMessages(Context context, ContentValues raw) {
        for (String name : new String[] { "Ann Lee", "Bob Roe" }) {
            raw.put(ContactsContract.RawContacts.DELETED, 0);
            Uri rawUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw);
            ContentValues data = new ContentValues();
            data.put(ContactsContract.Data.RAW_CONTACT_ID, Long.parseLong(rawUri.getLastPathSegment()));
            data.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            data.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
            data.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name.split(" ")[0]);
            data.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, name.split(" ")[1]);
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, data);
        }
        for (int i = 0; i < 2; i++) {
            ContentValues sms = new ContentValues();
            sms.put("type", 1);
            sms.put("address", "+1555000" + i);
            sms.put("body", "message " + i);
            sms.put("date", 1600000000000L + i);
            sms.put("thread_id", 1);
            context.getContentResolver().insert(Uri.parse("content://sms"), sms);
        }
    }

    /** An MMS received from +15550001, "beach", with the text "look at this": its id. */
    public static String mms(Context context) {
        ContentValues pdu = new ContentValues();
        pdu.put("msg_box", 1);
        pdu.put("date", 1600000300L);
        pdu.put("sub", "beach");
        pdu.put("m_type", 132);
        String id = context.getContentResolver().insert(Uri.parse("content://mms"), pdu).getLastPathSegment();
        ContentValues from = new ContentValues();
        from.put("address", "+15550001");
        from.put("type", 137);
        context.getContentResolver().insert(Uri.parse("content://mms/" + id + "/addr"), from);
        ContentValues text = new ContentValues();
        text.put("ct", "text/plain");
        text.put("text", "look at this");
        context.getContentResolver().insert(Uri.parse("content://mms/" + id + "/part"), text);
        return id;
    }

    /** 2 contacts, 2 SMS and 1 MMS, 2 calls, 2 each of photos, videos, songs and documents, 2 apps. */
    private static void fill() throws Exception {
        PhoneProvider.install();
        contactsAndMessages(app, new ContentValues());
        for (int i = 0; i < 2; i++) {
            ContentValues call = new ContentValues();
            call.put(CallLog.Calls.NUMBER, "+1555001" + i);
            call.put(CallLog.Calls.DATE, 1600000200000L + i);
            call.put(CallLog.Calls.DURATION, 42 + i);
            call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
            app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        }
        mms(app);

        for (String[] m : MEDIA) {
            for (int i = 1; i <= 2; i++) {
                media(m[0], m[1] + i + m[2]);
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

    /** The phone is connected to the home Wi-Fi, HomeNet, as both phones are. */
    static void onHomeWifi(Context context) {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf(wifi).setBSSID("00:11:22:33:44:55");
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    /**
     * The other phone's message as this phone's nearby messaging stored it: its transfer type,
     * IP address:port and SSID.
     */
    static String storedRemoteMessage(Context context) {
        DB db = new DB_TARGET_SIDE(context);
        NearbyMessage remote = new NearbyMessage("remote");
        remote.loadFromDb(db);
        db.close();
        return remote.getString("CT_TRANSFER_TYPE") + " " + remote.getString("CT_IP_ADDRESS") + ":" + remote.getInt("CT_PORT")
                + " " + remote.getString("CT_SSID");
    }

    /** The text the QR screen's code encodes (read as a camera would), or null while it shows none. */
    private static String qrText(Activity qr) {
        Drawable shown = ((ImageView) qr.findViewById(R.id.qr_code_image)).getDrawable();
        if (!(shown instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap image = ((BitmapDrawable) shown).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /** Android's readlink, which Robolectric's Linux lacks: where a link such as /proc/self/fd/N points. */
    @Implements(value = Linux.class, isInAndroidSdk = false)
    public static class ReadLink extends ShadowLinux {
        @Implementation
        protected String readlink(String path) throws java.io.IOException {
            return java.nio.file.Files.readSymbolicLink(new File(path).toPath()).toString();
        }
    }

    @Test
    public void serve() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        fill();
        boolean share = "share".equals(System.getProperty("oldphone.mode"));
        onHomeWifi(app);

        // the user's start: the launcher to the landing screen, then Send; or two photos shared
        // from the gallery into the app (SEND_MULTIPLE), which opens the QR screen by itself
        ScreenWalker walker = new ScreenWalker();
        Intent first = walker.launchIntent();
        if (share) {
            ArrayList<Uri> photos = new ArrayList<Uri>();
            for (String name : SHARED) {
                photos.add(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), name)));
            }
            first = ScreenWalker.resolved(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
                    .putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos).setPackage(app.getPackageName()));
        }
        Activity landing = walker.open(walker.startUpTo(first, MobileContentTransferIntro.class));
        if (!share) {
            landing.findViewById(R.id.intro_create_button).performClick();
        }
        Intent next = walker.nextStarted(20000);
        Activity qr = walker.open(next);
        say("SCREEN " + qr.getClass().getSimpleName() + " null");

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
        // the QR screen stays open (resumed) while the screens the app starts show over it
        long end = System.currentTimeMillis() + 300000;
        String code = null;
        String nearby = null;
        Activity shown = qr;
        ActivityController<? extends Activity> screen = null;
        String lastText = null;
        while (!quit[0] && System.currentTimeMillis() < end) {
            next = walker.nextStarted(200);
            if (code == null && (code = qrText(qr)) != null) {
                say("QR " + code);
            }
            String remote = storedRemoteMessage(app);
            if (!remote.startsWith("null ") && !remote.equals(nearby)) {
                say("NEARBY " + (nearby = remote));
            }
            if (next != null) {
                String name = next.getComponent().getClassName();
                if (screen != null && shown.getClass().getName().equals(name)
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
            String line = "TEXT " + shown.getClass().getSimpleName() + " " + String.join(" | ", ScreenWalker.visibleTexts(shown));
            if (!line.equals(lastText)) {
                say(line);
                lastText = line;
            }
        }
    }
}
