package com.vallevel.api.sync.launcher;

/** A contact account of the device that is synced. */
public class SyncAccount implements java.io.Serializable
{
	private final String displayName;
	private final String accountName;
	private final String accountType;
	private final boolean isDefault;
	private final boolean readWrite;

	public SyncAccount(String displayName, String accountName, String accountType, boolean isDefault, boolean readWrite)
	{
		this.displayName = displayName;
		this.accountName = accountName;
		this.accountType = accountType;
		this.isDefault = isDefault;
		this.readWrite = readWrite;
	}

	public SyncAccount(String accountName, String accountType)
	{
		this(accountName, accountName, accountType, false, true);
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getAccountName()
	{
		return accountName;
	}

	public String getAccountType()
	{
		return accountType;
	}

	public boolean isDefault()
	{
		return isDefault;
	}

	public boolean isReadWrite()
	{
		return readWrite;
	}
}
