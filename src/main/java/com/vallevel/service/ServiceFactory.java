package com.vallevel.service;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main services manager. The Service Factory is responsible to create components, manage their lifecycle and notify them if some changes are detected.
 */
public class ServiceFactory {

    /**
     * Read once, when this class is initialized.
     */
    private static boolean localDebug = DeviceService.debugEnabled;

    private Map<String, IServiceComponent> components;

    private final IServiceManager serviceManager;

    /**
     * Instantiates a new service factory.
     *
     * @param a_ServiceManager the a_ service manager
     */
    public ServiceFactory(IServiceManager a_ServiceManager) {
        serviceManager = a_ServiceManager;

        components = new HashMap<String, IServiceComponent>();
    }

    /**
     * Call call back onCreate for all component that are installed in for a particular service.
     * Parse ServiceFactory.xml that provide a list of components that must be installed, dynamically instantiate all installed components and call components onCreate() callbacks.
     * @param a_RessourceID the a_ ressource id
     * @param a_AccountId the a_ account id
     * @return true, if successfull
     */
    final public boolean open(int a_RessourceID, int a_AccountId) {
        // Ids of zero or below are rejected before any config is loaded.
        if (a_RessourceID <= 0) {
            Log.e(CoreConfig.serviceName, "ServiceFactory - open, no servicefactory.xml");
            return false;
        }

        List<ServiceParserConfig.TServiceComponentClass> listFactory = serviceManager.loadConfig(a_RessourceID);

        Map<String, ShareObject> listShareObject = new HashMap<String, ShareObject>();

        // Every component receives this shared map. It starts with the account id under "resid";
        // each component's share object is added after that component's onCreate.
        listShareObject.put("resid", new ShareObject("xmlaccount", a_AccountId));

        if (listFactory == null || listFactory.size() <= 0) {
            Log.e(CoreConfig.serviceName, "ServiceFactory - open, no service");
            return false;
        }

        // Components are created in the order of the config list, so a component sees only the
        // share objects published by components before it.
        for (int i = 0; i < listFactory.size(); ++i) {
            ServiceParserConfig.TServiceComponentClass tmpService = listFactory.get(i);

            if (!tmpService._enable) {
                if (CoreConfig.DEBUG) {
                    new StringBuilder().append("ServiceFactory - component disable, name = ").append(tmpService._name);
                }
            } else {
                try {
                    // Returns null when the class cannot be loaded or instantiated. A class that
                    // is not an IServiceComponent throws ClassCastException, which is caught
                    // below.
                    IServiceComponent tmpIServiceComponent = ServiceFactory.instantiateComponent(tmpService._class);

                    if (tmpIServiceComponent != null) {
                        // Call onCreate event
                        tmpIServiceComponent.onCreate(serviceManager, tmpService._parameters, listShareObject);

                        if (tmpService._autoStart) {
                            // Auto-started components get onStart with a null intent.
                            tmpIServiceComponent.onStart(null);
                        }

                        ShareObject scobj = tmpIServiceComponent.getShareObject();
                        if (scobj != null) {
                            if (scobj.getName() != null && scobj.getShareObject() != null) {
                                // An object is published only if both its name and its value are
                                // non-null; a later object with the same name replaces the earlier
                                // one.
                                listShareObject.put(scobj.getName(), scobj);
                            }
                        }
                        // Stored last, so a component whose onCreate or onStart throws is never
                        // registered. A later entry with the same _name replaces the earlier one.
                        components.put(tmpService._name, tmpIServiceComponent);
                    }
                    else {
                        Log.e(CoreConfig.serviceName, "ServiceFactory - newComponent - impossible to create component be sure that a default constructor exist in " + tmpService._name);
                    }
                } catch (Exception e) {
                    Log.e(CoreConfig.serviceName, "ServiceFactory - newComponent - Exception " + e.getMessage());
                }
            }

        }

        // Returns true even if every component was disabled or failed to load.
        return true;
    }

    /**
     * Call call back onDestroy for all installed components and remove them.
     */
    final public void close() {
        if (components != null) {
            // HashMap order, so components are destroyed in no set order. An exception from one
            // onDestroy does not stop the others.
            for (IServiceComponent component : components.values()) {
                try {
                    component.onDestroy();
                } catch (Throwable e) {
                    Log.e(CoreConfig.serviceName, "ServiceFactory - close Throwable : ", e);
                }
            }
            // Emptied after the loop, so open can fill the map again.
            components.clear();
        }
    }

    /**
     * Instantiates a new service component.
     *
     * @param className the class name
     * @return the i service component
     */
    private static IServiceComponent instantiateComponent(String className) {
        try {
            Class<?> componentClass = Class.forName(className);

            // Needs an accessible no-argument constructor.
            return (IServiceComponent) componentClass.newInstance();
        } catch (IllegalAccessException e) {
            Log.e(CoreConfig.serviceName, "ServiceFactory - IllegalAccessException : " + e.toString());
        } catch (InstantiationException e) {
            Log.e(CoreConfig.serviceName, "ServiceFactory - InstantiationException : " + e.toString());
        } catch (ClassNotFoundException e) {
            Log.e(CoreConfig.serviceName, "ServiceFactory - ClassNotFoundException : " + e.toString());
        }

        return null;
    }

