package com.minonia.android.instrumentation;

/**
 * Settings an analytics implementation is initialised with.
 */
public interface IConfiguration {
}
