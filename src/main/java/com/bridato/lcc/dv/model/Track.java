/*
 * Models one music track as a set of named properties that a generic serializer reads and writes
 * by tag name. When input is parsed, each element calls addValue with its tag and a value already
 * converted to the right type. When output is written, getTags supplies the order, and addProperty
 * and getValue supply the type and the content for each name. All three methods check the same
 * nine tags and pass any other name, such as "link", to the superclass.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class Track extends Linkable
{
    /**
     * Gives the tag order for serialization. "link" has no branch in this class and is resolved by
     * the superclass. A new property needs its name here and in each of addValue, getValue and
     * addProperty.
     */
    private static final String[] propertyNames = new String [] { "id","title","album","artist","albumArtist",
        "genre","year","compilation","track","link" };

    protected String id;

    protected String title;

    protected String album;

    protected String artist;

    protected String albumArtist;

    protected String genre;

    protected Integer year;

    protected Integer compilation;

    /**
     * Filled by the "track" tag, so look it up as "track", not "trackNumber".
     */
    protected Integer trackNumber;

    public Track()
    {
        super();
        // These run after super(), so they replace whatever the superclass constructor assigned.
        this.type = "Track";
        this.key = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Stores a deserialized value under its property name.
     */
    @Override
    public final void addValue(final String name, final Object value)
    {
        // Each branch casts to the declared type, so a value of the wrong class throws
        // ClassCastException, while a null value is stored as null. A repeated tag overwrites the
        // earlier value. A null name matches no branch and goes to the superclass.
        if ("id".equals(name))
        {
            this.id = (String)value;
        }
        else if ("title".equals(name))
        {
            this.title = (String)value;
        }
        else if ("album".equals(name))
        {
            this.album = (String)value;
        }
        else if ("artist".equals(name))
        {
            this.artist = (String)value;
        }
        else if ("albumArtist".equals(name))
        {
            this.albumArtist = (String)value;
        }
        else if ("genre".equals(name))
        {
            this.genre = (String)value;
        }
        else if ("year".equals(name))
        {
            this.year = (Integer)value;
        }
        else if ("compilation".equals(name))
        {
            this.compilation = (Integer)value;
        }
        else if ("track".equals(name))
        {
            this.trackNumber = (Integer)value;
        }
        else
        {
            super.addValue(name, value);
        }
    }

    /**
     * Returns the value of the named property.
     */
    @Override
    public final Object getValue(final String name)
    {
        // Returns the boxed field, which is still null if that tag never arrived.
        if ("id".equals(name))
        {
            return this.id;
        }
        else if ("title".equals(name))
        {
            return this.title;
        }
        else if ("album".equals(name))
        {
            return this.album;
        }
        else if ("artist".equals(name))
        {
            return this.artist;
        }
        else if ("albumArtist".equals(name))
        {
            return this.albumArtist;
        }
        else if ("genre".equals(name))
        {
            return this.genre;
        }
        else if ("year".equals(name))
        {
            return this.year;
        }
        else if ("compilation".equals(name))
        {
            return this.compilation;
        }
        else if ("track".equals(name))
        {
            return this.trackNumber;
        }
        else {
            return super.getValue(name);

        }
    }

    /**
     * Fills in the serialization metadata of the named property.
     */
    @Override
    public final void addProperty(final String name, final PropertyInfo propertyInfo)
    {
        // Set before the name check, so a name passed on to the superclass arrives with this
        // class's key and namespace already filled in.
        propertyInfo.key = "com.bridato.lcc.dv.model.Track";
        propertyInfo.namespace = "http://dv.bridato.com/ns/1.0";
        if ("id".equals(name))
        {
            propertyInfo.name = "id";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        }
        else if ("title".equals(name))
        {
            propertyInfo.name = "title";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        }
        else if ("album".equals(name))
        {
            propertyInfo.name = "album";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        }
        else if ("artist".equals(name))
        {
            propertyInfo.name = "artist";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        }
        else if ("albumArtist".equals(name))
        {
            propertyInfo.name = "albumArtist";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        }
        else if ("genre".equals(name))
        {
            propertyInfo.name = "genre";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        }
        else if ("year".equals(name))
        {
            propertyInfo.name = "year";
            // The three numeric tags are declared Integer to match the Integer casts in addValue.
            // Changing one side without the other breaks deserialization of that tag.
            propertyInfo.type = "java.lang.Integer";
            propertyInfo.flags = 8;
        }
        else if ("compilation".equals(name))
        {
            propertyInfo.name = "compilation";
            propertyInfo.type = "java.lang.Integer";
            propertyInfo.flags = 8;
        }
        else if ("track".equals(name))
        {
            propertyInfo.name = "track";
            propertyInfo.type = "java.lang.Integer";
            propertyInfo.flags = 8;
        }
        else {
            super.addProperty(name, propertyInfo);

        }
    }

    /**
     * Returns the property names in serialization order, inherited ones included.
     */
    @Override
    public final String[] getTags()
    {
        // Returns the same static array on every call, so writing into it changes the tag order
        // for every Track.
        return propertyNames;
    }
}
