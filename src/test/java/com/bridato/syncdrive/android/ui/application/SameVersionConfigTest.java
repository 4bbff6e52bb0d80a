package com.bridato.syncdrive.android.ui.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.gui.activities.ApplicationUpgradeActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A config that names the installed version (1.0.0) opens no upgrade screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SameVersionConfigTest {

    @ClassRule
    public static final ConfigServerRule CONFIG = new ConfigServerRule("1.0.0");

    @Test
    public void installedVersionOpensNoUpgradeScreen() throws Exception {
        SyncDriveApplication app = ConfigDownloadTest.startedApp();
        assertEquals("1.0.0", app.getObjectGraph().get(ApiConfigManager.class).getMandatoryVersion());
        app.getSharedPreferences("client_config_download_time", 0).edit().putLong("client_config_download_time", 0L).commit();

        ApplicationUpgradeActivity screen = Robolectric.buildActivity(ApplicationUpgradeActivity.class).setup().get();

        assertNull(UpgradeCheck.waitForStartedActivity(screen));
    }
}
