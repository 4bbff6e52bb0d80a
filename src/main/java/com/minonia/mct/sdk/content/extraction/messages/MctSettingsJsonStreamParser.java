package com.minonia.mct.sdk.content.extraction.messages;

import com.minonia.mct.sdk.content.extraction.MctJsonStreamParser;
import com.minonia.util.Log;

/**
 * Stream parser of the settings file written by the settings export.
 */
public class MctSettingsJsonStreamParser extends MctJsonStreamParser {

    public MctSettingsJsonStreamParser(Log log) {
        super(log);
    }
}
