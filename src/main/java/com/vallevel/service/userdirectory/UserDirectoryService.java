package com.vallevel.service.userdirectory;

/**
 * A service of the user, as the user-info answer lists it.
 */
public class UserDirectoryService {

    public String serviceStatus;
    public String serviceType;
    public String uri;
    public String etag;
    public String dataUri;
    public String storeName;
    public String storeType;
}
