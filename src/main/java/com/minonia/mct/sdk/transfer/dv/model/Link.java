package com.minonia.mct.sdk.transfer.dv.model;

/** A link of a cloud object: rel/href, or name/value in the upload answer. */
public class Link {
    public String rel;
    public String href;
    public String name;
    public String value;
}
