package com.bridato.lcc.cs;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCOperation;
import com.bridato.rest.RESTOperation;

abstract class CSOperationFactory$CSLCCOperation
  implements LCCOperation
{
  LCCCallback callback;
  RESTOperation operation;

  @Override
  public void run()
  {
    // Failures while building or running the request are reported to the callback
    try
    {
      // If createOperation throws, operation keeps its previous value and is not run.
      this.operation = createOperation();
      this.operation.run();
    }
    catch (Throwable t)
    {
      this.callback.onError(t);
    }
  }

  /**
   * Any Throwable thrown here reaches callback.onError.
   */
  protected abstract RESTOperation createOperation()
    throws Throwable;
}
