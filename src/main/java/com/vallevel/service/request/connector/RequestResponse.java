package com.vallevel.service.request.connector;

import java.io.Serializable;

/** The result of a request: HTTP status, answer, error type and request type. */
public class RequestResponse implements IResponse, Serializable {

    private static final long serialVersionUID = 1L;

    private int status;
    private String responseValue;
    private int errorType;
    private int requestType;

    @Override
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String getResponseValue() {
        return responseValue;
    }

    public void setResponseValue(String responseValue) {
        this.responseValue = responseValue;
    }

    @Override
    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    @Override
    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }
}
