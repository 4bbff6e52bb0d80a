package com.vallevel.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.ServiceParserConfig.TServiceComponentClass;
import com.vallevel.tools.CheckObfuscation;

import java.util.List;

/**
 * Entry point of the service. It is activated from an intent, sent by a client application or on a device event.
 * The intents are handled by service components created by the service factory and started depending on the
 * intent.
 */
public class DeviceService extends Service implements IServiceManager {
	public static final boolean debugEnabled = CoreConfig.DEBUG && false;

	// ~ Instance fields --------------------------------------------------------------------------

	ServiceFactory serviceFactory;

	/**
	 * Holds the last receiver passed in any intent; intents without one keep it. It is sent 1 when
	 * a command is handled, 2 when the factory was also created by that intent, 4 after a
	 * component start and 3 on destroy.
	 */
	private ResultReceiver resultReceiver;

	/**
	 * Used to prevent to stop the service during a cmd progress.
	 */
	int cmdCounter = 0;

	/**
	 * Set by startExitThread and cleared by cancelExit; the exit thread stops the service only if
	 * it is still set after its sleep.
	 */
	boolean endActionPending = false;

	private Thread exitThread = null;

	/**
	 * While true, further exit requests only set endActionPending and reuse the running thread.
	 */
	boolean exitThreadRunning = false;

	// ~ Methods ----------------------------------------------------------------------------------

	/**
	 * Instantiate the specified component class.
	 * 
	 * @param componentClassName
	 *             A component class name.
	 * @return the component, or null
	 */
	public static IDatabaseProviderComponent newProviderComponent(String componentClassName) {
		try {
			// The class needs an accessible no-argument constructor. A class that does not
			// implement the interface raises ClassCastException, which is not caught here.
			return (IDatabaseProviderComponent) Class.forName(componentClassName).newInstance();
		} catch (IllegalAccessException e) {
			Log.e(CoreConfig.serviceName, "DeviceService - IllegalAccessException : ", e);
		} catch (InstantiationException e) {
			Log.e(CoreConfig.serviceName, "DeviceService - InstantiationException : ", e);
		} catch (ClassNotFoundException e) {
			Log.e(CoreConfig.serviceName, "DeviceService - ClassNotFoundException : ", e);
		}
		return null;
	}

	/**
	 * Instantiate the specified database component class.
	 * 
	 * @param componentClassName
	 *             A component class name.
	 * @return the component, or null
	 */
	public static IDatabaseComponent newDatabaseComponent(String componentClassName) {
		try {
			return (IDatabaseComponent) Class.forName(componentClassName).newInstance();
		} catch (IllegalAccessException e) {
			Log.e(CoreConfig.serviceName, "DeviceService - IllegalAccessException : ", e);
		} catch (InstantiationException e) {
			Log.e(CoreConfig.serviceName, "DeviceService - InstantiationException : ", e);
		} catch (ClassNotFoundException e) {
			Log.e(CoreConfig.serviceName, "DeviceService - ClassNotFoundException : ", e);
		}
		return null;
	}

