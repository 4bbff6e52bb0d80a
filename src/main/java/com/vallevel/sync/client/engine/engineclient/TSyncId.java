package com.vallevel.sync.client.engine.engineclient;

/**
 * Identifies a local item during a sync: its local id, server id, hash code, state
 * (0 unchanged, 1 added, 2 modified, 3 deleted, 5 soft deleted) and mapping status.
 */
public class TSyncId
{
	public String _id;
	public int _state;
	public long _accountId;
	public String mServerId;
	public int mStatus;
	private long hashcode;
	private long modificationDate;
	private long syncDate;
	private String serverEtag;
	private String streamHashCode;
	private Object parameters;
	private boolean inFilter = true;
	private boolean sendingResults;

	public TSyncId(String id, String serverId, long hashcode, boolean sendingResults, boolean inFilter, int status)
	{
		this._id = id;
		this.mServerId = serverId;
		this.hashcode = hashcode;
		this.sendingResults = sendingResults;
		this.inFilter = inFilter;
		this.mStatus = status;
	}

	public TSyncId(String id, String serverId, long hashcode, boolean sendingResults, boolean inFilter)
	{
		this(id, serverId, hashcode, sendingResults, inFilter, 0);
	}

	public TSyncId(String id, int state, Object parameters)
	{
		this._id = id;
		this._state = state;
		this.parameters = parameters;
	}

	public TSyncId(String id, long modificationDate, Object parameters)
	{
		this._id = id;
		this.modificationDate = modificationDate;
		this.parameters = parameters;
	}

	public TSyncId(String id, long modificationDate, long hashcode)
	{
		this._id = id;
		this.modificationDate = modificationDate;
		this.hashcode = hashcode;
	}

	public TSyncId(String id, Object parameters)
	{
		this._id = id;
		this.parameters = parameters;
	}

	public TSyncId(String id, boolean sendingResults)
	{
		this._id = id;
		this.sendingResults = sendingResults;
	}

	public final String getId()
	{
		return _id;
	}

	public final int getState()
	{
		return _state;
	}

	public final void setState(int state)
	{
		_state = state;
	}

	public final void softDelete()
	{
		_state = 5;
	}

	public final long getAccountId()
	{
		return _accountId;
	}

	public final void setAccountId(long accountId)
	{
		_accountId = accountId;
	}

	public final String getServerId()
	{
		return mServerId;
	}

	public final void setServerId(String serverId)
	{
		mServerId = serverId;
	}

	public final int getStatus()
	{
		return mStatus;
	}

	public final void setStatus(int status)
	{
		mStatus = status;
	}

	public final long getHashcode()
	{
		return hashcode;
	}

	public final void setHashcode(long hashcode)
	{
		this.hashcode = hashcode;
	}

	public final long getModificationDate()
	{
		return modificationDate;
	}

	public final void setModificationDate(long modificationDate)
	{
		this.modificationDate = modificationDate;
	}

	public final long getSyncDate()
	{
		return syncDate;
	}

	public final void setSyncDate(long syncDate)
	{
		this.syncDate = syncDate;
	}

	public final String getServerEtag()
	{
		return serverEtag;
	}

	public final void setServerEtag(String serverEtag)
	{
		this.serverEtag = serverEtag;
	}

	public final String getStreamHashCode()
	{
		return streamHashCode;
	}

	public final void setStreamHashCode(String streamHashCode)
	{
		this.streamHashCode = streamHashCode;
	}

	public final Object getParameters()
	{
		return parameters;
	}

	public final void setParameters(Object parameters)
	{
		this.parameters = parameters;
	}

	public final boolean isInFilter()
	{
		return inFilter;
	}

	public final boolean isSendingResults()
	{
		return sendingResults;
	}
}