    /**
     * Start target component.
     *
     * @param a_Intent the a_ intent
     * @param a_ServiceName the a_ service name
     * @return true, if successfull
     */
    final public boolean startComponent(Intent a_Intent, String a_ServiceName) {
        // false means a null name, an unknown name or a component already started; callers cannot
        // tell these apart.
        if (a_ServiceName == null) {
            return false;
        }
        IServiceComponent serviceComp = components.get(a_ServiceName);
        if (serviceComp == null) {
            Log.e(CoreConfig.serviceName, "ServiceFactory - start component serviceName not found " + a_ServiceName);
            return false;
        }

        if (!serviceComp.isStarted()) {
            // true means the component was handed to the manager, not that it has started.
            serviceManager.startComponent(a_Intent, serviceComp);
            return true;
        }

        return false;
    }

    /**
     * Indicate to components that a bind is invoked.
     *
     * @param a_Intent the a_ intent
     * @param a_ServiceName the a_ service name
     * @return the object
     */
    final public Object bindComponent(Intent a_Intent, String a_ServiceName) {
        if (components != null) {
            if (a_ServiceName == null) {
                // With no name, the first component in HashMap order that returns a non-null
                // binder wins; if several can bind, which one answers is not fixed.
                for (IServiceComponent ifc : components.values()) {
                    Object res = ifc.onBind(a_Intent);
                    if (res != null) {
                        return res;
                    }
                }
            } else {
                IServiceComponent serviceComp = components.get(a_ServiceName);
                if (serviceComp == null) {
                    Log.e(CoreConfig.serviceName, "ServiceFactory - onBind component serviceName not found " + a_ServiceName);
                } else {
                    if (!serviceComp.isStarted()) {
                        // Binding starts a stopped component through onStartComponent, not
                        // startComponent, before onBind is called.
                        serviceManager.onStartComponent(a_Intent, serviceComp);
                    }

                    return serviceComp.onBind(a_Intent);
                }
            }
        }
        return null;
    }

    /**
     * Check that background is required for all installed components.
     *
     * @return true, if is background required
     */
    final public boolean isBackgroundRequired() {
        if (components != null) {
            boolean back = false;
            // Stops at the first component that needs the background; returns false when there are
            // no components.
            for (IServiceComponent ifc : components.values()) {
                back = ifc.backGroundRequired();
                if (back) {
                    break;
                } else if (back && localDebug) {
                    Log.i(CoreConfig.serviceName, new StringBuilder().append("ServiceFactory - ").append("").toString());
                }
            }
            return back;
        }
        return false;
    }

    /**
     * Call on New command for a specific component.
     *
     * @param a_ServiceName the a_ service name
     * @param a_Intent the a_ intent
     */
    final public void dispatchNewCommand(String a_ServiceName, Intent a_Intent) {
        // Any exception from onNewCommand is logged here and not passed to the caller.
        try {
            if (components != null) {
                IServiceComponent serviceComp = components.get(a_ServiceName);
                if (serviceComp != null) {
                    if (a_Intent != null) {
                        // An intent without a non-empty COMMAND extra is never sent on.
                        if (!TextUtils.isEmpty(a_Intent.getStringExtra(DeviceServiceApi.COMMAND))) {
                            serviceComp.onNewCommand(a_Intent);
                        } else {
                            Log.e(CoreConfig.serviceName, "ServiceFactory - onNewCommand serviceName a_Intent COMMAND empty for a_ServiceName " + a_ServiceName);
                        }
                    } else {
                        Log.e(CoreConfig.serviceName, "ServiceFactory - onNewCommand serviceName a_Intent empty for a_ServiceName " + a_ServiceName);
                    }
                } else {
                    Log.w(CoreConfig.serviceName, "ServiceFactory - onNewCommand serviceName not found " + a_ServiceName);
                }
            }
        } catch (Exception e) {
            Log.e(CoreConfig.serviceName, "ServiceFactory - onNewCommand - Exception " + e.getMessage());
        }
    }

    /**
     * Gets the API launcher classes of all installed components.
     *
     * @return the api launcher classes
     */
    final public List<String> getApiLauncherClasses() {
        // Never null: the result is an empty list when no component has a launcher class, and the
        // order follows the HashMap.
        List<String> listApiLauncherClass = new ArrayList<String>();

        if (components != null) {
            for (IServiceComponent ifc : components.values()) {
                String apiLauncherClass = ifc.getApiLauncherClass();
                if (!TextUtils.isEmpty(apiLauncherClass)) {
                    listApiLauncherClass.add(apiLauncherClass);
                }

            }
        }

        return listApiLauncherClass;
    }
}
