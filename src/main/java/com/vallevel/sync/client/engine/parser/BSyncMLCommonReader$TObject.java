package com.vallevel.sync.client.engine.parser;

import java.util.ArrayList;

/** An object being read by the DevInf readers with its tag and the text values collected for it. */
public class BSyncMLCommonReader$TObject
{
	public Object obj;
	public int tag;
	public ArrayList<String> values = new ArrayList<String>();

	public BSyncMLCommonReader$TObject(Object obj, int tag)
	{
		this.obj = obj;
		this.tag = tag;
	}
}
