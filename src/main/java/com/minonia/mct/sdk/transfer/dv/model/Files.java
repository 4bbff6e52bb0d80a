package com.minonia.mct.sdk.transfer.dv.model;

import java.util.List;

/** The answer to a file upload: the created files. */
public class Files {
    public List<File> items;
}
