/*
 * Represents one repository path entry, a pathId with its text, and is the element type
 * PlaylistDefinition declares for its repositoryPath Vector. It extends DVPObject rather than
 * Linkable, so its tag list has no "link"; addValue and getValue map the two names to fields and
 * pass other names to DVPObject.
 */
package com.bridato.lcc.dv.ext.model;

import com.bridato.serialization.PropertyInfo;

public class RepositoryPath extends DVPObject
{
	private static final String[] propertyNames = new String[]{
		"pathId", "elementText" };

	protected String pathId;
	protected String elementText;

	/**
	 * Constructs a new RepositoryPath object.
	 */
	public RepositoryPath()
	{
		// No own type field here, so this.type is the inherited DVPObject field.
		this.type = "RepositoryPath";
		this.key = "http://playlist.dv.bridato.com/ns/1.0";
	}

	@Override
	public final void addValue(String propertyName, Object value)
	{
		if ("pathId".equals(propertyName))
		{
			this.pathId = (java.lang.String) value;
		}
		else if ("elementText".equals(propertyName))
		{
			this.elementText = (java.lang.String) value;
		}
		else
		{
			super.addValue(propertyName, value);
		}
	}

	@Override
	public final Object getValue(String propertyName)
	{
		if ("pathId".equals(propertyName))
		{
			return this.pathId;
		}
		else if ("elementText".equals(propertyName))
		{
			return this.elementText;
		}
		else
		{
			return super.getValue(propertyName);
		}
	}

	@Override
	public final void addProperty(String propertyKey, PropertyInfo pInfo)
	{
		pInfo.key = "com.bridato.lcc.dv.ext.model.RepositoryPath";
		pInfo.namespace = "http://playlist.dv.bridato.com/ns/1.0";

		if ("pathId".equals(propertyKey))
		{
			pInfo.name = "pathId";
			pInfo.type = "java.lang.String";
			// pathId gets flags 16 and elementText gets 32, where most properties in the other
			// playlist classes use 8.
			pInfo.flags = 16;
		}
		else if ("elementText".equals(propertyKey))
		{
			pInfo.name = "elementText";
			pInfo.type = "java.lang.String";
			pInfo.flags = 32;
		}
		else
		{
			super.addProperty(propertyKey, pInfo);
		}
	}

	@Override
	public final String[] getTags()
	{
		// Returns the shared static array of the two names.
		return propertyNames;
	}
}
