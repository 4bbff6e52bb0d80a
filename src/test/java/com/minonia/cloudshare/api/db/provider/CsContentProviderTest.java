package com.minonia.cloudshare.api.db.provider;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CsContentProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(CsContentProvider.class, CsDbSchema.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private void insertShare(String uid, String lastModified) {
        ContentValues share = new ContentValues();
        share.put("share_uid", uid);
        share.put("direction", "outbound");
        share.put("last_modified_date", lastModified);
        resolver.insert(CsDbSchema.SHARES_URI, share);
    }

    @Test
    public void insertsAndQueriesSharesAndMembers() {
        insertShare("11", "2020-01-01");
        insertShare("12", "2021-06-01");
        ContentValues member = new ContentValues();
        member.put("_uid", "m1");
        member.put("share_uid", "12");
        member.put("email_address", "ann@example.org");
        resolver.insert(CsDbSchema.MEMBERS_URI, member);

        Cursor shares = resolver.query(CsDbSchema.SHARES_URI, null, null, null, null);
        try {
            assertEquals(2, shares.getCount());
            // newest change first
            assertTrue(shares.moveToFirst());
            assertEquals("12", shares.getString(shares.getColumnIndexOrThrow("share_uid")));
        } finally {
            shares.close();
        }

        Cursor one = resolver.query(Uri.withAppendedPath(CsDbSchema.SHARES_URI, "11"), null, null, null, null);
        try {
            assertEquals(1, one.getCount());
        } finally {
            one.close();
        }

        Cursor members = resolver.query(CsDbSchema.MEMBERS_URI, new String[] {"email_address"}, "share_uid = ?", new String[] {"12"}, null);
        try {
            assertTrue(members.moveToFirst());
            assertEquals("ann@example.org", members.getString(0));
        } finally {
            members.close();
        }

        assertEquals(1, resolver.delete(Uri.withAppendedPath(CsDbSchema.SHARES_URI, "11"), null, null));
        Cursor left = resolver.query(CsDbSchema.SHARES_URI, null, null, null, null);
        try {
            assertEquals(1, left.getCount());
        } finally {
            left.close();
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownPathIsRefused() {
        resolver.query(Uri.withAppendedPath(CsDbSchema.PROVIDER_URI, "nothing"), null, null, null, null);
    }
}
