/*
 * Holds one row of the synclastoperation table and writes it through the content resolver. save
 * copies nine fields into ContentValues and inserts them at the SyncLastOperation URI. On success
 * it sets id from the returned URI's last path segment; a null URI returns false.
 */
package com.vallevel.sync.client.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public class SyncProvider$TSyncLastOperation
{
	public long id, dbId, cmd, operatorType, retCmdCode, storageDate, syncDate;
	public String info, localId, remoteId;
	
	/**
	 * Only dbid, info, localId, operatortype, endCode (stored as retCmdCode) and syncDate are
	 * taken from the arguments; id, cmd and storageDate are set to 0 and remoteId to null whatever
	 * is passed.
	 */
	public SyncProvider$TSyncLastOperation(
			long id,
			long dbid,
			long cmd,
			String info,
			String localId,
			long operatortype,
			String remoteId,
			long endCode,
			long storageDate,
			long syncDate
		)
	{
		this.id = 0;
		this.dbId = dbid;
		this.cmd = 0;
		this.info = info;
		this.localId = localId;
		this.operatorType = operatortype;
		this.remoteId = null;
		this.retCmdCode = endCode;
		this.storageDate = 0;
		this.syncDate = syncDate;
	}
	
	public SyncProvider$TSyncLastOperation()
	{
	}
	
	public final boolean save(Context context)
	{
		ContentValues cv = new ContentValues(9);
		
		cv.put("dbId", 
				dbId);
		cv.put("cmd", 
				cmd);
		cv.put("info", 
				info);
		cv.put("localID", 
				localId);
		cv.put("operatorType", 
				operatorType);
		cv.put("remoteID", 
				remoteId);
		cv.put("retCmdCode", 
				retCmdCode);
		cv.put("storageDate", 
				storageDate);
		cv.put("syncDate", 
				syncDate);
		
		Uri u = context.getContentResolver().insert(Sync.SyncLastOperation.CONTENT_URI, cv);
		
		if (u == null) 
			return false;

		id = Long.parseLong(u.getLastPathSegment());
		
		return true;
	}
}
