package com.minonia.storage.configuration;

/**
 * Root rule that includes the paths it matches.
 */
class ExcludePathsHelper$IncludeRootRule extends ExcludePathsHelper$RootRule {
    ExcludePathsHelper$IncludeRootRule(String pattern) {
        super(pattern, true);
    }
}
