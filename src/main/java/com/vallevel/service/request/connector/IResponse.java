package com.vallevel.service.request.connector;

/**
 * The result of a request, as its helper hands it to the requesting component.
 */
public interface IResponse {

    int getStatus();

    String getResponseValue();

    int getErrorType();

    int getRequestType();
}
