package com.minonia.mct.sdk.transfer.dv;

import java.io.File;
import java.util.Map;

/**
 * Supplies the repository name and other settings that each cloud operation here is created with.
 */
public interface DvConfiguration {

    /*
     * Returns the name of the repository to use.
     */
    public String getRepositoryName();

    public String getSortOrder();

    public File getCacheDirectory();

    /*
     * Returns the Authorization header value that carries a token.
     */
    public String getAuthorizationHeader(String token);

    public String getServerUrl();

    public Map<String, String> getHeaders();

    /** The folder a repository listing starts from. */
    default String getUserUid() {
        return "me";
    }

    /** The folder a repository listing starts from. */
    default String getRootPath() {
        return "/";
    }
}
