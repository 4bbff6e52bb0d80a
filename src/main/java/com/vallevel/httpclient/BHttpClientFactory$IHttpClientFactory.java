package com.vallevel.httpclient;

/** A factory of HTTP clients that a service configuration can name instead of BHttpClientFactory. */
public interface BHttpClientFactory$IHttpClientFactory {

    IHttpClient create();
}
