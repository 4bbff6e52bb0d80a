package com.vallevel.sync.client.engine.parser;

/** Writes the encoded data of an item; its length is known before it is sent. */
public interface IEncoderWriter
{
	int getLength();
}
