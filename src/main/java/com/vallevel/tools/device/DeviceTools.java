/*
 * Builds identification strings for the running Android device from Build fields, display metrics
 * and system settings. getAppInfo and getDeviceKey both embed the signature from
 * getDeviceSignature, which normalizes brand, product and model. getDeviceId picks its id source
 * in a fixed order: the package name, telephony availability, emulator model names, screen size,
 * then the IMEI. The family and manufacturer helpers lowercase Build values so they can be
 * matched. Every method is static and reads only platform values.
 */
package com.vallevel.tools.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.vallevel.api.sync.launcher.impl.SDKVersionTools;
import com.vallevel.app.CoreConfig;
import com.vallevel.tools.VersionTools;

import java.util.Locale;

public class DeviceTools {
	
	/**
	 * Gates the info log in getAppInfo; the trailing && false keeps it off even when
	 * CoreConfig.DEBUG is set.
	 */
	private static boolean debug = CoreConfig.DEBUG && false;
	private static int cachedValue = -1;
	
	/**
	 * Joins a fixed label, the product name, a platform tag, the screen size, the app version, the
	 * device signature, a fixed en and the package version with " - ". On release 4.4.2 with a
	 * 1080x1920 display, the platform part reads ANDROID_V442_1080x1920.
	 */
	public static String getAppInfo(Context ctx)
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("Examplesoft - ");
		sb.append(CoreConfig.syncProductName.toString());
		sb.append(" - ");
		
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		int width = 0;
		int height = 0;
		
