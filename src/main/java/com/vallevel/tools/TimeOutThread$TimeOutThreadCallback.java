package com.vallevel.tools;

/** Told by a TimeOutThread that its delay has passed. */
public interface TimeOutThread$TimeOutThreadCallback {

    void onTimeOut();
}
