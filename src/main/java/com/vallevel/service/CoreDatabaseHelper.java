package com.vallevel.service;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.vallevel.app.CoreConfig;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Database helper.
 */
public class CoreDatabaseHelper extends SQLiteOpenHelper {
	/** @exclude */
	private boolean created;
	/** @exclude */
	private Map<IDatabaseComponent, ServiceParserConfig.TDatabaseComponentClass> componentClasses;
	/**
	 * Default constructor.
	 * 
	 * @param context The {@link Context} associated with the application
	 * @param dbName The name of the database
	 */	
									public CoreDatabaseHelper(final Context context, final String dbName) {
		// Schema version 6. Raising it makes Android call onUpgrade on the next open.
		super(context, dbName, null, 6);
									}
	/**
	 * Store the {@link IDatabaseComponent} list
	 * 
	 * @param components The list of {@link IDatabaseComponent}
	 */										
										public final void setComponentClasses(final Map<IDatabaseComponent,
												ServiceParserConfig.TDatabaseComponentClass> components) {
		componentClasses = components;
										}
	/**
	 * Called when the database is created.
	 * 
	 * @param db Database structure from Android
	 */											
						@Override
	public void onCreate(final SQLiteDatabase db) {
		// Tells the components the file was just created. SQLiteOpenHelper calls onCreate or
		// onUpgrade before onOpen within the same open.
		created = true;
						}
	/**
	 * Called when the database is upgraded.
	 * 
	 * @param db Database structure from Android
	 * @param oldVersion Old version
	 * @param newVersion New version
	 */											
						@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Upgrades leave created false, so components see the same flag as on a plain reopen.
		created = false;
						}
	/**
	 * Called when the database is opened; forwards to each {@link IDatabaseComponent}.
	 * 
	 * @param db Database structure from Android
	 */											
						@Override
	public void onOpen(final SQLiteDatabase db) {
		if (CoreConfig.DEBUG) Log.d(CoreConfig.serviceName, "CoreDatabaseHelper - onOpen");
		super.onOpen(db);
		try {
			// setComponentClasses must run before the database is first opened. Components are
			// opened in the map's iteration order. An SQLException ends the loop, leaving later
			// components unopened.
			Set<IDatabaseComponent> a_keySet = componentClasses.keySet();
			Iterator<IDatabaseComponent> a_Iterator = a_keySet.iterator();
			while (a_Iterator.hasNext()) {
				IDatabaseComponent comp = a_Iterator.next();
				comp.onOpen(db, componentClasses.get(comp), created);
			}
		} catch (final SQLException a_SQLException) {
			Log.e(CoreConfig.serviceName, "CoreDatabaseHelper - ", a_SQLException);
						}
					}
}
