package com.vallevel.api.impl;

import android.content.Context;

import com.vallevel.api.ApiException;
import com.vallevel.api.ApiInstanceKey;

/**
 * An API class the device service names; the launcher creates it by name once the service is bound.
 */
public interface IApiInstance {

    void initialize(Context context, int mode) throws ApiException;

    ApiInstanceKey getApiInstanceKey();
}
