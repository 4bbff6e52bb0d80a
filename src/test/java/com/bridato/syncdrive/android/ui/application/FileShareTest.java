package com.bridato.syncdrive.android.ui.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.minonia.mct.android.ui.launcher.HeadlessMCTHelperRoot;
import com.minonia.mct.android.ui.launcher.LauncherIntentService;
import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.mct.sdk.content.transfer.utilities.TransferService;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface$Stub;
import com.minonia.p2p.containers.FileShareContent;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCollection;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Two files shared from another app (SEND_MULTIPLE into MCTFileSharingActivity) start the app as
 * the sending phone: its launcher session serves just those files, and a new phone reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class FileShareTest {

    @After
    public void exitApp() throws Exception {
        // the process ends: no share is left for the next test of this JVM
        FileShareContent.getInstance().setFileShareMode(false);
        FileShareContent.getInstance().setItemCollection(null);
        FileShareContent.getInstance().setCapacity(false);
        SyncDriveApplication.fileShareContent = null;
        com.minonia.mct.android.ui.MctLauncherWrapper.setFileShareContent(null);
        SyncDrive.cleanup(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + 10000;
        while (HeadlessMCTHelperRoot.isRunning() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static Item photo(String name, int size) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        return new Item(String.valueOf(f.getPath().hashCode()), f.getPath(), "", "pending", f.length(), new Date(f.lastModified()));
    }

    private String mode;

    /** ScreenWalker.nextStarted, noting the mode the launcher session is started in. */
    private Intent nextStarted(ScreenWalker walker, Application app) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            walker.allowRequestedPermissions();
            for (Intent service : shadowOf(app).getAllStartedServices()) {
                if (LauncherIntentService.class.getName().equals(service.getComponent().getClassName())) {
                    mode = service.getStringExtra("TRANSFER_MODE");
                }
            }
            walker.runStartedServices();
            Intent next = shadowOf(app).getNextStartedActivity();
            if ((next != null && next.getComponent() != null) || System.currentTimeMillis() >= end) {
                return next;
            }
            Thread.sleep(50);
        }
    }

    @Test
    public void twoSharedFilesAreServedToTheNewPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final AtomicInteger port = new AtomicInteger();
        MCTBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra("MCT_EVENT_ID", 0) == 26) {
                    port.set(intent.getIntExtra("MCT_EVENT_LISTENING_PORT", 0));
                }
            }
        }, new IntentFilter("com.minonia.mct.android.ui.launcher.StatusUpdateReceiver"));
        ScreenWalker walker = new ScreenWalker();
        walker.grantStartPermissions();
        walker.bindTransferService();
        // two photos shared from another app, taken in as MCTFileSharingActivity does (its path
        // lookup, /proc/self/fd, is Android's), and the app relaunched
        ItemCollection shared = new ItemCollection();
        shared.addItem(photo("one.jpg", 1000), "photos.sync");
        shared.addItem(photo("two.jpg", 2000), "photos.sync");
        FileShareContent content = FileShareContent.getInstance();
        content.setFileShareMode(true);
        content.setItemCollection(shared);
        SyncDriveApplication.fileShareContent = content;

        // the app's start: the landing screen, with the launcher session started as the sender of
        // the shared files
        Intent next = walker.launchIntent();
        for (int screen = 0; next != null && screen < 4; screen++) {
            walker.open(next);
            next = nextStarted(walker, app);
        }
        assertEquals("the app starts as the sending phone of the shared files", "fileshare", mode);
        long end = System.currentTimeMillis() + 20000;
        while (port.get() == 0 && System.currentTimeMillis() < end) {
            walker.nextStarted(100);
        }
        assertTrue("its server listens", port.get() > 0);

        // the new phone reads the sending phone's inventory: the two files
        Intent intent = new Intent(app, TransferService.class);
        TransferServiceRemoteInterface target = TransferServiceRemoteInterface$Stub.asInterface(
                Robolectric.buildService(TransferService.class, intent).create().get().onBind(intent));
        target.connect("p2p", "127.0.0.1", port.get(), false);
        assertNotNull("the sending phone answers", target.getSourceInfo());
        target.getMedia(10000, null, 100000, true);
        assertTrue("inventory read", target.isMediaRetrieved());
        String inventory = com.minonia.p2p.utilities.Utilities.getPreference("inventory");
        assertTrue(inventory, inventory.startsWith("photos.sync:2:"));
    }
}
