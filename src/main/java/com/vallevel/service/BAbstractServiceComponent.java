package com.vallevel.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vallevel.service.impl.BAbstractDatabaseComponent;

import java.util.List;
import java.util.Map;

/**
 * Default implementation for {@link IServiceComponent} interface.
 */
public abstract class BAbstractServiceComponent implements IServiceComponent {
	/**
	 * Optional parameter ApiLauncherClass.
	 */
	public static final String API_LAUNCHER_CLASS = "ApiLauncherClass";
	/** @exclude */
	IServiceManager _serviceManager = null;
	/** @exclude */
	public String _apiLauncherClass = null;

	/**
	 * Called when the associated {@link IServiceManager} is created.
	 * 
	 * @param a_ServiceManager Parent {@link IServiceManager}
	 * @param a_Parameters Parameters defined in the service configuration file
	 * @param a_ClientConnectors Share objects by key
	 */	
	@Override
	public void onCreate(IServiceManager a_ServiceManager, ServiceParserConfig.TServiceParameters a_Parameters, 
			Map<String, ShareObject> a_ClientConnectors) {
		// Stored first because getContext, used on the next step, reads this field.
		_serviceManager = a_ServiceManager;
		
		BAbstractDatabaseComponent.initProviderAuthorities(getContext());
		
		// Parameters may be null. The launcher class is then not read and stays null.
		if (a_Parameters!=null) {
			_apiLauncherClass = a_Parameters.get(API_LAUNCHER_CLASS);
		}		
	}
	/**
	 * Called when the associated {@link IServiceManager} is started.
	 * 
	 * @param a_CallingIntent {@link Bundle} containing additional data for component
	 */	
	@Override
	public void onStart(Bundle a_CallingIntent) {}
	/** @exclude */
	@Override
	public String getApiLauncherClass() {
		return _apiLauncherClass;
	}
	/**
	 * Retrieve the associated {@link ShareObject}.
	 * 
	 * @return A {@link ShareObject} used for IPC
	 */	
	@Override
	public ShareObject getShareObject() {return null;}
	/**
	 * Retrieve a {@link List} of {@link IDatabaseComponent} to create/update or delete the database.
	 * 
	 * @return A list of {@link IDatabaseComponent} used to create/update or delete the database.
	 */
	@Override
	public List<IDatabaseComponent> getDatabaseComponents() {return null;}
	/**
	 * Return the object through which a bound client calls the component,
	 * or null if binding is not allowed.
	 * 
	 * @param a_Intent intent used to bind with the calling component
	 * @return application component defined interface
	 */	
	@Override
	public Object onBind(Intent a_Intent) {return null;}
	/**
	 * Called when a new Intent is delivered to the component.
	 * 
	 * @param a_NewCommand New {@link Intent}
	 */	
	@Override
	public void onNewCommand(Intent a_NewCommand) {}
	
	/**
	 * Always reports started. Subclasses with a real start step override this.
	 */
	@Override
	public boolean isStarted() {
		return true;
	}
	
	/**
	 * Tells the manager this component finished its action. Does nothing before onCreate has
	 * stored a manager.
	 */
	protected void onActionEnd() {
		if (_serviceManager!=null) _serviceManager.onEndActionComponent(this);
	}
	/**
	 * Retrieve the associated application {@link Context}
	 * 
	 * @return The Android associated {@link Context}
	 * @exclude
	 */	
	protected Context getContext() {
		// Null before onCreate has stored a service manager.
		if (_serviceManager!=null) return _serviceManager.getContext();
		
		return null;
	}
}
