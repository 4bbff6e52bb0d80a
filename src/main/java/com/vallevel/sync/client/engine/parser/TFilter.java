package com.vallevel.sync.client.engine.parser;

/** SyncML Filter element. */
public class TFilter
{
	public String metaType;
	public String fieldLevel;
	public String fieldFilterType;
	public TProperty[] fieldFilterProperties;
	public String simpleFilterType;
	public String simpleFilter;
	public String filterType;
	public String record;
	public TProperty[] properties;
	public TProperty[] fields;
	public String fieldsType;
}
