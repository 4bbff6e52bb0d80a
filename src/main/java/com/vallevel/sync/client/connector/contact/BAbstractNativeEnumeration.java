/*
 * Enumerates the rows of a content-provider URI as TSyncId values for the sync engine, with
 * subclasses supplying the URI, projection, selections, column indices and item loading.
 * initialize chooses a source from the sync mode. Mode 0 with resume ids walks only those ids
 * through a SelectInIterator. Mode 0 without resume ids queries the fast-sync selection. Any other
 * mode queries the slow-sync selection and overwrites the resume list with every enumerated id.
 * nextElement then reads from whichever source is open, advancing it and closing it at the end,
 * while hasMore tracks whether a row remains. close releases both sources and clears the context.
 */
package com.vallevel.sync.client.connector.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.pim.BPimConnector;
import com.vallevel.sync.client.pim.ISyncIdEnumeration;
import com.vallevel.sync.client.pim.ListIAdditionalPIM;
import com.vallevel.sync.client.pim.api.IFields;
import com.vallevel.sync.client.pim.api.PIMException;
import com.vallevel.tools.database.SelectInIterator;
import com.vallevel.tools.systrace.SqlTools;
import com.vallevel.tools.systrace.StackTools;

import java.util.List;
import java.util.NoSuchElementException;

public abstract class BAbstractNativeEnumeration implements ISyncIdEnumeration
{
  protected static final boolean LOCAL_DEBUG = BPimConnector.LOCAL_DEBUG;

  protected Context            context;
  protected Uri                enumUri;
  /**
   * Open only while rows remain; it is set to null as soon as it is exhausted or found empty.
   */
  protected Cursor cursor;
  protected SelectInIterator selectIterator;
  protected boolean hasMore;
  /**
   * A value of -1 means the count is not known yet; it is filled from the enumeration cursor or
   * lazily by getCount.
   */
  protected int count = -1;
  /**
   * 0 selects either the resume-list path or the fast-sync path with per-row deleted and
   * sync-state handling; any other value selects the slow-sync path.
   */
  protected int syncMode;
  @SuppressWarnings("unused")
  protected IFields              fields;

  protected abstract Uri getEnumUri() throws PIMException;

  protected abstract String[] getProjection();

  protected abstract String getSlowSyncSelection();

  protected abstract String getFastSyncSelection();

  protected abstract String getSuspendedSelection();

  protected abstract int getColumnIndex(EnumColumn col);

  protected abstract Object getItemData(Cursor cursor) throws PIMException;

  @Override
  public boolean hasMoreElements()
  {
    return (hasMore);
  }

  @Override
  public Object nextElement()
  {
    return nextSyncId();
  }

  public BAbstractNativeEnumeration(Context paramContext) throws PIMException
  {
    this.context = paramContext;
  }

  @Override
  public final void initialize(int syncMode, IFields paramIFields,
      ListIAdditionalPIM paramListIAdditionalPIM, List<Long> resumes) throws PIMException
  {
    this.syncMode = syncMode;
    this.fields = paramIFields;
    if (this.enumUri == null)
    {
      // The URI is resolved once and reused across later initialize and getCount calls.
      this.enumUri = getEnumUri();
    }

    // Both sources are closed before new ones are opened, so calling initialize again does not
    // leave the previous cursor open.
    if (this.selectIterator != null)
    {
      this.selectIterator.close();
      this.selectIterator = null;
    }

    if (this.cursor != null)
    {
      this.cursor.close();
      this.cursor = null;
    }

    if (this.syncMode == 0)
    {
      if (resumes != null)
      {
        // suspended mode: only the given item ids are enumerated
        this.selectIterator = new SelectInIterator(this.context,
            this.enumUri,
            getProjection(),
            getSuspendedSelection(),
            null,
            resumes.iterator(),
            resumes.size());
      }
      else
      {
        if (CoreConfig.enabled)
          SqlTools.traceQuery("SYNC - BAbstractNativeEnumeration - ",
              "setEnumerationParams query uri=" + this.enumUri,
              StackTools.callerLocation());
        this.cursor = this.context.getContentResolver().query(this.enumUri,
            getProjection(),
            getFastSyncSelection(),
            null,
            null);
        if (this.cursor != null) this.count = this.cursor.getCount();
      }
    }
    else
    {
      if (CoreConfig.enabled)
        Log.w(CoreConfig.serviceName,
            "SYNC - BAbstractNativeEnumeration - setEnumerationParams query uri="
                + this.enumUri
                + ", CALLER="
                + StackTools.callerLocation());
      this.cursor = this.context.getContentResolver().query(this.enumUri,
          getProjection(),
          getSlowSyncSelection(),
          null,
          null);
      if (this.cursor != null) this.count = this.cursor.getCount();
      // In slow mode the caller's list is replaced with the ids of every row that will be
      // enumerated, and this pass leaves the cursor after its last row.
      if ((resumes != null) && (this.cursor != null) && (this.cursor.moveToFirst()))
      {
        resumes.clear();
        do
          resumes.add(Long.valueOf(this.cursor.getLong(getColumnIndex(EnumColumn.ID))));
        while (this.cursor.moveToNext());
      }
    }

    // moveToFirst both rewinds the cursor after the resume-id pass and detects an empty result; an
    // empty cursor is closed at once so that nextSyncId sees no source.
    this.hasMore = false;
    if ((this.selectIterator != null) && (this.selectIterator.hasNext()))
      this.hasMore = true;
    else if (this.cursor != null)
    {
      this.hasMore = this.cursor.moveToFirst();
      if (!this.hasMore)
      {
        this.cursor.close();
        this.cursor = null;
      }
    }
  }

