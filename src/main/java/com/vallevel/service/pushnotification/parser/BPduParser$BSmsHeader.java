package com.vallevel.service.pushnotification.parser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * Classe permettant de décoder l'udh du message sms.
 *
 */
public class BPduParser$BSmsHeader {

    /**
     * Concat ref obj (will be non-null if a valid concat ref elt exists).
     */
    public BPduParser$BSmsHeader.ConcatRef concatRef;

    /**
     * port addrs obj (will be non-null if an app addrs elt exists).
     */
    public BPduParser$BSmsHeader.PortAddrs portAddrs;

    /** Misc elts: instances of MiscElt. */
    public ArrayList<BPduParser$BSmsHeader.MiscElt> miscElts;

    /**
     * Value of information element 0x24.
     */
    public int destinationPort;

    /**
     * Value of information element 0x25.
     */
    public int messageCount;


    /**
     * Constructor: empty.
     */
    public BPduParser$BSmsHeader() {
        this.miscElts = new ArrayList<BPduParser$BSmsHeader.MiscElt>();
    }

    /**
     * Décode les éléments d'information de l'UDH.
     *
     * @param data tableau d'octet à parser.
     * @return L'objet header
     */
    public static BPduParser$BSmsHeader parse(byte[] data) {
        ByteArrayInputStream inStream = new ByteArrayInputStream(data);

        BPduParser$BSmsHeader userDataHeader = new BPduParser$BSmsHeader();

        // Each element is id, length, then data. read() returns -1 once the stream is exhausted,
        // so fields of a truncated element come out as -1 instead of throwing.
        while (inStream.available() > 0) {
            int id = inStream.read();
            int infoLength = inStream.read();

            switch(id) {
                // Known elements read a fixed number of bytes and do not use infoLength.
                case 0x04: { // Application port addressing scheme, 8 bit address

                    BPduParser$BSmsHeader.PortAddrs portAddrs =
                        new BPduParser$BSmsHeader.PortAddrs();
                    portAddrs.destPort = inStream.read();
                    portAddrs.origPort = inStream.read();
                    portAddrs.areEightBits = true;
                    // A later port element replaces an earlier one; the same holds for concatRef.
                    userDataHeader.portAddrs = portAddrs;
                    break;
                }

                case 0x05: { // Application port addressing scheme, 16 bit address
                    BPduParser$BSmsHeader.PortAddrs portAddrs =
                        new BPduParser$BSmsHeader.PortAddrs();
                    // Big-endian: bytes 0x19 0x8F give port 6543.
                    portAddrs.destPort = (inStream.read() << 8) |
                                        inStream.read();
                    portAddrs.origPort = (inStream.read() << 8) |
                                        inStream.read();
                    portAddrs.areEightBits = false;
                    userDataHeader.portAddrs = portAddrs;
                    break;
                }

                case 0x00: { // Concatenated short message, 8-bit reference number
                    BPduParser$BSmsHeader.ConcatRef concatRef = new BPduParser$BSmsHeader.ConcatRef();
                    concatRef.refNumber = inStream.read();
                    concatRef.msgCount = inStream.read();
                    concatRef.seqNumber = inStream.read();
                    concatRef.isEightBits = true;

                    // A reference with a zero count, a zero sequence, or a sequence beyond the
                    // count is dropped and concatRef stays null, so the part is handled as a
                    // single SMS.
                    if (concatRef.msgCount != 0
                        && concatRef.seqNumber != 0
                        && concatRef.seqNumber <= concatRef.msgCount) {
                        userDataHeader.concatRef = concatRef;
                    }
                    break;
                }

                case 0x08: { // Concatenated short message, 16-bit reference number
                    BPduParser$BSmsHeader.ConcatRef concatRef = new BPduParser$BSmsHeader.ConcatRef();
                    // Reference is big-endian over two bytes.
                    concatRef.refNumber = (inStream.read() << 8) |
                            inStream.read();
                    concatRef.msgCount = inStream.read();
                    concatRef.seqNumber = inStream.read();
                    concatRef.isEightBits = false;

                    if (concatRef.msgCount != 0
                            && concatRef.seqNumber != 0
                            && concatRef.seqNumber <= concatRef.msgCount) {
                        userDataHeader.concatRef = concatRef;
                    }
                    break;
                }

                case 0x24: {
                    userDataHeader.destinationPort = inStream.read();
                    break;
                }

                case 0x25: {
                    userDataHeader.messageCount = inStream.read();
                    break;
                }

                default: { // Unsupported information element, ignore it
                        // infoLength is -1 only when the stream ended right after the id.
                        if (infoLength < 0) {
                            break;
                        }
                        BPduParser$BSmsHeader.MiscElt miscElt = new BPduParser$BSmsHeader.MiscElt();
                        miscElt.id = id;
                        miscElt.data = new byte[infoLength];
                        // If fewer bytes remain than infoLength, the rest of miscElt.data stays
                        // zero.
                        inStream.read(miscElt.data, 0, infoLength);
                        userDataHeader.miscElts.add(miscElt);
                    break;
                }

            }

        }

        return userDataHeader;
    }

    /** The concatenation element of the header. */
    public static class ConcatRef {
        public int refNumber;
        public int seqNumber;
        public int msgCount;
        public boolean isEightBits;
    }

    /** The application port element of the header. */
    public static class PortAddrs {
        public int destPort;
        public int origPort;
        public boolean areEightBits;
    }

    /** Any other element of the header. */
    public static class MiscElt {
        public int id;
        public byte[] data;
    }
}
