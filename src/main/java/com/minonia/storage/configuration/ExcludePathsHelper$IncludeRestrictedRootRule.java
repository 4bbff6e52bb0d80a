package com.minonia.storage.configuration;

/**
 * RestrictedRoot rule that includes the paths it matches.
 */
class ExcludePathsHelper$IncludeRestrictedRootRule extends ExcludePathsHelper$RestrictedRootRule {
    ExcludePathsHelper$IncludeRestrictedRootRule(String pattern) {
        super(pattern, true);
    }
}
