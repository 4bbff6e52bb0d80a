package com.minonia.cloudshare.api.dto;

/**
 * Something a share holds resources of.
 */
public interface ResourceGroup {
}
