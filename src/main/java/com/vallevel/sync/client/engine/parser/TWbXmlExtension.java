package com.vallevel.sync.client.engine.parser;

/** The WBXML public id and code page a parser starts with. */
public class TWbXmlExtension
{
	public int publicId;
	public int page;

	public TWbXmlExtension(int publicId, int page)
	{
		this.publicId = publicId;
		this.page = page;
	}
}
