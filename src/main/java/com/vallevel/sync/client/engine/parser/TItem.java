package com.vallevel.sync.client.engine.parser;

import java.io.ByteArrayOutputStream;

/** SyncML Item element. */
public class TItem
{
	public TSourceTarget source;
	public TSourceTarget target;
	public TSourceTarget sourceParent;
	public TSourceTarget targetParent;
	public TMetaInf meta;
	public boolean hasMeta;
	public TMetaInf anchorData;
	public byte[] data;
	public ByteArrayOutputStream largeData;
	public boolean moreData;
	public TDevInf devInf;
	public TProperty[] properties;
	public TProperty property;
	public IEncoderWriter dataWriter;
}
