/*
 * Persists and schedules retries of failed syncs. start reads the delay table and retryable result
 * codes from the service parameters, then re-arms any retry time stored in shared preferences. A
 * failed sync arrives through manageRetry or handleSyncResult, which store the database IDs and
 * modes and register this listener with the schedule register. When the schedule fires,
 * manageAction takes the wake lock and restarts the sync from the stored values. A zero result
 * resets the counter and cancels any pending retry. Retry count, time, databases and modes live in
 * preferences, so they survive a restart.
 */
package com.vallevel.service.sync;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.IServiceManager;
import com.vallevel.service.ServiceParserConfig;
import com.vallevel.service.impl.ScheduleController;
import com.vallevel.service.impl.ScheduleManager;

/**
 * Must be started with start before any other method is called, since that call sets the context,
 * syncManager and wake lock used everywhere else.
 */
public class SyncRetryController implements ScheduleController.IScheduleListener
{
    private static boolean debugEnabled = SyncManager.LOCAL_DEBUG;
    protected Context context;
    private SyncManager syncManager;
    private ScheduleManager.IScheduleListenerRegister scheduleRegister = null;
    /**
     * Delays in minutes, indexed by retryCount; start always leaves this non-null.
     */
    private int retryDelays[];
    private int retryErrorCodes[];
    private int retryCount;
    /**
     * True while a listener is registered; guards against registering a second retry.
     */
    private boolean retryScheduled;
    private PowerManager.WakeLock wakeLock;
    /**
     * Set for one error code in manageRetry; consumed by onNetworkActivated to resume the deferred
     * sync.
     */
    private boolean startSyncWhen3G = false;
    
    public SyncRetryController()
    {
        // Defaults used when start finds no retryable codes in the parameters.
        this.retryErrorCodes = (new int[] {8231, 8226});
    }
    
