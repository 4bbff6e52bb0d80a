package com.vallevel.tools;

/**
 * Calls its callback once the given delay (ms) has passed, unless it is interrupted before.
 */
public class TimeOutThread extends Thread {

    private final long timeout;
    private final TimeOutThread$TimeOutThreadCallback callback;

    public TimeOutThread(long timeout, TimeOutThread$TimeOutThreadCallback callback) {
        this.timeout = timeout;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            return;
        }
        callback.onTimeOut();
    }
}
