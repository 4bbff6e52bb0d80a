package com.vallevel.api.impl;

import android.content.Intent;

/**
 * An API class that receives the events the device service sends to it.
 */
public interface IReceiverEvent {

    void onApiEvent(Intent intent);
}