    public final void start(final IServiceManager serviceManager, final ServiceParserConfig.TServiceParameters serviceParameters, final SyncManager syncManager, final ScheduleManager.IScheduleListenerRegister scheduleRegister) {
        this.context = serviceManager.getContext();
        this.syncManager = syncManager;
        // The count is restored before any scheduling, so a retry armed here continues the delay
        // sequence reached before the restart.
        this.retryCount = this.syncManager._sharedPreferencesManager.getInt("retrycount", 0);
        try {
            final String value = serviceParameters.get("RetriesDelays");
            if (value != null) {
                final String[] split = value.split(";");
                if (split != null && split.length > 0) {
                    this.retryDelays = new int[split.length];
                    for (int i = 0; i < split.length; ++i) {
                        // For example "15;30;60" gives {15, 30, 60}. A single bad entry throws,
                        // and the catch discards the whole list.
                        this.retryDelays[i] = Integer.parseInt(split[i]);
                    }
                }
            }
        }
        catch (NumberFormatException ex) {
            Log.e(CoreConfig.serviceName, "SyncRetryController - error parsing sync retries delays");
            this.retryDelays = new int[]{15, 30, 60, 1440};
        }
        finally {
            // The finally block covers an absent parameter, where the try leaves the table null,
            // and supplies the default table.
            if (this.retryDelays == null) {
                this.retryDelays = new int[] {15, 30, 60, 1440};
            }
        }
        try {
            final String value2 = serviceParameters.get("RetriesErrors");
            if (value2 != null) {
                final String[] split2 = value2.split(";");
                if (split2 != null && split2.length > 0) {
                    // A valid list replaces the constructor defaults entirely.
                    this.retryErrorCodes = new int[split2.length];
                    for (int j = 0; j < split2.length; ++j) {
                        this.retryErrorCodes[j] = Integer.parseInt(split2[j]);
                    }
                }
            }
        }
        catch (NumberFormatException ex2) {
            Log.e(CoreConfig.serviceName, "SyncRetryController - error parsing sync retries delays");
            this.retryErrorCodes = new int[] { 8231, 8226 };
        }
        finally {
            if (this.retryErrorCodes == null) {
                this.retryErrorCodes = new int[] { 8231, 8226 };
            }
        }
        this.wakeLock = ((PowerManager)this.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ReminderWakeLock");
        // Not reference counted, so one release frees the lock however many times manageAction
        // acquired it.
        this.wakeLock.setReferenceCounted(false);
        this.scheduleRegister = scheduleRegister;
        final long currentTimeMillis = System.currentTimeMillis();
        if (this.retryScheduled) {
            return;
        }
        // Returns -1 when nothing is pending, because a success or a fired retry stores -1, so no
        // retry is armed.
        final long retryTime = this.getRetryTime();
        if (retryTime > 0L) {
            final long delay = retryTime - currentTimeMillis;
            // A stored retry due within 15 minutes (or already past) is rescheduled from the delay table
            if (delay < 900000L) {
                this.scheduleRetry();
                return;
            }
            // A retry more than 15 minutes away keeps its stored absolute time and does not
            // restart the delay.
            if (this.scheduleRegister != null) {
                this.scheduleRegister.registerListener(this, retryTime, 0L);
            }
            this.retryScheduled = true;
            return;
        }
    }
    
    public final void releaseWakeLock() {
        if (this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
    }
    
    /**
     * Both arrays are persisted for startRetrySync. Codes in the first list never schedule a timed
     * retry.
     */
    public final void manageRetry(final int errorCode, final int[] dbIds, final int[] syncModes) {
        if (this.retryScheduled) {
            if (CoreConfig.DEBUG) {
                final String serviceName2 = CoreConfig.serviceName;
            }
        }
        else if (errorCode == 8242 || errorCode == 8228 || errorCode == 8221 || errorCode == 8217 || errorCode == 8216) {
            // For this code only, the sync is deferred until onNetworkActivated rather than timed.
            if (errorCode == 8217) {
                this.saveRetryDbs(dbIds);
                this.saveRetryModes(syncModes);
                this.startSyncWhen3G = true;
            }
        }
        else {
            // Both saves run before the check, so one array may be written even when the other is
            // null and nothing is scheduled.
            final boolean dbsSaved = this.saveRetryDbs(dbIds);
            final boolean modesSaved = this.saveRetryModes(syncModes);
            if (dbsSaved && modesSaved) {
                this.scheduleRetry();
            }
            else {
                Log.e(CoreConfig.serviceName, "SyncRetryController - manageRetry cannot start: wrong sync params, schedule aborted.");
            }
        }
        // Every path releases the wake lock, including the one where a retry is already pending.
        this.releaseWakeLock();
    }
    
    public final void handleSyncResult(final int resultCode, final int[] dbIds, final int[] syncModes, final boolean flag) {
        if (resultCode != 0) {
            boolean errorFound = false;
            final int[] retryErrorCodes = this.retryErrorCodes;
            // Linear search of the configured codes. A nonzero result that is not listed leaves
            // all state unchanged except the wake lock.
            for (int length = retryErrorCodes.length, i = 0; i < length; ++i) {
                final int retryErrorCode = retryErrorCodes[i];
                if (resultCode == retryErrorCode) {
                    errorFound = true;
                    break;
                }
            }
            if (errorFound) {
                if (!this.retryScheduled) {
                    this.saveRetryDbs(dbIds);
                    this.saveRetryModes(syncModes);
                    this.scheduleRetry();
                }
                else if (SyncRetryController.debugEnabled) {
                    final String serviceName5 = CoreConfig.serviceName;
                }
            }
        }
        else {
            // Success resets the sequence. The next failure waits retryDelays[0] minutes.
            this.retryCount = 0;
            if (this.retryScheduled) {
                if (this.scheduleRegister != null) {
                    this.scheduleRegister.unregisterListener(this);
                }
                this.retryScheduled = false;
            }
            else if (SyncRetryController.debugEnabled) {
                final String serviceName8 = CoreConfig.serviceName;
            }
            // Clearing the stored time stops start from re-arming a retry after a restart.
            this.saveRetryTime(-1L);
            this.saveRetryCount(this.retryCount);
        }
        this.releaseWakeLock();
    }
    
    @Override
    public final void manageAction(final Context context) {
        // The flag is cleared before the sync runs, so a failed retry can schedule the next one.
        this.retryScheduled = false;
        this.wakeLock.acquire();
        // Incrementing moves getRetryDelay to the next table entry. With the defaults, the third
        // failure waits 60 minutes.
        ++this.retryCount;
        this.saveRetryTime(-1L);
        this.saveRetryCount(this.retryCount);
        this.startRetrySync();
    }
    
    public final void onNetworkActivated() {
        if (CoreConfig.DEBUG) {
            Log.i(CoreConfig.serviceName, "SyncRetryController - onNetworkActivated ");
        }
        if (this.startSyncWhen3G) {
            if (SyncRetryController.debugEnabled) {
                Log.i(CoreConfig.serviceName, "SyncRetryController - onNetworkActivated mbStartSyncWhen3GActivated");
            }
            this.startSyncWhen3G = false;
            this.startRetrySync();
        }
        if (this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
    }
    
    public final void onReceive() {
        if (this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
    }
    
    private void scheduleRetry() {
        if (this.retryScheduled) {
            return;
        }
        // Converts seconds to milliseconds. A 1440-minute entry gives 86,400 s, or 86,400,000 ms.
        final long delayMillis = this.getRetryDelay() * 1000L;
        final long retryTime = System.currentTimeMillis() + delayMillis;
        // The absolute time is stored so start can re-arm it after a restart.
        this.saveRetryTime(retryTime);
        this.saveRetryCount(this.retryCount);
        if (this.scheduleRegister != null) {
            this.scheduleRegister.registerListener(this, retryTime, 0L);
        }
        this.retryScheduled = true;
    }
    
    // Delay in seconds; the configured delays are minutes, the last one repeats
    private int getRetryDelay() {
        int delayMinutes;
        // A count past the end reuses the last entry. With the defaults, a count of 7 gives 1440
        // minutes.
        if (this.retryCount >= this.retryDelays.length) {
            delayMinutes = this.retryDelays[this.retryDelays.length - 1];
        }
        else {
            delayMinutes = this.retryDelays[this.retryCount];
        }
        return delayMinutes * 60;
    }
    
    /**
     * Joins the IDs with ";", e.g. {3, 7} becomes "3;7". An empty array stores "", which
     * loadRetryDbs reads back as null.
     */
    private boolean saveRetryDbs(final int[] value) {
        if (value == null) {
            Log.e(CoreConfig.serviceName, "SyncRetryController - saveRetryDbs: Database IDs null.");
            return false;
        }
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length; ++i) {
            if (i > 0) {
                sb.append(";");
            }
            sb.append(String.valueOf(value[i]));
        }
        this.syncManager._sharedPreferencesManager.putString("retrydbs", sb.toString());
        // Each put is committed straight away, so the value is on disk before scheduling
        // continues.
        this.syncManager._sharedPreferencesManager.commit();
        return true;
    }
    
    private int[] loadRetryDbs() {
        final String string = this.syncManager._sharedPreferencesManager.getString("retrydbs", null);
        int[] array = null;
        // Returns null when nothing is stored. That null is passed on unchanged to TSyncParam.
        if (string != null && string.length() > 0) {
            final String[] split = string.split(";");
            if (split != null && split.length > 0) {
                array = new int[split.length];
                for (int i = 0; i < split.length; ++i) {
                    array[i] = Integer.parseInt(split[i]);
                }
            }
        }
        return array;
    }
    
    /**
     * Same encoding as saveRetryDbs, stored under its own key.
     */
    private boolean saveRetryModes(final int[] value) {
        if (value == null) {
            Log.e(CoreConfig.serviceName, "SyncRetryController - saveRetryModes : Modes null.");
            return false;
        }
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length; ++i) {
            if (i > 0) {
                sb.append(";");
            }
            sb.append(String.valueOf(value[i]));
        }
        this.syncManager._sharedPreferencesManager.putString("retrymodes", sb.toString());
        this.syncManager._sharedPreferencesManager.commit();
        return true;
    }
    
    /**
     * Mirrors loadRetryDbs for the stored modes.
     */
    private int[] loadRetryModes() {
        final String string = this.syncManager._sharedPreferencesManager.getString("retrymodes", null);
        int[] array = null;
        if (string != null && string.length() > 0) {
            final String[] split = string.split(";");
            if (split != null && split.length > 0) {
                array = new int[split.length];
                for (int i = 0; i < split.length; ++i) {
                    array[i] = Integer.parseInt(split[i]);
                }
            }
        }
        return array;
    }
    
    private void saveRetryTime(final long value) {
        this.syncManager._sharedPreferencesManager.putLong("retrytime", value);
        this.syncManager._sharedPreferencesManager.commit();
    }
    
    private long getRetryTime() {
        long retryTime = -1L;
        try {
            retryTime = this.syncManager._sharedPreferencesManager.getLong("retrytime", -1L);
        }
        catch (ClassCastException ex) {
            Log.e(CoreConfig.serviceName, "SyncRetryController - getRetryTime: error retrieving retry time", ex);
            this.saveRetryTime(-1L);
        }
        return retryTime;
    }
    
    private void saveRetryCount(final int value) {
        this.syncManager._sharedPreferencesManager.putInt("retrycount", value);
        this.syncManager._sharedPreferencesManager.commit();
    }
    
    private void startRetrySync() {
        // Rebuilds the sync request from persisted data, so it works after a restart. It is marked
        // as a resumed retry sync and does not stop when nothing has changed.
        final TSyncParam syncParam = new TSyncParam(this.context);
        syncParam.setSyncCmd(1);
        syncParam.setDbIds(this.loadRetryDbs());
        syncParam.setSyncModes(this.loadRetryModes());
        syncParam.setResume(true);
        syncParam.setSyncType(1);
        syncParam.setRetrySync(true);
        syncParam.setStopIfNoChange(false);
        // The roaming permission is read at retry time, not when the failure happened.
        syncParam.setRoaming(this.syncManager.isRoamingSyncAllowed());
        this.syncManager.startSync(syncParam, true);
    }
    
    /**
     * Returns false unconditionally.
     */
    public static boolean isEnabled() {
        return false;
    }
}
