package com.minonia.storage.configuration;

import com.minonia.storage.util.TextUtils;

/**
 * Creates a rule that checks for paths containing a certain text. If the include flag is
 * set, the rule becomes a rule to determine whether a path should be included instead.
 */
abstract class ExcludePathsHelper$ContainsRule extends ExcludePathsHelper$Rule {
    public ExcludePathsHelper$ContainsRule(String pattern, boolean include) {
        super(pattern, include, false, false, false);
    }
    @Override
    public boolean matches(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        // An empty path always matches. Otherwise the pattern may appear anywhere in the
        // lowercased path.
        return path.contains(pattern);
    }
}
