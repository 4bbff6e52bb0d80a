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
	/** The value slots under the names com.vallevel.transfer's contacts use. */
	/** The data row id and the secondary (raw contact) id, as com.vallevel.transfer keeps them. */
	public long id, secondaryId;
	public String value1, value2, value3, value4, value5, value6, value7, value8, value9;
}
