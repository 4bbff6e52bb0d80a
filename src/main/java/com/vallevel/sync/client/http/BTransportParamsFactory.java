/*
 * Builds transport parameter objects. With no class name it returns a default
 * BBasicTransportParams. Otherwise it creates the named class reflectively through its no-argument
 * constructor. A failed lookup or instantiation is logged and yields null.
 */
package com.vallevel.sync.client.http;

import android.util.Log;

import com.vallevel.app.CoreConfig;

public class BTransportParamsFactory {

	public static BBasicTransportParams createParams(final String className) {
		return create(className);
	}

	public static BBasicTransportParams createDefault() {
		return create(null);
	}


	public static BBasicTransportParams create(final String className ) {
		// A null or empty name both give the default type, with no reflection.
		if( null == className || className.length( ) <= 0 ) {
			return new BBasicTransportParams( );
		} else {
			try {
				Class< BBasicTransportParams > paramsClass = (Class< BBasicTransportParams >) Class.forName( className );
				// The class needs an accessible no-argument constructor; otherwise instantiation
				// fails and is logged below.
				return  paramsClass.newInstance( );
			} catch (IllegalAccessException exc) {
                Log.e(CoreConfig.serviceName,"BTransportParamsFactory - create() failed for " + className, exc);
            } catch (InstantiationException exc) {
                Log.e(CoreConfig.serviceName,"BTransportParamsFactory - create() failed for " + className, exc);
			} catch (ClassNotFoundException exc) {
			    Log.e(CoreConfig.serviceName,"BTransportParamsFactory - create() failed for " + className, exc);
			}
		}
		// Reached only after one of the logged failures above.
		return null;
	}
	
	public static BBasicTransportParams create( ) {	
		return create( null );
	}
}
