/*
 * Adapts HttpManager's callback to a RESTCallback. onResponse runs the dispatcher's handleResponse
 * with the stored expected type and verb and passes the RESTResponse on, turning a RESTException
 * into onError. Transport errors go straight to onError. Other exceptions from handleResponse,
 * such as IllegalArgumentException for a null expected type, escape onResponse.
 */
package com.bridato.rest;

import com.bridato.lcc.platform.HttpCallback;
import com.bridato.lcc.platform.HttpResponse;

class RESTDispatcher$RESTHttpCallback implements HttpCallback {
    final RESTDispatcher this$0;
    private RESTCallback callback;
    private String expectedType;
    private String httpMethod;

    public RESTDispatcher$RESTHttpCallback(RESTDispatcher this$0, RESTCallback callback, String expectedType, String httpMethod) {
        this.this$0 = this$0;
        this.callback = callback;
        this.expectedType = expectedType;
        this.httpMethod = httpMethod;
    }

    @Override
    public final void onResponse(HttpResponse response) {
        try {
            this.callback.onResponse(this.this$0.handleResponse(response, this.expectedType, this.httpMethod));
        } catch (RESTException e) {
            this.callback.onError(e);
        }
    }

    @Override
    public final void onError(Throwable throwable) {
        this.callback.onError(throwable);
    }
}
