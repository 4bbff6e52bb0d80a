/*
 * Holds one call-log entry (type, number, date, duration), fixed at construction. Two static
 * helpers convert between the Call$Type constants and the three lowercase strings.
 */
package com.minonia.p2p.containers;

import java.io.Serializable;
import java.util.Date;

public class Call implements Serializable {

    public static final String TYPE_INCOMING = "incoming";
    public static final String TYPE_OUTGOING = "outgoing";
    public static final String TYPE_MISSED = "missed";
    private Call$Type type;
    private String number;
    private Date date;
    private int duration;

    public Call(Call$Type type, String number, Date date, int duration) {
        super();
        this.type = type;
        this.number = number;
        this.date = date;
        this.duration = duration;
    }

    /**
     * The switch has no default, so a constant outside these three cases returns null, and a null
     * type throws NullPointerException.
     */
    public static String typeAsString(Call$Type type) {
        String ret = null;
        switch (type) {
        case incoming:
            ret = TYPE_INCOMING;
            break;
        case outgoing:
            ret = TYPE_OUTGOING;
            break;
        case missed:
            ret = TYPE_MISSED;
            break;
        }
        return ret;
    }

    /**
     * Exact, case-sensitive match: "Missed" throws, and a null argument throws
     * NullPointerException from compareTo.
     */
    public static Call$Type stringAsType(String typeString) throws Exception {
        if (TYPE_INCOMING.compareTo(typeString) == 0) {
            return Call$Type.incoming;
        } else if (TYPE_OUTGOING.compareTo(typeString) == 0) {
            return Call$Type.outgoing;
        } else if (TYPE_MISSED.compareTo(typeString) == 0) {
            return Call$Type.missed;
        } else {
            throw new Exception("Type cannot be parsed :" + typeString);
        }
    }

    public String getNumber() {
        return number;
    }

    public Date getDate() {
        return date;
    }

    public int getDuration() {
        return duration;
    }

    public Call$Type getType() {
        return type;
    }
}
