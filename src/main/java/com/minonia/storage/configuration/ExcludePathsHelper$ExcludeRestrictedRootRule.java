package com.minonia.storage.configuration;

/**
 * RestrictedRoot rule that excludes the paths it matches.
 */
class ExcludePathsHelper$ExcludeRestrictedRootRule extends ExcludePathsHelper$RestrictedRootRule {
    ExcludePathsHelper$ExcludeRestrictedRootRule(String pattern) {
        super(pattern, false);
    }
}
