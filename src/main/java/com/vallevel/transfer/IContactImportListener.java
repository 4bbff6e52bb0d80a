package com.vallevel.transfer;

/** Told about the progress of a SIM contacts import. */
public interface IContactImportListener {

    void onProgress(int current, int total);

    void onComplete();
}
