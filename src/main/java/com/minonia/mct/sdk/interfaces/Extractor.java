package com.minonia.mct.sdk.interfaces;

import com.minonia.mct.sdk.transfer.File;

import java.util.List;

/**
 * Extracts one kind of content from the phone into files.
 */
public interface Extractor {
    List<File> extract(ContentProgress progress);

    int getIgnoredCount();
}
