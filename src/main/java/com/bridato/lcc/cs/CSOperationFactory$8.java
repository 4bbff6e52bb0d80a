/*
 * Creates the REST operation that fetches a share count from the configured defaultServer, using
 * the factory's dispatcher, HttpUtils and auth token. CSLCCOperation.run invokes it and routes any
 * Throwable to the callback.
 */
package com.bridato.lcc.cs;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.cs.shares.Count;
import com.bridato.rest.RESTOperation;

import java.util.Date;

class CSOperationFactory$8 extends CSOperationFactory$CSLCCOperation
{
  @Override
  public final RESTOperation createOperation()
    throws Throwable
  {
    Count count = new Count(this.factory.dispatcher, this.factory.httpUtils, this.factory.configuration.getStringValue("defaultServer"), null, null);

    // Since and until are formatted with the factory's date pattern only when present, and the
    // share media type is requested.
    return count.fetchCount(false, this.context, new CSOperationFactory$CSRESTCallback(this.factory, this.callback6), this.factory.authToken, this.filter, this.direction, 
      this.since != null ? this.factory.dateFormatter.format(this.since, CSOperationFactory.dateFormatPattern) : null,
      this.until != null ? this.factory.dateFormatter.format(this.until, CSOperationFactory.dateFormatPattern) : null, null, CSOperationFactory.getShareMediaType());
  }

  CSOperationFactory factory;
  LCCCallback callback6;
  Object context;
  String filter;
  String direction;
  Date since;
  Date until;
}
