package com.vallevel.sync.client.pim;

/** One typed value of a contact (phone, address, name parts...), with its label and flags. */
public class TDataType
{
	public int type;
	public String label;
	public String value;
	public String secondValue;
	public String thirdValue;
	public String fourthValue;
	public String fifthValue;
	public String sixthValue;
	public String seventhValue;
	public boolean preferred;
	public boolean primary;
	public boolean matched;
}
