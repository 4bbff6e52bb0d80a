package com.minonia.mct.sdk.transfer.dv.model;

import java.util.List;

/** A file entry of the cloud store. */
public class File {
    public String name;
    public String path;
    public String checksum;
    public long size;
    public List<Link> links;
}
