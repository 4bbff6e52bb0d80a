/*
 * Describes one playlist item, a stored file with its repository path, MIME type, size, access
 * fields and media tags such as title, artist and album, as a property bag for the serializer.
 * addValue maps each incoming name to a field, appending "fileAttribute" values to a Vector and
 * casting all others; getValue returns the same fields by name; addProperty records each name's
 * Java type and flags in a PropertyInfo; getTags gives the name list. Unmatched names, including
 * "link", go to Linkable, so a new property needs a branch in each method and an entry in
 * propertyNames.
 */
package com.bridato.lcc.dv.ext.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;
import java.util.Vector;

public class PlaylistElement extends Linkable
{
	/**
	 * Tag order returned by getTags; "fileAttribute" is the only repeating name, and "link" is the
	 * only one with no branch here.
	 */
	private static final String[] propertyNames = new String[]{
		"filename", "repositoryPath", "mimeType", "contentPermission", "size", "versionCreated", "creationDate", "pathId", "fileAttribute", "contentToken", "contentAccessible", "extension", "tags", "title", "artist", "year", "genre", "album", "track", "link" };

	protected String filename;
	protected String repositoryPath;
	protected String mimeType;
	protected String contentPermission;
	/**
	 * size is a Long with no numeric conversion, so an Integer passed to addValue("size", ...)
	 * throws ClassCastException.
	 */
	protected Long size;
	protected Date versionCreated;
	/**
	 * creationDate is a String here while versionCreated is a Date; addProperty declares the same
	 * two types, so a caller must pass a String for one and a Date for the other.
	 */
	protected String creationDate;
	protected String pathId;
	/**
	 * Created in the constructor so addValue can append without a null check; addProperty declares
	 * its elements as Attribute.
	 */
	protected Vector fileAttributes;
	protected String contentToken;
	protected Boolean contentAccessible;
	protected String extension;
	protected String tags;
	protected String title;
	protected String artist;
	/**
	 * year, and track below, are kept as Strings, so values such as "2001" or "07" pass through
	 * unchanged.
	 */
	protected String year;
	protected String genre;
	protected String album;
	protected String track;

	/**
	 * Constructs a new PlaylistElement object.
	 */
	public PlaylistElement()
	{
		this.fileAttributes = new Vector();
		
		// No own type field here, so this.type is the inherited one.
		this.type = "PlaylistElement";
		this.key = "http://playlist.dv.bridato.com/ns/1.0";
	}

	/**
	 * Scalars are cast and overwrite, so a repeated name keeps only the last value, a wrong class
	 * throws ClassCastException, and null clears the field.
	 */
	@Override
	public final void addValue(String propertyName, Object value)
	{
		if ("filename".equals(propertyName))
		{
			this.filename = (java.lang.String) value;
		}
		else if ("repositoryPath".equals(propertyName))
		{
			this.repositoryPath = (java.lang.String) value;
		}
		else if ("mimeType".equals(propertyName))
		{
			this.mimeType = (java.lang.String) value;
		}
		else if ("contentPermission".equals(propertyName))
		{
			this.contentPermission = (java.lang.String) value;
		}
		else if ("size".equals(propertyName))
		{
			this.size = (java.lang.Long) value;
		}
		else if ("versionCreated".equals(propertyName))
		{
			this.versionCreated = (java.util.Date) value;
		}
		else if ("creationDate".equals(propertyName))
		{
			this.creationDate = (java.lang.String) value;
		}
		else if ("pathId".equals(propertyName))
		{
			this.pathId = (java.lang.String) value;
		}
		else if ("fileAttribute".equals(propertyName))
		{
			// Appended without a cast; two "fileAttribute" values leave two elements.
			this.fileAttributes.addElement(value);
		}
		else if ("contentToken".equals(propertyName))
		{
			this.contentToken = (java.lang.String) value;
		}
		else if ("contentAccessible".equals(propertyName))
		{
			this.contentAccessible = (java.lang.Boolean) value;
		}
		else if ("extension".equals(propertyName))
		{
			this.extension = (java.lang.String) value;
		}
		else if ("tags".equals(propertyName))
		{
			this.tags = (java.lang.String) value;
		}
		else if ("title".equals(propertyName))
		{
			this.title = (java.lang.String) value;
		}
		else if ("artist".equals(propertyName))
		{
			this.artist = (java.lang.String) value;
		}
		else if ("year".equals(propertyName))
		{
			this.year = (java.lang.String) value;
		}
		else if ("genre".equals(propertyName))
		{
			this.genre = (java.lang.String) value;
		}
		else if ("album".equals(propertyName))
		{
			this.album = (java.lang.String) value;
		}
		else if ("track".equals(propertyName))
		{
			this.track = (java.lang.String) value;
		}
		else
		{
			// Any other name, "link" included, is handled by Linkable.
			super.addValue(propertyName, value);
		}
	}

