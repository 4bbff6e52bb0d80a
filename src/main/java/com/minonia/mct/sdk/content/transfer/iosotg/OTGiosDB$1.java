/*
 * Runnable that logs entry, runs the owning OTGiosDB's photo media parsing on the calling thread,
 * and logs exit. It then sets mediaStarted to false, which happens only if parsing returns
 * normally.
 */
package com.minonia.mct.sdk.content.transfer.iosotg;

class OTGiosDB$1 implements Runnable {
    final OTGiosDB db;

    OTGiosDB$1(OTGiosDB db) {
        super();
        this.db = db;
    }

    @Override
    public void run() {
        OTGiosDB.getLog(this.db).debug("MCTSDK-OTG-OTGiosDB", "CONTENT-SCAN: Enter Media Extraction Thread");
        this.db.parseMediaPhotos();
        OTGiosDB.getLog(this.db).debug("MCTSDK-OTG-OTGiosDB", "CONTENT-SCAN: Exit Media Extraction Thread");
        this.db.mediaStarted = false;
    }
}
