package com.minonia.mct.sdk.content.transfer;

/**
 * Kinds of transfer failure, found by the exception name in an error's text. The weight is what a
 * failure adds to an item's error count, so that storage and connection problems use up the
 * retries sooner.
 */
public enum NetworkException {
    SocketTimeout("SocketTimeoutException", 101, "Timed out waiting for the other phone", 1),
    ConnectionRefused("ConnectException", 102, "Connection to the other phone refused", 2),
    UnknownHost("UnknownHostException", 103, "Other phone not found on the network", 3),
    SecureConnection("SSLException", 104, "Secure connection failed", 3),
    ConnectionReset("SocketException", 105, "Connection to the other phone lost", 2),
    EndOfStream("EOFException", 106, "Transfer ended early", 1),
    FileNotFound("FileNotFoundException", 107, "File could not be stored", 5),
    NoSpace("ENOSPC", 108, "No space left on the phone", 5),
    MiscCommunicationError("MiscCommunicationError", 100, "Communication error", 1);

    private final String name;
    private final int retCode;
    private final String description;
    private final int weight;

    NetworkException(String name, int retCode, String description, int weight) {
        this.name = name;
        this.retCode = retCode;
        this.description = description;
        this.weight = weight;
    }

    public final String getName() {
        return name;
    }

    public final int getRetCode() {
        return retCode;
    }

    public final String getDescription() {
        return description;
    }

    public final int getWeight() {
        return weight;
    }
}
