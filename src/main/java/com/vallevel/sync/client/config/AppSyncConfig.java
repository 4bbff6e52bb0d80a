package com.vallevel.sync.client.config;

/** Settings of the sync client, set by the launcher before a sync. */
public class AppSyncConfig
{
	/** Sync timeout shared by every configuration; 0 means none. */
	public static int syncTimeout;
	/** Above 0, the session id is kept with its date and dropped after jSessionIdTimeout. */
	public static int jsessionIdDateEnabled;

	public int appType;
	public String appVersion;
	public String productName;
	public String deviceName;
	public boolean debug;
	public int maxLogSize;
	public int retryCount;
	public int startDelay;
	public boolean allowRoaming;
	public boolean useCompression;
	public boolean persistent;
	public boolean md5Auth;
	public boolean liteSync;
	public boolean skipDevInf;
	public boolean authRetryAllowed;
	public boolean reportHttpAuthErrors = true;
	public boolean addMsgIdParameter;
	public int adaptativeMaxMsgSize;
	public int adaptativeDelay;
	public long jSessionIdTimeout = 30L * 60L * 1000L;
}
