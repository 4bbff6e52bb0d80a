package com.minonia.mct.sdk.content.extractors;

import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.interfaces.Extractor;
import com.minonia.mct.sdk.transfer.File;

import java.util.List;

/**
 * Default extract returns null, and setCancelled and startExport do nothing unless a subclass
 * overrides them.
 */
public abstract class ContactsExtractor implements Extractor {
    /**
     * May be customized for Extractors using external files.
     */
    public List<File> extract(ContentProgress progress){
        return null;
    }
    public void setCancelled(boolean cancelled){};

    public abstract int getTotalCount();

    public abstract int getIgnoredCount();

    public void startExport(final ContentProgress progress){}

    /**
     * Writes the contacts export. The extractors write to their own cache file, which is the file
     * the engine passes.
     */
    public void exportToFile(java.io.File file, ContentProgress progress) {
        extract(progress);
    }

    /** Contacts stored on the SIM card; none by default. */
    public void importSim(ContentProgress progress) {}
}
