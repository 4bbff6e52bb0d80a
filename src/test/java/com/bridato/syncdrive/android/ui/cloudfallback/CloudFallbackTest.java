package com.bridato.syncdrive.android.ui.cloudfallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentRestoreActivity;
import com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentUploadActivity;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractSelectDynamicContentActivity;
import com.minonia.mct.android.ui.MctLauncherWrapper;
import com.minonia.mct.android.ui.launcher.LauncherIntentService;
import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.content.PhoneProvider;
import com.minonia.mct.sdk.content.transfer.utilities.TransferService;
import com.minonia.mct.sdk.transfer.UsageInfo;
import com.minonia.mct.ui.adapters.MctSelection;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.cloudstore.CloudStoreStandIn;

/**
 * The cloud fallback from the launcher's cloud session (MctLauncherWrapper.startCloud): the old
 * phone's upload screens put the chosen photos into the local cloud store; the new phone's restore
 * screens bring them back, and report a store that is down.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudFallbackTest {
    private Application app;
    private CloudStoreStandIn store;
    private String token;
    private final List<File> photos = new ArrayList<File>();
    private ServiceController<LauncherIntentService> session;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        PhoneProvider.install();
        // the phone has room and is on Wi-Fi
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setBSSID("02:00:00:00:01:00");
        shadowOf(info).setInetAddress(java.net.InetAddress.getByAddress(new byte[] { (byte) 192, (byte) 168, 0, 10 }));
        shadowOf(info).setSupplicantState(android.net.wifi.SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        // a launcher session another test left open would refuse ours
        Robolectric.buildService(LauncherIntentService.class,
                new Intent(app, LauncherIntentService.class).putExtra("RESET_COMMAND", "true")).create().startCommand(0, 1);
        store = new CloudStoreStandIn(Files.createTempDirectory("cloudstore").toFile(), 0).start();
        token = store.issueToken();
        app.getSharedPreferences("mctsdk", 0).edit().putString("dv_server_url", store.baseUrl()).commit();
        Intent service = new Intent(app, TransferService.class);
        IBinder binder = Robolectric.buildService(TransferService.class, service).create().get().onBind(service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(app, TransferService.class), binder);
    }

    @After
    public void tearDown() {
        endSession();
        store.stop();
    }

    /** The launcher's reset command ends the session (its service keeps one session at a time). */
    private void endSession() {
        if (session != null) {
            session.withIntent(new Intent(app, LauncherIntentService.class).putExtra("RESET_COMMAND", "true"))
                    .startCommand(0, 2);
            session = null;
        }
    }

    private void addPhoto(String name, String content) throws Exception {
        File photo = new File(app.getExternalFilesDir(null), "DCIM/" + name);
        photo.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(photo);
        out.write(content.getBytes("UTF-8"));
        out.close();
        ContentValues image = new ContentValues();
        image.put("_data", photo.getAbsolutePath());
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        photos.add(photo);
    }

    private static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the launcher's cloud session and returns the screen it opens. */
    private Intent startCloudSession(String mode, final String screen) throws Exception {
        MctLauncherWrapper.init(app).startCloud(mode, token);
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !"cloud".equals(started.getStringExtra("TRANSFER_TYPE")));
        assertNotNull(started);
        endSession();
        session = Robolectric.buildService(LauncherIntentService.class, started).create().startCommand(0, 1);
        final Intent[] opened = new Intent[1];
        assertTrue("the session opens " + screen, waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && screen.equals(next.getComponent().getClassName())) {
                        opened[0] = next;
                    }
                }
                return opened[0] != null;
            }
        }, 15000));
        return opened[0];
    }

    private Intent nextScreen(final Class<? extends Activity> screen, long millis) throws Exception {
        final Intent[] opened = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                        opened[0] = next;
                    }
                }
                return opened[0] != null;
            }
        }, millis);
        return opened[0];
    }

    private static boolean listed(final AbstractSelectDynamicContentActivity screen, final String key) throws Exception {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.adapter != null && screen.adapter.findByKey(key) != null;
            }
        }, 15000);
    }

    private static boolean enabled(final View button) throws Exception {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.isEnabled();
            }
        }, 5000);
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || dialog.getWindow() == null ? "" : text(dialog.getWindow().getDecorView());
    }

    private static String text(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The old phone's upload screens put the photos, with the rest of the default selection, into the store. */
    private void uploadPhotos() throws Exception {
        long photoBytes = 0;
        for (File photo : photos) {
            photoBytes += photo.length();
        }
        Intent screen = startCloudSession("source", ContentUploadActivity.class.getName());
        ContentUploadActivity upload = Robolectric.buildActivity(ContentUploadActivity.class, screen).setup().get();
        assertTrue("photos offered", listed(upload, "photos.sync"));
        MctSelection photoRow = upload.adapter.findByKey("photos.sync");
        assertEquals(photos.size(), photoRow.getCount());
        assertTrue(enabled(upload.findViewById(com.bridato.syncdrive.android.ui.R.id.transfer_button)));
        upload.findViewById(com.bridato.syncdrive.android.ui.R.id.transfer_button).performClick();
        Intent progress = nextScreen(com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentUploadInProgressActivity.class, 10000);
        assertNotNull("upload in progress", progress);
        Robolectric.buildActivity(com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentUploadInProgressActivity.class, progress).setup();
        assertNotNull("upload done", nextScreen(
                com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentUploadEndSummaryActivity.class, 30000));
        UsageInfo usage = Mct.getInstance().getUsageInfo("cloud");
        assertTrue("usage counts the photos", usage.getUsed() >= photoBytes);
    }

    /** The text repeated to at least the given length. */
    private static String photoBytes(String text, int length) {
        StringBuilder bytes = new StringBuilder();
        while (bytes.length() < length) {
            bytes.append(text);
        }
        return bytes.toString();
    }

    @Test
    public void uploadScreensStoreTheChosenPhotosAndRestoreScreensBringThemBack() throws Exception {
        addPhoto("beach.jpg", photoBytes("beach photo bytes ", 20000));
        addPhoto("hill.jpg", photoBytes("hill photo bytes, a few more ", 30000));
        uploadPhotos();

        // the photos leave the phone; the restore screens bring them back
        List<byte[]> contents = new ArrayList<byte[]>();
        for (File photo : photos) {
            contents.add(Files.readAllBytes(photo.toPath()));
            assertTrue(photo.delete());
        }
        // a new phone: nothing in its download folder, the phone's shared storage
        FileUtils.cleanDirectory(Environment.getExternalStorageDirectory());
        Intent screen = startCloudSession("target", ContentRestoreActivity.class.getName());
        ContentRestoreActivity restore = Robolectric.buildActivity(ContentRestoreActivity.class, screen).setup().get();
        assertTrue("photos offered for restore", listed(restore, "photos.sync"));
        assertTrue("the free space holds the photos: Transfer is on", enabled(restore.findViewById(com.bridato.syncdrive.android.ui.R.id.transfer_button)));
        restore.findViewById(com.bridato.syncdrive.android.ui.R.id.transfer_button).performClick();
        Intent progress = nextScreen(com.bridato.syncdrive.android.ui.cloudfallback.activities.RestoreInProgressActivity.class, 10000);
        assertNotNull("restore in progress", progress);
        draw(Robolectric.buildActivity(com.bridato.syncdrive.android.ui.cloudfallback.activities.RestoreInProgressActivity.class, progress).setup().get());
        final List<byte[]> expected = contents;
        assertTrue("both photos restored into the phone's storage", waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (int i = 0; i < photos.size(); i++) {
                    if (restoredCopy(photos.get(i), expected.get(i)) == null) {
                        return false;
                    }
                }
                return true;
            }
        }, 30000));
        Intent done = nextScreen(com.bridato.syncdrive.android.ui.cloudfallback.activities.RestoreCompletedActivity.class, 30000);
        assertNotNull("restore done", done);
        Activity completed = Robolectric.buildActivity(com.bridato.syncdrive.android.ui.cloudfallback.activities.RestoreCompletedActivity.class, done).setup().get();
        draw(completed);
        assertTrue(((TextView) completed.findViewById(com.bridato.syncdrive.android.ui.R.id.action_button)).getText().length() > 0);
    }

    /** One layout pass of the screen's window, as its first frame does. */
    private static void draw(Activity screen) {
        View window = screen.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 720, 1280);
    }

    /** A file with the photo's name and content somewhere in the phone's shared storage. */
    private static File restoredCopy(File photo, byte[] content) throws Exception {
        return find(Environment.getExternalStorageDirectory(), photo.getName(), content);
    }

    private static File find(File dir, String name, byte[] content) throws Exception {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File c : children) {
                File found = c.isDirectory() ? find(c, name, content)
                        : c.getName().equals(name) && Arrays.equals(content, Files.readAllBytes(c.toPath())) ? c : null;
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void restoreLargerThanTheFreeSpaceDoesNotStart() throws Exception {
        addPhoto("big.jpg", photoBytes("big photo bytes ", 3 * 4096));
        uploadPhotos();

        // the new phone has one 4 KB block free, less than the photo
        ShadowStatFs.registerStats("/", 1 << 20, 1, 1);
        Intent screen = startCloudSession("target", ContentRestoreActivity.class.getName());
        ContentRestoreActivity restore = Robolectric.buildActivity(ContentRestoreActivity.class, screen).setup().get();
        assertTrue("photo offered for restore", listed(restore, "photos.sync"));
        View transfer = restore.findViewById(com.bridato.syncdrive.android.ui.R.id.transfer_button);
        assertTrue(restore.adapter.getCheckedCount() > 0);
        assertFalse("no room: Transfer stays disabled", enabled(transfer));
        assertNull("the restore does not start", nextScreen(
                com.bridato.syncdrive.android.ui.cloudfallback.activities.RestoreInProgressActivity.class, 500));
    }

    @Test
    public void restoreWithTheStoreStoppedEndsInRestoreFailed() throws Exception {
        Intent screen = startCloudSession("target", ContentRestoreActivity.class.getName());
        store.stop();
        Robolectric.buildActivity(ContentRestoreActivity.class, screen).setup();
        assertTrue("Restore Failed dialog", waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialogText().contains("Restore Failed");
            }
        }, 15000));
        assertTrue(dialogText().contains("Not able to connect to cloud"));
    }
}
