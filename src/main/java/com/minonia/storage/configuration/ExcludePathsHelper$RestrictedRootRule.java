package com.minonia.storage.configuration;

import com.minonia.storage.util.TextUtils;

/**
 * Root rule that only matches entries directly inside the root directory, not in its
 * subdirectories.
 */
abstract class ExcludePathsHelper$RestrictedRootRule extends ExcludePathsHelper$Rule {
    public ExcludePathsHelper$RestrictedRootRule(String pattern, boolean include) {
        super(pattern, include, true, true, false);
    }
    @Override
    public boolean matches(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        // Pattern "/sdcard/dcim/" has 3 slashes. "/sdcard/dcim/a.jpg" (3) matches, but
        // "/sdcard/dcim/x/a.jpg" (4) does not.
        return path.startsWith(pattern) && (slashCount == countSlashes(path));
    }
}
