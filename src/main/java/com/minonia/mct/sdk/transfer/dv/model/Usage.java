package com.minonia.mct.sdk.transfer.dv.model;

/** Space used and allowed in the user's cloud store, in bytes. */
public class Usage {
    public long quota;
    public long used;
}