  /**
   * In the resume-list path initialize does not set count, so this counts the slow-sync selection
   * instead of the number of resume ids. A failed or null query leaves the value clamped to 0.
   */
  @Override
  public final int getCount()
  {
    if (this.count < 0)
    {
      Cursor countCursor = null;
      if (CoreConfig.enabled)
        SqlTools.traceQuery("SYNC - BAbstractNativeEnumeration - ",
            "getCount query uri=" + this.enumUri,
            StackTools.callerLocation());
      try
      {
        if (this.enumUri == null)
        {
          this.enumUri = getEnumUri();
        }
        countCursor = this.context.getContentResolver().query(this.enumUri,
            new String[] {},
            getSlowSyncSelection(),
            null,
            null);
        if (countCursor != null) this.count = countCursor.getCount();
      }
      catch (PIMException ex)
      {
        Log.e(CoreConfig.serviceName,
            "SYNC - BAbstractNativeEnumeration - getCount: PIM exception.",
            ex);
      }
      finally
      {
        if (countCursor != null)
        {
          countCursor.close();
        }
      }
    }
    if (this.count < 0) this.count = 0;
    return this.count;

  }

  /**
   * Returns null rather than throwing once the enumeration is exhausted. A PIMException from
   * getItemData is rethrown as NoSuchElementException.
   */
  private TSyncId nextSyncId()
  {
    TSyncId result = null;

    if ((!this.hasMore) || ((this.cursor == null) && (this.selectIterator == null)))
    {
      result = null;
    }
    else
    {
      if (this.selectIterator != null)
      {
        long id = -1L;
        Cursor resInfoCursor = this.selectIterator.next();
        if (resInfoCursor != null)
        {
          id = resInfoCursor.getLong(getColumnIndex(EnumColumn.ID));
          int state = resInfoCursor.getInt(getColumnIndex(EnumColumn.SYNC1));
          // A positive SYNC1 value gives state 2 and anything else gives state 1, so SYNC1 = 5
          // becomes 2 and SYNC1 = 0 becomes 1.
          int syncState = state > 0 ? 2 : 1;
          try
          {
            Object item = getItemData(resInfoCursor);
            result = new TSyncId(Long.toString(id), syncState, item);
          }
          catch (PIMException ex)
          {
            Log.e(CoreConfig.serviceName,
                "SYNC - BAbstractNativeEnumeration - nextElement: error loading suspended item with id = "
                    + id);
            throw new NoSuchElementException(ex.getMessage());
          }

          this.hasMore = this.selectIterator.hasNext();
          if (!this.hasMore)
          {
            this.selectIterator.close();
            this.selectIterator = null;
          }
        }
        else
        {
          // A null row from the iterator ends the enumeration early, even if ids were left in the
          // list.
          this.hasMore = false;
          this.selectIterator.close();
          this.selectIterator = null;
          result = null;
        }

      }
      else
      {
        try
        {
          if (this.syncMode == 0)
          {
            long id = this.cursor.getLong(getColumnIndex(EnumColumn.ID));
            // Deleted rows are reported with state 3 and no item data, so getItemData is not
            // called for them.
            if (this.cursor.getInt(getColumnIndex(EnumColumn.DELETED)) > 0)
            {
              result = new TSyncId(Long.toString(id), 3, null);
            }
            else
            {
              int state = this.cursor.getInt(getColumnIndex(EnumColumn.SYNC1));
              int syncState = state > 0 ? 2 : 1;
              try
              {
                Object obj = getItemData(this.cursor);
                result = new TSyncId(Long.toString(id), syncState, obj);
              }
              catch (PIMException ex)
              {
                result = null;
                throw new NoSuchElementException(ex.getMessage());
              }
            }
          }
          else
          {

            try
            {
              long id = this.cursor.getLong(getColumnIndex(EnumColumn.ID));
              Object obj = getItemData(this.cursor);
              // Slow-sync ids carry no sync state, only the id and the item data.
              result = new TSyncId(Long.toString(id), obj);
            }
            catch (PIMException ex)
            {
              result = null;
              throw new NoSuchElementException(ex.getMessage());
            }
          }
        }
        finally
        {
          // The cursor advances even when loading the item threw, so the next call moves on to the
          // following row instead of retrying the failed one.
          this.hasMore = this.cursor.moveToNext();
          if (!this.hasMore)
          {
            this.cursor.close();
            this.cursor = null;
          }
        }
      }
    }
    return result;
  }

  /**
   * The context is cleared as well, so initialize has nothing to query with after close.
   */
  @Override
  public final void close()
  {
    if (this.cursor != null)
    {
      this.cursor.close();
      this.cursor = null;
    }
    if (this.selectIterator != null)
    {
      this.selectIterator.close();
      this.selectIterator = null;
    }
    this.context = null;
  }

}