	/**
	 * Old start callback, handled like onStartCommand(Intent, int, int).
	 */
	@SuppressWarnings("deprecation")
    @Override
	public void onStart(Intent intent, int startId) {
		// Legacy start callback, handled exactly like onStartCommand.
		handleCommand(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY makes the system recreate the service after it is killed and call this with
		// a null intent, which handleCommand ignores.
		handleCommand(intent);

		// Intentionally ignore the other params, but this return is very important
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (debugEnabled) {
			Log.v(CoreConfig.serviceName, "DeviceService - onBind, intent = " + intent);
		}
		if (intent == null) {
			return null;
		}

		String sn = intent.getStringExtra("com.vallevel.service.name");
		// "root" binds the service's own stub; any other name is bound by the factory.
		if ("root".equalsIgnoreCase(sn)) {
			return binder;
		}

		// The factory exists only after a start command, so binding before one returns no binder.
		if (serviceFactory != null) {
			return (IBinder) serviceFactory.bindComponent(intent, sn);
		}

		return null;
	}

	/**
	 * Start the specified component : launch the component's onStart method to start the
	 * initialization processing.
	 * 
	 * @param intent
	 *             intent
	 * @param component
	 *             Component named in the intent.
	 */
	@Override
	public void onStartComponent(Intent intent, IServiceComponent component) {
		if (debugEnabled) {
			Log.v(CoreConfig.serviceName, "DeviceService - start component " + component.getClass().getName());
		}
		component.onStart(getServiceParam(intent, "serviceParam"));
	}

	/**
	 * Return the bundle extra with the given name.
	 * 
	 * @param intent
	 *             Intent to get extra values.
	 * @return the parameters, or null if there is no intent
	 */
	private static Bundle getServiceParam(Intent intent, String name) {
		// With no intent the component's onStart receives null parameters.
		return intent != null ? intent.getBundleExtra(name) : null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (CoreConfig.DEBUG) {
			Log.i(CoreConfig.serviceName, "DeviceService - onCreate");
		}

		// Obfuscation check
		try {
			CheckObfuscation.check();
		} catch (Throwable t) {
			Log.e(CoreConfig.serviceName, "DeviceService - onCreate: Throwable " + t.getMessage(), t);
		}
	}

	@Override
	public void onDestroy() {
		if (CoreConfig.DEBUG) {
			Log.d(CoreConfig.serviceName, "DeviceService - onDestroy");
		}

		if (serviceFactory != null) {
			serviceFactory.close();
		}
		else {
			Log.e(CoreConfig.serviceName, "DeviceService - onDestroy _ServiceFactory null");
		}

		cmdCounter = 0;

		// send stop notification
		if (resultReceiver != null) {
			// Code 3 tells the last registered receiver that the service is being destroyed.
			resultReceiver.send(3, null);
		} else {
			Log.e(CoreConfig.serviceName, "DeviceService - onDestroy _resultReceiver null");
		}
		super.onDestroy();
	}

	/**
	 * Only logs; nothing is released on memory pressure.
	 */
	@Override
	public void onTrimMemory(int level) {
		if (CoreConfig.DEBUG) {
			Log.d(CoreConfig.serviceName, "DeviceService - onTrimMemory");
		}
	}

	@Override
	public void onLowMemory() {
		if (CoreConfig.DEBUG) {
			Log.d(CoreConfig.serviceName, "DeviceService - onLowMemory");
		}
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		if (CoreConfig.DEBUG) {
			Log.d(CoreConfig.serviceName, "DeviceService - onTaskRemoved");
		}
	}

	@Override
	public Context getContext() {
		return this;
	}
	
    /**
     * Handles the Activity/DeviceService communication messages.
     */
	private void handleCommand(Intent intent) {
		
		if (debugEnabled) {
			Log.v(CoreConfig.serviceName, "DeviceService - handleCommand: onNewCommand _cmdCounter " + cmdCounter);
		}
		// A null intent, as after a sticky restart, does nothing, so the factory is only created
		// once a real command arrives.
		if (intent == null) {
			return;
		}

		try {
			String serviceName = intent.getStringExtra("com.vallevel.service.name");
			String command = intent.getStringExtra("com.vallevel.service.command");
			if (debugEnabled) {
				Log.v(CoreConfig.serviceName, "DeviceService - handleCommand, for service " + ((serviceName == null) ? "(null)" : serviceName)
						+ ", cmd=" + ((command == null) ? "(null)" : command));
			}

			if (intent.hasExtra("resultreceiver")) {
				resultReceiver = (ResultReceiver) intent.getParcelableExtra("resultreceiver");
			}

			// True only for the intent that created the factory; the receiver then gets 2 instead
			// of 1.
			boolean startServiceOnAccountActivated = false;
			// Check if service factory is existing or not
			if (serviceFactory == null) {
				// The factory is created once per service instance from the first non-null intent.
				// Factory and account ids default to 0 when absent, and ids in later intents are
				// ignored.
				serviceFactory = new ServiceFactory(this);
                int factoryId = intent.getIntExtra("service.factory.id", 0);
                int accountId = intent.getIntExtra("account.id", 0);
                // Try to open ServiceFactory using factoryId and accountId to find the correct ServiceFactory
                if (!serviceFactory.open(factoryId, accountId)) {
					Log.e(CoreConfig.serviceName,
							"DeviceService - handleCommand, service stopped because servicefactory.xml is not good");
					// Returns before any reply, so the receiver gets no status for this intent.
					stopSelfNow();
					return;
				}

                // Check if the service must keep running in background
                boolean checkBackgroundRequired = intent.getBooleanExtra("checkbackgroundrequired", false);
                // Only checked on the intent that creates the factory.
                if (checkBackgroundRequired) {
    				if (CoreConfig.DEBUG) {
    					Log.d(CoreConfig.serviceName, "DeviceService - checkBackgroundRequired");
    				}
    				
                    boolean backgroundRequired = serviceFactory.isBackgroundRequired();
                    if (!backgroundRequired) {
                        if (CoreConfig.DEBUG) {
                            Log.d(CoreConfig.serviceName, "DeviceService - stopSelf since not background required");
                        }
                        
                        stopSelfNow();
                        return;
                    }
                }
                
				// tell caller that the service was created
				startServiceOnAccountActivated = true;
			}

			// Intents without a service name only set up the factory and receiver and get no
			// reply.
			if (serviceName != null) {
				// any command resets the end timer
				cancelExit();

				if (serviceName.equalsIgnoreCase("root")) {
					if (command != null) {

						// Handle requests from the UI or application
						if (command.equalsIgnoreCase("com.vallevel.service.COMMAND_START_SERVICE")) {
							// Start the component named in the intent
							String componentFullName = intent.getStringExtra("serviceName");
							// Code 4 with the component name is sent only when the start succeeds;
							// the 1 or 2 status still follows below.
							if (serviceFactory.startComponent(intent, componentFullName)) {
								Intent data = new Intent()
										.putExtra("serviceName", componentFullName);
								if(resultReceiver != null) {
									resultReceiver.send(4, data.getExtras());
								}
							}
						} else if (command.equalsIgnoreCase("com.vallevel.service.COMMAND_LOGS")) {
							// Update log settings
							if (intent.hasExtra("debuglog")) {
								CoreConfig.setDebug(intent.getBooleanExtra("debuglog", false));
							}

							if (intent.hasExtra("httpPacketslog")) {
								CoreConfig.setSyncEnabled(intent.getBooleanExtra("httpPacketslog", false));
							}
						} else if (command.equalsIgnoreCase("com.vallevel.service.COMMAND_ON_EXIT_UI")) {
							// The UI is exiting, try to stop the service later
							if (CoreConfig.DEBUG) {
								Log.d(CoreConfig.serviceName, "DeviceService - COMMAND_ON_EXIT_UI received");
							}

							// Returns early, so no 1 or 2 status is sent for this command.
							startExitThread();
							return;
						}
					}
				} else {
					// Counts the synchronous dispatch so that the exit thread, running on another
					// thread, does not stop the service during it.
					cmdCounter++;
					// Dispatch the intent to the named service
					serviceFactory.dispatchNewCommand(serviceName, intent);
					cmdCounter--;
				}

				if (resultReceiver != null) {
					if (startServiceOnAccountActivated) {
						resultReceiver.send(2, null);
					} else {
						resultReceiver.send(1, null);
					}
				}
			}
		} catch (Throwable t) {
			Log.e(CoreConfig.serviceName, "DeviceService - handleCommand: Throwable " + t.getMessage(), t);
		}
		if (debugEnabled) {
			Log.v(CoreConfig.serviceName, "DeviceService - handleCommand: onNewCommand _cmdCounter " + cmdCounter);
		}
	}	
	
	@Override
	public List<TServiceComponentClass> loadConfig(int serviceFileId) {
		DeviceServiceParserConfig serviceConfig = new DeviceServiceParserConfig();
		serviceConfig.loadAndParse(getResources(), serviceFileId);
		
		return serviceConfig.getServiceComponents();
	}
	
	@Override
	public void startComponent(Intent intent, IServiceComponent component) {
		component.onStart(getServiceParam(intent, "serviceParam"));			
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.vallevel.service.IServiceManager#onEndActionComponent()
	 */
	@Override
	public void onEndActionComponent(IServiceComponent component) {
		if (debugEnabled) {
			Log.v(CoreConfig.serviceName, "DeviceService - onEndActionComponent");
		}
		// component terminated its action, do we need to trigger shutting down the service?
		// the exit thread waits 10 seconds before trying
		startExitThread();
	}

	/**
	 * Stop the service and reset the command counter.
	 */
	final void stopSelfNow() {
		if (debugEnabled) {
			Log.v(CoreConfig.serviceName, "DeviceService - stopSelfNow");
		}
		stopSelf();
		// Reset after stopSelf so a later tryStopMySelf starts from zero.
		cmdCounter = 0;
	}


	private void cancelExit() {
		if (debugEnabled) {
			Log.v(CoreConfig.serviceName, "DeviceService - cancelExit");
		}

		endActionPending = false;

		if (exitThread != null) {
			// Interrupting the sleeping exit thread ends it without stopping. Clearing
			// endActionPending also stops a thread that has already woken.
			exitThread.interrupt();
			exitThreadRunning = false;
		}
	}
	
	private void startExitThread() {
		endActionPending = true;

		if (exitThreadRunning == false) {
			exitThread = new Thread(new Runnable() {
				@Override
				public void run() {

					if (debugEnabled) {
						Log.v(CoreConfig.serviceName, "DeviceService -  _exitThread started");
					}
					exitThreadRunning = true;

					try {
						// 10 * 1000 ms is the 10 second grace period before trying to stop.
						Thread.sleep(10 * 1000);

						if (debugEnabled) {
							Log.v(CoreConfig.serviceName, "DeviceService -  _exitThread running after sleep()");
						}
						// Cleared before the stop attempt, so a failed stop is not retried; a new
						// exit request has to start a new thread.
						exitThreadRunning = false;

						// do we really have to vanish?
						if (serviceFactory != null && endActionPending) {
							if (debugEnabled) {
								Log.v(CoreConfig.serviceName, "DeviceService -  _exitThread performing exitSoon()");
							}
							// try to stop myself
							if (tryStopMySelf(DeviceService.this) == false) {
								if (CoreConfig.DEBUG) {
									Log.v(CoreConfig.serviceName, "DeviceService -  tryStopMySelf failed, postpone exit");
								}
							} else {
								// nothing more to do, the service is stopping
								if (CoreConfig.DEBUG) {
									Log.v(CoreConfig.serviceName, "DeviceService -   tryStopMySelf: stopped");
								}
							}
						}

					} catch (InterruptedException e) {
						if (exitThread == Thread.currentThread()) {
							exitThreadRunning = false;
						}
						if (debugEnabled) {
							Log.e(CoreConfig.serviceName, "DeviceService -  _exitThread ", e);
						}
					}
				}
			});
			exitThread.start();
		} else {
			if (CoreConfig.DEBUG) {
				Log.v(CoreConfig.serviceName, "DeviceService -  _exitThread is already running - ignoring");
			}
		}
	}
	
	/**
	 * Try to stop the service if required.
	 * The service is not stopped if a command is in progress or if a background component still exists.
	 * This method is called by the exit thread.
	 * @param service
	 * 		The calling service instance.
	 * @return true if the service is really stopped, false otherwise.
	 */
	static boolean tryStopMySelf(DeviceService service) {
		
		if (debugEnabled) {
			Log.v(CoreConfig.serviceName, "DeviceService - tryStopMySelf: _cmdCounter " + service.cmdCounter);
		}
		// Stopping needs no dispatch in progress and a factory that reports no background work; a
		// null factory also blocks the stop.
		if (service.cmdCounter <= 0) {
			if (service.serviceFactory != null && !service.serviceFactory.isBackgroundRequired()) {
				Log.i(CoreConfig.serviceName, "DeviceService - tryStopMySelf Stopping service");
				service.stopSelfNow();
				return true;
			} else {
				Log.i(CoreConfig.serviceName, "DeviceService - tryStopMySelf not allowed to stop service");
			}
		} else {
			if (CoreConfig.DEBUG) {
				Log.v(CoreConfig.serviceName, "DeviceService - tryStopMySelf: not Stopping service due to cmd in progress"
						+ service.cmdCounter);
			}
		}
		
		return false;
	}

	/**
	 * this is the Stub that can be returned by onBind. It defines the interface for clients to talk with this
	 * service.
	 */
	private final IDeviceService$Stub binder = new IDeviceService$Stub() {
		@Override
		public final List<String> getApiLauncherClasses() {
			if (debugEnabled) {
				Log.v(CoreConfig.serviceName, "DeviceService - getServiceNames");
			}
			if (serviceFactory != null) {
				// Returns null until the first command has created the factory.
				return serviceFactory.getApiLauncherClasses();
			} else {
				return null;
			}
		}
	};
}
