/*
 * Creates a database schema the first time SQLite needs one by running the statements stored in a
 * raw Android resource; upgrades change nothing.
 */
package com.bridato.lcc.utilities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DBOpenHelper extends SQLiteOpenHelper {
    int rawResourceId;
    Context context;

    @Override
    public void onCreate(SQLiteDatabase db) {
        InputStream inputStream = context.getResources().openRawResource(rawResourceId);
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        try {
            // Each line is passed to execSQL as a whole statement, so a statement must fit on one
            // line; a read error is printed and the remaining lines are not run.
            while (null != (line = br.readLine())) {
                db.execSQL(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    protected DBOpenHelper() {
        super(null, null, 0, (SQLiteDatabase.OpenParams) null);
    }
}
