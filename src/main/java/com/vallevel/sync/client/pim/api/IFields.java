package com.vallevel.sync.client.pim.api;

/** The fields, attributes and components a connector supports. */
public interface IFields
{
	boolean isSupported(int id, int attributes);

	boolean hasAttributes(int id);

	boolean[] getSupportedComponents(int id);

	String getFieldName(int id);
}
