package com.vallevel.sync.client.engine.parser;

import java.util.ArrayList;

/** An object being read by BSyncMLReader with its tag and the children collected for it. */
public class TObject
{
	public Object value;
	public int tag;
	public ArrayList<Object> children = new ArrayList<Object>();

	public TObject(Object value, int tag)
	{
		this.value = value;
		this.tag = tag;
	}
}
