package com.minonia.p2p.utilities;

/**
 * Reads and writes the content-range header: "bytes start-end" or "bytes start-".
 */
public final class RangeParser {

    /**
     * A byte range; an end of -1 means up to the end. Its text form is "bytes start-end".
     */
    public static class Range {
        private final long start;
        private final long end;

        public Range(long start, long end) {
            this.start = start;
            this.end = end;
        }

        public final long getStart() {
            return start;
        }

        public final long getEnd() {
            return end;
        }

        @Override
        public String toString() {
            return formatRange(start, end);
        }
    }

    private RangeParser() {
    }

    public static String formatRange(long start, long end) {
        return "bytes " + start + "-" + (end < 0 ? "" : String.valueOf(end));
    }

    /**
     * @return the range, or null when the text is not a valid range.
     */
    public static Range parse(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        if (s.startsWith("bytes")) {
            s = s.substring(5).trim();
            if (s.startsWith("=")) {
                s = s.substring(1).trim();
            }
        }
        int slash = s.indexOf('/');
        if (slash >= 0) {
            s = s.substring(0, slash);
        }
        int dash = s.indexOf('-');
        if (dash <= 0) {
            return null;
        }
        try {
            long start = Long.parseLong(s.substring(0, dash).trim());
            String e = s.substring(dash + 1).trim();
            long end = e.length() == 0 ? -1 : Long.parseLong(e);
            if (start < 0 || (end >= 0 && end < start)) {
                return null;
            }
            return new Range(start, end);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    public static Range parseRange(String text) {
        return parse(text);
    }
}
