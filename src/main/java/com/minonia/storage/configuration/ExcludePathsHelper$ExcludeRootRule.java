package com.minonia.storage.configuration;

/**
 * Root rule that excludes the paths it matches.
 */
class ExcludePathsHelper$ExcludeRootRule extends ExcludePathsHelper$RootRule {
    ExcludePathsHelper$ExcludeRootRule(String pattern) {
        super(pattern, false);
    }
}
