package com.vallevel.sync.client.engine.parser;

/**
 * SyncML WBXML settings: the extension a SyncML message starts with (public id 0x1201, page 0).
 */
public class SYNCMLENUM
{
	public static final TWbXmlExtension ELEMENT_TAGS = new TWbXmlExtension(SYNCMLENUM$SyncMLParam.SYNCML, 0);

	public static final TWbXmlExtension DEVINF_TAGS = new TWbXmlExtension(SYNCMLENUM$SyncMLParam.DEVINF, 2);
}
