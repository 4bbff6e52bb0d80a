/*
 * Models a single event of a transaction as 24 tagged values, each mapped to its own field, so a
 * serializer can fill and read them by tag name. addValue casts each incoming value to its field's
 * type. getValue returns the stored value, or null if it was never set. addProperty reports each
 * tag's Java type name, which must agree with that field and cast. Any other name is passed on to
 * the superclass.
 */
package com.bridato.lcc.mm.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;

public class TransactionEvent extends MMObject {
    
    /**
     * The order here is the order in which the methods below test the tags, and getTags returns
     * this same array instance on every call.
     */
    private final static String [] PROPERTY_NAMES = { "id", "start", "end",
        "st", "ec", "smi", "smo", "mi", "noai", "soai", "nosai", "nooai",
        "mo", "noao", "soao", "nosao", "nooao", "cli", "clo",
        "nf", "smnf", "mnf", "clnf", "fec" };


    /**
     * Tags id, start and end map to these three fields, with the same names and types as in
     * Transaction.
     */
    protected String eventId;
    protected Date startDate;
    protected Date endDate;

    /**
     * Tags st and ec map to these two fields.
     */
    protected Integer startStatus;
    protected Integer endCode;

    /**
     * Tags smi through clo, in the order of PROPERTY_NAMES, map to these fields in declaration
     * order; all are Integer except the two Long fields for soai and soao.
     */
    protected Integer smsIn;
    protected Integer smsOut;
    protected Integer mmsIn;
    protected Integer noAudioIn;
    /**
     * Long rather than Integer, so addValue must receive a Long for soai; an Integer such as
     * Integer.valueOf(7) throws ClassCastException even though its value would fit.
     */
    protected Long audioBytesIn;
    protected Integer noAudioSentIn;
    protected Integer noOtherIn;
    protected Integer mmsOut;
    protected Integer noAudioOut;
    /**
     * Long for the same reason as audioBytesIn; the soao value must arrive as a Long.
     */
    protected Long audioBytesOut;
    protected Integer noAudioSentOut;
    protected Integer noOtherOut;
    protected Integer callsIn;
    protected Integer callsOut;

    /**
     * Tags nf, smnf, mnf and clnf map in order to these four Integer fields.
     */
    protected Integer notFound;
    protected Integer smsNotFound;
    protected Integer mmsNotFound;
    protected Integer callsNotFound;

    /**
     * Set from the tag fec; besides eventId it is the only String field.
     */
    protected String failureCode;

    public TransactionEvent() {
        type = "TransactionEvent";
        key = "http://mm.bridato.com/ns/1.0";
    }

