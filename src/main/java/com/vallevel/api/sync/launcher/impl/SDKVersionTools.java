package com.vallevel.api.sync.launcher.impl;


import java.lang.reflect.Method;

public class SDKVersionTools
{
	/**
	 * Read through the SDKPkgVersion class, loaded by reflection, the version of the package.
	 * @return the actual version of the pkg or 0.00 if some error occure
	 */
	public static String readPkgVersion()
	{
		try
		{
		    // The class is looked up by name, so this runs without SDKPkgVersion present. A
		    // missing class or method, or a failing call, gives "0.00".
		    Class<?> classSDKPkgVersion = Class.forName("com.vallevel.api.sync.launcher.impl.SDKPkgVersion");
	        if (classSDKPkgVersion != null)
	        {
	            Method getPkgVersion = classSDKPkgVersion.getDeclaredMethod("getPkgVersion");
	            if (getPkgVersion != null)
	            {
	                // The method is called with no instance, so it has to be static. An instance
	                // method fails the call and gives "0.00".
	                return (String) getPkgVersion.invoke((Object)null);
	            }
		    }
		}
		catch (Exception e)
		{
		    // On part sur une version defaulte
		}
		
		
		return "0.00";
	}
	
	
	/**
	 * A basic Helper method that will retrieve the SDK version number.
	 * 
	 * @return The version of the SDK.
	 */
	public static String getSDKVersionNumber()
	{
	    String versionNumber = readPkgVersion();

		return versionNumber;
	}
}
