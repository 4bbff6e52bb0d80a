/*
 * Opens SQLite files only to learn whether they can be read. The create, upgrade and downgrade
 * hooks leave the schema alone and only log. The corruption handler given to the superclass sets
 * owner.bCorrupted, which the owner's checkForEncryptedDB reads after getReadableDatabase to
 * decide its answer.
 */
package com.minonia.mct.android.ui.launcher.iosotg;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class iosOTGRetrieveBackupInternal$OTGiosDBHelper extends SQLiteOpenHelper
{
    final iosOTGRetrieveBackupInternal owner;

    iosOTGRetrieveBackupInternal$OTGiosDBHelper(final iosOTGRetrieveBackupInternal owner, Context context, String name)
    {
        // Version 2 with a null cursor factory; the anonymous handler logs the database and flags
        // the owner, and nothing here clears that flag.
        super(context, name, null, 2, new DatabaseErrorHandler() {
            @Override
            public void onCorruption(SQLiteDatabase dbObj)
            {
                Log.e("IOS-OTG-Retrieve", "DB @version=" + dbObj.getVersion()+ " is corrupted file=" + dbObj);
                owner.bCorrupted = true;
            }
        });
        this.owner = owner;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("IOS-OTG-Retrieve", "onCreate(): do nothing with " + db.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("IOS-OTG-Retrieve", "onUpgrade(): from old=" + oldVersion + " to new=" + newVersion + "; do nothing with " + db.toString());
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("IOS-OTG-Retrieve", "onDowngrade(): from old=" + oldVersion + " to new=" + newVersion +  "; do nothing with " + db.toString());
    }
}
