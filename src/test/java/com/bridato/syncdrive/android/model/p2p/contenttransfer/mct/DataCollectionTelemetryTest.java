package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bridato.syncdrive.android.model.application.UncaughtExceptionHelper;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.dc.DataCollectionWrapper;
import com.minonia.mct.android.ui.launcher.dc.DataCollectionEvents.DCEvents;
import com.minonia.mct.android.ui.launcher.dc.DataCollectionUtils;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

import ly.count.android.api.Countly;

/**
 * A transfer's data collection, uploaded the way the transfer screens upload it, reaches Countly
 * (the stand-in) through the instrumentation the app sets up at its start.
 */
@RunWith(RobolectricTestRunner.class)
public class DataCollectionTelemetryTest {

    @Test
    public void transferDataCollectionReachesCountly() {
        SyncDriveApplication app = (SyncDriveApplication) RuntimeEnvironment.getApplication();
        DataCollectionWrapper wrapper = app.getObjectGraph().get(DataCollectionWrapper.class);
        wrapper.getCollection().getDevice().put("model", "Telemetry-Test-Phone");
        wrapper.getCollection().getNetworking().putString("link_type", "WIFI");

        new DataCollectorHandler(app.getObjectGraph().get(Log.class), "", "mct", wrapper.getCollection(),
                wrapper.getPendingCollection(), app, "guid", "secret", "key",
                app.getObjectGraph().get(InstrumentationManager.class), app.getObjectGraph().get(UncaughtExceptionHelper.class))
                .prepareAndUpload();

        boolean deviceSent = false;
        boolean linkSent = false;
        for (Countly.RecordedEvent event : Countly.sharedInstance().getRecordedEvents()) {
            deviceSent |= "MCTDevice".equals(event.key) && event.segmentation.containsValue("Telemetry-Test-Phone");
            linkSent |= "MCTNetworking".equals(event.key) && "WIFI".equals(event.segmentation.get("link_type"));
        }
        assertTrue("device row sent", deviceSent);
        assertTrue("networking row sent", linkSent);
    }

    @Test
    public void theNetworkingRowCarriesTheChannelWidthOfTheConnectedAccessPoint() {
        SyncDriveApplication app = (SyncDriveApplication) RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setRssi(-55);
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult accessPoint = new ScanResult();
        accessPoint.BSSID = "02:00:00:00:00:01";
        accessPoint.channelWidth = ScanResult.CHANNEL_WIDTH_40MHZ;
        shadowOf(wifi).setScanResults(Collections.singletonList(accessPoint));

        DataCollectionUtils.getInstance().recordEvent(app, DCEvents.DC_NETWORKING_DETAIIS, null, null);
        DataCollectionUtils.getInstance().recordEvent(app, DCEvents.DC_UPLOAD, null, null);

        Object width = null;
        for (Countly.RecordedEvent event : Countly.sharedInstance().getRecordedEvents()) {
            if ("MCTNetworking".equals(event.key)) {
                width = event.segmentation.get("channel_width");
            }
        }
        assertEquals("40 MHz, not the signal strength", String.valueOf(ScanResult.CHANNEL_WIDTH_40MHZ), String.valueOf(width));
    }

    @Test
    public void theOtherPhonesErrorsReachCountly() throws Exception {
        SyncDriveApplication app = (SyncDriveApplication) RuntimeEnvironment.getApplication();
        DataCollectionWrapper wrapper = app.getObjectGraph().get(DataCollectionWrapper.class);
        // the other phone's collection arrives as JSON, as the transfer screens receive it
        DataCollection other = new DataCollection();
        other.getErrors().recordError(4711);
        wrapper.setPendingCollection(new DataCollection(other.toJson()));

        new DataCollectorHandler(app.getObjectGraph().get(Log.class), "", "mct", wrapper.getCollection(),
                wrapper.getPendingCollection(), app, "guid", "secret", "key",
                app.getObjectGraph().get(InstrumentationManager.class), app.getObjectGraph().get(UncaughtExceptionHelper.class))
                .prepareAndUpload();

        boolean errorSent = false;
        for (Countly.RecordedEvent event : Countly.sharedInstance().getRecordedEvents()) {
            errorSent |= "MCTErrors".equals(event.key) && "4711".equals(event.segmentation.get("error_code"));
        }
        assertTrue("error row sent", errorSent);
    }
}
