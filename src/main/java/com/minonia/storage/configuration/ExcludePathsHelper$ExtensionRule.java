package com.minonia.storage.configuration;

import com.minonia.storage.util.TextUtils;

/**
 * Creates a rule that checks for files ending with a certain text. If the include flag is
 * set, the rule becomes a rule to determine whether a path should be included instead.
 */
abstract class ExcludePathsHelper$ExtensionRule extends ExcludePathsHelper$Rule {
    public ExcludePathsHelper$ExtensionRule(String pattern, boolean include) {
        super(pattern, include, false, false, true);
    }
    @Override
    public boolean matches(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        // For example, ".jpg" matches "/sdcard/a.jpg". An empty path always matches.
        return path.endsWith(pattern);
    }
}
