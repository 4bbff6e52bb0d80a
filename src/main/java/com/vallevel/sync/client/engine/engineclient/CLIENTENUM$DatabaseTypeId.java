/*
 * Maps database type names to numeric ids and back. Names compare case-insensitively, so "memo"
 * gives 3. A null or unknown name gives 0, and an unknown id gives null.
 */
package com.vallevel.sync.client.engine.engineclient;

public class CLIENTENUM$DatabaseTypeId {
	public static final int getDatabaseTypeId(String databaseType) {
		int databaseTypeId = 0;
		if (databaseType != null) {
			if (databaseType.equalsIgnoreCase("APPOINTMENT")) {
				databaseTypeId = 1;
			} else if (databaseType.equalsIgnoreCase("ANNIVERSARY")) {
				databaseTypeId = 2;
			} else if (databaseType.equalsIgnoreCase("MEMO")) {
				databaseTypeId = 3;
			}
		}
		return databaseTypeId;
	}

	public static final String getDatabaseTypeName(int databaseId) {
		String type = null;
		switch (databaseId) {
		case 1:
			type = "APPOINTMENT";
			break;
		case 2:
			type = "ANNIVERSARY";
			break;
		case 3:
			type = "MEMO";
			break;
		}
		return type;
	}
}
