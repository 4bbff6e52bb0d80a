/*
 * Checks the current battery state once per call. When the level is under the percentage threshold
 * and the battery is not charging, it shows a non-cancelable warning dialog on the given activity
 * and returns true.
 */
package com.bridato.syncdrive.android.ui.p2p.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.mct.sdk.MCTBroadcastManager;

/**
 * Warns when the battery level is below a threshold and the battery is not charging.
 */
public class BatteryLevelManager {
	
	final Context context;
	final int batteryThreshold;
	protected DialogFactory dialogFactory;
	Activity activity = null;

	public BatteryLevelManager(Activity activity, Context context, int batteryThreshold, DialogFactory dialogFactory) {
		this.context = context;
        this.activity = activity;
		this.batteryThreshold = batteryThreshold;
		this.dialogFactory = dialogFactory;
	}

	/***
	 * Show alert in case if the battery percentage is less than threshold and battery is not charging
	 * @return true if the alert was shown
	 */
	public boolean showLowBatteryWarning(String title, String message) {
		// Passing a null receiver only returns the last sticky ACTION_BATTERY_CHANGED intent.
		// Nothing is registered, so nothing needs unregistering.
		Intent broadcast = context.registerReceiver(null,new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		int status = broadcast.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

		// Only the charging status skips the check, so full, discharging or a missing status (-1)
		// all go on to the level test.
		if(status != BatteryManager.BATTERY_STATUS_CHARGING) {
			// The level is turned into a fraction of the scale and compared with threshold/100.
			// For example, level 15 of scale 100 gives 0.15, which is below 0.20 for a threshold
			// of 20, so the dialog is shown.
			float batteryLevel = broadcast.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) / 
					(float) broadcast.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
					if (batteryLevel < (batteryThreshold / 100.0f)) {
						final DialogDetails dialogDesc = new DialogDetails(activity, DialogDetails.MessageType.WARNING, title, message, activity.getResources().getString(R.string.low_battery_dialog_button), null);
						dialogDesc.setCancelable(false);
						dialogDesc.setPositiveListener(new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}

						});
						final Dialog dialog = DialogFactory.createDialog(dialogDesc);
						dialog.show();
						return true;
					} 
		}

		return false;
	}
}
