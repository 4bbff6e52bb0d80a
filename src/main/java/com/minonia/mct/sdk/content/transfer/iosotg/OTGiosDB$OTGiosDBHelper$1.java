/*
 * Corruption callback passed to the OTGiosDB helper. When SQLite reports the named database
 * corrupted, it sets the owner's encrypted flag and reports error code -9 through
 * OTGiosDB.handleError. It then logs the database name.
 */
package com.minonia.mct.sdk.content.transfer.iosotg;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

class OTGiosDB$OTGiosDBHelper$1 implements DatabaseErrorHandler {
    final OTGiosDB db;
    final String dbName;

    OTGiosDB$OTGiosDBHelper$1(OTGiosDB db, String dbName) {
        super();
        this.db = db;
        this.dbName = dbName;
    }

    @Override
    public void onCorruption(SQLiteDatabase database) {
        this.db.encrypted = true;
        OTGiosDB.handleError(this.db, -9);
        OTGiosDB.getLog(this.db).debug("MCTSDK-OTG-OTGiosDB", "onCorrupted(): %s", new Object[]{this.dbName});
    }
}
