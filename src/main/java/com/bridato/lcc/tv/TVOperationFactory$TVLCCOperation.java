/*
 * Base for the TV operations: run builds the concrete RESTOperation through createOperation and
 * runs it straight away, and any Throwable from either step goes to callback.onError instead of
 * leaving run.
 */
package com.bridato.lcc.tv;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCOperation;
import com.bridato.rest.RESTOperation;

abstract class TVOperationFactory$TVLCCOperation implements LCCOperation
{
    LCCCallback callback;
    RESTOperation operation;

    @Override
    public void run()
    {
        try
        {
            // callback must be set before run is called, because the catch block reports through
            // it.
            operation = createOperation();
            operation.run();
        }
        catch(Throwable e)
        {
            callback.onError(e);
        }
    }

    protected abstract RESTOperation createOperation() throws Throwable;
    
}
