package com.minonia.mct.sdk.transfer.dv.model;

import java.util.List;

/** One page of a folder listing: its files and subfolders, and the total count of entries. */
public class Folder {
    public String name;
    public String path;
    public long totalCount;
    public List<File> files;
    public List<Folder> folders;
}
