/*
 * Builds status intents for content-transfer events and sends them through MCTBroadcastManager.
 * The two send methods are shortcuts that call broadcastStatus with no restore details, category
 * or message. broadcastStatus stamps the event id and time, then picks a description from the id.
 * For scanning, inventory, review and transfer events it also adds totals, an estimated time and
 * per-category figures read from RestoreDetails. Some events reuse one intent, send it once per
 * category and return early; the rest fall through to a single send at the end, and send failures
 * are swallowed in sendBroadcast.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.RestoreDetails;

/** A static class for broadcasting content transfer related events. */
public class MctUpdateBroadcast {

	/**
	 * With null details, event 23 sends nothing, and the scanning, inventory-status, review and
	 * transfer events send only their id, time and description.
	 */
	public static void sendEvent(Context iContext, int iEventId) {
		broadcastStatus(iContext, iEventId, null, null, null);
	}

	/**
	 * A non-empty message is stored as the error message, with two exceptions: event 26 needs it
	 * to be a decimal port number, and events 30 to 32 also use it as their description.
	 */
	public static void sendEventWithMessage(Context iContext, int iEventId, String iMessage) {
		broadcastStatus(iContext, iEventId, null, null, iMessage);

	}

	/**
	 * A null context, or an event id with no branch below, returns without sending anything.
	 * iCurrentCategory names the category to report for events 5 and 11, and the category to skip
	 * in the per-category loops of events 6 and 10.
	 */
	public static void broadcastStatus(Context iContext, int iEventId, RestoreDetails iRestoreDetails,
	        String iCurrentCategory, String iMessage) {
		if (iContext == null) {
			return;
		}

		String action = "com.minonia.mct.android.ui.launcher.StatusUpdateReceiver";
		if (TextUtils.isEmpty(action)) {
			return;
		}

		Intent intent = new Intent(action);
		intent.putExtra("MCT_EVENT_ID", iEventId);
		// The time is taken once per call, so every per-category broadcast sent from the same call
		// carries the same timestamp.
		intent.putExtra("MCT_EVENT_TIMESTAMP", System.currentTimeMillis());

		if (!TextUtils.isEmpty(iMessage)) {
			if (26 == iEventId) {
				// Integer.parseInt throws NumberFormatException for a non-numeric message, which
				// leaves this method before anything is sent; "8080" becomes the int 8080.
				int port = Integer.parseInt(iMessage);
				intent.putExtra("MCT_EVENT_LISTENING_PORT", port);
			} else {
				intent.putExtra("MCT_EVENT_ERROR_MSG", iMessage);
			}
		}


		if (1 == iEventId) {
			intent.putExtra("MCT_EVENT_ID_DSC", "Application Launched");
		} else if (18 == iEventId) {
			intent.putExtra("MCT_EVENT_ID_DSC", "Application failed to start");
		} else if (2 == iEventId) {
			intent.putExtra("MCT_EVENT_ID_DSC", "Application Exiting");
		} else if (3 == iEventId) {
			intent.putExtra("MCT_EVENT_ID_DSC", "Target Device Flow selected");
		} else if (4 == iEventId) {
			intent.putExtra("MCT_EVENT_ID_DSC", "Source Device Flow selected");
		} else if (28 == iEventId) {
			intent.putExtra("MCT_EVENT_ID_DSC", "Peer to Peer Transfer");
		} else if (29 == iEventId) {
			intent.putExtra("MCT_EVENT_ID_DSC", "Cloud Transfer(backup or restore)");
		} else if (24 == iEventId) {
			intent.putExtra("MCT_EVENT_ID_DSC", "Failed to set content selection");
		} else if (34 == iEventId) {
			intent.putExtra("MCT_EVENT_ID_DSC", "Content Scanning started");
		} else if (5 == iEventId) {
			intent.putExtra("MCT_EVENT_ID_DSC", "Content Scanning in progress");
			// If getCategory yields null, putCategoryExtras adds nothing and the broadcast carries
			// only the summary.
			if (iRestoreDetails != null) {
				putDataSummary(intent, iRestoreDetails, null);
				putCategoryExtras(intent, iRestoreDetails.getCategory(iCurrentCategory));
			}
		} else if (6 == iEventId) {
			intent.putExtra("MCT_EVENT_ID_DSC", "Content Scanning completed");
			if (iRestoreDetails != null) {
				putDataSummary(intent, iRestoreDetails, null);

				// The same intent is reused: each pass overwrites the category extras and sends,
				// so one broadcast goes out per category other than the current one. A null
				// current name sends them all, and an empty array sends nothing but still returns.
				ItemCategory[] categories = iRestoreDetails.getCategories();
				if (categories != null) {
					for (ItemCategory category : categories) {
						if (!category.getName().equals(iCurrentCategory)) {
							putCategoryExtras(intent, category);
							sendBroadcast(iContext, intent);
						}
					}
					return;
				}
			}
		} else if (23 == iEventId) {
			// Unlike the other events that take details, this one always returns here, so with
			// null details no broadcast is sent at all.
			intent.putExtra("MCT_EVENT_ID_DSC", "Inventory Contents Complete");
			if (iRestoreDetails != null) {
				putDataSummary(intent, iRestoreDetails, null);
				putEstimatedTime(intent, iRestoreDetails);
				sendBroadcast(iContext, intent);
			}

			return;
		} else if (22 == iEventId) {
			intent.putExtra("MCT_EVENT_ID_DSC", "Inventory Contents Status");
			if (iRestoreDetails != null) {
				// Sends one broadcast per category with that category's figures and the ETA, but
				// without the overall summary. Null details or a null array fall through to a
				// single description-only send.
				ItemCategory[] categories = iRestoreDetails.getCategories();
				if (categories != null) {
					putEstimatedTime(intent, iRestoreDetails);
					for (ItemCategory category : categories) {
						putCategoryExtras(intent, category);
						sendBroadcast(iContext, intent);
					}

					return;
				}
			}
		} else if (10 == iEventId) {
			intent.putExtra("MCT_EVENT_ID_DSC", "User is reviewing Content Selection");
			if (iRestoreDetails != null) {
				putEstimatedTime(intent, iRestoreDetails);
				putDataSummary(intent, iRestoreDetails, null);
				// The summary goes out once on its own before the per-category broadcasts. Those
				// then carry the same summary extras plus each category's figures.
				sendBroadcast(iContext, intent);
				ItemCategory[] categories = iRestoreDetails.getCategories();
				if (categories != null) {

					for (ItemCategory category : categories) {
						if (!category.getName().equals(iCurrentCategory)) {
							putCategoryExtras(intent, category);
							sendBroadcast(iContext, intent);
						}
					}

					return;
				}
			}
		} else if (7 == iEventId) {
			intent.putExtra("MCT_EVENT_ID_DSC", "Source and Target Phone are paired");
		} else if (8 == iEventId) {
			intent.putExtra("MCT_EVENT_ID_DSC", "Source and Target Phone failed to pair");
		} else if (9 == iEventId) {
			intent.putExtra("MCT_EVENT_ID_DSC",
			        "Source and Target Phone failed to pair because of Network connection issues (most common failure)");
		} else if (11 == iEventId) {
			intent.putExtra("MCT_EVENT_ID_DSC", "Transfer in progress");
			if (iRestoreDetails != null) {
				putEstimatedTime(intent, iRestoreDetails);
				int percentage = 0;
				long total = iRestoreDetails.getTotalBytes();
				long completed = iRestoreDetails.getCompletedBytes();

				if (total > 0) {
					// Integer percentage of bytes done: 750 of 1000 bytes gives 75. With no known
					// total, any completed bytes count as 100 and none as 0.
					percentage = (int) (completed * 100 / total);
				} else if (completed > 0) {
					percentage = 100;
				}

				intent.putExtra("MCT_EVENT_TRANSFER_PROGRESS", percentage);
				putDataSummary(intent, iRestoreDetails, null);
				putCategoryExtras(intent, iRestoreDetails.getCategory(iCurrentCategory));

				// A non-positive time left also means putEstimatedTime added no ETA extra to this
				// intent.
				long timeLeft = iRestoreDetails.getTimeLeft();

				/* With no time left and full progress, report the event as a
				 * finished transfer. */
				if (timeLeft <= 0 && percentage >= 100) {
					intent.putExtra("MCT_EVENT_ID", 12);
					intent.putExtra("MCT_EVENT_ID_DSC", "Transfer finished");
				}
			}

		} else if (33 == iEventId) {
			intent.putExtra("MCT_EVENT_ID_DSC", "Transfer started");
		} else if (12 == iEventId) {
			intent.putExtra("MCT_EVENT_ID_DSC", "Transfer finished");
		} else if (13 == iEventId) {
			intent.putExtra("MCT_EVENT_ID_DSC", "Transfer was cancelled by user");
		} else if (14 == iEventId) {
			intent.putExtra("MCT_EVENT_ID_DSC", "Transfer ended due to a failure");
		} else if (15 == iEventId) {
			intent.putExtra("MCT_EVENT_ID_DSC", "Metadata transferred to SNCR server");
		} else if (16 == iEventId) {
			intent.putExtra("MCT_EVENT_ID_DSC", "Pairing was cancelled by user");
		} else if (17 == iEventId) {
			intent.putExtra("MCT_EVENT_ID_DSC", "Content scanning was cancelled by user");
		} else if (21 == iEventId) {
			intent.putExtra("MCT_EVENT_ID_DSC", "No contents on cloud/device to transfer");
		} else if (26 == iEventId) {
			intent.putExtra("MCT_EVENT_ID_DSC", "Server Listening Port");
		} else if (30 == iEventId) {
			// Events 30 to 32 take their description from the message. A null or empty message
			// still sets this extra, and a non-empty one is also stored as the error message
			// above.
			intent.putExtra("MCT_EVENT_ID_DSC", iMessage);
		} else if (31 == iEventId) {
			intent.putExtra("MCT_EVENT_ID_DSC", iMessage);
		} else if (32 == iEventId) {
			intent.putExtra("MCT_EVENT_ID_DSC", iMessage);
		} else {
			return;
		}

		sendBroadcast(iContext, intent);
	}

