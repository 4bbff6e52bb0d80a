/*
 * Receives status updates with a display label, on top of StatusEvents.
 */
package com.minonia.mct.android.ui.launcher;

public interface StatusObserver extends StatusEvents {
	String getStatusLabel();
	void onStatusUpdate(int eventId, String eventIdDsc, String status, String details);
}
