/*
 * Wraps a list of Transaction objects under the single tag transaction. A serializer appends items
 * with addValue, reads the whole list with getValue and learns the item type from addProperty.
 * Other tags go to the superclass.
 */
package com.bridato.lcc.mm.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Transactions extends MMObject {
    
    private final static String [] PROPERTY_NAMES = { "transaction" };

    protected Vector transactions = new Vector();

    public Transactions() {
        type = "Transactions";
        key = "http://mm.bridato.com/ns/1.0";
    }

    @Override
    public final void addValue(String name, Object value) {
        
        if ("transaction".equals(name)) {
            // Appends every value, so repeated transaction tags build the list in call order;
            // nothing checks that the value is a Transaction.
            transactions.addElement(value);
            return;
        }
     
        super.addValue(name, value);
    }
    @Override
    public final Object getValue(String name) {
        
        // Returns the live Vector itself, so changes a caller makes to it affect this object.
        if ("transaction".equals(name))
            return transactions;
     
        return super.getValue(name);
    }
    @Override
    public final void addProperty(String name, PropertyInfo info) {
        
        info.key = "com.bridato.lcc.mm.model.Transactions";
        info.namespace = "http://mm.bridato.com/ns/1.0";
        
        if ("transaction".equals(name)) {
            info.name = "transaction";
            info.type = "java.util.Vector";
            info.itemType = "com.bridato.lcc.mm.model.Transaction";
            info.flags = 8;
            return;
        }

        super.addProperty(name, info);

    }

    @Override
    public final String[] getTags() {
        return PROPERTY_NAMES;
    }

}
