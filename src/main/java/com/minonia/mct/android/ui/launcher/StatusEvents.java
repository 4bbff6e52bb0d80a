package com.minonia.mct.android.ui.launcher;

/**
 * The launcher status events (MCT_EVENT_ID values of the StatusUpdateReceiver broadcast).
 */
public interface StatusEvents {
	int EVENT_APPLICATION_LAUNCHED = 1;
	int EVENT_APPLICATION_EXITING = 2;
	int EVENT_TARGET_FLOW = 3;
	int EVENT_SOURCE_FLOW = 4;
	int EVENT_SCANNING_COMPLETED = 6;
	int EVENT_PAIRED = 7;
	int EVENT_PAIRING_FAILED = 8;
	int EVENT_TRANSFER_FINISHED = 12;
	int EVENT_START_FAILED = 18;
	int EVENT_SERVER_LISTENING_PORT = 26;
}
