/*
 * Holds one entry of a bulk search: the query string plus its SearchResults and SummaryResults
 * objects. Field access by tag goes through addValue and getValue, metadata through addProperty,
 * and the tag list through getTags. Each of these falls back to DVObject for unknown tags.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

public class BulkSearchResult extends DVObject {
        private static final String[] propertyNames = {"query","searchResults","summaryResults"};
        protected String query;
        protected SearchResults searchResults;
        protected SummaryResults summaryResults;
    public BulkSearchResult(){
            type = "BulkSearchResult";
            key = "http://dv.bridato.com/ns/1.0";
        }
     /**
      * searchResults and summaryResults must arrive as already-built SearchResults and
      * SummaryResults objects; a raw string would throw ClassCastException.
      */
     @Override
     public final void addValue(String name, 
                                             Object value) {
        if ("query".equals(name)) {
            this.query = (String)value;
            return;
        }
        if ("searchResults".equals(name)) {
            this.searchResults = (SearchResults)value;
            return;
        }
        if ("summaryResults".equals(name)) {
            this.summaryResults = (SummaryResults)value;
            return;
        }
            super.addValue(name, value);
    }
     @Override
     public final Object getValue(String name) {
        if ("query".equals(name)) {
            return this.query;
        }
        if ("searchResults".equals(name)) {
            return this.searchResults;
        }
        if ("summaryResults".equals(name)) {
            return this.summaryResults;
        }
        return super.getValue(name);
    }
     @Override
     public final void addProperty(String name, 
                                   PropertyInfo propInfo) {
        propInfo.key = "com.bridato.lcc.dv.model.BulkSearchResult";
        propInfo.namespace = "http://dv.bridato.com/ns/1.0";
        if ("query".equals(name)) {
            propInfo.name = "query";
            propInfo.type = "java.lang.String";
            propInfo.flags = 8;
            return;
        }
        // Nested tags name a model class as their type rather than a java.lang type, so the value
        // addValue expects for them is an object of that class.
        if ("searchResults".equals(name)) {
            propInfo.name = "searchResults";
            propInfo.type = "com.bridato.lcc.dv.model.SearchResults";
            propInfo.flags = 8;
            return;
        }
        if ("summaryResults".equals(name)) {
            propInfo.name = "summaryResults";
            propInfo.type = "com.bridato.lcc.dv.model.SummaryResults";
            propInfo.flags = 8;
            return;
        }
        super.addProperty(name, propInfo);
    }

    /**
     * Returns the shared static array itself, so a caller that writes into it changes the tags
     * reported by every instance.
     */
    @Override
    public final String[] getTags(){
                    return propertyNames;
    }

}
