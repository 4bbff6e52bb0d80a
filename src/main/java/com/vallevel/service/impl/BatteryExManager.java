/*
 * Tracks the device battery while the component is started: each battery-changed broadcast is
 * sorted into bad, middle or good by comparing its level with two percentage limits read in
 * onCreate. Bad and good results are pushed to the registered listeners, and the last result is
 * kept in _bBadLevel. Other components reach the list, the flag and an on-demand level reading
 * through the share object. onCreate must run first, because it supplies the context and the
 * listener list; onStart then registers the receiver and onDestroy unregisters it and drops the
 * context.
 */
package com.vallevel.service.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.BAbstractServiceComponent;
import com.vallevel.service.DeviceService;
import com.vallevel.service.IDatabaseComponent;
import com.vallevel.service.IServiceManager;
import com.vallevel.service.ServiceParserConfig.TServiceParameters;
import com.vallevel.service.ShareObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BatteryExManager extends BAbstractServiceComponent
{
	
	static final boolean LOCAL_DEBUG = DeviceService.debugEnabled;
	private static final String TAG = "BatteryExManager - ";
	/**
	 * Name under which the share object is created in onCreate.
	 */
	public static final String BATTERY_EX_SHARE_OBJECT = "BatteryExShareObject";
	private BatteryExShareObject _batteryExShareObject;
	
	Context _context;
	
	private boolean _bStarted = false;
	
	private final IntentFilter _intentFilterBatteryChanged = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	
	List<BatteryEventListener> _batteryEventListenerList = null;
	
	/**
	 * Written only by the receiver and read by isBatteryLevelBad. It becomes true at or below the
	 * good limit while unplugged, so the middle band also counts as bad.
	 */
	boolean _bBadLevel = false;
	
    private static final String EXTRA_PLUGGED = "plugged";
	private static final String EXTRA_LEVEL = "level";
	private static final String EXTRA_SCALE = "scale";
	private static final int RATIO_BATTERY_LIMIT_LOW = 25; // default percentage of battery at or below which the level is bad
	private static final int RATIO_BATTERY_LIMIT_HIGH = 35; // default percentage of battery above which the level is good again
	public static final String LEVEL_BAD = "LevelBad";
	public static final String LEVEL_GOOD = "LevelGood";
	
	/**
	 * Percentages of the battery scale, not raw levels; onCreate replaces them from the service
	 * parameters.
	 */
	int _iRatioBatteryLimitForAutoDisconnect = RATIO_BATTERY_LIMIT_LOW;
	int _iRatioBatteryLimitForAutoConnect = RATIO_BATTERY_LIMIT_HIGH;
	
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() 
	{
	    
		/*(non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			
			// Any exception, for example a null extras bundle, is caught and logged here rather
			// than leaving onReceive.
			try
			{
				// string intent to the signal battery change
				if(intent.getAction().equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED))
				{
					// Bundle.getInt returns 0 for a missing key; with scale 0 both limits become
					// 0, so level 0 is treated as bad.
					final int batteryLevelMax = intent.getExtras().getInt(EXTRA_SCALE);
					final int batteryLevel = intent.getExtras().getInt(EXTRA_LEVEL);
					
					 // Integer division turns the percentages into raw levels. For scale 100 and
					 // limits 25/35, level 20 falls in the bad branch, level 30 in the middle
					 // band, and level 40 in the good branch.
					 int batteryLevelBad = batteryLevelMax * _iRatioBatteryLimitForAutoDisconnect / 100;
					 int batteryLevelGood = batteryLevelMax * _iRatioBatteryLimitForAutoConnect / 100;
					 	
					// plugged is 0 when the device runs on battery
					 int plugged = intent.getExtras().getInt(EXTRA_PLUGGED);
					 
					 // Being plugged in wins over any level, and listeners are told the level is
					 // good on every such broadcast, not only when the state changes.
					 if(plugged!=0)
					 {
						 // battery stays turned on when charged
						 if (LOCAL_DEBUG){Log.w(CoreConfig.serviceName,TAG + "onReceive ACTION_BATTERY_CHANGED - dervice is plugged in.");}
						 _bBadLevel = false;
						 if(_batteryEventListenerList!=null)
						 {
							 for (BatteryEventListener listener : _batteryEventListenerList) 
							 {
								 listener.onBatteryLevelGood();
							 }
						 }
					 }
					 // battery is at or below the bad level
					 else if(batteryLevel <= batteryLevelBad)
					 {
						 // Listeners get onBatteryLevelBad on every broadcast in this band, so
						 // they may be called repeatedly with the same state.
						 if (CoreConfig.DEBUG){Log.w(CoreConfig.serviceName,TAG + "onReceive ACTION_BATTERY_CHANGED batteryLevelBad inferior to " + batteryLevelBad);}
	                     _bBadLevel = true;
	                     if(_batteryEventListenerList!=null)
	                     {
    						 for (BatteryEventListener listener : _batteryEventListenerList) 
    						 {
    							 listener.onBatteryLevelBad();
    						 }
	                     }
					 }
					 else if(batteryLevel <= batteryLevelGood)
                     {
						 // The middle band sets the flag but calls no listener, so listeners hear
						 // nothing until the level leaves this band.
						 if (CoreConfig.DEBUG){Log.w(CoreConfig.serviceName,TAG + "onReceive ACTION_BATTERY_CHANGED - level superior to " + batteryLevelBad + " but inferior to " + batteryLevelGood);}
	                     _bBadLevel = true;
	                 }
					 else // battery level is above the good level
					 {
						 _bBadLevel = false;
						 if(_batteryEventListenerList!=null)
						 {
							 for (BatteryEventListener listener : _batteryEventListenerList) 
							 {
								 listener.onBatteryLevelGood();
							 }
						 }
					 }
				}
			}
			catch (Throwable e) 
			{
			    Log.e(CoreConfig.serviceName, TAG +"onReceive Throwable", e);
			}

		}
	};

	@Override
	public void onNewCommand(Intent intent)
	{
		if(LOCAL_DEBUG){Log.w(CoreConfig.serviceName,TAG + "onNewCommand");}
		
	}
	
	@Override
	public void onCreate(IServiceManager serviceManager, TServiceParameters serviceParameters, Map<String, ShareObject> exportedShareObjects) 
	{
		if(LOCAL_DEBUG){Log.w(CoreConfig.serviceName,TAG + "onCreate");}
		super.onCreate(serviceManager, serviceParameters,exportedShareObjects);
		_context = serviceManager.getContext();
		
		// A new list is made on each onCreate, so listeners from an earlier life cycle are
		// dropped.
		_batteryEventListenerList = new ArrayList<BatteryEventListener>();
		
		_batteryExShareObject = new BatteryExShareObject(BATTERY_EX_SHARE_OBJECT, this);
	
		// Starting from the defaults means a missing or rejected parameter leaves the default in
		// place.
		_iRatioBatteryLimitForAutoDisconnect = RATIO_BATTERY_LIMIT_LOW;
		// read battery limit of disconnection from the service parameters
		final String szRationBatteryLimit = serviceParameters.get(LEVEL_BAD);
		if(szRationBatteryLimit!=null)
		{
			// Non-numeric text throws NumberFormatException, which is not caught here and leaves
			// onCreate.
			int iRatio = Integer.parseInt(szRationBatteryLimit);
			if(LOCAL_DEBUG){Log.w(CoreConfig.serviceName,TAG + "onCreate LevelBad from config " + iRatio);}
    		// Only 1..100 is accepted; 0 or 150 keeps the previous value.
    		if(iRatio>0&&iRatio<=100)
    		{
    			_iRatioBatteryLimitForAutoDisconnect = iRatio;
    			if(LOCAL_DEBUG){Log.w(CoreConfig.serviceName,TAG + "onCreate miRatioBatteryLimitForAutoDisconnect " + _iRatioBatteryLimitForAutoDisconnect);}
    		}
    		else if(CoreConfig.DEBUG){Log.w(CoreConfig.serviceName,TAG + "onCreate levelBad do not fit in 1..100");}
		}
		
		_iRatioBatteryLimitForAutoConnect = RATIO_BATTERY_LIMIT_HIGH;
		// read battery limit of reconnection from the service parameters
		final String szRationBatteryLimitForConnection = serviceParameters.get(LEVEL_GOOD);
		if(szRationBatteryLimitForConnection!=null)
		{
			int iRatio = Integer.parseInt(szRationBatteryLimitForConnection);
			if(LOCAL_DEBUG){Log.w(CoreConfig.serviceName,TAG + "onCreate levelGood from config " + iRatio);}
    		// The good limit must be strictly above the bad limit already chosen, so LevelBad must
    		// be read first.
    		if(iRatio>_iRatioBatteryLimitForAutoDisconnect)
    		{
    			_iRatioBatteryLimitForAutoConnect = iRatio;
    		}
    		else if(CoreConfig.DEBUG){Log.w(CoreConfig.serviceName,TAG + "onCreate levelGood do not fit mRatioBatteryLimitForAutoDisconnect < levelGood");}
		}
		
		// fall back to the defaults if the configured limits are inconsistent
		if(_iRatioBatteryLimitForAutoConnect<=_iRatioBatteryLimitForAutoDisconnect)
		{
			if(LOCAL_DEBUG){Log.w(CoreConfig.serviceName,TAG + "onCreate mRatioBatteryLimitForAutoConnect < mRatioBatteryLimitForAutoDisconnect => pre default value will be used.");}
			_iRatioBatteryLimitForAutoConnect = RATIO_BATTERY_LIMIT_HIGH;
			_iRatioBatteryLimitForAutoDisconnect = RATIO_BATTERY_LIMIT_LOW;
		}
	}


	@Override
	public void onStart(Bundle restorableState) 
	{
		if(LOCAL_DEBUG){Log.w(CoreConfig.serviceName,TAG + "onStart");}
		// The flag is set even when the context is null and no receiver gets registered.
		_bStarted = true;
		
		if(_context!=null)
		{
			_context.registerReceiver(mBroadcastReceiver, _intentFilterBatteryChanged);
		}
		else
		{
			Log.e(CoreConfig.serviceName,TAG +"onStart mContext null");
		}
	}

	@Override
	public void onDestroy() 
	{
		if(LOCAL_DEBUG){Log.w(CoreConfig.serviceName,TAG +"onDestroy");}
		
		if(_context!=null)
		{
			_context.unregisterReceiver(mBroadcastReceiver);
		}
		else
		{
			Log.e(CoreConfig.serviceName,TAG +"onDestroy mContext null");
		}
		_bStarted = false;
		// After this the share object is gone and getShareObject returns null.
		_batteryExShareObject = null;
		_context = null;
	}

	@Override
	public boolean isStarted() 
	{
		return _bStarted;
	}

	@Override
	public List<IDatabaseComponent> getDatabaseComponents() 
	{
		// The component has no database components.
		return null;
	}

	@Override
	public ShareObject getShareObject() 
	{
		return _batteryExShareObject;
	}
	@Override
	public Object onBind(Intent bindIntent) 
	{
		return null; // not bindable service.
	}
	@Override
	public boolean backGroundRequired() 
	{
		return false; // does not require being continuously in background
	}

	/**
	 * An inner class, so it works directly on the manager's listener list, flag and context.
	 */
	public class BatteryExShareObject extends ShareObject implements IBatteryExState
	{
		public BatteryExShareObject(String name,Object privateObject) 
		{
			super(name,privateObject);
		}

		@Override
		public void registerBatteryEventListener(BatteryEventListener batteryEventListener) 
		{
			if(BatteryExManager.LOCAL_DEBUG){Log.w(CoreConfig.serviceName,BatteryExManager.TAG + "registerEventListener");}
			
			if(_batteryEventListenerList!=null)
			{
				if(batteryEventListener==null)
				{
					Log.e(CoreConfig.serviceName,BatteryExManager.TAG + "registerEventListener FAILED listener null");
					return;
				}
				// ArrayList.add does not reject duplicates, so a listener registered twice is
				// called twice per event.
				if(!_batteryEventListenerList.add(batteryEventListener))
				{
					Log.e(CoreConfig.serviceName,BatteryExManager.TAG + "registerEventListener FAILED to add event listener");
					return;
				}
			}
			else
			{
				Log.e(CoreConfig.serviceName,BatteryExManager.TAG + "setEventListener FAILED mBatteryEventListenerList null");
			}
		}
		
		@Override
		public void unregisterBatteryEventListener(BatteryEventListener batteryEventListener) 
		{
			if(BatteryExManager.LOCAL_DEBUG){Log.w(CoreConfig.serviceName,BatteryExManager.TAG + "unregisterEventListener");}
			
			if(_batteryEventListenerList!=null)
			{
				if(batteryEventListener==null)
				{
					// Passing null removes every listener at once.
					_batteryEventListenerList.clear();
					return;
				}
				// Only the first matching entry is removed when a listener was registered more
				// than once.
				if(!_batteryEventListenerList.remove(batteryEventListener))
				{
					Log.e(CoreConfig.serviceName,BatteryExManager.TAG + "unregisterEventListener FAILED to remove event listener");
					return;
				}
			}
			else
			{
				Log.e(CoreConfig.serviceName,BatteryExManager.TAG + "unregisterEventListener FAILED mBatteryEventListenerList null");
			}
		}

		@Override
		public float requestBatteryLevel() {
			if(BatteryExManager.LOCAL_DEBUG){Log.w(CoreConfig.serviceName,BatteryExManager.TAG + "requestBatteryLevel");}
			float batteryLevel = 50.0f;
			// Registering a null receiver returns the sticky battery intent without subscribing to
			// anything, so this works whether or not onStart has run.
			Intent batteryIntent = _context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		    int level = batteryIntent.getIntExtra(EXTRA_LEVEL, -1);
		    int scale = batteryIntent.getIntExtra(EXTRA_SCALE, -1);

		    if (level != -1 && scale != -1) {
		        // Gives a percentage, for example level 42 on scale 200 gives 21.0. If either
		        // extra is missing, the value stays at 50.0.
		        batteryLevel = ((float) level / (float) scale) * 100.0f;
		    }
		    if(BatteryExManager.LOCAL_DEBUG){Log.w(CoreConfig.serviceName,BatteryExManager.TAG + "requestBatteryLevel: " + batteryLevel);}
		    return batteryLevel;
		}
		
		@Override
		public boolean isBatteryLevelBad() 
		{
			// Returns the last value computed by the receiver. It is false before the first
			// broadcast and while plugged in.
			return _bBadLevel;
		}
	}

	/** Told when the battery level becomes bad or good again. */
	public interface BatteryEventListener {
		/**
		 * Called from onReceive, on each plugged-in broadcast and each broadcast above the good
		 * limit.
		 */
		void onBatteryLevelGood();

		/**
		 * Called on each unplugged broadcast at or below the bad limit.
		 */
		void onBatteryLevelBad();
	}

	/** The battery state, as other components read it. */
	public interface IBatteryExState {
		void registerBatteryEventListener(BatteryEventListener listener);

		void unregisterBatteryEventListener(BatteryEventListener listener);

		/**
		 * Returns a 0..100 percentage read on demand, independent of the receiver's limits.
		 */
		float requestBatteryLevel();

		boolean isBatteryLevelBad();
	}
}
