package com.bridato.syncdrive.android.ui.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.bridato.syncdrive.android.ui.p2p.vouchers.VoucherHandler;
import com.minonia.android.auth.AuthenticationHelper;
import com.minonia.android.transport.NetworkStatusProvider;
import com.minonia.android.transport.http.ClientConfiguration;
import com.minonia.android.transport.http.ConnectionClientFactory;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.android.transport.http.HttpRequestHelper;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.voucher.VoucherServerStandIn;

/**
 * The voucher check before pairing (job 9), through VoucherHandler as MctVoucherEntryActivity
 * joins it, against the voucher server stand-in that R.string.mct_voucher_server_url points at.
 * The voucher is a purchase check: a refused code must leave pairing locked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VoucherCheckTest {

    private VoucherServerStandIn server;
    private VoucherHandler handler;

    @Before
    public void setUp() throws Exception {
        server = new VoucherServerStandIn(8089).start();
        Context context = RuntimeEnvironment.getApplication();
        Log log = new LogImpl();
        AuthenticationHelper authHelper = new AuthenticationHelper(new AuthenticationStorage(context, log, false));
        NetworkStatusProvider networkStatus = new NetworkStatusProvider(context);
        HttpRequest httpRequest = new HttpRequest(log,
                new ConnectionClientFactory(log, networkStatus, new HttpRequestHelper(log, authHelper)).create(),
                networkStatus, new ClientConfiguration(log, "mct-test"), authHelper, false, false, 443, 30000, 1000, 3, "mct-test");
        handler = new VoucherHandler(context, log, httpRequest);
        handler.loadCache();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void refusedVoucherKeepsPairingLocked() {
        assertTrue(handler.isServerUrlSet());
        assertEquals(-10, handler.validateVoucher("CARD-1234"));
        assertEquals(1, server.getRequestCount());
        assertTrue(VoucherHandler.isCacheEmpty());
    }

    @Test
    public void emptyCodeIsRefusedWithoutAsking() {
        assertEquals(-12, handler.validateVoucher(""));
        assertEquals(0, server.getRequestCount());
        assertTrue(VoucherHandler.isCacheEmpty());
    }
}
