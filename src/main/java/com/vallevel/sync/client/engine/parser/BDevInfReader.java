package com.vallevel.sync.client.engine.parser;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads a DevInf, given as WBXML bytes or as the tags of an enclosing SyncML message, into a
 * TDevInf: device fields, datastores, their content types, properties and sync types.
 */
public class BDevInfReader extends BSyncMLCommonReader implements IWbXmlEvent
{
	private final TDevInf devInf;
	private final ArrayList<TDataStore> stores = new ArrayList<TDataStore>();
	private final ArrayList<TEncodingInf> rx = new ArrayList<TEncodingInf>();
	private final ArrayList<TEncodingInf> tx = new ArrayList<TEncodingInf>();
	private final ArrayList<TSyncCapabilities> caps = new ArrayList<TSyncCapabilities>();
	private final ArrayList<Integer> syncModes = new ArrayList<Integer>();
	private TDataStore store;
	private TEncodingInf encoding;
	private TSyncCapabilities cap;
	private BDevInfPropertyReader properties;
	private int propertyDepth;

	public BDevInfReader(TDevInf devInf)
	{
		this.devInf = devInf;
	}

	public final void parse(byte[] data, int length) throws IOException
	{
		new WbXmlParser(this, SYNCMLENUM.DEVINF_TAGS).parse(data, length);
	}

	@Override
	public final TOutputStream startTag(int page, int token) throws IOException
	{
		startTag(SYNCMLENUM$TagTable.decodeTag(page, token));
		return null;
	}

	@Override
	public final void endTag(int page, int token) throws IOException
	{
		endTag(SYNCMLENUM$TagTable.decodeTag(page, token));
	}

	@Override
	public final boolean onText(String text) throws IOException
	{
		setText(text);
		return false;
	}

	@Override
	public final void onBinary(byte[] data) throws IOException
	{
		setText(new String(data, "UTF-8"));
	}

	public final void startTag(int tag)
	{
		if (properties != null)
		{
			if (tag == 109)
				propertyDepth++;
			properties.startTag(tag);
			iCurTag = tag;
			return;
		}
		switch (tag)
		{
			case 67:
				store = new TDataStore();
				rx.clear();
				tx.clear();
				caps.clear();
				syncModes.clear();
				break;
			case 65:
				cap = new TSyncCapabilities();
				break;
			case 85:
			case 86:
			case 93:
			case 94:
				encoding = new TEncodingInf();
				break;
			case 109:
				properties = new BDevInfPropertyReader();
				propertyDepth = 1;
				properties.startTag(tag);
				break;
			case 103:
				devInf.utc = true;
				break;
			case 104:
				devInf.supportNumberOfChanges = true;
				break;
			case 105:
				devInf.supportLargeObjs = true;
				break;
			case 117:
				if (cap != null)
					cap.FieldLevel = true;
				break;
			case 118:
				if (store != null)
					store.SupportHierarchicalSync = true;
				break;
			default:
				break;
		}
		iCurTag = tag;
	}

	public final void endTag(int tag)
	{
		if (properties != null)
		{
			properties.endTag(tag);
			if (tag == 109 && --propertyDepth == 0)
			{
				TProperty[] read = properties.getProperties();
				properties = null;
				if (cap != null && read != null)
				{
					int old = cap.Properties == null ? 0 : cap.Properties.length;
					TProperty[] all = new TProperty[old + read.length];
					if (old > 0)
						System.arraycopy(cap.Properties, 0, all, 0, old);
					System.arraycopy(read, 0, all, old, read.length);
					cap.Properties = all;
				}
			}
			iCurTag = 0;
			return;
		}
		switch (tag)
		{
			case 85:
				rx.add(encoding);
				encoding = null;
				break;
			case 86:
				if (store != null)
					store.DecodingPref = encoding;
				encoding = null;
				break;
			case 93:
				tx.add(encoding);
				encoding = null;
				break;
			case 94:
				if (store != null)
					store.EncodingPref = encoding;
				encoding = null;
				break;
			case 65:
				caps.add(cap);
				cap = null;
				break;
			case 67:
				store.Decoding = rx.toArray(new TEncodingInf[rx.size()]);
				store.Encoding = tx.toArray(new TEncodingInf[tx.size()]);
				store.SyncCapabilities = caps.toArray(new TSyncCapabilities[caps.size()]);
				store.SyncModes = new int[syncModes.size()];
				for (int i = 0; i < store.SyncModes.length; i++)
					store.SyncModes[i] = syncModes.get(i);
				stores.add(store);
				store = null;
				break;
			case 70:
				devInf.dataStores = stores.toArray(new TDataStore[stores.size()]);
				break;
			default:
				break;
		}
		iCurTag = 0;
	}

	public final void setText(String text)
	{
		if (properties != null)
		{
			properties.setText(text);
			return;
		}
		switch (iCurTag)
		{
			case 97: devInf.verDtd = text; break;
			case 77: devInf.manufacturer = text; break;
			case 81: devInf.model = text; break;
			case 82: devInf.oem = text; break;
			case 75: devInf.firmwareVersion = text; break;
			case 90: devInf.softwareVersion = text; break;
			case 76: devInf.hardwareVersion = text; break;
			case 69: devInf.deviceId = text; break;
			case 71: devInf.deviceType = text; break;
			case 89: if (store != null) store.SourceRef = text; break;
			case 72: if (store != null) store.DisplayName = text; break;
			case 78: if (store != null) store.MaxGuidSize = parseInt(text); break;
			case 92: syncModes.add(parseInt(text)); break;
			case 66:
				if (encoding != null)
					encoding.ContentType = text;
				else if (cap != null)
					cap.ContentType = text;
				break;
			case 96:
				if (encoding != null)
					encoding.Version = text;
				else if (cap != null)
					cap.Version = text;
				break;
			default:
				break;
		}
	}

	private static int parseInt(String text)
	{
		try
		{
			return Integer.parseInt(text.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
}
