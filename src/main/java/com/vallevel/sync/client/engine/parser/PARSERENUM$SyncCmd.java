/*
 * Converts between command element names and integer codes. For the twelve names listed, codeOf
 * and nameOf are inverses of each other.
 */
package com.vallevel.sync.client.engine.parser;

public class PARSERENUM$SyncCmd
{
	public static final int codeOf(String value)
	{
		// Matching is exact and case-sensitive; any other name gives 0, which nameOf turns into
		// "Unknown".
		if(value.compareTo("SyncHdr")==0)
			return 10;
		else if(value.compareTo("Alert")==0)
			return 1;
		else if(value.compareTo("Put")==0)
			return 6;
		else if(value.compareTo("Results")==0)
			return 9;
		else if(value.compareTo("Get")==0)
			return 7;
		else if(value.compareTo("Add")==0)
			return 8;
		else if(value.compareTo("Replace")==0)
			return 4;
		else if(value.compareTo("Delete")==0)
			return 3;
		else if(value.compareTo("Move")==0)
			return 14;	
		else if(value.compareTo("Sync")==0)
			return 2;
		else if(value.compareTo("Search")==0)
			return 15;
		else if(value.compareTo("Map")==0)
			return 5;
		else
			return 0;
	}
	
	public static final String nameOf(int value)
	{
		switch(value)
		{
		case 14:
			return "Move";
		case 15:
			return "Search";
		case 1:
			return "Alert";
		case 2:
			return "Sync";
		case 3:
			return "Delete";
		case 4:
			return "Replace";
		case 5:
			return "Map";
		case 6:
			return "Put";
		case 7:
			return "Get";
		case 8:
			return "Add";
		case 9:
			return "Results";
		case 10:
			return "SyncHdr";
		default:
			// no one has a such a name : return string unknown
			return "Unknown";
		}
	}
}
