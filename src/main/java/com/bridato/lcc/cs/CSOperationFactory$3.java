/*
 * Creates the REST operation for a share listing: CSLCCOperation.run calls createOperation and
 * runs the result, reporting any Throwable to the callback. CSOperationFactory.getShares fills
 * these fields before calling run.
 */
package com.bridato.lcc.cs;

import com.bridato.lcc.LCCCallback;
import com.bridato.rest.RESTOperation;

import java.util.Date;

class CSOperationFactory$3 extends CSOperationFactory$CSLCCOperation
{
  @Override
  public final RESTOperation createOperation()
    throws Throwable
  {
    Shares shares = new Shares(this.factory.dispatcher, this.factory.httpUtils, this.factory.configuration.getStringValue("defaultServer"), null, null);
    // Null dates and a null count stay null so Shares omits them, and the response is routed
    // through a CSRESTCallback wrapping callback5.
    return shares.getShares(false, this.context, new CSOperationFactory$CSRESTCallback(this.factory, this.callback5), this.factory.authToken, null, this.filter, this.direction,
      this.since != null ? this.factory.dateFormatter.format(this.since, CSOperationFactory.dateFormatPattern) : null,
      this.until != null ? this.factory.dateFormatter.format(this.until, CSOperationFactory.dateFormatPattern) : null,
      this.count != null ? this.count.toString() : null, 
      null, CSOperationFactory.getShareMediaType());
  }

  CSOperationFactory factory;
  LCCCallback callback5;
  Object context;
  String filter;
  String direction;
  Date since;
  Date until;
  Integer count;
}