	/**
	 * Any exception from the broadcast manager is dropped, so callers cannot tell that a send
	 * failed and the per-category loops keep going.
	 */
	private static void sendBroadcast(Context iContext, Intent intent) {
		try {
			MCTBroadcastManager.getInstance(iContext).sendBroadcast(intent);
		} catch (Exception e) {
			// broadcast failures are ignored
		}
	}

	/**
	 * Formats milliseconds as HH:MM:SS, dropping sub-second parts and wrapping hours at 24:
	 * 90061000 ms is 25 h 1 min 1 s and prints as "01:01:01".
	 */
	private final static String formatElapsed(long elapsedMilliseconds) {
		long seconds = (elapsedMilliseconds / 1000L) % 60L;
		long minutes = (elapsedMilliseconds / 60000L) % 60L;
		long hours = (elapsedMilliseconds / 3600000L) % 24L;
		String format = "%02d:%02d:%02d";
		return String.format(format, hours, minutes, seconds);
	}

	/**
	 * Zero or negative time left adds no ETA extra.
	 */
	private static void putEstimatedTime(Intent iIntent, RestoreDetails iRestoreInfo) {
		long estimatedTimeLeft = iRestoreInfo.getTimeLeft();

		if (estimatedTimeLeft > 0) {
			/*Format and add estimated time*/
			String formattedTime = formatElapsed(estimatedTimeLeft);
			iIntent.putExtra("MCT_EVENT_ETA", formattedTime);
		}
	}

