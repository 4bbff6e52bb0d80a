/*
 * Turns status broadcasts into observer callbacks. onReceive accepts only its own action and reads
 * the transfer counters from the intent extras. It passes a short status line, plus a multi-line
 * dump of every field, to the StatusObserver. Matching broadcasts are dropped until setObserver is
 * called, and the logger is optional.
 */
package com.minonia.mct.android.ui.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.minonia.util.Log;

public class StatusUpdateReceiver extends BroadcastReceiver {
	
	private static final String TAG = "StatusUpdateReceiver";
	/**
	 * Static and shared by every receiver instance. It is pre-incremented for each forwarded
	 * update, so the first is numbered 1, and it is never reset.
	 */
	public static int updateCount = 0;
	
	private Log logger;
	private StatusObserver observer = null;
	
	
	
	public final void setObserver(StatusObserver observer) {
		this.observer = observer;
	}
	
	public final void setLogger(Log log) {
		this.logger = log;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (logger != null && observer != null) {
			logger.i(TAG, "onReceiver(%s) is triggered. action=%s", observer.getStatusLabel(), action);
		}
		
		if ("com.minonia.mct.android.ui.launcher.StatusUpdateReceiver".equals(action)) {
		
			if (observer != null) {
				Bundle extras = intent.getExtras();
			
	            // Defaults used when the intent carries no extras: the observer then gets event 0,
	            // empty strings and zero counters.
	            int event = 0;
	            String eventDsc = "";
	            long timestamp = 0;
	            String eta = "";
	            int transferProgress = 0;
	            String dataCategories = "";
	            long totalBytes = 0;
	            long completedBytes = 0;
	            int totalFiles = 0;
	            int completedFiles = 0;
	            int errorFiles = 0;
	
	            String currentCategory = "";
	            long curCatCompletedBytes = 0;
	            long curCatTotalBytes = 0;
	            int curCatTotalFiles = 0;
	            int curCatCompletedFiles = 0;
	            int curCatErrorFiles = 0;
	
	            int listeningPort = 0;
	            String message = "";
	
	            // A key missing from a present Bundle yields 0 for ints and longs and null for
	            // strings, so eventDsc, eta or message may reach the observer as null and print as
	            // "null".
	            if (extras != null) {
					event = extras.getInt("MCT_EVENT_ID");
					eventDsc = extras.getString("MCT_EVENT_ID_DSC");
					timestamp = extras.getLong("MCT_EVENT_TIMESTAMP");
					eta = extras.getString("MCT_EVENT_ETA");
					transferProgress = extras.getInt("MCT_EVENT_TRANSFER_PROGRESS");
					dataCategories = extras.getString("MCT_EVENT_DATA_CATEGORIES");
					totalBytes = extras.getLong("MCT_EVENT_DATA_TOTAL_BYTES");
					completedBytes = extras.getLong("MCT_EVENT_DATA_COMPLETED_BYTES");
					totalFiles = extras.getInt("MCT_EVENT_DATA_TOTAL_FILES");
					completedFiles = extras.getInt("MCT_EVENT_DATA_COMPLETED_FILES");
					errorFiles = extras.getInt("MCT_EVENT_DATA_ERROR_FILES");
					currentCategory = extras.getString("MCT_EVENT_CURRENT_CATEGORY");
					curCatCompletedBytes = extras.getLong("MCT_EVENT_DATA_COMPLETED_BYTES_CATEGORY");
					curCatTotalBytes = extras.getLong("MCT_EVENT_DATA_TOTAL_BYTES_CATEGORY");
					curCatTotalFiles = extras.getInt("MCT_EVENT_DATA_TOTAL_FILES_CATEGORY");
					curCatCompletedFiles = extras.getInt("MCT_EVENT_DATA_COMPLETED_FILES_CATEGORY");
					curCatErrorFiles = extras.getInt("MCT_EVENT_DATA_ERROR_FILES_CATEGORY");
					listeningPort = extras.getInt("MCT_EVENT_LISTENING_PORT");
					message = extras.getString("MCT_EVENT_ERROR_MSG");
				}
				
				// Only currentCategory is normalized, which keeps "null" out of the status line
				// for it.
				if (currentCategory == null) {
					currentCategory = "";
				}
				
				// For eventDsc "Copying", category "Photos" and 3 of 10 files done, the status
				// reads "Copying Photos 3 of 10"; with totalFiles 0 the count is left out.
				String status = eventDsc + " " + currentCategory;
				if (totalFiles > 0) {
					status += " " + Integer.toString(completedFiles) + " of " + Integer.toString(totalFiles);
				}
				
				// The details string lists every extra read above, one per line, under an UPDATE
				// header carrying the running count.
				observer.onStatusUpdate(event, eventDsc, status, "\nUPDATE #" + ++updateCount +
						"\nMCT_EVENT_ID = " + event +
						"\nMCT_EVENT_ID_DSC = " + eventDsc +
						"\nMCT_EVENT_TIMESTAMP = " + timestamp +
						"\nMCT_EVENT_ETA = " + eta +
						"\nMCT_EVENT_TRANSFER_PROGRESS = " + transferProgress +
						"\nMCT_EVENT_DATA_CATEGORIES = " + dataCategories +
						"\nMCT_EVENT_DATA_TOTAL_BYTES = " + totalBytes +
						"\nMCT_EVENT_DATA_COMPLETED_BYTES = " + completedBytes +
						"\nMCT_EVENT_DATA_TOTAL_FILES = " + totalFiles +
						"\nMCT_EVENT_DATA_COMPLETED_FILES = " + completedFiles +
						"\nMCT_EVENT_DATA_ERROR_FILES = " + errorFiles +
						"\nMCT_EVENT_CURRENT_CATEGORY = " + currentCategory +
						"\nMCT_EVENT_DATA_COMPLETED_BYTES_CATEGORY = " + curCatCompletedBytes +
						"\nMCT_EVENT_DATA_TOTAL_BYTES_CATEGORY = " + curCatTotalBytes +
						"\nMCT_EVENT_DATA_TOTAL_FILES_CATEGORY = " + curCatTotalFiles +
						"\nMCT_EVENT_DATA_COMPLETED_FILES_CATEGORY = " + curCatCompletedFiles +
						"\nMCT_EVENT_DATA_ERROR_FILES_CATEGORY = " + curCatErrorFiles +
						"\nMCT_EVENT_ERROR_MSG = " + message +
						"\nMCT_EVENT_LISTENING_PORT = " + listeningPort + "\n");
			}
		}
	}
	
}
