package com.minonia.p2p.utilities;

/**
 * A dotted version such as "14.3.0.0". An empty or unreadable text is version zero.
 */
public class Version implements Comparable<Version> {
    private final int[] parts;
    private final String text;

    public Version(String text) {
        this.text = text == null ? "" : text.trim();
        String[] s = this.text.length() == 0 ? new String[0] : this.text.split("\\.");
        parts = new int[s.length];
        for (int i = 0; i < s.length; i++) {
            try {
                parts[i] = Integer.parseInt(s[i].replaceAll("[^0-9].*$", ""));
            } catch (NumberFormatException e) {
                parts[i] = 0;
            }
        }
    }

    public final boolean isZero() {
        for (int p : parts) {
            if (p != 0) {
                return false;
            }
        }
        return true;
    }

    /** True for a known version, one that speaks this protocol. */
    public final boolean isCompatible() {
        return !isZero();
    }

    /**
     * @return 1 when this version is higher than other, 0 when equal, -1 when lower (a peer of the
     * same version takes the same path as this side, e.g. contacts as exported).
     */
    public final int compare(Version other) {
        return Integer.signum(compareTo(other));
    }

    @Override
    public final int compareTo(Version other) {
        int n = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < n; i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < other.parts.length ? other.parts[i] : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    public final int getMajor() {
        return parts.length > 0 ? parts[0] : 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Version && compareTo((Version) o) == 0;
    }

    @Override
    public int hashCode() {
        return getMajor();
    }

    @Override
    public String toString() {
        return text;
    }
}
