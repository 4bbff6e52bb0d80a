package com.vallevel.service.request;

import android.content.Context;

/**
 * Makes the connector of a request type; the request table names the factory class.
 */
public interface IRequestFactory {

    BAbstractRequestConnector newRequest(Context context, int requestType);
}
