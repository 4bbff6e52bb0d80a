package com.minonia.cloudshare.api.dto;

import java.io.Serializable;

/**
 * A link of a share or resource: its relation and target.
 */
public class Link implements Serializable {

    private static final long serialVersionUID = 1L;

    private String rel;
    private String href;

    public String getRel() {
        return rel;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    @Override
    public String toString() {
        return "Link{rel=" + rel + ", href=" + href + "}";
    }
}
