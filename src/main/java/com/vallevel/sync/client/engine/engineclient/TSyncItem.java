/*
 * Carries one item through a sync exchange: its client and server ids and parent ids, its data
 * bytes with size, offset and truncation, its encoding details and the outcome of a conflict.
 * Fields are public and are read and written directly; setConflictStatus is the only method,
 * turning a numeric status code into the pair ConflictResolution and ConflictStatus.
 */
package com.vallevel.sync.client.engine.engineclient;

import com.vallevel.sync.client.engine.parser.IEncoderWriter;
import com.vallevel.sync.client.engine.parser.TOutputStream;

import java.util.List;

public class TSyncItem {
	public String ClientId;
	public long ModifDate;
	public int State;
	public String ClientParentId;
	public String ServerId;
	public String ServerParentId;
	public long Size;
	public long Offset;
	public byte[] Data;
	public boolean Truncated;
	public List<TUnsupportedField> UnsupportedFields;
	public boolean Folder;
	public TOutputStream Output;
	public IEncoderWriter Writer;
	public String EncodingType;
	public boolean UpdateClientItem;
	public int ConflictResolution;
	public int ConflictStatus;
	public String ServerEtag;
	public String Display;
	public long AccountId;
	public boolean FieldLevel;
	public Object Item_Data;
	public String EncodingVersion;

	public static final int CONFLICT_RESOLUTION_BOTH_UPDATED = 0;
	public static final int CONFLICT_RESOLUTION_CLIENT_UPDATED = 1;
	public static final int CONFLICT_RESOLUTION_SERVER_UPDATED = 2;
	public static final int CONFLICT_RESOLUTION_DUPLICATE = 3;
	public static final int CONFLICT_RESOLUTION_NONE = 4;

	/**
	 * Codes 0 to 7 are mapped: 4 gives CLIENT_UPDATED with 207, and 6 gives DUPLICATE with 209.
	 * Any other code leaves both fields at their previous values, which for a new item are 0, the
	 * value of CONFLICT_RESOLUTION_BOTH_UPDATED.
	 */
	public void setConflictStatus(int statusCode) {
		switch (statusCode) {
		case 0:
			ConflictResolution = CONFLICT_RESOLUTION_NONE;
			ConflictStatus = 200;
			break;
		case 1:
			ConflictResolution = CONFLICT_RESOLUTION_SERVER_UPDATED;
			ConflictStatus = 208;
			break;
		case 2:
			ConflictResolution = CONFLICT_RESOLUTION_CLIENT_UPDATED;
			ConflictStatus = 419;
			break;
		case 3:
			ConflictResolution = CONFLICT_RESOLUTION_BOTH_UPDATED;
			ConflictStatus = 207;
			break;
		case 4:
			ConflictResolution = CONFLICT_RESOLUTION_CLIENT_UPDATED;
			ConflictStatus = 207;
			break;
		case 5:
			ConflictResolution = CONFLICT_RESOLUTION_SERVER_UPDATED;
			ConflictStatus = 207;
			break;
		case 6:
			ConflictResolution = CONFLICT_RESOLUTION_DUPLICATE;
			ConflictStatus = 209;
			break;
		case 7:
			ConflictResolution = CONFLICT_RESOLUTION_NONE;
			ConflictStatus = 200;
			break;
		}
	}
}
