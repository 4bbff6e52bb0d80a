package com.minonia.mct.sdk.transfer.dv.model;

/** A repository of the user's cloud store. */
public class Repository {
    public String name;
    public String value;
}
