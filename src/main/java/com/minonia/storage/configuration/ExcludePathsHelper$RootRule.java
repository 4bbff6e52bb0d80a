package com.minonia.storage.configuration;

import com.minonia.storage.util.TextUtils;

/**
 * Rule for root directory paths to exclude. If the include flag is set, the rule becomes
 * a rule to determine whether a path should be included instead.
 */
abstract class ExcludePathsHelper$RootRule extends ExcludePathsHelper$Rule {
    public ExcludePathsHelper$RootRule(String pattern, boolean include) {
        super(pattern, include, true, false, false);
    }
    @Override
    public boolean matches(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        // A plain prefix test, so every file below the root matches. An empty path always matches.
        return path.startsWith(pattern);
    }
}
