package com.bridato.syncdrive.android.ui.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;

import org.junit.Test;

/**
 * PIN pairing: the old phone keys its server with the PIN it shows (ContentTransferServerPinActivity)
 * and the new phone derives its key from what the user types (ClientPinEntryActivity). Only the
 * same PIN gives the same key, so a wrong PIN cannot open the session.
 */
public class PinPairingKeyTest {

    @Test
    public void typedPinGivesTheServersKeyAndAWrongPinDoesNot() {
        String serverKey = MobileContentTransferUtils.createEncryptionKey("4821", false);
        assertEquals(16, serverKey.length());
        assertEquals(serverKey, MobileContentTransferUtils.parseAccessCode(" 48-21 ", false));
        assertNotEquals(serverKey, MobileContentTransferUtils.parseAccessCode("4812", false));
        assertNull(MobileContentTransferUtils.parseAccessCode("", false));
    }
}
