package com.vallevel.httpclient;

import com.vallevel.tools.IoUtils;

import java.io.InputStream;
import java.util.Map;

/** An HTTP client for one request at a time, with optional basic authentication. */
public interface IHttpClient {

    IHttpResponse doGet(String url, Map<String, String> requestHeaders);

    IHttpResponse doDelete(String url, Map<String, String> requestHeaders);

    IHttpResponse doPost(String url, Map<String, String> requestHeaders, InputStream body, long length,
            IoUtils.IStreamCopyListener listener);

    IHttpResponse doPut(String url, Map<String, String> requestHeaders, InputStream body, long length,
            IoUtils.IStreamCopyListener listener);

    void setCredentials(String user, String password);

    void setSendFirstBasicAuthentication(boolean sendFirst);

    void cancel();
}
