/*
 * Runnable that logs entry, runs the owning OTGiosDB's call log extraction, and logs exit. It then
 * sets callsStarted to false, which happens only when extractCallLogs returns without throwing.
 */
package com.minonia.mct.sdk.content.transfer.iosotg;

class OTGiosDB$4 implements Runnable {
    final OTGiosDB db;

    OTGiosDB$4(OTGiosDB db) {
        super();
        this.db = db;
    }

    @Override
    public void run() {
    	OTGiosDB.getLog(this.db).debug("MCTSDK-OTG-OTGiosDB", "CONTENT-SCAN: Enter Calls Extraction Thread");
        this.db.extractCallLogs();
        OTGiosDB.getLog(this.db).debug("MCTSDK-OTG-OTGiosDB", "CONTENT-SCAN: Exit Calls Extraction Thread");
        this.db.callsStarted = false;
    }
}