	/**
	 * Returns the matched field itself, and for "fileAttribute" the whole Vector; unmatched names
	 * are answered by Linkable.
	 */
	@Override
	public final Object getValue(String propertyName)
	{
		if ("filename".equals(propertyName))
		{
			return this.filename;
		}
		else if ("repositoryPath".equals(propertyName))
		{
			return this.repositoryPath;
		}
		else if ("mimeType".equals(propertyName))
		{
			return this.mimeType;
		}
		else if ("contentPermission".equals(propertyName))
		{
			return this.contentPermission;
		}
		else if ("size".equals(propertyName))
		{
			return this.size;
		}
		else if ("versionCreated".equals(propertyName))
		{
			return this.versionCreated;
		}
		else if ("creationDate".equals(propertyName))
		{
			return this.creationDate;
		}
		else if ("pathId".equals(propertyName))
		{
			return this.pathId;
		}
		else if ("fileAttribute".equals(propertyName))
		{
			return this.fileAttributes;
		}
		else if ("contentToken".equals(propertyName))
		{
			return this.contentToken;
		}
		else if ("contentAccessible".equals(propertyName))
		{
			return this.contentAccessible;
		}
		else if ("extension".equals(propertyName))
		{
			return this.extension;
		}
		else if ("tags".equals(propertyName))
		{
			return this.tags;
		}
		else if ("title".equals(propertyName))
		{
			return this.title;
		}
		else if ("artist".equals(propertyName))
		{
			return this.artist;
		}
		else if ("year".equals(propertyName))
		{
			return this.year;
		}
		else if ("genre".equals(propertyName))
		{
			return this.genre;
		}
		else if ("album".equals(propertyName))
		{
			return this.album;
		}
		else if ("track".equals(propertyName))
		{
			return this.track;
		}
		else
		{
			return super.getValue(propertyName);
		}
	}

	@Override
	public final void addProperty(String propertyKey, PropertyInfo pInfo)
	{
		// key and namespace are set before the branch, so the PropertyInfo carries them into
		// super.addProperty as well.
		pInfo.key = "com.bridato.lcc.dv.ext.model.PlaylistElement";
		pInfo.namespace = "http://playlist.dv.bridato.com/ns/1.0";

		if ("filename".equals(propertyKey))
		{
			pInfo.name = "filename";
			pInfo.type = "java.lang.String";
			pInfo.flags = 8;
		}
		else if ("repositoryPath".equals(propertyKey))
		{
			pInfo.name = "repositoryPath";
			pInfo.type = "java.lang.String";
			pInfo.flags = 8;
		}
		else if ("mimeType".equals(propertyKey))
		{
			pInfo.name = "mimeType";
			pInfo.type = "java.lang.String";
			pInfo.flags = 8;
		}
		else if ("contentPermission".equals(propertyKey))
		{
			pInfo.name = "contentPermission";
			pInfo.type = "java.lang.String";
			pInfo.flags = 8;
		}
		else if ("size".equals(propertyKey))
		{
			pInfo.name = "size";
			pInfo.type = "java.lang.Long";
			pInfo.flags = 8;
		}
		else if ("versionCreated".equals(propertyKey))
		{
			pInfo.name = "versionCreated";
			pInfo.type = "java.util.Date";
			pInfo.flags = 8;
		}
		else if ("creationDate".equals(propertyKey))
		{
			pInfo.name = "creationDate";
			pInfo.type = "java.lang.String";
			pInfo.flags = 8;
		}
		else if ("pathId".equals(propertyKey))
		{
			pInfo.name = "pathId";
			pInfo.type = "java.lang.String";
			pInfo.flags = 8;
		}
		else if ("fileAttribute".equals(propertyKey))
		{
			pInfo.name = "fileAttribute";
			pInfo.type = "java.util.Vector";
			// Only this branch sets itemType; the scalar branches leave it as the caller passed
			// it.
			pInfo.itemType = "com.bridato.lcc.dv.ext.model.Attribute";
			pInfo.flags = 8;
		}
		else if ("contentToken".equals(propertyKey))
		{
			pInfo.name = "contentToken";
			pInfo.type = "java.lang.String";
			pInfo.flags = 8;
		}
		else if ("contentAccessible".equals(propertyKey))
		{
			pInfo.name = "contentAccessible";
			pInfo.type = "java.lang.Boolean";
			pInfo.flags = 8;
		}
		else if ("extension".equals(propertyKey))
		{
			pInfo.name = "extension";
			pInfo.type = "java.lang.String";
			pInfo.flags = 8;
		}
		else if ("tags".equals(propertyKey))
		{
			pInfo.name = "tags";
			pInfo.type = "java.lang.String";
			pInfo.flags = 8;
		}
		else if ("title".equals(propertyKey))
		{
			pInfo.name = "title";
			pInfo.type = "java.lang.String";
			pInfo.flags = 8;
		}
		else if ("artist".equals(propertyKey))
		{
			pInfo.name = "artist";
			pInfo.type = "java.lang.String";
			pInfo.flags = 8;
		}
		else if ("year".equals(propertyKey))
		{
			pInfo.name = "year";
			pInfo.type = "java.lang.String";
			pInfo.flags = 8;
		}
		else if ("genre".equals(propertyKey))
		{
			pInfo.name = "genre";
			pInfo.type = "java.lang.String";
			pInfo.flags = 8;
		}
		else if ("album".equals(propertyKey))
		{
			pInfo.name = "album";
			pInfo.type = "java.lang.String";
			pInfo.flags = 8;
		}
		else if ("track".equals(propertyKey))
		{
			pInfo.name = "track";
			pInfo.type = "java.lang.String";
			pInfo.flags = 8;
		}
		else
		{
			super.addProperty(propertyKey, pInfo);
		}
	}

	/**
	 * Returns the shared static array, not a copy.
	 */
	@Override
	public final String[] getTags()
	{
		return propertyNames;
	}
}
