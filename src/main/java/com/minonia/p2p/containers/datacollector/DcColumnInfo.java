package com.minonia.p2p.containers.datacollector;

/** One column of a data collector table: name, type, maximum size (0 for none) and whether it is sent. */
public class DcColumnInfo {
    public final String name;
    public final DcColumnTypes type;
    public final int size;
    public final boolean required;

    public DcColumnInfo(String name, DcColumnTypes type, boolean required) {
        this(name, type, 0, required);
    }

    public DcColumnInfo(String name, DcColumnTypes type, int size, boolean required) {
        this.name = name;
        this.type = type;
        this.size = size;
        this.required = required;
    }
}