		// The Point-based getSize exists only from API 13, so earlier releases fall back to
		// getWidth and getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;
		}
		else
		{
			width = display.getWidth();
			height = display.getHeight();
		}
		
		sb.append("ANDROID_");
		sb.append("V");
		// Dots are dropped rather than replaced, so 4.4.2 becomes 442 while 10 stays 10.
		sb.append(Build.VERSION.RELEASE.replace(".", ""));
		sb.append("_");
		sb.append(width);
		sb.append("x");
		sb.append(height);
		sb.append(" - ");
		sb.append(VersionTools.getVersionName(ctx));
		sb.append(" - ");
		sb.append(getDeviceSignature());
		sb.append(" - en");
		sb.append(" - ");
		sb.append(SDKVersionTools.readPkgVersion());

        String xvoxKey = sb.toString();
        
		if(debug){
			Log.i(CoreConfig.serviceName, "DeviceTools - getXVoxKey - XVoxKey = " + xvoxKey);
		}
		return xvoxKey;
	}
	
	public static String getDeviceKey(){
		return getDeviceSignature();
	}
	
	/**
	 * The format is brand.product_model.productName after normalize: brand Foo, product bar-1 and
	 * model X 2 give foo.bar_1_x_2 followed by the product name. A null Build field appears as the
	 * text null.
	 */
	private static String getDeviceSignature(){
		return normalize(android.os.Build.BRAND) +"."+normalize(android.os.Build.PRODUCT)+"_"+normalize(android.os.Build.MODEL)+"."+CoreConfig.syncProductName.toString();
	}
	
	/**
	 * A null context returns null. Otherwise the checks run in order: a fixed package name gives a
	 * fixed string; no telephony service gives DEVID: plus ANDROID_ID; an emulator gets a hash; a
	 * large screen gives DEVID:; anything else gives IMEI.V: with the IMEI. ret stays null only
	 * when both the IMEI and ANDROID_ID are empty.
	 */
	public static String getDeviceId(Context ctx) {
		String ret = null;
		
		if (ctx == null)
			return null;
		
		String packageName = ctx.getPackageName();
		if (packageName.compareToIgnoreCase("com.vallevel.dav") == 0)
			return "carddav";
		
		TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null)
		{
		    // Emulator detection matches only the model names google_sdk and sdk, ignoring case.
		    boolean isEmulator = android.os.Build.MODEL != null && (android.os.Build.MODEL.equalsIgnoreCase("google_sdk") || android.os.Build.MODEL.equalsIgnoreCase("sdk"));		
		    if ( isEmulator || isTablet(ctx))
		    {
		        if (isEmulator) // emulator
		        {
		            // The hash mixes in the current time, so each call on an emulator yields a
		            // different value.
		            ret = Integer.toString((getDeviceKey() + "/" + Long.toString(System.currentTimeMillis())).hashCode());
		        }
		        else
		        {
		            String androidId;
		            androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		            ret = "DEVID:" + androidId;
		        }
		        
		    }
		    else
		    {
		        String imei = null;
		        // getDeviceId can throw, for example a SecurityException without phone-state
		        // permission; the exception is logged and then handled like an empty IMEI.
		        try {
		            imei = telephonyManager.getDeviceId();
		        } catch (Exception e) {
		            Log.e(CoreConfig.serviceName, "DeviceTools - getDeviceId: exception ", e);
		        }
		        if(!TextUtils.isEmpty(imei)) { //success
		            ret = "IMEI.V:" + imei;
		        } else {
		            // Android 10+ refuses the IMEI to ordinary apps: fall back on the ANDROID_ID, as tablets do.
		            String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		            if (!TextUtils.isEmpty(androidId)) {
		                ret = "DEVID:" + androidId;
		            }
		        }
		    }
		}
		else
		{
		    String androidId;
		    androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		    ret = "DEVID:" + androidId;
		}
		
		return ret;
	}
	
	/**
	 * Always false below API 13, where smallestScreenWidthDp is not available.
	 */
	public static boolean isTablet(Context context)
	{
		if(android.os.Build.VERSION.SDK_INT >= 13)
		{
			return isLargeScreen(context);
		}
		else
		{
			return false;
		}
	}
	
	@TargetApi(13)
	private static boolean isLargeScreen(Context context)
	{
		Configuration configuration = context.getResources().getConfiguration();
		// The threshold is a smallest width of 600dp: a 600dp screen counts as large and a 599dp
		// screen does not.
		return configuration.smallestScreenWidthDp >= 600;
	}
	
	
	/**
	 * Maps dots, spaces and hyphens to underscores, then lowercases with the default locale, so
	 * Galaxy S-3.1 becomes galaxy_s_3_1.
	 */
	public static String normalize(String str) {
		if (str == null) {
			return null;
		}
		return str.replace('.', '_').replace(' ', '_').replace('-', '_').toLowerCase();
	}
	    
    public static String getManufacturer()
    {
        // Build.MANUFACTURER exists from API 5, so older releases use the brand instead.
        if (VersionTools.getSdkVersion() >= 5)
        {
            return Build.MANUFACTURER.toLowerCase(Locale.getDefault());
        }
        else
        {
            return Build.BRAND.toLowerCase(Locale.getDefault());
        }
    }
    
    /**
     * The checks run in order and the first match wins, so an installed launcher package takes
     * precedence over the manufacturer. Manufacturer and model arrive lowercased, so the contains
     * tests match any case. An unmatched device returns its lowercased manufacturer.
     */
    public static String getDeviceFamily(Context c) {
        String manu = getManufacturer();
        String model = getModel();
        if(hasHtcLauncher(c)) {
            return "htcsense";
        } else if(manu.equalsIgnoreCase("samsung") || manu.contains("samsung")) {
            return "samsung";
        } else if(model.equalsIgnoreCase("nexus one") || model.contains("nexus one")) {
            return "nexus one";
        } else if(manu.contains("sony")) {
            return "sony";
        } else if(manu.contains("semc")) {
            return "semc";
        } else if(manu.contains("motorola")) {
            return "motorola";
        } else {
            return manu;
        }
    }
        
    /**
     * Gets the model
     *
     * @return  the model
     */
    public static String getModel()
    {
        return Build.MODEL.toLowerCase(Locale.getDefault());
    }
    
    private static boolean hasHtcLauncher(Context c) {
        // This is a presence test only: getPackageInfo throws NameNotFoundException when the
        // package is absent, and that maps to false.
        PackageManager pm = c.getPackageManager();     
        try {
            pm.getPackageInfo("com.htc.launcher", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {            
            return false;
        }        
    }
    
    /**
     * Joins brand, model, fingerprint, release and the caller's id with slashes, keeping the Build
     * values as they are, without normalize.
     */
    public static String getBuildDescription(String androidID) {
    	StringBuilder sb = new StringBuilder();
    	
    	sb.append(Build.BRAND);
    	sb.append("/");
    	sb.append(Build.MODEL);
    	sb.append("/");
    	sb.append(Build.FINGERPRINT);
    	sb.append("/");
    	sb.append(Build.VERSION.RELEASE);
    	sb.append("/");
    	sb.append(androidID);
    	
    	return sb.toString();
    }
}
