package com.minonia.p2p.server;

/**
 * HTTP status codes the p2p server answers with. SERVICE_READY is the engine's own code for a
 * collection that became ready while the client waited.
 */
public enum HttpStatus {
    OK(200, "OK"),
    ACCEPTED(202, "Accepted"),
    NO_CONTENT(204, "No Content"),
    PARTIAL_CONTENT(206, "Partial Content"),
    MULTI_STATUS(207, "Multi-Status"),
    SERVICE_READY(250, "Service Ready"),
    BAD_REQUEST(400, "Bad Request"),
    UNAUTHORIZED(401, "Unauthorized"),
    FORBIDDEN(403, "Forbidden"),
    NOT_FOUND(404, "Not Found"),
    GONE(410, "Gone"),
    RANGE_NOT_SATISFIABLE(416, "Requested Range Not Satisfiable"),
    INTERNAL_ERROR(500, "Internal Server Error");

    private final int requestStatus;
    private final String description;

    HttpStatus(int requestStatus, String description) {
        this.requestStatus = requestStatus;
        this.description = description;
    }

    public int getRequestStatus() {
        return requestStatus;
    }

    public String getDescription() {
        return description;
    }
}
