package com.minonia.mct.sdk.content.extraction;

import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.settings.Settings;

/**
 * The inventory an extraction produced: the item collection and the settings read beside it.
 */
public class ExtractionResult {

    private final ItemCollection items;
    private final Settings settings;

    public ExtractionResult(ItemCollection items, Settings settings) {
        this.items = items;
        this.settings = settings;
    }

    public final ItemCollection getCollection() {
        return items;
    }

    public final Settings getSettings() {
        return settings;
    }
}
