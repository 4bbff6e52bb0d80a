/*
 * Copies a parsed command's source, target, MIME type, size and deletion flag into a fresh
 * TMetaInf for callers that need the metadata alone.
 */
package com.vallevel.sync.client.engine.parser;

public class TCmd {
	public String source;
	public String target;
	public String mimeType;
	public long size;
	public long modified;
	
	public boolean deleted;
	public int type;
	public int cmdId;
	public String metaType;
	public TItem[] items;
	public boolean hasItems;

	/**
	 * To metaInf
	 * @return new TMetaInf object
	 */
	public final TMetaInf toMetaInf() {
		TMetaInf meta = new TMetaInf();
		meta.source = source;
		meta.target = target;
		meta.type = mimeType;
		// Size is copied only when the first item carries meta and size is positive; otherwise
		// meta.size is not assigned.
		if (items != null && items[0].hasMeta) {
			if (size > 0) {
				meta.size = Long.toString(size);
			}
		}
		if (deleted) {
			meta.deleted = true;
		}
		return meta;
	}
}
