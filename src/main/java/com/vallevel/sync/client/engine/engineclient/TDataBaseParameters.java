package com.vallevel.sync.client.engine.engineclient;

import com.vallevel.sync.client.engine.parser.TProperty;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * One database of a sync: its id (id, dbId and databaseId hold the same value), its sync mode,
 * its result and counters (rows: server this sync, server total, client this sync, client total;
 * columns: added, deleted, updated).
 */
public class TDataBaseParameters
{
	public int id;
	public int dbId;
	public int databaseId;
	public int syncMode;
	public int syncType;
	public Object ui;
	public TUids[] itemRefs;
	public String filter;
	public TProperty[] filterProperties;
	public int status;
	public int errorCode;
	public int lastError;
	public int first;
	public int numberItemsInSyncTotal;
	public int[][] counters = new int[4][3];
	public HashMap<String, TSyncResult> itemResults;
	public HashMap<String, TSyncResult> folderResults;
	public LinkedHashMap<String, TSyncResult> syncResults;
	public LinkedHashMap<Long, Integer> accountItemCounts;
}
