package com.bridato.lcc.platform;

/**
 * The client's log.
 */
public interface Log {
    void debug(String tag, String message);

    void info(String tag, String message);

    void warn(String tag, String message);

    void error(String tag, String message, Throwable t);
}
