package com.vallevel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.vallevel.api.userdirectory.UserDirectory;
import com.vallevel.api.userdirectory.UserDirectoryRetCode;
import com.vallevel.service.impl.SystemPushObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.syncml.SyncMLServer;
import stubs.userdirectory.UserDirectoryServer;

/** A push (GCM stand-in) and an OMA DS server alert (as a text SMS) each start a sync. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushSyncTest {

    private UserDirectoryServer server;
    private SyncMLServer syncServer;
    private CountingProxy syncFront;
    private DeviceServiceHarness harness;
    /** What the app's own threads, a push dispatch among them, throw and leave uncaught. */
    private final List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<Throwable>());

    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        syncServer = new SyncMLServer(0);
        syncServer.addAccount("alice", "secret");
        syncServer.start();
        // counts the SyncML messages that reach the server
        syncFront = new CountingProxy(syncServer.getUrl()).start();
        server = new UserDirectoryServer(0, "alice", "secret", "tok-1", 1000000)
                .setSyncUrl(syncFront.getUrl()).start();
        harness = DeviceServiceHarness.withContacts("device-p");
        org.robolectric.Shadows.shadowOf(harness.app).grantPermissions("android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS");
        UserDirectory userDirectory = harness.openUserDirectory();
        assertEquals(UserDirectoryRetCode.NO_ERROR, harness.login(userDirectory, server.getServiceUrl(), "alice", "secret"));
        // The user's setting: sync at any change, which includes the server's pushes.
        harness.app.getSharedPreferences("syncmanagerprefsfile", Context.MODE_PRIVATE).edit().putInt("SyncAtAnyChange", 5).commit();
    }

    @After
    public void tearDown() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        harness.stopService();
        server.stop();
        syncFront.stop();
        syncServer.stop();
    }

    private void assertSyncStarts() throws Exception {
        assertTrue("a sync reached the SyncML server", harness.pumpUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return syncFront.getLastHeaders() != null;
            }
        }, 14000));
        // what started it: the server
        assertEquals("[server alert]", String.valueOf(syncFront.getLastHeaders().get("x-vox-syncmode")));
    }

    @Test
    public void gcmPushStartsASync() throws Exception {
        // After the login the app registered with GCM and gave its token to the user directory;
        // the server pushes to that token.
        assertTrue("push token sent to the user directory", harness.pumpUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.getPushTokens().isEmpty();
            }
        }, 14000));
        String token = server.getPushTokens().get(server.getPushTokens().size() - 1);
        Bundle data = new Bundle();
        // Sync alert, version "1.1", main type 1, one connector: contacts (1), no mode, no id.
        data.putString("body", "004F312E310101" + "00000001" + "00000000" + "00" + "00");
        assertTrue(GoogleCloudMessaging.deliver(token, data));
        assertSyncStarts();
    }

    @Test
    public void theTokenListenerLeavesThePushDispatchWithoutACrash() throws Exception {
        // The user directory stops listening for tokens from inside its token callback.
        assertTrue("push token sent to the user directory", harness.pumpUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.getPushTokens().isEmpty();
            }
        }, 14000));
        assertFalse("nothing thrown on the dispatch thread", harness.pumpUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !uncaught.isEmpty();
            }
        }, 1000));
    }

    @Test
    public void syncAlertSmsStartsASync() throws Exception {
        // The same alert as a text SMS from the server (GSM SMS-DELIVER, 7-bit), as the system
        // hands it to the app's SMS receiver.
        byte[] pdu = deliverPdu("33600000000", "004F312E310101" + "00000001" + "00000000" + "00" + "00");
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {pdu});
        sms.putExtra("format", "3gpp");
        new SystemPushObserver().onReceive(harness.app, sms);
        assertSyncStarts();
    }

    @Test
    public void settingsSmsSetsTheSyncServer() throws Exception {
        final SharedPreferences prefs = harness.app.getSharedPreferences("syncmanagerprefsfile", Context.MODE_PRIVATE);
        final String url = "http://127.0.0.1:1/pushed";
        // Settings 1.1, one setting: global group (0), server URL (2), a string.
        ByteArrayOutputStream settings = new ByteArrayOutputStream();
        settings.write(new byte[] {0, 1, 1, 0, 2, 1, (byte) url.length()});
        settings.write(url.getBytes("US-ASCII"));
        String text = "0051312E31" + java.util.Base64.getEncoder().encodeToString(settings.toByteArray()) + "00";
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {deliverPdu("33600000000", text)});
        sms.putExtra("format", "3gpp");
        new SystemPushObserver().onReceive(harness.app, sms);
        assertTrue("the pushed server URL is saved", harness.pumpUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return url.equals(prefs.getString("prefsyncserverurl", null));
            }
        }, 14000));
    }

    /** A GSM 03.40 SMS-DELIVER PDU (no SMSC, international originator, default alphabet). */
    private static byte[] deliverPdu(String originator, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00); // no SMSC address
        out.write(0x04); // SMS-DELIVER, no more messages
        out.write(originator.length());
        out.write(0x91);
        String digits = originator.length() % 2 == 0 ? originator : originator + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            int lo = Character.digit(digits.charAt(i), 16);
            int hi = Character.digit(digits.charAt(i + 1), 16);
            out.write((hi << 4) | lo);
        }
        out.write(0x00); // PID
        out.write(0x00); // DCS: GSM 7 bit
        out.write(new byte[] {0x52, 0x21, 0x51, 0x21, 0x43, 0x00, 0x00}, 0, 7); // 2025-12-15 12:34:00
        out.write(text.length());
        // pack the septets (digits and capital letters are the same in the GSM default alphabet)
        int acc = 0;
        int bits = 0;
        for (int i = 0; i < text.length(); i++) {
            acc |= (text.charAt(i) & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xFF);
                acc >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            out.write(acc & 0xFF);
        }
        return out.toByteArray();
    }
}
