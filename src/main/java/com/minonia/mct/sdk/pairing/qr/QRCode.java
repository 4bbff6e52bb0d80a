package com.minonia.mct.sdk.pairing.qr;

/**
 * Pairing data carried in a QR code as one comma-separated string: os code, name, port, ssid,
 * passphrase, extra. toString writes fields in this order and the String constructor reads them back
 * in the same order.
 */
public class QRCode {

    /** The OS a QR code's phone runs. */
    public enum Os {
        android, ios, windows, blackberry, unknown
    }

    private final QRCode.Os os;
    private final String name;
    private final int port;
    private final String ssid;
    private final String passphrase;
    private final String extra;
    private final String unused;

    public QRCode(QRCode.Os os, String name, int port, String ssid, String passphrase, String extra) {
        this.os = os;
        this.name = name;
        this.port = port;
        this.ssid = ssid;
        this.passphrase = passphrase;
        this.extra = extra;
        this.unused = "";
    }

    public QRCode(String code) {
        // String.split drops trailing empty fields, so "i,phone,,," yields two elements; port then
        // becomes 0 and ssid, passphrase and extra become "".
        String[] arr = code.split(",");
        this.os = arr.length > 0 ?
                (arr[0].compareToIgnoreCase("i") == 0 ? QRCode.Os.ios :
                        (arr[0].compareToIgnoreCase("a") == 0 ? QRCode.Os.android :
                                (arr[0].compareToIgnoreCase("b") == 0 ? QRCode.Os.blackberry :
                                        (arr[0].compareToIgnoreCase("w") == 0 ? QRCode.Os.windows : QRCode.Os.unknown
                                        )))) :
                QRCode.Os.unknown;
        this.name = arr.length > 1 ? arr[1] : "";
        // A present but non-numeric port throws NumberFormatException, so "a,n,,t" fails here
        // because its third field is empty.
        this.port = arr.length > 2 ? Integer.valueOf(arr[2]) : 0;
        this.ssid = arr.length > 3 ? arr[3] : "";
        this.passphrase = arr.length > 4 ? arr[4] : "";
        this.extra = arr.length > 5 ? arr[5] : "";
        this.unused = "";

    }

    @Override
    public String toString() {
        return String.format("%s,%s,%d,%s,%s,%s",
                osToCode(os),
                name,
                port,
                ssid,
                passphrase,
                extra);
    }

    /**
     * unknown maps to "", which the String constructor parses back as unknown.
     */
    public static String osToCode(QRCode.Os os) {
        switch (os) {
            case ios:
                return "i";
            case android:
                return "a";
            case blackberry:
                return "b";
            case windows:
                return "w";
            default:
                return "";
        }

    }

    public final QRCode.Os getOs() {
        return os;
    }

    public final String getName() {
        return name;
    }

    public final int getPort() {
        return port;
    }

    public final String getSsid() {
        return ssid;
    }

    public final String getExtra() {
        return extra;
    }

    public final String getPassphrase() {
        return passphrase;
    }

    public final String getUnused() {
        return unused;
    }

}
