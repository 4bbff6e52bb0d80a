/*
 * Matches backup files under a root directory to manifest entries. It parses the manifest with
 * Mbdb and keys each record by the SHA-1 hex of its domain, a hyphen and its relative path. It
 * then lists the files that NoExtension40DigitHexFilenameFilter accepts and looks up each
 * non-empty file's name in that map. The result maps each file name to its record, or to null when
 * nothing matches. Any exception sets failed and keeps whatever entries were already stored, which
 * isValid then rejects.
 */
package com.minonia.mct.sdk.content.transfer.iosotg.mbdb;

import com.minonia.mct.sdk.content.transfer.iosotg.NoExtension40DigitHexFilenameFilter;
import com.minonia.mct.sdk.content.transfer.iosotg.OTGiosUtil;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OTGiosMbdbParser {
    private Log log;
    private Map<String, MbdbRecord> records;
    private File root;
    private boolean failed;

    public OTGiosMbdbParser(Log log, File root, String manifest) {
        super();
        this.records = new HashMap<>();
        this.root = root;
        this.log = log;
        log.debug("MbdbParser", "constructor(root=%s, manifest=%s)-enter", new Object[]{root.getName(), manifest});
        try {
            File manifestFile = new File(root, manifest);
            Mbdb mbdb = new Mbdb(new FileInputStream(manifestFile));
            // File.listFiles returns null when root is not a readable directory; files.length then
            // throws, and the catch marks the parser failed.
            File[] files = root.listFiles(new NoExtension40DigitHexFilenameFilter());
            Map<String, MbdbRecord> recordsByFileId = new HashMap<>();
            Iterator<MbdbRecord> iterator = mbdb.iterator();
            int count;
            for(count = 0; iterator.hasNext(); ++count) {
            	MbdbRecord record = iterator.next();
            	// sha1Hex yields 40 lowercase hex chars, so keys can equal the filtered file
            	// names; if two records hash the same, the later one replaces the earlier.
            	recordsByFileId.put(OTGiosUtil.sha1Hex(record.getDomain() + "-" + record.getRelativePath()), record);
            }

            this.log.debug("MbdbParser", "MBDB parser produced %d records.", Integer.valueOf(count));
            int length = files.length;
            count = 0;
            int i;
            for(i = 0; i < length; ++i) {
                File file = files[i];
                // Zero-length files get no entry at all, unlike unmatched files.
                if(file.length() <= 0) {
                    this.log.debug("MbdbParser", "file %s maybe empty, length <= 0.", file.getName());
                }
                else {
                	MbdbRecord fileRecord = recordsByFileId.get(file.getName());
                    // Unmatched files are still stored with a null value, so callers must check
                    // each record before use.
                    this.records.put(file.getName(), fileRecord);
                    if(fileRecord == null) {
                        this.log.debug("MbdbParser", "file %s does NOT have a matching MBDB record! why?", file.getName());
                    }
                    else {
                        ++count;
                        this.log.debug("MbdbParser", "%d. fileID=%s, domain=%s, relPath=%s", new Object[]{Integer.valueOf(count), file.getName(), fileRecord.getDomain(), fileRecord.getRelativePath()});
                    }
                }
            }

            this.log.debug("MbdbParser", "Files from root=%s match %d MBDB records.", new Object[]{root.getName(), Integer.valueOf(count)});
        }
        catch(Exception e) {
            this.failed = true;
            e.printStackTrace();
        }

        this.log.debug("MbdbParser", "constructor()-exit, failed=%b", new Object[]{Boolean.valueOf(this.failed)});
    }

    public final boolean isValid() {
        boolean valid;
        // Valid only with no exception and at least one entry; a map whose only entry has a null
        // record still counts, while a run where every file was empty does not.
        if((!this.failed) && this.records.size() > 0) {
            valid = true;
        }
        else {
            valid = false;
        }

        return valid;
    }

    public final Map<String, MbdbRecord> getRecords() {
        return this.records;
    }
}
