/*
 * Base of the path rules: it holds a lowercased pattern and the include, rooted, restricted and
 * extension flags, and leaves the matching itself to subclasses. For restricted rules it also
 * stores how many slashes the pattern has, which the subclasses compare against the path.
 */
package com.minonia.storage.configuration;

import android.annotation.SuppressLint;

/**
 * A rule instance that can match a path and determine if it should
 * be excluded.
 */
abstract class ExcludePathsHelper$Rule {

    protected final String pattern;
    protected final boolean include;
    protected final boolean rooted;
    protected final boolean restricted;
    protected final boolean extension;
    /**
     * For the restricted pattern "/sdcard/dcim/" the count is 3. RestrictedRootRule requires the
     * same count in the path, so "/sdcard/dcim/a.jpg" matches and "/sdcard/dcim/sub/a.jpg" does
     * not; unrestricted rules keep 0.
     */
    protected final int slashCount;

    @SuppressLint("DefaultLocale")
    public ExcludePathsHelper$Rule(String pattern, boolean include, boolean rooted, boolean restricted, boolean extension) {
        this.pattern = pattern.toLowerCase();
        this.include = include;
        this.rooted = rooted;
        this.restricted = restricted;
        this.extension = extension;
        slashCount = (this.restricted ? countSlashes(pattern) : 0);
    }

    @Override
    public boolean equals(Object rule) {
        // Identity is checked first. Otherwise two rules are equal when all four flags and the
        // lowercased pattern agree, which lets ExcludePathsHelper skip duplicate root rules.
        boolean result = super.equals(rule);
        if (!result) {
            if (rule instanceof ExcludePathsHelper$Rule) {
                ExcludePathsHelper$Rule other = (ExcludePathsHelper$Rule)rule;
                result = ((other.include == this.include)
                    && (other.rooted == this.rooted)
                    && (other.restricted == this.restricted)
                    && (other.extension == this.extension)
                    && (other.pattern.equals(this.pattern)));
            }
        }
        return result;
    }

    public abstract boolean matches(String path);

    @Override
    public String toString() {
        return String.format("%s[mask=%s]", getClass().getSimpleName(), pattern);
    }

    protected static int countSlashes(String path) {
        // Slashes are counted as the length lost by removing them: "/sdcard/dcim/" has 13 chars
        // and 10 without slashes, so the count is 3.
        return (path.length() - path.replace("/", "").length());
    }
}
