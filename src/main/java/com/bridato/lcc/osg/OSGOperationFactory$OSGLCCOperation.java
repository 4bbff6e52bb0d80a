/*
 * Base for factory operations that create their REST operation inside run and send any failure,
 * whether from creating or from running it, to the callback's onError.
 */
package com.bridato.lcc.osg;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCOperation;
import com.bridato.rest.RESTOperation;

abstract class OSGOperationFactory$OSGLCCOperation implements LCCOperation {
	LCCCallback callback;
	RESTOperation operation;

	@Override
	public void run() {
		try {
			this.operation = createOperation();
			this.operation.run();
		} catch(Throwable ex) {
		    this.callback.onError(ex);
		}
	}
	
	protected abstract RESTOperation createOperation() throws Throwable;
}
