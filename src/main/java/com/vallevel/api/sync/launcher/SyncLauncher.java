package com.vallevel.api.sync.launcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The app's entry to the address-book sync: settings, databases, start and stop, history. */
public interface SyncLauncher
{
	void setSyncParameters(Map<SyncConfigKey, Object> parameters) throws SyncException;

	Map<SyncConfigKey, Object> getSyncParameters() throws SyncException;

	void setAccountFilePath(String filePath) throws SyncException;

	void registerDatabase(SyncDatabase database, Map<SyncDatabaseConfigKey, Object> parameters) throws SyncException;

	void unregisterDatabase(SyncDatabase database) throws SyncException;

	Map<SyncDatabaseConfigKey, Object> getDataBaseConfiguration(SyncDatabase database) throws SyncException;

	void setSyncProfile(SyncProfile profile, SyncDatabase database, SyncMode mode) throws SyncException;

	void setAuthentication(String userName, String password) throws SyncException;

	void resetSyncData() throws SyncException;

	void resetSyncAuthentication() throws SyncException;

	void forceSlowSync(SyncDatabase[] databases) throws SyncException;

	void forceSlowSync() throws SyncException;

	void setHttpHeaders(Map<String, String> httpHeaders);

	void resetHttpHeaders();

	void setHttpCookies(Map<String, String> httpCookies);

	void resetHttpCookies();

	String getSDKVersion();

	void startSync(SyncProfile profile, SyncDatabase[] databases, SyncType type) throws SyncException;

	@Deprecated
	void startSync(SyncProfile profile, SyncDatabase[] databases) throws SyncException;

	boolean isSyncing();

	void stopSync(boolean forceCloseConnection) throws SyncException;

	boolean resumeLastSync() throws SyncException;

	SyncHistoryList getHistory();

	void resetHistory();

	void enableLogs(boolean enable);

	void registerSyncObserver(SyncObserver observer) throws SyncException;

	void registerServiceObserver(ServiceObserver observer) throws SyncException;

	void unregisterSyncObserver(SyncObserver observer) throws SyncException;

	void unregisterServiceObserver(ServiceObserver observer) throws SyncException;

	void setScheduling(Map<SyncSchedulingKey, Object> parameters) throws SyncException;

	Map<SyncSchedulingKey, Object> getScheduling() throws SyncException;

	void resetScheduling() throws SyncException;

	List<SyncAccount> getContactSyncAccounts();

	void setContactSyncAccounts(ArrayList<SyncAccount> syncAccounts) throws SyncException;

	void setDeviceInformation(DeviceInfo deviceInfo) throws SyncException;

	void getPendingCount(SyncDatabase[] databases) throws SyncException;
}
