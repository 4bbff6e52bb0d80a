package com.vallevel.service.pushnotification.listener;

import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.pushnotification.parser.BPduParser;
import com.vallevel.service.pushnotification.parser.BPduParser$BSmsHeader;

/**
 * Classe permettant de décoder un message sms type vox à partir d'une PDU.
 *
 */
class BSmsReceiver$BSmsMessage {
    /**
     * Reply path bit.
     */
    private boolean replyPathPresent;

    /**
     * Protocol identifier.
     */
    private int protocolIdentifier;

    /**
     * Data coding scheme.
     */
    private int dataCodingScheme;

    /**
     * Message type.
     */
    private int mti;

    /**
     * Pas d'accesseur public.
     */
    private BSmsReceiver$BSmsMessage() {
        this.replyPathPresent = false;
    }

    /**
     * Returns the UDH of a received PDU, or null when it has no UDH, is not parsed as SMS-DELIVER,
     * or is too short; reading past the array end throws IndexOutOfBoundsException, which is
     * turned into null here.
     */
    static BPduParser$BSmsHeader getHeaderFromPdu(byte[] pdu) {
        try {
            return new BSmsReceiver$BSmsMessage().parsePdu(pdu).header;
        } catch (IndexOutOfBoundsException e) {
            Log.w(CoreConfig.serviceName, "BSmsReceiver - Truncated PDU");
            return null;
        }
    }

    /**
     * Parse PDU.
     * @param pdu
     *            SMS pdu
     *
     * @return current global PDU
     */
    private BPduParser parsePdu(byte[] pdu) {
        BPduParser p = new BPduParser(pdu);

        // In a received PDU the first byte is the length of the leading service centre block; that
        // many bytes follow and are skipped.
        p.skipUdhLength();

        int firstByte = p.readUnsignedByte();


                /*
                     * TP-MTI bit mask: bits 0 and 1.
                     */
        this.mti = firstByte & 0x3;

                /*
                 * Only message types 0 and 3 are parsed, as SMS-DELIVER.
                 */
        switch (this.mti) {
            case 0x00:
            case 0x03: { // SMS-DELIVER
                parseSmsDeliver(p, firstByte);

                break;
            }

            default: {
                Log.w(CoreConfig.serviceName, "BSmsReceiver - Unsupported message type");

                break;
            }

        }

        return p;
    }

    /**
     * Parse SMS-DELIVER message.
     *
     * @param p
     *            PDU
     * @param firstByte
     *            first mark byte
     */
    private void parseSmsDeliver(BPduParser p, int firstByte) {
        // Bit 7 is TP-RP and bit 6 is TP-UDHI, which tells parseUdh whether a header is present.
        this.replyPathPresent = (firstByte & 0x80) == 0x80;

        // The SMS-DELIVER field order is fixed: originator address, PID, DCS, 7-byte timestamp,
        // then user data length and user data.
        p.skipAddress(); // Skip originator address
        this.protocolIdentifier = p.readUnsignedByte();
        this.dataCodingScheme = p.readUnsignedByte();

        if (BSmsReceiver.LOCAL_DEBUG) {
            Log.v(CoreConfig.serviceName, "BSmsReceiver - SMS TP-PID: " + this.protocolIdentifier
                    + " data coding scheme: "
                    + this.dataCodingScheme);
        }

        p.skipTimestamp();
        p.parseUdh((firstByte & 0x40) == 0x40);
    }
}
