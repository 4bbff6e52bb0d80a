package com.bridato.syncdrive.android.ui.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.gui.activities.ApplicationUpgradeActivity;
import com.minonia.storage.DataStorage;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app downloads its config from the config server at its first start and caches it; a config
 * that names a newer version than the installed one (1.0.0) opens the upgrade screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigDownloadTest {

    @ClassRule
    public static final ConfigServerRule CONFIG = new ConfigServerRule("9.9.9");

    static SyncDriveApplication startedApp() throws InterruptedException {
        SyncDriveApplication app = (SyncDriveApplication) RuntimeEnvironment.getApplication();
        if (app.configDownload != null) {
            app.configDownload.join(TimeUnit.SECONDS.toMillis(20));
        }
        return app;
    }

    @Test
    public void configIsFetchedAtStartAndCached() throws Exception {
        SyncDriveApplication app = startedApp();
        ApiConfigManager config = app.getObjectGraph().get(ApiConfigManager.class);
        DataStorage storage = app.getObjectGraph().get(DataStorage.class);

        assertTrue(CONFIG.server.getRequests().toString(), CONFIG.server.getRequests().contains("/config/client.xml"));
        assertTrue(new File(storage.getFileConfigPath()).isFile());
        assertTrue(new File(storage.getSecondaryConfigPath()).isFile());
        assertEquals("9.9.9", config.getMandatoryVersion());
        assertNotEquals(-1L, config.getLastConfigDownloadTime());
    }

    @Test
    public void newerVersionOpensTheUpgradeScreen() throws Exception {
        SyncDriveApplication app = startedApp();
        // A config a day old is refreshed when a screen comes to the front.
        app.getSharedPreferences("client_config_download_time", 0).edit().putLong("client_config_download_time", 0L).commit();

        ActivityController<ApplicationUpgradeActivity> screen = Robolectric.buildActivity(ApplicationUpgradeActivity.class).setup();
        Intent next = UpgradeCheck.waitForStartedActivity(screen.get());

        assertEquals(ApplicationUpgradeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("mandatory_update", false));
        assertEquals("http://127.0.0.1:8087/upgrade", next.getStringExtra("failure.updUrl"));
    }
}
