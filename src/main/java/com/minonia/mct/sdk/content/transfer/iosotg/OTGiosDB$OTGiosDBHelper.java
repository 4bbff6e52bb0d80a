/*
 * Opens an existing database file by name at version 2 with the corruption handler attached, and
 * never changes the file's schema. The create, upgrade and downgrade callbacks only log.
 * Overriding onDowngrade matters because the default SQLiteOpenHelper throws when the file carries
 * a higher version than 2.
 */
package com.minonia.mct.sdk.content.transfer.iosotg;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class OTGiosDB$OTGiosDBHelper extends SQLiteOpenHelper {
    private Context context;
    final OTGiosDB db;

    OTGiosDB$OTGiosDBHelper(OTGiosDB db, Context context, String name) {
        super(context, name, null, 2, new OTGiosDB$OTGiosDBHelper$1(db, name));
        this.db = db;
        this.context = context;
        // Clears the flag on each new helper; the corruption handler set up in the super call sets
        // it back to true if opening this file hits corruption.
        this.db.encrypted = false;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
    	OTGiosDB.getLog(this.db).debug("MCTSDK-OTG-OTGiosDB", "onCreate(): do nothing with " + database.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    	OTGiosDB.getLog(this.db).debug("MCTSDK-OTG-OTGiosDB", "onUpgrade(): from old=" + oldVersion + " to new=" + newVersion + "; do nothing with " + database.toString());
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    	OTGiosDB.getLog(this.db).debug("MCTSDK-OTG-OTGiosDB", "onDowngrade(): from old=" + oldVersion + " to new=" + newVersion + "; do nothing with " + database.toString());
    }
}