    /**
     * Compares the name against each tag in PROPERTY_NAMES order, so fec, the last tag, is reached
     * only after 23 failed comparisons. Each cast must match its field's type, and null passes any
     * cast and clears the field.
     */
    @Override
    public final void addValue(String name, Object value) {
        
        if ("id".equals(name)) {
            eventId = (String) value;
            return;
        }

        if ("start".equals(name)) {
            startDate = (Date) value;
            return;
        }

        if ("end".equals(name)) {
            endDate = (Date) value;
            return;
        }

        if ("st".equals(name)) {
            startStatus = (Integer) value;
            return;
        }

        if ("ec".equals(name)) {
            endCode = (Integer) value;
            return;
        }

        if ("smi".equals(name)) {
            smsIn = (Integer) value;
            return;
        }

        if ("smo".equals(name)) {
            smsOut = (Integer) value;
            return;
        }

        if ("mi".equals(name)) {
            mmsIn = (Integer) value;
            return;
        }

        if ("noai".equals(name)) {
            noAudioIn = (Integer) value;
            return;
        }

        if ("soai".equals(name)) {
            audioBytesIn = (Long) value;
            return;
        }

        if ("nosai".equals(name)) {
            noAudioSentIn = (Integer) value;
            return;
        }

        if ("nooai".equals(name)) {
            noOtherIn = (Integer) value;
            return;
        }

        if ("mo".equals(name)) {
            mmsOut = (Integer) value;
            return;
        }

        if ("noao".equals(name)) {
            noAudioOut = (Integer) value;
            return;
        }

        if ("soao".equals(name)) {
            audioBytesOut = (Long) value;
            return;
        }

        if ("nosao".equals(name)) {
            noAudioSentOut = (Integer) value;
            return;
        }

        if ("nooao".equals(name)) {
            noOtherOut = (Integer) value;
            return;
        }

        if ("cli".equals(name)) {
            callsIn = (Integer) value;
            return;
        }

        if ("clo".equals(name)) {
            callsOut = (Integer) value;
            return;
        }

        if ("nf".equals(name)) {
            notFound = (Integer) value;
            return;
        }

        if ("smnf".equals(name)) {
            smsNotFound = (Integer) value;
            return;
        }

        if ("mnf".equals(name)) {
            mmsNotFound = (Integer) value;
            return;
        }

        if ("clnf".equals(name)) {
            callsNotFound = (Integer) value;
            return;
        }

        if ("fec".equals(name)) {
            failureCode = (String) value;
            return;
        }


        // Reached for any name outside the 24 tags, including null, because each equals call is
        // made on a string literal.
        super.addValue(name, value);
    }
    /**
     * Returns the field as its boxed type. For soai and soao that is a Long, which a caller must
     * not cast to Integer.
     */
    @Override
    public final Object getValue(String name) {
        
        if ("id".equals(name))
            return eventId;

        if ("start".equals(name))
            return startDate;

        if ("end".equals(name))
            return endDate;

        if ("st".equals(name))
            return startStatus;

        if ("ec".equals(name))
            return endCode;

        if ("smi".equals(name))
            return smsIn;

        if ("smo".equals(name))
            return smsOut;

        if ("mi".equals(name))
            return mmsIn;

        if ("noai".equals(name))
            return noAudioIn;

        if ("soai".equals(name))
            return audioBytesIn;

        if ("nosai".equals(name))
            return noAudioSentIn;

        if ("nooai".equals(name))
            return noOtherIn;

        if ("mo".equals(name))
            return mmsOut;

        if ("noao".equals(name))
            return noAudioOut;

        if ("soao".equals(name))
            return audioBytesOut;

        if ("nosao".equals(name))
            return noAudioSentOut;

        if ("nooao".equals(name))
            return noOtherOut;

        if ("cli".equals(name))
            return callsIn;

        if ("clo".equals(name))
            return callsOut;

        if ("nf".equals(name))
            return notFound;

        if ("smnf".equals(name))
            return smsNotFound;

        if ("mnf".equals(name))
            return mmsNotFound;

        if ("clnf".equals(name))
            return callsNotFound;

        if ("fec".equals(name))
            return failureCode;
     
        return super.getValue(name);
    }
    /**
     * Each branch reports the tag's name, the type name that matches its field, and flag value 8.
     * Key and namespace are set first, so they are already filled in before an unknown name
     * reaches the superclass.
     */
    @Override
    public final void addProperty(String name, PropertyInfo info) {
        
        info.key = "com.bridato.lcc.mm.model.TransactionEvent";
        info.namespace = "http://mm.bridato.com/ns/1.0";
        
        if ("id".equals(name)) {
            info.name = "id";
            info.type = "java.lang.String";
            info.flags = 8;
            return;
        }    

        if ("start".equals(name)) {
            info.name = "start";
            info.type = "java.util.Date";
            info.flags = 8;
            return;
        }
        
        if ("end".equals(name)) {
            info.name = "end";
            info.type = "java.util.Date";
            info.flags = 8;
            return;
        }

        if ("st".equals(name)) {
            info.name = "st";
            info.type = "java.lang.Integer";
            info.flags = 8;
            return;
        }

        if ("ec".equals(name)) {
            info.name = "ec";
            info.type = "java.lang.Integer";
            info.flags = 8;
            return;
        }

        if ("smi".equals(name)) {
            info.name = "smi";
            info.type = "java.lang.Integer";
            info.flags = 8;
            return;
        }

        if ("smo".equals(name)) {
            info.name = "smo";
            info.type = "java.lang.Integer";
            info.flags = 8;
            return;
        }

        if ("mi".equals(name)) {
            info.name = "mi";
            info.type = "java.lang.Integer";
            info.flags = 8;
            return;
        }

        if ("noai".equals(name)) {
            info.name = "noai";
            info.type = "java.lang.Integer";
            info.flags = 8;
            return;
        }

        // Declared java.lang.Long to match the audioBytesIn field and its cast in addValue;
        // changing one of the three without the others makes them disagree.
        if ("soai".equals(name)) {
            info.name = "soai";
            info.type = "java.lang.Long";
            info.flags = 8;
            return;
        }

        if ("nosai".equals(name)) {
            info.name = "nosai";
            info.type = "java.lang.Integer";
            info.flags = 8;
            return;
        }

        if ("nooai".equals(name)) {
            info.name = "nooai";
            info.type = "java.lang.Integer";
            info.flags = 8;
            return;
        }

        if ("mo".equals(name)) {
            info.name = "mo";
            info.type = "java.lang.Integer";
            info.flags = 8;
            return;
        }

        if ("noao".equals(name)) {
            info.name = "noao";
            info.type = "java.lang.Integer";
            info.flags = 8;
            return;
        }

        // Same Long rule as soai, matching audioBytesOut and its cast.
        if ("soao".equals(name)) {
            info.name = "soao";
            info.type = "java.lang.Long";
            info.flags = 8;
            return;
        }

        if ("nosao".equals(name)) {
            info.name = "nosao";
            info.type = "java.lang.Integer";
            info.flags = 8;
            return;
        }

        if ("nooao".equals(name)) {
            info.name = "nooao";
            info.type = "java.lang.Integer";
            info.flags = 8;
            return;
        }

        if ("cli".equals(name)) {
            info.name = "cli";
            info.type = "java.lang.Integer";
            info.flags = 8;
            return;
        }

        if ("clo".equals(name)) {
            info.name = "clo";
            info.type = "java.lang.Integer";
            info.flags = 8;
            return;
        }

        if ("nf".equals(name)) {
            info.name = "nf";
            info.type = "java.lang.Integer";
            info.flags = 8;
            return;
        }

        if ("smnf".equals(name)) {
            info.name = "smnf";
            info.type = "java.lang.Integer";
            info.flags = 8;
            return;
        }

        if ("mnf".equals(name)) {
            info.name = "mnf";
            info.type = "java.lang.Integer";
            info.flags = 8;
            return;
        }

        if ("clnf".equals(name)) {
            info.name = "clnf";
            info.type = "java.lang.Integer";
            info.flags = 8;
            return;
        }

        // Besides id, fec is the only tag reported as java.lang.String.
        if ("fec".equals(name)) {
            info.name = "fec";
            info.type = "java.lang.String";
            info.flags = 8;
            return;
        }

        super.addProperty(name, info);

    }

    /**
     * Returns all 24 tags in declaration order, the same array instance each time.
     */
    @Override
    public final String[] getTags() {
        return PROPERTY_NAMES;
    }

}
