package com.vallevel.service.pushnotification.parser;

/**
 * Cette classe permet de parser une PDU de donnée reçu par sms Push.
 *
 */
public class BPduParser {

    /**
     * Données de la trame.
     */
    byte[] data;

    /**
     * Index de lecture.
     */
    int position;

    /**
     * Header du sms.
     */
    public BPduParser$BSmsHeader header;

    /**
     * Constructeur.
     *
     * @param pdu tableau de données
     */
    public BPduParser(byte[] pdu) {
        this.data = pdu;
        this.position = 0;
    }

    /**
     * Lit un octet et avance d'autant de positions que sa valeur.
     */
    public final void skipUdhLength() {

        int val = this.readUnsignedByte();

        this.position += val;
    }

    /**
     * Retourne un octet non signé.
     *
     * @return octet courant
     */
    public final int readUnsignedByte() {
        // Past the end of data this throws ArrayIndexOutOfBoundsException; callers rely on that to
        // detect truncated PDUs.
        return this.data[this.position++] & 0xFF;
    }

    /**
     * Avance sur l'adresse de l'émetteur.
     */
    public final void skipAddress() {
        // The length counts digits, not bytes, and position is still on the length byte: 11 digits
        // take 6 bytes, plus the length and type bytes, so 8 are skipped.
        int addressLength = this.data[this.position] & 0xFF;
        this.position += (addressLength + 1) / 2 + 2;
    }

    /**
     * Avance de 7 octets.
     */
    public final void skipTimestamp() {
        this.position += 7;
    }

    /**
     * Construction du header à partir de la partie UDH du message.
     *
     * @param hasUserDataHeader bit indiquant la présence d'un UDH
     */
    public final void parseUdh(boolean hasUserDataHeader) {
        // position sits on the user data length byte, so the UDH length is the next byte. If the
        // header does not fit in data, header stays null.
        int length = this.position + 1;

        if (hasUserDataHeader && length >= 0 && length < this.data.length) {
            int udhLength = this.data[length] & 0xFF;
            if (udhLength <= this.data.length - (length + 1)) {
                byte[] udh = new byte[udhLength];
                System.arraycopy(this.data, length + 1, udh, 0, udh.length);
                this.header = BPduParser$BSmsHeader.parse(udh);
            }
        }
    }

}
