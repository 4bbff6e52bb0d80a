package com.vallevel.sync.client.engine.parser;

import java.io.IOException;

/** Receives the events of WbXmlParser. */
public interface IWbXmlEvent
{
	TOutputStream startTag(int page, int tag) throws IOException;

	void endTag(int page, int tag) throws IOException;

	boolean onText(String text) throws IOException;

	void onBinary(byte[] data) throws IOException;
}
