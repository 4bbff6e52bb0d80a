/*
 * Receives result codes from the service and turns each into a launcher action: reconnect,
 * startApi or stopApi. Any other code does nothing, beyond a log line when logging is on.
 */
package com.vallevel.api.impl;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.vallevel.app.CoreConfig;

/**
 * Receiver of the results sent by the service to the api launcher
 */
@SuppressLint("ParcelCreator")
public class DefaultApiLauncher$MyResultReceiver extends ResultReceiver {

	final DefaultApiLauncher launcher;

	public DefaultApiLauncher$MyResultReceiver(DefaultApiLauncher launcher, Handler handler) {
		// The handler decides the callback thread; the launcher passes one on the main looper, so
		// onReceiveResult runs on the main thread.
		super(handler);
		this.launcher = launcher;
	}

	@Override
	protected void onReceiveResult(int a_ResultCode, Bundle a_ResultData) {

		if (DefaultApiLauncher.logEnabled)
			Log.i(CoreConfig.serviceName,"DefaultApiLauncher" +" - "+"onReceiveResult"+" - a_ResultCode = " + a_ResultCode);

		// 1: force reconnection, 2: api launcher arrived, 3: exit UI
		if (a_ResultCode == 1) {
			launcher.reconnect();
		} else {
			if (a_ResultCode == 2) {
				DefaultApiLauncher.startApi(launcher);
			} else {
				if (a_ResultCode == 3) {
					DefaultApiLauncher.stopApi(launcher);
				}
			}
		}
	}
}
