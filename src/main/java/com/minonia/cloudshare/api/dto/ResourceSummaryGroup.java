package com.minonia.cloudshare.api.dto;

import java.io.Serializable;

/**
 * How many resources of one type and subtype a share holds.
 */
public class ResourceSummaryGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String subType;
    private int count;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
