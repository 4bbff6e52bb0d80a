/*
 * Runnable that logs entry, runs the owning OTGiosDB's message extraction, and logs exit. It then
 * sets messagesStarted to false, which happens only when extractSms returns without throwing.
 */
package com.minonia.mct.sdk.content.transfer.iosotg;

class OTGiosDB$3 implements Runnable {
    final OTGiosDB db;

    OTGiosDB$3(OTGiosDB db) {
        super();
        this.db = db;
    }

    @Override
    public void run() {
    	OTGiosDB.getLog(this.db).debug("MCTSDK-OTG-OTGiosDB", "CONTENT-SCAN: Enter Messages Extraction Thread");
        this.db.extractSms();
        OTGiosDB.getLog(this.db).debug("MCTSDK-OTG-OTGiosDB", "CONTENT-SCAN: Exit Messages Extraction Thread");
        this.db.messagesStarted = false;
    }
}
