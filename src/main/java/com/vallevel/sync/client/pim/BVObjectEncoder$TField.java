package com.vallevel.sync.client.pim;

/** A vCard or vCalendar property being parsed: name, group, parameters and where its value starts. */
public class BVObjectEncoder$TField
{
	public String name;
	public String group;
	public String type;
	public String charset;
	public String value;
	public boolean quotedPrintable;
	public boolean base64;
	public int offset;
	public int valueStart = -1;
}
