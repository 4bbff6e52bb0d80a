package com.minonia.storage.configuration;

/**
 * Extension rule that excludes the paths it matches.
 */
class ExcludePathsHelper$ExcludeExtensionRule extends ExcludePathsHelper$ExtensionRule {
    ExcludePathsHelper$ExcludeExtensionRule(String pattern) {
        super(pattern, false);
    }
}
