package com.bridato.syncdrive.android.ui.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.ScreenWalker;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientPinEntryActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.MctMdnEntryActivity;
import com.bridato.syncdrive.android.ui.p2p.utils.WifiDirectUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The network checks of the new phone's first screens: Wi-Fi against the hotspot, and the
 * carrier of the number typed for the device scope.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkChecksTest.HotspotWifiManager.class)
public class NetworkChecksTest {

    /** The phone's hotspot, which Robolectric's WifiManager does not keep. */
    @Implements(WifiManager.class)
    public static class HotspotWifiManager extends ShadowWifiManager {
        static boolean hotspotOn;

        @Implementation
        protected boolean isWifiApEnabled() {
            return hotspotOn;
        }
    }

    private Application app;
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a new process: a new pairing, without the old phone of another test in this JVM
        ScreenWalker.newProcess();
        ShadowDialog.reset();
        // the app's start: its launcher session sets up the SDK and binds the transfer service
        ScreenWalker walker = new ScreenWalker();
        assertNotNull(walker.startUpTo(walker.launchIntent(), MobileContentTransferIntro.class));
    }

    @After
    public void tearDown() throws InterruptedException {
        HotspotWifiManager.hotspotOn = false;
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        ScreenWalker.newProcess();
    }

    private <T extends android.app.Activity> T open(Class<T> type) {
        ActivityController<T> screen = Robolectric.buildActivity(type).setup();
        screens.add(screen);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /** The words the dialog shown last shows (title, message); null when none is showing. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        collectText(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view instanceof TextView && view.isShown()) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void withWifiOffTheHotspotDoesNotStandInForWifi() {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        HotspotWifiManager.hotspotOn = true;
        ClientPinEntryActivity entry = open(ClientPinEntryActivity.class);

        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals("the Wi-Fi settings open", Settings.ACTION_WIFI_SETTINGS, next == null ? null : next.getAction());
    }

    @Test
    public void aLostOldPhoneGivesTheNewPhoneItsOwnWifiBack() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // the old phone's network is saved before HomeNet, the one the new phone was on
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"OldPhoneNet\"";
        wifi.addNetwork(saved);
        saved = new WifiConfiguration();
        saved.SSID = "\"HomeNet\"";
        int home = wifi.addNetwork(saved);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("OldPhoneNet");
        shadowOf(wifi).setConnectionInfo(info);
        WifiDirectUtils.setPreviousSsid("HomeNet");
        MobileContentTransferIntro screen = open(MobileContentTransferIntro.class);

        WifiDirectUtils.resetWifiState(screen, screen.mLog, screen.mRoutersList);
        assertEquals("HomeNet is joined again", Pair.create(home, true), shadowOf(wifi).getLastEnabledNetwork());
    }

    @Test
    public void aNumberOutsideTheCarrierGetsTheNetworkWarning() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setLine1Number("+44 7911 123456");
        open(MctMdnEntryActivity.class);
        assertEquals("the message under its title", app.getString(R.string.network_error_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        ShadowDialog.getLatestDialog().dismiss();
        ShadowDialog.reset();
        shadowOf(telephony).setLine1Number("1 (212) 555-0100");
        open(MctMdnEntryActivity.class);
        assertNull("a carrier number gets no warning", dialogText());
    }
}
