/*
 * Persists sync settings through the inherited SharedPreferencesManager store. It keeps bitmasks
 * of the database ids chosen for automatic and for scheduled sync, an account file path, and
 * integer transfer-mode codes for automatic and manual sync. Every writer commits right after its
 * put, so each change is saved on its own. The two mask readers turn a stored mask back into an id
 * array that holds only 2, 2048 or both. A stored -1 reads back as null.
 */
package com.vallevel.service.sync;

import android.content.Context;

import com.vallevel.api.sync.launcher.SyncConfigTransferMode;
import com.vallevel.tools.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class SyncSharedPreferencesController extends SharedPreferencesManager {

	// debug traces are only built, never output

	public SyncSharedPreferencesController(Context context,
			String preferencesBackupKey) {
		super(context, preferencesBackupKey);
	}

	protected final void saveDbAutoSync(int dbId, boolean isObserved) {
		saveDbPrefsSync("dbsselectionautosync", dbId, isObserved);
	}

	protected final void saveAccountFilePath(String accountFilePath) {
		this.putString("prefaccountfilepath", accountFilePath);
		this.commit();
	}

	protected final String getAccountFilePath() {
		return this.getString("prefaccountfilepath", "");
	}

	protected final void saveDbScheduleSync(int dbId, boolean isScheduled) {
		saveDbPrefsSync("dbsselectionscheduledsync", dbId,
				isScheduled);
	}

	/**
	 * Adds or removes the bits of dbId in the int stored under key, where -1 means nothing is
	 * stored yet. Registering with nothing stored writes dbId alone; otherwise any missing bits
	 * are ORed in, so 2 plus 2048 gives 2050. Removing XORs the bits out only when all of them are
	 * set, so 2050 minus 2 gives 2048. Removing the last id stores 0, not -1. A dbId of -1 changes
	 * nothing.
	 */
	private void saveDbPrefsSync(String key, int dbId, boolean toRegister) {
		int dbsidsAuto = this.getInt(key, -1);
		if (dbId == -1) {
			return;
		}
		if (toRegister) {
			if (dbsidsAuto == -1) {
				// Aucune dbs n etait enregistre
				this.putInt(key, dbId);
				this.commit();
			} else if ((dbsidsAuto & dbId) != dbId) {
				dbsidsAuto = dbsidsAuto | dbId;
				this.putInt(key, dbsidsAuto);
				this.commit();
			}
		} else {
			if (dbsidsAuto != -1) {
				if ((dbsidsAuto & dbId) == dbId) {
					dbsidsAuto = dbsidsAuto ^ dbId;
					this.putInt(key, dbsidsAuto);
					this.commit();
				}
			}
		}
	}

	/**
	 * Maps the enum to its stored code, with ALL stored as -1. Any constant not listed stores the
	 * caller's trMode unchanged.
	 */
	protected final void saveTransferModeAuto(SyncConfigTransferMode tr, int trMode) {
		int transferModeAuto = -1;
		switch (tr) {
			case SYNC_TRANSFER_MODE_ALL:
				transferModeAuto = -1;
				break;
			case SYNC_TRANSFER_MODE_3G:
				transferModeAuto = 1;
				break;
			case SYNC_TRANSFER_MODE_WIFI:
				transferModeAuto = 2;
				break;
			case SYNC_TRANSFER_MODE_MOBILE_NETWORK:
				transferModeAuto = 8;
				break;
			case SYNC_TRANSFER_MODE_4G:
				transferModeAuto = 4;
				break;
			default:
				transferModeAuto = trMode;
		}
		putInt("preftransfermodeauto", transferModeAuto);
		commit();
	}

	/**
	 * Same mapping as saveTransferModeAuto, kept under its own key so manual and automatic sync
	 * can differ.
	 */
	protected final void saveTransferModeManual(SyncConfigTransferMode tr, int trMode) {
		int transferModeManual = -1;
		switch (tr) {
			case SYNC_TRANSFER_MODE_ALL:
				transferModeManual = -1;
				break;
			case SYNC_TRANSFER_MODE_3G:
				transferModeManual = 1;
				break;
			case SYNC_TRANSFER_MODE_WIFI:
				transferModeManual = 2;
				break;
			case SYNC_TRANSFER_MODE_MOBILE_NETWORK:
				transferModeManual = 8;
				break;
			case SYNC_TRANSFER_MODE_4G:
				transferModeManual = 4;
				break;
			default:
				transferModeManual = trMode;
		}
		putInt("preftransfermodemanual", transferModeManual);
		commit();
	}

	protected final int[] getScheduledSyncDbs(int[] dbIds) {
		return loadDbSelection("dbsselectionscheduledsync", dbIds);
	}

	protected final int[] getAutoSyncDbs(int[] dbIds) {
		return loadDbSelection("dbsselectionautosync", dbIds);
	}

	/**
	 * When the key is absent, the fallback is the sum of dbIds, or -1 when dbIds is empty. For {2,
	 * 2048} that sum is 2050, the same as their OR because the bits differ. Only 2 and 2048 are
	 * tested against the mask, so other ids in dbIds never come back. A mask of 2048 gives {2048},
	 * 0 gives an empty array, and -1 gives null.
	 */
	private int[] loadDbSelection(String key, int[] dbIds) {
		int dbsSync = dbIds.length == 0 ? -1 : 0;
		for (int s : dbIds) {
			dbsSync += s;
		}
		int mAutoSyncDbs = getInt(key, dbsSync);

		int[] defaultDbs = new int[] { 2, 2048 };
		int[] dbIdsAutoSync = null;
		if (mAutoSyncDbs != -1) {
			List<Integer> listDbIds = new ArrayList<>();
			for (int i = 0; i < defaultDbs.length; i++) {
				int dbId = defaultDbs[i];
				if ((mAutoSyncDbs & dbId) > 0) {
					listDbIds.add(dbId);
				}
			}
			if (listDbIds.size() == defaultDbs.length) {
				// tous les dbs etaient selectionnés
				dbIdsAutoSync = defaultDbs;
			} else {
				dbIdsAutoSync = new int[listDbIds.size()];
				for (int i = 0; i < listDbIds.size(); i++) {
					dbIdsAutoSync[i] = listDbIds.get(i);
				}
			}
		}

		return dbIdsAutoSync;
	}
}
