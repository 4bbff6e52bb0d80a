package com.vallevel.sync.client.provider;

import android.net.Uri;

import com.vallevel.service.impl.BAbstractDatabaseComponent;

/**
 * Contract of the sync tables that SyncProvider serves under the core database provider.
 */
public class Sync
{
	public static final String AUTHORITY = BAbstractDatabaseComponent.getProviderAuthorities();

	private static Uri uri(String table)
	{
		return Uri.parse("content://" + AUTHORITY + "/sync/" + table);
	}

	public static final class History
	{
		public static final Uri CONTENT_URI = uri("history");
	}

	public static final class DatabaseHistory
	{
		public static final Uri CONTENT_URI = uri("databasehistory");
	}

	public static final class LastSyncInf
	{
		public static final Uri CONTENT_URI = uri("syncinf");
	}

	public static final class Ids
	{
		public static final Uri CONTENT_URI = uri("syncids");
	}

	public static final class SyncLastOperation
	{
		public static final Uri CONTENT_URI = uri("synclastoperation");
	}

	public static final class CurrentSyncInf
	{
		public static final Uri CONTENT_URI = uri("currentsyncinf");
	}

	public static final class AdditionalField
	{
		public static final Uri CONTENT_URI = uri("additionalfield");
	}

	public static final class SyncAccountHistory
	{
		public static final Uri CONTENT_URI = uri("syncaccounthistory");
	}
}
