/*
 * Holds process-wide static settings that other classes read, such as the DEBUG flag and
 * serviceName, which is used as the log tag. The setters only assign fields. TAG and LOG_TAG copy
 * serviceName once, when the class is initialized, so later changes to serviceName do not reach
 * them.
 */
package com.vallevel.app;

public class CoreConfig {
	
	static public boolean DEBUG = true;
	static public String serviceName = "NabCoreServices";
	static public boolean enabled = false;
	static public boolean syncEnabled = false;
	static public SyncProductName syncProductName = SyncProductName.sync;
	static public String TAG = serviceName;
	static public String LOG_TAG = serviceName;
	static public boolean TRACE_SQL = false;
	static public boolean sqlTraceEnabled = false;

	/** The product the x-vox-key names. */
	public enum SyncProductName { sync, dav }
	
	public static void setDebug(boolean debug){
		DEBUG = debug;
	}
	
	public static void setSyncEnabled(boolean enabled){
		syncEnabled = enabled;
	}
	
	public static void setSyncProductName(SyncProductName productName){
		syncProductName = productName;
	}

}
