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

    public String getAccessToken();

    public File getCacheDirectory();

    /*
     * Returns a configuration property value.
     */
    public String getProperty(String key);

    public String getAppKey();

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
