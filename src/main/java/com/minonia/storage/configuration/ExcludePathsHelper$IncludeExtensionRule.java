package com.minonia.storage.configuration;

/**
 * Extension rule that includes the paths it matches.
 */
class ExcludePathsHelper$IncludeExtensionRule extends ExcludePathsHelper$ExtensionRule {
    ExcludePathsHelper$IncludeExtensionRule(String pattern) {
        super(pattern, true);
    }
}
