/*
 * Turns app broadcasts into data-collection records sent through the DataCollectionUtils
 * singleton, covering status updates, launcher events and transfer commands, each matched by its
 * action string. The receiver keeps millisecond timestamps for the pairing, scanning, selection
 * and transfer phases and reports each phase length in whole seconds. It builds per-category
 * statistics in selectedCategories: updateCategoryStatus fills them from event extras, and
 * updateSelectedCategory or selectAllCategories marks them as selected. The whole set is recorded
 * as one content-details array when the transfer completes. Most branches log through the Log
 * field without a null check, so setLog needs to be called before broadcasts arrive.
 */
package com.minonia.mct.android.ui.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.minonia.mct.android.ui.launcher.dc.DataCollectionEvents.DCEvents;
import com.minonia.mct.android.ui.launcher.dc.DataCollectionUtils;
import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.mct.utils.PermissionUtil;
import com.minonia.mct.utils.PermissionUtil.PermissionConstants;
import com.minonia.p2p.helpers.Utils;
import com.minonia.util.Log;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCEventsLListener extends BroadcastReceiver {
	/**
	 * Static, so every instance shares it. It is set by an UPLOAD_SERVER_EVENT record and read by
	 * uploadDcRecords.
	 */
	private static boolean uploadToQa;
	private final String logTag = "DCEventsLListener";
	private Log log = null;
	
	/**
	 * Keyed by category name. Each value holds name, available_*, transferred_*, failed_items and,
	 * once selected, selected_items, selected_bytes and failed_bytes. It lives as long as this
	 * receiver instance.
	 */
	private JSONObject selectedCategories = new JSONObject();
	
	/**
	 * Epoch milliseconds, where 0 means not yet set. Every assignment below is guarded by "<= 0",
	 * so the first event wins and repeated events never move a timestamp.
	 */
	long scanStartTime = 0;
	long scanEndTime = 0;
	
	long pairingEndTime = 0;
	long pairingStartTime = 0;
	long selectionStartTime = 0;
	long selectionEndTime = 0;
	
	/**
	 * Holds the first nonzero total from event 23. Once it is set, later event 23 broadcasts are
	 * reported as the selected payload instead.
	 */
	long totalPayloadBytes = 0;
	
	long transferStartTime = 0;
	long transferEndTime = 0;
	
	/**
	 * Decides whether events 8 and 17 record OTG details, and whether event 28 reports link_type
	 * "otg" or "qr".
	 */
	private boolean otgMode = false;
		
	public DCEventsLListener() {
	}
	
	public final void setLog(Log log) {
		this.log = log;
	}
	
	public final void setOtgMode(boolean otgMode) {
		// This is the only place where logging checks for a missing Log.
		if (this.log != null) this.log.debug(logTag, "Set Otg mode:" + otgMode);
		this.otgMode = otgMode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		try {
			JSONObject details = new JSONObject();
			// Unknown actions fall through every branch and record nothing.
			if (action.contentEquals("com.minonia.mct.android.ui.launcher.StatusUpdateReceiver")) {
				int eventId = extras.getInt("MCT_EVENT_ID");
				switch (eventId) {
				case 3:
				case 4:
					// Only the first pairing event starts the pairing clock. Every event 3 or 4,
					// though, records application details with the launch date, plus device,
					// networking and account details.
					if (pairingStartTime <=0) pairingStartTime = System.currentTimeMillis();
					this.log.debug(logTag, "pairingStartTime " + String.valueOf(pairingStartTime));
					this.log.debug(logTag, "Recording " + DCEvents.DC_APPLICATION_DETAILS);
					details.put("launch_date", Utils.formatDate(new Date()));
					DataCollectionUtils.getInstance().recordEvent(context, DCEvents.DC_APPLICATION_DETAILS, details, null);
					this.log.debug(logTag, "Recording " + DCEvents.DC_DEVICE_DETAILS);
					DataCollectionUtils.getInstance().recordEvent(context, DCEvents.DC_DEVICE_DETAILS, null, null);
					this.log.debug(logTag, "Recording " + DCEvents.DC_NETWORKING_DETAIIS);
					DataCollectionUtils.getInstance().recordEvent(context, DCEvents.DC_NETWORKING_DETAIIS, null, null);
					this.log.debug(logTag, "Recording " + DCEvents.DC_ACCOUNT_DETAILS);
					DataCollectionUtils.getInstance().recordEvent(context, DCEvents.DC_ACCOUNT_DETAILS, null, null);
					
					break;
				case 17:
					// In OTG mode this records an OTG status and returns at once; otherwise the
					// event records nothing.
					if (otgMode) {
						this.log.debug(logTag, "Recording OTG Event 303 ");
						details.put("status", "303");
						DataCollectionUtils.getInstance().recordEvent(context,
								DCEvents.DC_OTG_DETAILS, details, null);
						return;
					}
					break;
				case 8:
					if (otgMode) {
						this.log.debug(logTag, "Recording OTG Event 301 ");
						details.put("status", "301");
						DataCollectionUtils.getInstance().recordEvent(context,
								DCEvents.DC_OTG_DETAILS, details, null);
						return;
					}
					break;
				case 6:
					// Integer division gives whole seconds: a start of 10000 ms and an end of
					// 14500 ms gives 4.
					if (scanEndTime <=0) scanEndTime = System.currentTimeMillis();
					long scanningTime = (scanEndTime - scanStartTime) /1000;
					this.log.debug(logTag, "contentScanningEndTime " + String.valueOf(scanEndTime) + " Total Scanning Time=" + scanningTime);
					this.log.debug(logTag, "Recording content_scanning_time " + scanningTime);
					details.put("content_scanning_time", scanningTime);
					DataCollectionUtils.getInstance().recordEvent(context,
							DCEvents.DC_FUNCTIONAL_DURATION_DETAILS, details, null);
					// Merges this event's per-category figures into selectedCategories.
					updateCategoryStatus(extras);
					break;
				case 7:
				case 31:
					// Ends the pairing clock. The same details object carries status and link_type
					// from event 31 into the duration record that follows.
					if (pairingEndTime <=0) pairingEndTime = System.currentTimeMillis();
					long devicePairingTime = (pairingEndTime - pairingStartTime) / 1000;
					if (eventId == 31) {
						this.log.debug(logTag, "Recording OTG Event 300 " + devicePairingTime);
						details.put("status", "300");
						details.put("link_type", "otg");
						DataCollectionUtils.getInstance().recordEvent(context,
								DCEvents.DC_OTG_DETAILS, details, null);
					}
					this.log.debug(logTag, "Recording device_pairing_time " + devicePairingTime);
					details.put("device_pairing_time", devicePairingTime);
					DataCollectionUtils.getInstance().recordEvent(context,
							DCEvents.DC_FUNCTIONAL_DURATION_DETAILS, details, null);
					// The scan and selection clocks both start once pairing ends.
					if (scanStartTime <=0) scanStartTime = System.currentTimeMillis();
					this.log.debug(logTag, "contentScanningStartTime " + String.valueOf(scanStartTime));
					if (selectionStartTime <=0) selectionStartTime = System.currentTimeMillis();
					this.log.debug(logTag, "selectionStartTime " + String.valueOf(selectionStartTime));
					break;
				case 11:
				case 22:
					updateCategoryStatus(extras);
					break;
				case 23:
					// Only the first event 23 ends the scan clock and records the scanning time.
					// Later events skip this block.
					if (scanEndTime <=0) {
						scanEndTime = System.currentTimeMillis();
						long totalContentScanningTime = (scanEndTime - scanStartTime) /1000;
						this.log.debug(logTag, "contentScanningEndTime " + String.valueOf(scanEndTime) + " Total Scanning Time=" + totalContentScanningTime);
						details.put("content_scanning_time", totalContentScanningTime);
						DataCollectionUtils.getInstance().recordEvent(context,
								DCEvents.DC_FUNCTIONAL_DURATION_DETAILS, details, null);
					}
					long totalPayload = extras.getLong("MCT_EVENT_DATA_TOTAL_BYTES");
					// A payload of 0 leaves the field unset, so the next event 23 is treated as
					// the total again.
					if (totalPayloadBytes <= 0) {
						totalPayloadBytes = totalPayload;
						this.log.debug(logTag, "Recording total_payload " + totalPayloadBytes);
						details.put("total_payload", totalPayloadBytes);
					} else {
						
						int totalFiles = extras.getInt("MCT_EVENT_DATA_TOTAL_FILES");
						details.put("selected_payload", totalPayload);
						long initialTransferEstimateTime = 0;
						// The ETA is read as H:M:S, so "01:02:03" gives 3600 + 120 + 3 = 3723
						// seconds. A string with fewer than three fields leaves the estimate at 0.
						String eta = extras.getString("MCT_EVENT_ETA", "");
						if (eta != null) {
							String[] fields = eta.split(":");
							if (fields.length > 2) {
								initialTransferEstimateTime = Integer.parseInt(fields[0]) * 60 * 60 +  // hours
										Integer.parseInt(fields[1]) * 60 + // minutes
										Integer.parseInt(fields[2]);
							}
						}
						this.log.debug(logTag, "Recording initial_transfer_estimate " + initialTransferEstimateTime);
						details.put("initial_transfer_estimate", initialTransferEstimateTime);
						
						this.log.debug(logTag, "Recording selected_bytes " + totalPayload);
						details.put("selected_bytes", totalPayload);
						
						this.log.debug(logTag, "Recording selected_items " + totalFiles);
						details.put("selected_items", totalFiles);
					}
					// Recorded in both branches; the first time the details also hold
					// content_scanning_time if the scan ended here.
					DataCollectionUtils.getInstance().recordEvent(context,
							DCEvents.DC_FUNCTIONAL_DURATION_DETAILS, details, null);
					break;
				case 28:
					this.log.debug(logTag, "Recording " + DCEvents.DC_NETWORKING_DETAIIS + " link_type");
					// Event 28 reports otg or qr by mode, and event 29 always reports cloud.
					if (otgMode) {
						details.put("link_type", "otg");
					} else {
						details.put("link_type", "qr");
					}
					DataCollectionUtils.getInstance().recordEvent(context,
							DCEvents.DC_NETWORKING_DETAIIS, details, null);
					break;
				case 29:
					this.log.debug(logTag, "Recording " + DCEvents.DC_NETWORKING_DETAIIS + " link_type");
					details.put("link_type", "cloud");
					DataCollectionUtils.getInstance().recordEvent(context,
							DCEvents.DC_NETWORKING_DETAIIS, details, null);
					break;
				case 12:
				case 13:
				case 14:
					// The completion path runs only when the event carries no categories extra and
					// no transfer end has been recorded yet, so it runs at most once per receiver.
					// Because details accumulates, the duration record also carries transfer_end.
					if (extras.getString("MCT_EVENT_DATA_CATEGORIES") == null && transferEndTime <= 0) { //Complete Transfer 
						this.log.debug(logTag, "Recording transfer_end");
						details.put("transfer_end", Utils.formatDate(new Date()));
						DataCollectionUtils.getInstance().recordEvent(context,
								DCEvents.DC_APPLICATION_DETAILS, details, null);
						transferEndTime = System.currentTimeMillis();
						
						long totalTransferTime = (transferEndTime - transferStartTime) /1000;						
						this.log.debug(logTag, "Recording total_transfer_time:" + totalTransferTime);
						details.put("total_transfer_time", totalTransferTime);
											
						String transferStatus = "success";
						// Event 14 marks a failure. In OTG mode its OTG record also includes
						// transfer_end and total_transfer_time, since details is shared.
						if (eventId == 14) {
							transferStatus = "failure";
							if (otgMode) {
								this.log.debug(logTag, "Recording OTG Event 302 ");
								details.put("status", "302");
								DataCollectionUtils.getInstance().recordEvent(context,
										DCEvents.DC_OTG_DETAILS, details, null);
							}
						}
						details.put("transfer_status", transferStatus);
						DataCollectionUtils.getInstance().recordEvent(context,
								DCEvents.DC_FUNCTIONAL_DURATION_DETAILS, details, null);
						
						// Records the per-category array after the status record.
						logContentDetails(context);
						
					} else { // Partial transfer, or transfer end already recorded
						// Any other 12, 13 or 14 event reports only the bytes completed so far. A
						// missing key reads as 0.
						Long totalTransfer = extras.getLong("MCT_EVENT_DATA_COMPLETED_BYTES");
						this.log.debug(logTag, "Recording transferred_payload:" + totalTransfer);
						details.put("transferred_payload", totalTransfer);
						DataCollectionUtils.getInstance().recordEvent(context,
								DCEvents.DC_FUNCTIONAL_DURATION_DETAILS, details, null);
					}
					updateCategoryStatus(extras);
					
					break;
				case 32:
					// A started transfer clock chooses status 305; otherwise the status is 304.
					if (transferStartTime > 0) {
						this.log.debug(logTag, "Recording OTG Event 305");
						details.put("status", "305");
					} else {
						this.log.debug(logTag, "Recording OTG Event 304");
						details.put("status", "304");
					}
					DataCollectionUtils.getInstance().recordEvent(context,
							DCEvents.DC_OTG_DETAILS, details, null);
					break;
				case 33:
					// Ends selection and starts the transfer clock, matching launcher event 22. A
					// missing partial_transfer or selected_bytes extra records 0.
					if (selectionEndTime <= 0) selectionEndTime = System.currentTimeMillis();
					long selectionTime = (selectionEndTime - selectionStartTime) /1000;
					this.log.debug(logTag, "selectionEndTime=%d, Total Selection Time=%d", selectionEndTime, selectionTime);
					if (transferStartTime <=0) transferStartTime = System.currentTimeMillis();
					this.log.debug(logTag, "Set transferStartTime=%d (sec)", transferStartTime / 1000);
					
					this.log.debug(logTag, "Recording %s=%d", "content_selection_time", selectionTime);
					details.put("content_selection_time", selectionTime);
					
					this.log.debug(logTag, "Recording %s", "transfer_start");
					details.put("transfer_start", Utils.formatDate(new Date()));
					
					this.log.debug(logTag, "Recording content_selection:" + extras.getInt("partial_transfer", 0));
					details.put("content_selection", extras.getInt("partial_transfer", 0));
					
					this.log.debug(logTag, "Recording selected_payload:" + extras.getLong("selected_bytes", 0));
					details.put("selected_payload", extras.getLong("selected_bytes", 0));
					
					DataCollectionUtils.getInstance().recordEvent(context,
							DCEvents.DC_FUNCTIONAL_DURATION_DETAILS, details, null);
					break;
				case 34:
					// Starts the scan clock without recording anything.
					if (scanStartTime <=0) scanStartTime = System.currentTimeMillis();
					this.log.debug(logTag, "contentScanningStartTime " + String.valueOf(scanStartTime));
					break;
				default:
					break;
				}
			} else if (action.contentEquals("com.minonia.mct.android.ui.launcher_dc_event")) {
				// Launcher events use their own id key, so an id such as 22 or 23 here is
				// unrelated to the status-update ids above.
				int eventId = extras.getInt("LAUNCHER_DC_EVENT_ID");
				switch (eventId) {
				case 22:
					if (selectionEndTime <= 0) selectionEndTime = System.currentTimeMillis();
					long totalSelectionTime = (selectionEndTime - selectionStartTime) /1000;
					this.log.debug(logTag, "selectionEndTime " + String.valueOf(selectionEndTime) + " Total Selection Time=" + totalSelectionTime);
					if (transferStartTime <=0) transferStartTime = System.currentTimeMillis();
					this.log.debug(logTag, "transferStartTime " + String.valueOf(transferStartTime));
					
					this.log.debug(logTag, "Recording content_selection_time:" + totalSelectionTime);
					details.put("content_selection_time", totalSelectionTime);
					
					this.log.debug(logTag, "Recording transfer_start");
					details.put("transfer_start", Utils.formatDate(new Date()));
					
					this.log.debug(logTag, "Recording content_selection:" + extras.getInt("partial_transfer", 0));
					details.put("content_selection", extras.getInt("partial_transfer", 0));
					
					this.log.debug(logTag, "Recording selected_payload:" + extras.getLong("selected_bytes", 0));
					details.put("selected_payload", extras.getLong("selected_bytes", 0));
					
					DataCollectionUtils.getInstance().recordEvent(context,
							DCEvents.DC_FUNCTIONAL_DURATION_DETAILS, details, null);
					
					this.log.debug(logTag, "Recording Permissions");
					// Contacts and messages come from real permission checks. The other five are
					// recorded as granted ("1") whatever the device state.
					logPermissionStatus("permission_contacts", 
							PermissionUtil.hasPermissions(context, PermissionConstants.CONTACTS), context);
					logPermissionStatus("permission_messages", 
							PermissionUtil.hasPermissions(context, PermissionConstants.MESSAGES), context);
					logPermissionStatus("permission_calllogs", true, context);
					logPermissionStatus("permission_photos", true, context);
					logPermissionStatus("permission_videos", true, context);
					logPermissionStatus("permission_music", true, context);
					logPermissionStatus("permission_documents", true, context);
					
					break;
				case 23:
					int errorCode = extras.getInt("LAUNCHER_DC_ERROR_CODE", 0);
					// An error code of 0, which is also the value when the key is missing, is not
					// counted.
					if (errorCode > 0) {
						this.log.debug(logTag, "Recording Error:" + errorCode);
						DataCollectionUtils.getInstance().recordCount(errorCode);
					}
					
					break;
				case 1:
					// The upload request is recorded before the completion broadcast is sent.
					uploadDcRecords(context);
					MCTBroadcastManager.getInstance(context);
					MCTBroadcastManager.sendBroadcast(
							new Intent("com.minonia.mct.android.ui.upload_dc_records_completed"));
					break;
				case 24:
					String sessionId = extras.getString("APP_SESSION_ID", null);
					// An absent session id records nothing.
					if (sessionId != null) {
						this.log.debug(logTag, "Recording app session id:" + sessionId);
						DataCollectionUtils.getInstance().recordMessage(sessionId);
					}
					break;
					default:
						break;
				}
			} else if (action.contentEquals("com.minonia.mct.transferCommand")) {
				
				// Command 9 carries a JSON data-collection record, command 5 is a cancel, and
				// commands 1 and 10 carry the category selection.
				int commandId = extras.getInt("COMMAND_ID");
				if (commandId == 9) {
					String dcRecordString = extras.getString("DC_RECORD_DETAILS");
					// A missing or empty record string is ignored. Parse errors inside are caught
					// and logged here, so they don't reach the outer handler.
					if (dcRecordString != null && dcRecordString.length() > 0) {
						try {
							JSONObject dcRecord = new JSONObject(dcRecordString);
							String dcRecordType = "";
							
							if (dcRecord.has("DC_RECORD_TYPE")) {
								dcRecordType = dcRecord.getString("DC_RECORD_TYPE");
							}
							// An abandoned transfer records its status, counts error 213 and
							// triggers an upload straight away.
							if (dcRecordType.contentEquals("Abandoned")) {
								this.log.debug(logTag, "Recording transfer_status abandoned");
								details.put("transfer_status", "abandoned");
								DataCollectionUtils.getInstance().recordEvent(context,
										DCEvents.DC_FUNCTIONAL_DURATION_DETAILS, details, null);
								this.log.debug(logTag, "Recording Error 213");
								DataCollectionUtils.getInstance().recordCount(213);
								uploadDcRecords(context);
							}
							if (dcRecordType.contentEquals("PAGE_EVENT")) {
								String pageId = "";
								if (dcRecord.has("DC_PAGE_ID")) {
									pageId = dcRecord.getString("DC_PAGE_ID");
								}
								// A page event without an id returns early. Page event 1 records
								// an enter and 2 records a leave; any other value, including the
								// default 0 when the key is missing, records nothing.
								if (pageId.length() <= 0) return;
								
								int event = 0;
								if (dcRecord.has("DC_PAGE_EVENT")) {
									event = dcRecord.getInt("DC_PAGE_EVENT");	
								}
								switch (event) {
								case 1:
									DataCollectionUtils.getInstance().recordPage(DCEvents.DC_PAGE_ENTER, pageId);
									break;
								case 2:
									DataCollectionUtils.getInstance().recordPage(DCEvents.DC_PAGE_LEFT, pageId);
									break;
								}
							} else if (dcRecordType.contentEquals("SESSION_ID_EVENT")) {
								String externalSessionId;
								if (dcRecord.has("SESSION_ID")) {
									externalSessionId = dcRecord.getString("SESSION_ID");
									this.log.debug(logTag, "External Session Id:" + externalSessionId);
									// The external session id is stored as a key/value
									// additional-details record.
									details.put("key", "External_Session");
									details.put("value", externalSessionId);
									DataCollectionUtils.getInstance().recordEvent(context, 
											DCEvents.DC_ADDITIONAL_DETAILS, details, null);
								}
							} else if (dcRecordType.contentEquals("UPLOAD_SERVER_EVENT")) {
								if (dcRecord.has("UPLOAD_SERVER")) {
									int uploadToServer =  dcRecord.getInt("UPLOAD_SERVER");
									// UPLOAD_SERVER 1 clears the flag and 2 sets it; any other
									// value leaves it unchanged. Because the field is static, the
									// change reaches every instance.
									if (uploadToServer == 1)
										uploadToQa = false;
									else if (uploadToServer == 2)
										uploadToQa = true;
									this.log.debug(logTag, "Set Upload to Qa:" + uploadToQa);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							this.log.error(logTag, "Exception in DCEventListener::onReceive");
						}
					}
				} else if (commandId == 5) {
					this.log.debug(logTag, "Recording transfer_status cancel");
					// A cancel records the status and counts error 205.
					details.put("transfer_status", "cancel");
					DataCollectionUtils.getInstance().recordEvent(context,
							DCEvents.DC_FUNCTIONAL_DURATION_DETAILS, details, null);
					this.log.debug(logTag, "Recording Error 205");
					DataCollectionUtils.getInstance().recordCount(205);
				} else if ((commandId == 1) ||
						 (commandId == 10)) {
					// CATEGORY_SELECTION is preferred, with PARTIAL_TRANSFER_EXTRA as the
					// fallback.
					String selectedCategoryNames = intent.getStringExtra("CATEGORY_SELECTION");
					if (selectedCategoryNames == null) {
						selectedCategoryNames = intent.getStringExtra("PARTIAL_TRANSFER_EXTRA");
					}
					if (selectedCategoryNames != null) {
						this.log.debug(logTag, "Recording selected_items " + selectedCategoryNames);
						boolean selectAllCategories = false;
						int timelineInDays = -1;
						// An exact "all.sync" or "all.sync:all" selects everything with no
						// timeline (-1). Any other string containing "all.sync" also selects
						// everything, taking the timeline after its last colon, so "all.sync:6mo"
						// gives 180.
						if (selectedCategoryNames.contentEquals("all.sync:all") ||
							selectedCategoryNames.contentEquals("all.sync")) {
							
							timelineInDays = -1;
							selectAllCategories = true;
						} else {
							if (selectedCategoryNames.contains("all.sync")) {
								selectAllCategories = true;
								int index = selectedCategoryNames.lastIndexOf(":");
								// The colon must lie beyond index 1; in "all.sync:1yr" it sits at
								// index 8.
								if (index > 1) {
									timelineInDays = parseTimespanDays(selectedCategoryNames.substring(index + 1));
								}
							} else {
								// A semicolon list of "name:span" entries. The timeline comes from
								// the first valid entry only, and each valid name is marked
								// selected, so "photos:3mo;music:1yr" gives 90 with both
								// categories selected.
								String[] categories = selectedCategoryNames.split(";");
								String tempTimeline = null;
								for (int i=0; i < categories.length; i++) {
									String category = categories[i];
									int idx = category.lastIndexOf(":");
									if (idx > 1) {
										if (tempTimeline == null) {
											tempTimeline = category.substring(idx + 1);
											timelineInDays = parseTimespanDays(tempTimeline);
										}
										updateSelectedCategory(category.substring(0, idx));
									} else {
										this.log.debug(logTag, "Invalid Category:" + category);
									}
									
								}
							}
						}
						this.log.debug(logTag, "Recording Time_line_days:" + timelineInDays);
						// The timeline is recorded before marking categories, so an all-categories
						// selection only marks categories already known to selectedCategories.
						details.put("time_line_days", timelineInDays);
						DataCollectionUtils.getInstance().recordEvent(context,
								DCEvents.DC_APPLICATION_DETAILS, details, null);
						if (selectAllCategories) {
							selectAllCategories();
						}
					} else {
						this.log.error(logTag, "null category selection, error");
					}
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
			this.log.error(logTag, "Exception in onReceive");
		}
	}
	
	
	/**
	 * Marks every category collected so far as fully selected. Categories first reported after
	 * this call stay unselected.
	 */
	private void selectAllCategories() {
		Iterator<String> keys = selectedCategories.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			updateSelectedCategory(key);
		}
	}

	/**
	 * Copies the available counts into the selected counts. A category not in the map is ignored.
	 * An entry created when totalBytes was 0 lacks available_items, so getInt throws and the
	 * exception is logged here.
	 */
	private void updateSelectedCategory(String category) {
		JSONObject categoryJson = null;
		try {
			if (selectedCategories.has(category)) {
				categoryJson = selectedCategories.getJSONObject(category);
			} 
			if (categoryJson != null) {
				int selectedItems = categoryJson.getInt("available_items");
				Long selectedBytes = categoryJson.getLong("available_bytes");
				
				categoryJson.put("selected_items", selectedItems);
				categoryJson.put("selected_bytes", selectedBytes);
				selectedCategories.put(category, categoryJson);
				this.log.debug(logTag, "Selected Category " + category +
					" Selected Bytes:" + selectedBytes + " Selected Items:" + selectedItems);
			}
		} catch(JSONException e) {
			e.printStackTrace();
			this.log.debug(logTag, "Exception in setSelectedCategory");
		}
	}
	
	/**
	 * Bundle getters return 0 for missing numeric keys. A null or empty category returns false
	 * without touching the map. An unknown category still gets an entry, empty when totalBytes is
	 * 0. When totalBytes is positive the figures are overwritten, and the method returns true;
	 * callers ignore the result.
	 */
	private boolean updateCategoryStatus(Bundle extras) {
		boolean categoryUpdated = false;
		String category = extras.getString("MCT_EVENT_CURRENT_CATEGORY");
		Long totalBytes = extras.getLong("MCT_EVENT_DATA_TOTAL_BYTES_CATEGORY");
		Long completedBytes = extras.getLong("MCT_EVENT_DATA_COMPLETED_BYTES_CATEGORY");
		int totalItems = extras.getInt("MCT_EVENT_DATA_TOTAL_FILES_CATEGORY");
		int completedItems = extras.getInt("MCT_EVENT_DATA_COMPLETED_FILES_CATEGORY");
		int errorItems = extras.getInt("MCT_EVENT_DATA_ERROR_FILES_CATEGORY");
		if (category == null || category.length() <= 0) {
			this.log.debug(logTag, "getCurrentCatStatus - null category ignore");
			return categoryUpdated;
		}
		
		JSONObject categoryDetails = null;
		try {
			if (selectedCategories.has(category)) {
				categoryDetails = selectedCategories.getJSONObject(category);
			} else
				categoryDetails = new JSONObject();
			if (totalBytes > 0) {
				categoryDetails.put("name", category);
				categoryDetails.put("available_items", totalItems);
				categoryDetails.put("available_bytes", totalBytes);
				categoryDetails.put("transferred_bytes", completedBytes);
				categoryDetails.put("transferred_items", completedItems);
				categoryDetails.put("failed_items", errorItems);
				if (categoryDetails.has("selected_bytes"))
					categoryDetails.put("failed_bytes", Long.valueOf(categoryDetails.getLong("selected_bytes")) - completedBytes);
				categoryUpdated  = true;
			}
			selectedCategories.put(category, categoryDetails);
		}catch (JSONException e) {
			e.printStackTrace();
			this.log.error(logTag, e.getMessage());
			this.log.error(logTag, "Exception in getCurrentCatStatus" + extras);
		}
		return categoryUpdated;
	}
	
	/**
	 * Collects each category object, in key order, into one array. It is passed as the fourth
	 * argument, with no detail object. Entries that fail to read are skipped.
	 */
	private void logContentDetails(Context context) {
		JSONArray categoryDetails = new JSONArray();
		Iterator<String> i = selectedCategories.keys();
		while (i.hasNext()) {
			String key = i.next();
			try {
				categoryDetails.put(selectedCategories.get(key));
			} catch (JSONException e) {}
		}
		this.log.debug(this.logTag, "Recording " + DCEvents.DC_CONTENT_DETAILS + ":" + categoryDetails.toString());
		DataCollectionUtils.getInstance().recordEvent(context,
				DCEvents.DC_CONTENT_DETAILS, null, categoryDetails);
	}
	
	/**
	 * Matching is by substring, checked in the order 3mo, 6mo, 1yr, so "1yr" gives 365.
	 * Unrecognised text is logged and gives -1.
	 */
	private int parseTimespanDays(String timespan) {
		int days = -1;
		if (timespan.contains("3mo")) {
			days = 90;
		} else if (timespan.contains("6mo")) {
			days = 180;
		} else if (timespan.contains("1yr")) {
			days = 365;
		} else {
			this.log.error(logTag, "Invalid timespan " + timespan);
		}
		return days;
	}
	
	/**
	 * When the QA flag is set, the upload is recorded with {"UPLOAD_SERVER": 2}; otherwise it is
	 * recorded with null parameters.
	 */
	private void uploadDcRecords(Context context) {
		JSONObject additionalParams = new JSONObject();;
		try {
			if (uploadToQa) {
				additionalParams.put("UPLOAD_SERVER", 2);
			} else {
				additionalParams = null;
			}
			this.log.debug(logTag, "Calling DC_UPLOAD Upload To QA:" + uploadToQa);
			DataCollectionUtils.getInstance().recordEvent(context, DCEvents.DC_UPLOAD, additionalParams, null);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Writes one additional-details record per permission, with "1" for granted and "0" otherwise.
	 */
	private void logPermissionStatus(String permission, boolean permissionValue, Context context) {
		try {
			JSONObject additionalParams = new JSONObject();
			this.log.debug(logTag, permission + " " + permissionValue);
			additionalParams.put("key", permission);
			additionalParams.put("value", permissionValue? "1" : "0");
			DataCollectionUtils.getInstance().recordEvent(context, DCEvents.DC_ADDITIONAL_DETAILS, additionalParams, null);
		} catch (JSONException e) {
			e.printStackTrace();
			this.log.error(logTag, "Exception in logPermissionStatus");
		}
		
	}

}
