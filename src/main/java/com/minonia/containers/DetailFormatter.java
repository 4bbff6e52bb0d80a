package com.minonia.containers;

import java.text.ParseException;
import java.util.Date;

/**
 * Formats one item's details (dates, size, resolution) for the detail view.
 */
public interface DetailFormatter {

    String getCreationDate();

    Object getSize();

    Date parseDate() throws ParseException;

    boolean hasCustomDateFormat();

    String formatSizeAndResolution(long size, String resolution);

    String formatLastModifiedDate();

    String formatCreationDate();

    Object formatSize();
}
