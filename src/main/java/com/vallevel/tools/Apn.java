package com.vallevel.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.vallevel.app.CoreConfig;

/**
 * One row of the telephony carriers table, with helpers to read and set the preferred APN. Both
 * helpers need a context.
 */
public class Apn implements BaseColumns {
    private static boolean debug;
    private static Uri carriersUri;
    private static final Uri preferApnUri;
    private static final String[] columns;
    public Context context;
    public String apn;
    public boolean current;
    public long databaseId;
    public String mcc;
    public String mnc;
    public String mmsPort;
    public String mmsProxy;
    public String mmsc;
    public String name;
    public String numeric;
    public String password;
    public String port;
    public String proxy;
    public String server;
    public String type;
    public String user;

    static {
        boolean verbose = CoreConfig.DEBUG;
        Apn.debug = false;
        Apn.carriersUri = Uri.parse("content://telephony/carriers");
        preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
        columns = new String[]{"_id", "name", "numeric", "mcc", "mnc", "apn", "user", "server", "password", "proxy", "port", "mmsproxy", "mmsport", "mmsc", "type", "current"};
    }

    public Apn() {
        super();
        // -1 marks an entry that was not loaded from the carriers table.
        this.databaseId = ((long)(-1));
    }

    public Apn(Context context) {
        super();
        this.databaseId = ((long)(-1));
        this.context = context;
    }

    public final boolean setSelectedApn() {
        Object[] selection;
        String selectClauses;
        // With a proxy set, a row must match both apn and proxy; without one, any proxy matches.
        if(this.proxy != null) {
            selection = new String[2];
            selection[0] = this.apn;
            selection[1] = this.proxy;
            selectClauses = "apn=? AND proxy=? AND current=1";
        }
        else {
            selection = new String[]{this.apn};
            selectClauses = "apn=? AND current=1";
        }

        Cursor cursor = this.context.getContentResolver().query(Apn.carriersUri, 
        		new String[]{"_id"}, selectClauses, ((String[])selection), null);
        boolean result = false;
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                ContentValues values = new ContentValues(1);
                values.put("apn_id", id);
                // Writing apn_id to the preferapn URI makes that carriers row the preferred APN.
                // Only the first matching row is used, and success means exactly one row was
                // updated.
                if(this.context.getContentResolver().update(Apn.preferApnUri, values, 
                		null, null) == 1) {
                    result = true;
                }
            }

            cursor.close();
        }

        return result;
    }

    public final boolean loadCurrent() {
        boolean success = false;
        if(this.context == null) {
            if(Apn.debug) {
                Log.e(CoreConfig.serviceName, "Apn - loadCurrent invalid context");
            }

            return false;
        }

        Cursor cursor = this.context.getContentResolver().query(Apn.preferApnUri,
        		new String[]{"_id"}, null, null, null);
        // Stays -1 when preferapn returns no row, and then nothing is loaded.
        long defaultApnId = -1L;
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            defaultApnId = cursor.getLong(0);
        }
        cursor.close();
        if(defaultApnId == -1L) {
            Log.e(CoreConfig.serviceName, "Apn - loadCurrent invalid default apn");
            return false;
        }

        // Because of the current=1 filter, a preferred APN that is not flagged current loads
        // nothing and returns false.
        Cursor selectedApnCursor = this.context.getContentResolver().query(Uri.
                withAppendedPath(Apn.carriersUri, Long.toString(defaultApnId)), Apn.columns, "current=1", null, null);
        if(selectedApnCursor != null) {
            try {
                if(selectedApnCursor.moveToFirst()) {
                    if(Apn.debug) {
                    }

                    // Indices follow the order of columns, so keep both in step.
                    this.databaseId = ((long)selectedApnCursor.getInt(0));
                    this.name = selectedApnCursor.getString(1);
                    this.numeric = selectedApnCursor.getString(2);
                    this.mcc = selectedApnCursor.getString(3);
                    this.mnc = selectedApnCursor.getString(4);
                    this.apn = selectedApnCursor.getString(5);
                    this.user = selectedApnCursor.getString(6);
                    this.server = selectedApnCursor.getString(7);
                    this.password = selectedApnCursor.getString(8);
                    this.proxy = selectedApnCursor.getString(9);
                    this.port = selectedApnCursor.getString(10);
                    this.mmsProxy = selectedApnCursor.getString(11);
                    this.mmsPort = selectedApnCursor.getString(12);
                    this.mmsc = selectedApnCursor.getString(13);
                    this.type = selectedApnCursor.getString(14);
                    if(selectedApnCursor.getInt(15) == 1) {
                        this.current = true;
                    }else {
                    	this.current = false;
                    }

                    this.current = true;

                    success = true;
                }
            }
            finally {
                selectedApnCursor.close();
            }
        }

        return success;
    }
}
