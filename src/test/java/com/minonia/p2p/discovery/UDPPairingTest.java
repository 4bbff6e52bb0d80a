package com.minonia.p2p.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class UDPPairingTest {

    @Test
    public void discoveryFindsTheIdentityAnotherInstanceBroadcasts() throws Exception {
        UDPPairing broadcaster = new UDPPairing();
        UDPPairing other = new UDPPairing();
        UDPPairing discoverer = new UDPPairing();
        final CountDownLatch found = new CountDownLatch(1);
        final Identity[] seen = new Identity[1];
        try {
            discoverer.startDiscovery(new Identity("session-42", "target", "127.0.0.1"), 200, new DiscoveryCallback() {
                @Override
                public void onDiscovered(Identity identity) {
                    if (seen[0] == null) {
                        seen[0] = identity;
                    }
                    found.countDown();
                }
            });
            Thread.sleep(300);
            // another pairing on the same network uses another key and must not be reported
            other.startBroadcast(new InetSocketAddress("127.0.0.1", 4000),
                    new Identity("other-session", "phone-B", "Model B", "127.0.0.1", 4000), 1000);
            broadcaster.startBroadcast(new InetSocketAddress("127.0.0.1", 5000),
                    new Identity("session-42", "phone-A", "Model A", "127.0.0.1", 5000), 1000);
            assertTrue("identity found in time", found.await(10, TimeUnit.SECONDS));
            assertEquals("phone-A", seen[0].getIdentifier());
            assertEquals(5000, seen[0].getPort());
        } finally {
            broadcaster.stop();
            other.stop();
            discoverer.stop();
        }
    }
}
