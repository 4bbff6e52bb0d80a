package com.vallevel.api.sync.launcher;

/** A service observer that takes the service's start and stop as a connection state. */
public abstract class SyncServiceObserver implements ServiceObserver
{
	public abstract void setConnectionState(SyncConnectionState connectionState);

	@Override
	public void onServiceStarted()
	{
		setConnectionState(SyncConnectionState.AVAILABLE);
	}

	@Override
	public void onServiceStopped()
	{
		setConnectionState(SyncConnectionState.UNAVAILABLE);
	}
}
