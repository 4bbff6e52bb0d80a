package com.minonia.storage.configuration;

/**
 * Contains rule that excludes the paths it matches.
 */
class ExcludePathsHelper$ExcludeContainsRule extends ExcludePathsHelper$ContainsRule {
    ExcludePathsHelper$ExcludeContainsRule(String pattern) {
        super(pattern, false);
    }
}
