package com.minonia.mct.sdk.content.extraction.messages;

/**
 * Describes one message attribute: the provider column it is read from and written to, its
 * type, the lowest store level that carries it and the short name it travels under.
 */
public class AttributeDescription {

    public enum DBType {
        STRING, INT, LONG
    }

    public final String column;
    public final String columnName;
    public final DBType dbType;
    public final int level;
    public final String name;
    public final String attributeName;
    public final String key;

    public AttributeDescription(String column, DBType dbType, int level, String name) {
        this.column = column;
        this.columnName = column;
        this.dbType = dbType;
        this.level = level;
        this.name = name;
        this.attributeName = name;
        this.key = name;
    }
}
