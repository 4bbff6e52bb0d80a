package com.vallevel.tools.xml;

/** An XML stream that could not be read; carries an error code and the cause. */
public class XmlParserException extends Exception {

    private final int code;

    public XmlParserException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
