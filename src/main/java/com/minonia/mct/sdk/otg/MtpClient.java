/*
 * Finds USB devices with an MTP or PTP interface, opens them through android.mtp.MtpDevice and
 * tells registered Listeners when devices come and go. After construction with a Context, open
 * registers usbReceiver for attach, detach, permission and probe-found broadcasts and schedules
 * two main-thread runnables that rebroadcast an already-attached device; close cancels them and
 * unregisters. The receiver opens devices and caches them by device name in devices, whose lock
 * the listener methods and the receiver also take. The storage, object, data and delete methods
 * look devices up in that cache by name.
 */
package com.minonia.mct.sdk.otg;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.mtp.MtpDevice;
import android.mtp.MtpObjectInfo;
import android.mtp.MtpStorageInfo;
import android.os.Handler;
import android.os.Looper;

import com.minonia.mct.sdk.MCTBroadcastManager;
import com.minonia.mct.utils.MctUtils;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class MtpClient {
	private static final String TAG = "MCTSDK-OTG-MtpClient";

	final Context context;
	private final UsbManager usbManager;
	private PendingIntent permissionIntent = null;
	
    /**
     * usbReceiver calls listeners while holding the devices lock; a callback that adds a new
     * listener or removes one changes this list mid-iteration, which ArrayList's iterator rejects
     * with ConcurrentModificationException.
     */
    protected final ArrayList<Listener> listeners = new ArrayList<Listener>();
	
	protected static Log logger = null;
	
	public static interface Listener {
		void deviceAdded(UsbDevice usbDevice, MtpDevice mtpDevice);
		void deviceRemoved(UsbDevice usbDevice, MtpDevice mtpDevice);
		void sourceModeStarted();
		void sourceModeStopped(); 
	}
	
	/**
	 * Keyed by UsbDevice.getDeviceName; only openMtpDevice adds entries and only a detach of a
	 * cached device removes them.
	 */
	final HashMap<String, MtpDevice> devices = new HashMap<String, MtpDevice>();
	final ArrayList<String> pendingRequests = new ArrayList<String>();
	final ArrayList<String> deniedDevices = new ArrayList<String>();


	
	public static boolean isIosDevice(UsbDevice usbDevice) {
		if (usbDevice.getVendorId() == 0x05AC) {   //Apple's vendor ID
			return true;
		}
		return false;
	}

	public static boolean isMtpDevice(UsbDevice usbDevice) {
		final int count = usbDevice.getInterfaceCount();
		for (int i=0; i<count; i++) {
			final UsbInterface intf = usbDevice.getInterface(i);
			// Two shapes count: the still-image class with subclass 1 and protocol 1, or a
			// vendor-specific interface with subclass 0xff and protocol 0. The first match returns
			// true; a device with no interfaces returns false.
			if (intf.getInterfaceClass()==UsbConstants.USB_CLASS_STILL_IMAGE && intf.getInterfaceSubclass()==1 && intf.getInterfaceProtocol()==1) {
				return true;
			}
			if (intf.getInterfaceClass()==UsbConstants.USB_CLASS_VENDOR_SPEC && intf.getInterfaceSubclass()==0xff && intf.getInterfaceProtocol()==0) {
				return true;
			}
	   }
	   return false;
    }
	
	boolean sourceMode = false;

	public void sourceModeStarted() {
		// Listeners hear only the transition, so repeated start calls while already in source mode
		// notify nobody.
		if (!sourceMode) {
			sourceMode = true;
			for (Listener l : listeners) {
				l.sourceModeStarted();
			}
		}
	}

	public void sourceModeStopped() {
		if (sourceMode) {
			sourceMode = false;
			for (Listener l : listeners) {
				l.sourceModeStopped();
			}
		}
	}

	public final void broadcastProbeFound(UsbDevice usbDevice) {
		// Sends the same intent the probe runnable sends; the receiver acts on it only while
		// UsbManager still lists the device.
		Intent intent = new Intent(ACTION_USB_DEVICE_PROBE_FOUND);
		intent.putExtra(UsbManager.EXTRA_DEVICE, usbDevice);
		MCTBroadcastManager.getInstance(this.context).sendBroadcast(intent);
	}
	
	/**
	 * A null context is tolerated. usbManager and permissionIntent then stay null, and
	 * open/close only log.
	 */
	public MtpClient(Context context) {
		this.context = context;
		if (this.context != null) {
			this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
			// Restricting the intent to this package means the permission result broadcast is
			// delivered only to this app.
			permissionIntent = PendingIntent.getBroadcast(this.context, 0, new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), 0);
			if (logger != null){
				logger.debug(TAG, "OTG: MtpClient: construct() : context");
			}
		} else {
			if (logger != null) {
				logger.error(TAG, "OTG: MtpClient: construct() : NO context");
			}
			this.usbManager = null;
			this.permissionIntent = null;
		}
	}

    private boolean attachEnabled = true;

    public final void addListener(Listener listener) {
    	synchronized (this.devices) {
    		if (!listeners.contains(listener)) {
    			if (logger != null){
    				logger.debug(TAG, "ActivityTracer: OTG: addListener added: %s", listener.toString());
    			}
    			listeners.add(listener);
    		}
   			for (Listener l : listeners) {
   				if (logger != null){
   					logger.debug(TAG, "ActivityTracer: OTG: current list of Listener : %s" , l.toString());
   				}
   			}
		}
	}

	public final void removeListener(Listener listener) {
		synchronized (this.devices) {
    		if (listeners.contains(listener)) {
    			if (logger != null){
    				logger.debug(TAG, "ActivityTracer: OTG: removeListener removed: %s", listener.toString());
    			}
    			listeners.remove(listener);
    		}
			for (Listener l : listeners) {
				if (logger != null){
					logger.debug(TAG, "ActivityTracer: OTG: current list of Listener : %s" , l.toString());
				}
			}
		}
	}

	public static final String ACTION_USB_DEVICE_PROBE_FOUND = "android.mtp.MtpClient.action.USB_DEVICE_PROBE_FOUND";

	private static final String ACTION_USB_PERMISSION = "android.mtp.MtpClient.action.USB_PERMISSION";
	protected abstract void onDeviceChanged(UsbDevice udb);

	public final void open() {
		if (this.context == null) {
			if (logger != null){
				logger.debug(TAG, "OTG: MtpClient: cannot open() - NO context!!!", new Exception());
				logger.error(TAG, MctUtils.getStackTraceString());
			}
			return;
		}
		IntentFilter filter = new IntentFilter();
    	// When this is false, attach and permission actions are left out of the filter, so only
    	// detach and probe-found broadcasts reach usbReceiver.
    	this.attachEnabled = MctUtils.isNotR2g(this.context);
    	if (this.attachEnabled) {
    		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
    		filter.addAction(ACTION_USB_PERMISSION);
    	}
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction(ACTION_USB_DEVICE_PROBE_FOUND);
		// The same receiver and filter go to both MCTBroadcastManager registrations, and close
		// undoes both.
		MCTBroadcastManager.getInstance(this.context).registerLocalReceiver(this.usbReceiver, filter);
		MCTBroadcastManager.getInstance(this.context).registerGlobalReceiver(this.usbReceiver, filter);
		
		// Handlers are created once on the main looper and reused, so both runnables and their
		// reposts run on the main thread.
		if (startHandler == null) {
			startHandler = new Handler(Looper.getMainLooper());
		}
		// One second after open the start runnable checks once for a device already attached; five
		// seconds after open the probe loop begins.
		startHandler.postDelayed(this.startRunnable, 1000L);
		
		if (probeHandler == null) {
			probeHandler = new Handler(Looper.getMainLooper());
		}
		probeHandler.postDelayed(this.probeRunnable, 5000L);
	}


	/**
	 * Stops the pending handlers and unregisters the USB event receiver.
	 */
	public final void close() {
		if (this.context != null) {
			// Stops the repeating probe and the pending one-shot start check so neither runs after
			// close.
			this.cancelProbe();
			if (startHandler != null) {
				startHandler.removeCallbacks(startRunnable);
			}
			if (logger != null){
				logger.error(TAG, "OTG: MtpClient: close() : UN-registering for USB events", new Exception());
			}
			// Unregistering a receiver that was never registered throws. That is logged and
			// swallowed so close can run without a prior open.
			try {
				MCTBroadcastManager.getInstance(this.context).unregisterLocalReceiver(this.usbReceiver);
				MCTBroadcastManager.getInstance(this.context).unregisterGlobalReceiver(this.usbReceiver);
			} catch (IllegalArgumentException iae) {
				if (logger != null){
					logger.error(TAG, "OTG: MtpClient: close() : UN-registering for USB events", iae);
				}
			} catch (Exception e) {
				if (logger != null){
					logger.debug(TAG, "OTG: MtpClient: close() : UN-registering for USB events", new Object[]{e});
				}
			}
		} else {
			if (logger != null){
				logger.debug(TAG, "OTG: MtpClient: cannot close() - NO context!!!", new Exception());
				logger.error(TAG, MctUtils.getStackTraceString());
			}			
		}
	}

	Handler probeHandler = null;
	// Looks for an attached MTP device every 5 seconds until one is found
	private Runnable probeRunnable = new Runnable() {
		public void run() {
			if (context != null) {
				final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
				UsbDevice mtpDevice = null;
				// UsbManager is fetched afresh here rather than from the field, and only the first
				// MTP device in the map's iteration order is taken.
				final HashMap<String, UsbDevice> map = usbManager.getDeviceList();
				if (map != null && map.values() != null) {
					for (UsbDevice usbDevice : map.values()) {
						if (usbDevice != null && true == isMtpDevice(usbDevice)) {
							mtpDevice = usbDevice;
							break;
						}
					}
				}
				// Reposting only on a miss makes the loop stop after its first hit; usbReceiver's
				// cancelProbe also stops it on any device event.
				if (mtpDevice == null) {
					probeHandler.postDelayed(probeRunnable, 5000L);
				} else {
					if (logger != null){
						logger.debug(TAG, "(probe) Found the device: %s", mtpDevice.toString());
					}
					Intent intent = new Intent(MtpClient.ACTION_USB_DEVICE_PROBE_FOUND);
			        intent.putExtra(UsbManager.EXTRA_DEVICE, mtpDevice);
					MCTBroadcastManager.getInstance(context).sendBroadcast(intent);
				}
			}
		}
	};
	
	private void cancelProbe() {
		if (probeHandler != null) {
			probeHandler.removeCallbacks(probeRunnable);
		}
	}
	
	private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MtpClient.this.context == null) {
				return;
			}
			final String action = intent.getAction();
			final UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			// Intents without a device extra return before cancelProbe, so they leave the probe
			// loop running.
			if (usbDevice == null) {
				return;
			}
			final String deviceName = usbDevice.getDeviceName();
			cancelProbe();
			
			if (logger != null){
				logger.debug(TAG, "OTG: USB_EVENT: ACTION_%s, usbDevice=%s", action , usbDevice.toString());
			}

			synchronized (devices) {
				
				try {
					MtpDevice mtpDevice = devices.get(deviceName);
					if (logger != null){
						logger.debug(TAG, "do we have it already: " + 
								(mtpDevice == null ? "no MtpDevice for " + deviceName : "got MtpDevice " + mtpDevice.getDeviceName()));
					}
					
					if (ACTION_USB_DEVICE_PROBE_FOUND.equals(action) || UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
						// A probe-found broadcast can arrive after the device was unplugged, so it
						// is dropped unless UsbManager still lists the device.
						if (ACTION_USB_DEVICE_PROBE_FOUND.equals(action) && !isAttached(usbDevice)) {
							return;
						}
						// iOS devices get onDeviceChanged and listeners receive a null MtpDevice;
						// nothing is cached for them.
						if (isIosDevice(usbDevice)) {
							onDeviceChanged(usbDevice);
							for (Listener listener : listeners) {
								listener.deviceAdded(usbDevice, null);
							}
							return;
						}
						else {
						// A cached device is reused; otherwise openMtpDevice tries to open and
						// cache it, and a null result means listeners hear nothing.
						if (mtpDevice == null) {
							mtpDevice = openMtpDevice(usbDevice);
						}
						if (mtpDevice != null) {
							for (Listener listener : listeners) {
								listener.deviceAdded(usbDevice, mtpDevice);
							}
						}
						}
					} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
						// The name lists are cleared only for a cached device, but
						// onDeviceChanged(null) and deviceRemoved run on every detach, the latter
						// possibly with a null MtpDevice.
						if (mtpDevice != null) {
							devices.remove(deviceName);
							pendingRequests.remove(deviceName);
							deniedDevices.remove(deviceName);
						}
						onDeviceChanged(null);
						for (Listener listener : listeners) {
							listener.deviceRemoved(usbDevice, mtpDevice);
						}
					} else if (ACTION_USB_PERMISSION.equals(action)) {
						pendingRequests.remove(deviceName);
						// The grant flag from the intent must also be confirmed by
						// UsbManager.hasPermission; a null usbManager counts as denied.
						final boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
								&& usbManager != null && usbManager.hasPermission(usbDevice);
						if (logger != null){
							logger.debug(TAG, "ACTION_USB_PERMISSION: " + granted);
						}
						if (granted) {
							if (mtpDevice == null) {
								mtpDevice = openMtpDevice(usbDevice);
							}
							if (mtpDevice != null) {
								for (Listener listener : listeners) {
									listener.deviceAdded(usbDevice, mtpDevice);
								}
							}
						} else {
							deniedDevices.add(deviceName);
						}
					}
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}   //synchronized
		}
	};


    /**
     * This returns null until openMtpDevice succeeds for that name, and again after a detach.
     */
    public final MtpDevice getDevice(String deviceName) {
    	// Reading under the devices lock keeps this in step with the receiver's puts and removes.
    	synchronized (devices) {
	        return devices.get(deviceName);
    	}
    }

    private boolean isAttached(UsbDevice usbDevice) {
    	// Without a UsbManager nothing counts as attached.
    	if (this.usbManager == null) {
    		return false;
    	}
    	final HashMap<String, UsbDevice> map = this.usbManager.getDeviceList();
    	return map != null && map.containsKey(usbDevice.getDeviceName());
    }

    Handler startHandler = null;
    
	private Runnable startRunnable = new Runnable() {
		public void run() {
			// Registering a null receiver only returns the current sticky USB_STATE intent without
			// subscribing; the rest runs once and only when that intent reports connected as true.
			Intent stickyIntent = context.registerReceiver(null, new IntentFilter("android.hardware.usb.action.USB_STATE"));
			if (stickyIntent != null  &&  stickyIntent.hasExtra("connected")) {
				boolean connected = stickyIntent.getBooleanExtra("connected", false);
				if (connected == true) {
					final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
					UsbDevice mtpDevice = null;
					final HashMap<String, UsbDevice> map = usbManager.getDeviceList();
					if (map != null && map.values() != null) {
						for (UsbDevice usbDevice : map.values()) {
							if (usbDevice != null && true == isMtpDevice(usbDevice)) {
								mtpDevice = usbDevice;
								break;
							}
						}
					}
					if (mtpDevice != null) {
						if (logger != null){
							logger.debug(TAG, "onStartHandler: Found the device: %s", mtpDevice.toString());
						}
				        // This is sent as ATTACHED, so the receiver ignores it when attachEnabled
				        // was false at open.
				        Intent intent = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED);
				        intent.putExtra(UsbManager.EXTRA_DEVICE, mtpDevice);
						MCTBroadcastManager.getInstance(context).sendBroadcast(intent);
					}    				
				}
			}
		}
	};
		
    protected final MtpDevice openMtpDevice(UsbDevice usbDevice) {
    	final String deviceName = usbDevice.getDeviceName();
        if (logger != null){
        	logger.debug(TAG, "open MTP device from USB %s", deviceName);
        }

        // iOS devices are never opened here and fall through to the null return.
        if (isIosDevice(usbDevice)) {
            if (logger != null){
            	logger.debug(TAG, "iOS Device Found %s", deviceName);
            }
        }   
        else {
    	    if (this.usbManager != null) {
                // scans for an MTP/PTP interface; the connection below is opened either way
                final int count = usbDevice.getInterfaceCount();
                for (int i=0; i<count; i++) {
                	final UsbInterface intf = usbDevice.getInterface(i);
	    			if (intf.getInterfaceClass()==UsbConstants.USB_CLASS_STILL_IMAGE && intf.getInterfaceSubclass()==1 && intf.getInterfaceProtocol()==1 ||
	    					intf.getInterfaceClass()==UsbConstants.USB_CLASS_VENDOR_SPEC && intf.getInterfaceSubclass()==0xff && intf.getInterfaceProtocol()==0) {
	    				break;
	    			}
                }
                // A null connection skips to the failure path and the null return.
                final UsbDeviceConnection connection = this.usbManager.openDevice(usbDevice);
                if (connection != null) {
                    if (logger != null){
                    	logger.debug(TAG, "got connection (1) to device %s", deviceName);
                    }
                    MtpDevice mtpDevice = new MtpDevice(usbDevice);
                    // Success needs both a successful open and a held permission; only then is the
                    // device cached under its name and returned.
                    if (mtpDevice.open(connection) && this.usbManager.hasPermission(usbDevice)) {
                        this.devices.put(usbDevice.getDeviceName(), mtpDevice);
                        if (logger != null){
                            logger.debug(TAG, "SUCCESS! (1) opened device %s", mtpDevice.getDeviceName());
                        }
                        return mtpDevice;
                    }
                }
    	    }   //if (this.usbManager != null)    	    
        }   //if (isIosDevice(usbDevice))
        if (logger != null){
        	logger.debug(TAG, "no, could not open MTP device " + deviceName);
        }
		return null;
    }
    
	public final List<MtpStorageInfo> getStorages(String deviceName) {
		final MtpDevice device = getDevice(deviceName);
		if (device == null) {
			return null;
		}
		final int[] storageIds = device.getStorageIds();
		if (storageIds == null) {
			return null;
		}
		final int count = storageIds.length;
		final ArrayList<MtpStorageInfo> list = new ArrayList<MtpStorageInfo>(count);
		for (int i=0; i<count; i++) {
			MtpStorageInfo mtpStorageInfo = device.getStorageInfo(storageIds[i]);
			int counter = 0;
			// A null storage info is retried up to 11 more times, 100 ms apart, so one failing
			// storage blocks the calling thread about 1.1 s, and two failing storages about 2.2 s;
			// storages still null are left out.
			while (mtpStorageInfo == null && counter <= 10) {
				counter++;
				if (logger != null){
                	logger.debug(TAG, "getStorageInfo failed!!!");
                }
				try {
					Thread.sleep(100);   //0.1 sec
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mtpStorageInfo = device.getStorageInfo(storageIds[i]);
			}
			if (mtpStorageInfo != null) {
				list.add(mtpStorageInfo);
			}
		}
		// Null means the device is not cached or returned no storage ids; otherwise the list may
		// be shorter than storageIds.
		return list;
	}
		
	public final List<MtpObjectInfo> getObjects(String deviceName, int storageId, int objectHandle) {
		final MtpDevice device = getDevice(deviceName);
		if (device == null) {
			return null;
		}
		// Format 0 asks for all formats; a parent handle of 0 becomes 0xffffffff, the storage
		// root, so passing 0 lists root-level objects rather than every object on the storage.
		final int[] objectHandles = device.getObjectHandles(storageId, 0, objectHandle == 0 ? 0xffffffff : objectHandle);
		if (objectHandles == null) {
			return null;
		}
		final int count = objectHandles.length;
		final ArrayList<MtpObjectInfo> list = new ArrayList<MtpObjectInfo>(count);
		for (int i=0; i<count; i++) {
			MtpObjectInfo objectInfo = device.getObjectInfo(objectHandles[i]);
			int counter = 0;
			// Same retry as getStorages: up to 11 extra reads 100 ms apart per handle, and handles
			// whose info stays null are omitted from the list.
			while (objectInfo == null && counter <= 10) {
				counter++;
				if (logger != null){
                	logger.debug(TAG, "getObjectInfo failed!!!");
                }
				try {
					Thread.sleep(100);   //0.1 sec
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				objectInfo = device.getObjectInfo(objectHandles[i]);
			}
			if (objectInfo != null) {
				list.add(objectInfo);
			}
		}
		return list;
	}
	
	public final byte[] getObjectData(String deviceName, int objectHandle, int objectSize) {
		final MtpDevice device = getDevice(deviceName);
		if (device == null) {
			return null;
		}
		// Null when the device is not cached; otherwise the bytes MtpDevice reads for that handle
		// and size.
		return device.getObject(objectHandle, objectSize);
	}
	
	public final boolean deleteObject(String deviceName, int objectHandle) {
    	final MtpDevice device = getDevice(deviceName);
		if (device == null) {
			// False also results when the device name is not in the cache, not only when the
			// device refuses the delete.
			return false;
		}
    	return device.deleteObject(objectHandle);
    }
   
}
