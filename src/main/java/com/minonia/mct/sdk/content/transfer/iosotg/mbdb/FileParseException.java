package com.minonia.mct.sdk.content.transfer.iosotg.mbdb;

/** The manifest file is not in the expected format. */
public class FileParseException extends Exception {
    public FileParseException(String message) {
        super(message);
    }
}
