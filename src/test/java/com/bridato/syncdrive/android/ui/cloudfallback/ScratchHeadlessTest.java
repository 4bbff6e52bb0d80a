package com.bridato.syncdrive.android.ui.cloudfallback;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import com.minonia.mct.android.ui.launcher.LauncherIntentService;
import com.minonia.mct.sdk.content.PhoneProvider;
import com.minonia.mct.sdk.content.transfer.utilities.TransferService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import stubs.cloudstore.CloudStoreStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScratchHeadlessTest {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhoneProvider.install();
        for (String n : new String[] {"beach.jpg", "hill.jpg"}) {
            File photo = new File(app.getFilesDir(), "DCIM/" + n);
            photo.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(photo);
            out.write(("photo " + n).getBytes());
            out.close();
            ContentValues image = new ContentValues();
            image.put("_data", photo.getAbsolutePath());
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        }
        File root = java.nio.file.Files.createTempDirectory("store").toFile();
        CloudStoreStandIn store = new CloudStoreStandIn(root, 0).start();
        String token = store.issueToken();
        app.getSharedPreferences("mctsdk", 0).edit().putString("dv_server_url", store.baseUrl()).commit();
        Intent si = new Intent(app, TransferService.class);
        IBinder binder = Robolectric.buildService(TransferService.class, si).create().get().onBind(si);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(si, new ComponentName(app, TransferService.class), binder);
        Intent i = new Intent(app, LauncherIntentService.class);
        i.putExtra("UI_MODE", "hide"); i.putExtra("TRANSFER_TYPE", "cloud"); i.putExtra("TRANSFER_MODE", "source");
        i.putExtra("CATEGORY_SELECTION_MODE", "hide"); i.putExtra("CATEGORY_SELECTION", "all.sync:all"); i.putExtra("ACCESS_TOKEN", token);
        Robolectric.buildService(LauncherIntentService.class, i).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
            if (store.getUsed() > 20) { Thread.sleep(3000); break; }
        }
        System.out.println("USED " + store.getUsed());
        java.nio.file.Files.walk(root.toPath()).forEach(p -> System.out.println("STORE " + p));
    }
}
