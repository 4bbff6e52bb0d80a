/*
 * Runnable that logs entry, runs the owning OTGiosDB's contact extraction, and logs exit. It then
 * sets contactsStarted to false, which happens only when extractContacts returns without throwing.
 */
package com.minonia.mct.sdk.content.transfer.iosotg;

class OTGiosDB$2 implements Runnable {
    final OTGiosDB db;

    OTGiosDB$2(OTGiosDB db) {
        super();
        this.db = db;
    }

    @Override
    public void run() {
    	OTGiosDB.getLog(this.db).debug("MCTSDK-OTG-OTGiosDB", "CONTENT-SCAN: Enter Contact Extraction Thread");
        this.db.extractContacts();
        OTGiosDB.getLog(this.db).debug("MCTSDK-OTG-OTGiosDB", "CONTENT-SCAN: Exit Contact Extraction Thread");
        this.db.contactsStarted = false;
    }
}
