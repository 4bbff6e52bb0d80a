package com.vallevel.transfer.parser.xml;

/**
 * A failed item-list parse. Type 3 is a read or syntax error, 4 a parse stopped by the listener.
 */
public class XmlParserException extends Exception {

    private final int exceptionType;

    public XmlParserException(int exceptionType, Exception cause) {
        super(cause);
        this.exceptionType = exceptionType;
    }

    public final int getExceptionType() {
        return exceptionType;
    }
}
