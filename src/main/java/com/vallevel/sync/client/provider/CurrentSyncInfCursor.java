package com.vallevel.sync.client.provider;

import android.database.AbstractCursor;

/**
 * Cursor of at most one row with the columns "_id", "dbId" and "syncMode".
 */
public class CurrentSyncInfCursor extends AbstractCursor
{
    private SyncProvider$TCurrentSyncInf mSyncInf;

    public CurrentSyncInfCursor(SyncProvider$TCurrentSyncInf syncInf)
    {
        mSyncInf = syncInf;
    }

    @Override
    public String[] getColumnNames()
    {
        return new String[] {"_id", "dbId", "syncMode"};
    }

    @Override
    public int getCount()
    {
        // One row when sync info is set, none when it is null. getInt reads the info with no
        // check, so only call it when the count is 1.
        return (mSyncInf != null ? 1 : 0);
    }

    @Override
    public double getDouble(int column)
    {
        throw new UnsupportedOperationException("getDouble is not supported");
    }

    @Override
    public float getFloat(int column)
    {
        throw new UnsupportedOperationException("getFloat is not supported");
    }

    /**
     * Only dbId (1) and syncMode (2) can be read as int; _id is read only through getLong.
     */
    @Override
    public int getInt(int column)
    {
        switch (column)
        {
            case 1:
                return mSyncInf.dbId;
            case 2:
                return mSyncInf.syncMode;
            default:
                throw new UnsupportedOperationException("getInt is not supported");
        }
    }

    @Override
    public long getLong(int column)
    {
        switch (column)
        {
            case 0:
                // _id is always 0.
                return 0;
            default:
                throw new UnsupportedOperationException("getLong is not supported");
        }
    }

    @Override
    public short getShort(int column)
    {
        throw new UnsupportedOperationException("getShort is not supported");
    }

    @Override
    public String getString(int column)
    {
        throw new UnsupportedOperationException("getString is not supported");
    }

    @Override
    public boolean isNull(int column)
    {
        throw new UnsupportedOperationException("isNull is not supported");
    }

}
