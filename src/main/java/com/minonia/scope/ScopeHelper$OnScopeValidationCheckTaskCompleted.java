package com.minonia.scope;

/**
 * Hears the result of the device validation (scope) check.
 */
public interface ScopeHelper$OnScopeValidationCheckTaskCompleted {

    void onScopeValidationCompleted(Boolean scopeResult);
}
