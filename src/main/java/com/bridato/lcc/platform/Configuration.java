package com.bridato.lcc.platform;

/**
 * Settings of a service client, such as "defaultServer" (the base URL every request starts with).
 */
public interface Configuration {
    String getStringValue(String key);
}
