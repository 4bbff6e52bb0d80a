package com.vallevel.api.sync.launcher;

/** Told when the sync service starts and stops. */
public interface ServiceObserver
{
	void onServiceStarted();

	void onServiceStopped();
}