	/**
	 * Sums file counts over every category whose name differs from iException and joins their
	 * names with ", ", e.g. "Photos, Music". Every caller here passes null, which no name equals,
	 * so every category counts. Byte totals come from RestoreDetails itself, not from the
	 * categories.
	 */
	private static void putDataSummary(Intent iIntent, RestoreDetails iRestoreInfo, String iException) {
		ItemCategory[] categories = iRestoreInfo.getCategories();
		String categoryNames = "";
		int totalFiles = 0;
		int completedFiles = 0;
		int errorFiles = 0;

		for (ItemCategory category : categories) {
			if (!category.getName().equals(iException)) {
				categoryNames += !TextUtils.isEmpty(categoryNames) ? ", " : "";
				categoryNames += category.getName();
				totalFiles += category.getTotalFiles();
				completedFiles += category.getCompletedFiles();
				errorFiles += category.getErrorFiles();
			}
		}

		iIntent.putExtra("MCT_EVENT_DATA_CATEGORIES", categoryNames);
		iIntent.putExtra("MCT_EVENT_DATA_TOTAL_BYTES", iRestoreInfo.getTotalBytes());
		iIntent.putExtra("MCT_EVENT_DATA_COMPLETED_BYTES", iRestoreInfo.getCompletedBytes());
		iIntent.putExtra("MCT_EVENT_DATA_TOTAL_FILES", totalFiles);
		iIntent.putExtra("MCT_EVENT_DATA_COMPLETED_FILES", completedFiles);
		iIntent.putExtra("MCT_EVENT_DATA_ERROR_FILES", errorFiles);
	}

	/**
	 * A null category leaves the intent as it is, so a reused intent keeps the previous category's
	 * extras.
	 */
	private static void putCategoryExtras(Intent iIntent, ItemCategory iCategory) {
		if (iCategory != null) {
			iIntent.putExtra("MCT_EVENT_CURRENT_CATEGORY", iCategory.getName());
			iIntent.putExtra("MCT_EVENT_DATA_TOTAL_BYTES_CATEGORY", iCategory.getTotalBytes());
			iIntent.putExtra("MCT_EVENT_DATA_COMPLETED_BYTES_CATEGORY", iCategory.getCompletedBytes());
			iIntent.putExtra("MCT_EVENT_DATA_TOTAL_FILES_CATEGORY", iCategory.getTotalFiles());
			iIntent.putExtra("MCT_EVENT_DATA_COMPLETED_FILES_CATEGORY", iCategory.getCompletedFiles());
			iIntent.putExtra("MCT_EVENT_DATA_ERROR_FILES_CATEGORY", iCategory.getErrorFiles());
		}
	}

}
