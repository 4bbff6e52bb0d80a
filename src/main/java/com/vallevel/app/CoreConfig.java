package com.vallevel.app;

/**
 * Process-wide mutable settings. The setters write the static fields directly, so every later
 * reader sees the new value.
 */
public class CoreConfig {
	
	static public boolean DEBUG = true;
	static public String serviceName = "NabCoreServices";
	static public boolean enabled = false;
	static public boolean syncEnabled = false;
	static public CoreConfig$SyncProductName syncProductName = CoreConfig$SyncProductName.sync;
	
	public static void setDebug(boolean debug){
		DEBUG = debug;
	}
	
	public static void setSyncEnabled(boolean enabled){
		syncEnabled = enabled;
	}
	
	public static void setSyncProductName(CoreConfig$SyncProductName productName){
		syncProductName = productName;
	}

}
