package com.vallevel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.vallevel.service.impl.BAbstractDatabaseComponent;
import com.vallevel.service.request.RequestTables;
import com.vallevel.service.userdirectory.UserDirectoryTables;
import com.vallevel.sync.client.provider.SyncProvider;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The core provider answers through a ContentResolver on the tables of the service factory XML. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreDatabaseProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        BAbstractDatabaseComponent.initProviderAuthorities(app);
        Robolectric.setupContentProvider(SyncCoreDatabaseProvider.class, app.getPackageName() + ".sync.core.provider");
        resolver = app.getContentResolver();
    }

    @Test
    public void userDirectoryStorageRowIsInsertedAndQueried() {
        ContentValues values = new ContentValues();
        values.put("type", 4);
        values.put("availablespace", 1000L);
        values.put("occupiedspace", 10L);
        values.put("number", 3);
        Uri row = resolver.insert(UserDirectoryTables.Storage.CONTENT_URI, values);
        assertNotNull(row);

        Cursor c = resolver.query(UserDirectoryTables.Storage.CONTENT_URI, null, "type=?", new String[] {"4"}, null);
        assertNotNull(c);
        try {
            assertTrue(c.moveToFirst());
            assertEquals(3, c.getInt(c.getColumnIndexOrThrow("number")));
        } finally {
            c.close();
        }
    }

    @Test
    public void requestTableAnswersWithItsProjection() {
        Cursor c = resolver.query(RequestTables.RequestData.CONTENT_URI, RequestTables.RequestData.PROJECTION, null, null, null);
        assertNotNull(c);
        try {
            assertEquals(RequestTables.RequestData.PROJECTION.length, c.getColumnCount());
            assertEquals(0, c.getCount());
        } finally {
            c.close();
        }
    }

    @Test
    public void userDirectoryUpgradedFromVersion6KeepsItsUserOnTheNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        String authority = app.getPackageName() + ".sync.core.provider";
        resolver.query(UserDirectoryTables.User.CONTENT_URI, null, null, null, null).close();
        // an install whose user directory tables were last upgraded to version 6
        app.getSharedPreferences("coredb", 0).edit().putInt("UserDirectoryManager", 6).commit();
        Robolectric.setupContentProvider(SyncCoreDatabaseProvider.class, authority);
        ContentValues user = new ContentValues();
        user.put("email", "alice@example.com");
        assertNotNull(resolver.insert(UserDirectoryTables.User.CONTENT_URI, user));

        // the next start opens the database again
        Robolectric.setupContentProvider(SyncCoreDatabaseProvider.class, authority);
        Cursor c = resolver.query(UserDirectoryTables.User.CONTENT_URI, null, null, null, null);
        try {
            assertEquals(1, c.getCount());
        } finally {
            c.close();
        }
    }

    @Test
    public void failedBatchReachesTheCallerAndKeepsNothing() throws Exception {
        ContentValues values = new ContentValues();
        values.put("type", 4);
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(UserDirectoryTables.Storage.CONTENT_URI).withValues(values).build());
        // no row has type 8, so the update that expects one fails the batch
        ops.add(ContentProviderOperation.newUpdate(UserDirectoryTables.Storage.CONTENT_URI).withSelection("type=?", new String[] {"8"})
                .withValue("number", 1).withExpectedCount(1).build());
        try {
            resolver.applyBatch(BAbstractDatabaseComponent.getProviderAuthorities(), ops);
            fail("the failed batch is reported");
        } catch (OperationApplicationException expected) {
        }
        Cursor c = resolver.query(UserDirectoryTables.Storage.CONTENT_URI, null, null, null, null);
        try {
            assertEquals(0, c.getCount());
        } finally {
            c.close();
        }
    }

    @Test
    public void unknownComponentGivesNoCursor() {
        Uri unknown = Uri.parse("content://" + BAbstractDatabaseComponent.getProviderAuthorities() + "/nothing/here");
        assertNull(resolver.query(unknown, null, null, null, null));
    }

    @Test
    public void syncTablesOfAnOldInstallAreUpgraded() {
        // an install last opened at sync version 30: the upgrade rebuilds the history tables
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(BAbstractDatabaseComponent.PREFS_COREDB_NAME, 0).edit().putInt("oldsync", 30).commit();
        ServiceParserConfig.TDatabaseComponentClass component = new ServiceParserConfig.TDatabaseComponentClass();
        component._alias = "oldsync";
        SyncProvider provider = new SyncProvider();
        provider.open(app, null);
        SQLiteDatabase db = SQLiteDatabase.create(null);
        provider.onOpen(db, component, false);

        assertEquals(41, app.getSharedPreferences(BAbstractDatabaseComponent.PREFS_COREDB_NAME, 0).getInt("oldsync", 0));
        db.rawQuery("SELECT numberItemsInSyncTotal FROM databasehistory", null).close();
        db.rawQuery("SELECT syncId FROM syncaccounthistory", null).close();
        db.close();
    }
}
