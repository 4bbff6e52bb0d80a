package com.vallevel.sync.client.engine.parser;

import java.util.Stack;

/** Base of the SyncML and DevInf readers: the object being read, its parents and the last tag. */
public class BSyncMLCommonReader
{
	protected TObject current;
	protected Stack<TObject> stack = new Stack<TObject>();
	protected int currentTag;
	protected BSyncMLCommonReader$TObject iCurObj;
	protected Stack<BSyncMLCommonReader$TObject> iCurObjStack = new Stack<BSyncMLCommonReader$TObject>();
	protected int iCurTag;
}
