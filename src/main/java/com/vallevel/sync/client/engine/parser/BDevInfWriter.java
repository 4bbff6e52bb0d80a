package com.vallevel.sync.client.engine.parser;

/**
 * Serializes a DevInf (device, datastores, content types, properties and sync types) to WBXML.
 */
public class BDevInfWriter
{
	protected WbXmlWriter writer = new WbXmlWriter(2000);

	public final void serialize(TDevInf devInf)
	{
		writer.startTag(2, SYNCMLENUM$SyncMLParam.DEVINF, false);
		writer.writeTag(70);
		writer.writeStringElement(97, devInf.verDtd);
		writeOptional(77, devInf.manufacturer);
		writeOptional(81, devInf.model);
		writeOptional(82, devInf.oem);
		writeOptional(75, devInf.firmwareVersion);
		writeOptional(90, devInf.softwareVersion);
		writeOptional(76, devInf.hardwareVersion);
		writeOptional(69, devInf.deviceId);
		writeOptional(71, devInf.deviceType);
		if (devInf.utc)
			writer.writeEmptyElement(103);
		if (devInf.supportLargeObjs)
			writer.writeEmptyElement(105);
		if (devInf.supportNumberOfChanges)
			writer.writeEmptyElement(104);
		if (devInf.dataStores != null)
		{
			for (TDataStore store : devInf.dataStores)
			{
				if (store != null)
					writeDataStore(store);
			}
		}
		writer.endTag(70);
	}

	public final byte[] toByteArray()
	{
		return writer.getByteArray();
	}

	private void writeOptional(int tag, String value)
	{
		if (value != null && value.length() > 0)
			writer.writeStringElement(tag, value);
	}

	private void writeEncoding(int tag, TEncodingInf encoding)
	{
		if (encoding == null)
			return;
		writer.writeTag(tag);
		writer.writeStringElement(66, encoding.ContentType);
		writer.writeStringElement(96, encoding.Version);
		writer.endTag(tag);
	}

	private void writeDataStore(TDataStore store)
	{
		writer.writeTag(67);
		writer.writeStringElement(89, store.SourceRef);
		writeOptional(72, store.DisplayName);
		if (store.MaxGuidSize > 0)
			writer.writeStringElement(78, Integer.toString(store.MaxGuidSize));
		writeEncoding(86, store.DecodingPref != null ? store.DecodingPref : store.EncodingPref);
		TEncodingInf[] rx = store.Decoding != null ? store.Decoding : store.Encoding;
		if (rx != null)
			for (TEncodingInf e : rx)
				writeEncoding(85, e);
		writeEncoding(94, store.EncodingPref);
		if (store.Encoding != null)
			for (TEncodingInf e : store.Encoding)
				writeEncoding(93, e);
		if (store.SyncCapabilities != null)
		{
			for (TSyncCapabilities cap : store.SyncCapabilities)
			{
				if (cap == null)
					continue;
				writer.writeTag(65);
				writer.writeStringElement(66, cap.ContentType);
				writer.writeStringElement(96, cap.Version);
				if (cap.FieldLevel)
					writer.writeEmptyElement(117);
				BDevInfPropertyWriter.writeProperties(writer, cap.Properties);
				writer.endTag(65);
			}
		}
		if (store.SyncModes != null)
		{
			writer.writeTag(91);
			for (int mode : store.SyncModes)
				writer.writeStringElement(92, Integer.toString(mode));
			writer.endTag(91);
		}
		if (store.SupportHierarchicalSync)
			writer.writeEmptyElement(118);
		writer.endTag(67);
	}
}
