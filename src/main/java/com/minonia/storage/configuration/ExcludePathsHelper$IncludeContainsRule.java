package com.minonia.storage.configuration;

/**
 * Contains rule that includes the paths it matches.
 */
class ExcludePathsHelper$IncludeContainsRule extends ExcludePathsHelper$ContainsRule {
    ExcludePathsHelper$IncludeContainsRule(String pattern) {
        super(pattern, true);
    }
}
