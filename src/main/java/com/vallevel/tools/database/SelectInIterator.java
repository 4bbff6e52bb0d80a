package com.vallevel.tools.database;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.tools.systrace.SqlTools;
import com.vallevel.tools.systrace.StackTools;

import java.util.Iterator;

/**
 * Execute query with an IN clause split into several queries of at most SELECT_IN_MAXARGS
 * entries each.
 */
public class SelectInIterator {

    /**
     * Debug variables.
     */
    private static final boolean LOCAL_DEBUG = CoreConfig.DEBUG && false;
    private static final String TAG = "SelectInIterator - ";

    /**
     * Maximum of arguments to add in query clause. As it is taken from a collection set, it is set
     * as the maximum size of this set.
     */
    public static final int SELECT_IN_MAXARGS = 500;

    // Instance variables - Filled in by Constructor and used in getNextCursor() -----------
    Context context;
    Uri uri;
    String[] projection;
    String selectionIn;
    String[] selectionArgs;
    Iterator<?> setIds;
    // ---------------------------------------------------------------------------

    int total;

    // Instance variables - Computed in Constructor -----------------------------------
    int totalSteps;
    // ---------------------------------------------------------------------------

    // Instance variables - Updated in getNextCursor() --------------------------------
    int step;
    StringBuilder inList;
    String[] args;
    int indexStart;
    int indexStop;
    int nOtherArgs;
    int iOtherArg;
    Cursor cursor;

    /**
     * Constructor.
     * 
     * @param context is the app context (or activity)
     * @param uri is the 'content://...' uri
     * @param projection is the array of column names for select
     * @param selectionIn is String used in query as where clause, followed by the IN list
     * @param selectionArgs are the other selection arguments, placed before the IN list arguments
     * @param setIds is the Iterator over the values of the IN list
     * @param total is integer which contains the total number of elements included
     */
    public SelectInIterator(final Context context, final Uri uri, final String[] projection, final String selectionIn,
            final String[] selectionArgs, final Iterator<?> setIds, final int total) {
        this.total = total;
        // The capacity fits SELECT_IN_MAXARGS placeholders written as "?," each.
        this.inList = new StringBuilder(SELECT_IN_MAXARGS * 2);
        this.step = 0;

        this.context = context;
        this.uri = uri;
        this.projection = projection;
        this.selectionIn = selectionIn;
        this.selectionArgs = selectionArgs;
        this.setIds = setIds;

        // # of steps is the integer division, plus one if there is a remainder
        totalSteps = (total / SELECT_IN_MAXARGS) + (((total % SELECT_IN_MAXARGS) > 0) ? 1 : 0);

        // Ceiling division: a total of 1001 gives 2 + 1 = 3 queries of 500, 500 and 1 values. A
        // total of 0 still runs one query, with an empty "()" list.
        if (totalSteps == 0) {
            // always run at least one query
            totalSteps = 1;
        }
        // The first query runs here, so step is already 1 when construction returns.
        getNextCursor();
    }

    /**
     * Returns true if the iteration has more elements.
     * 
     * @return true if the iterator has more elements.
     * @see Iterator#hasNext
     */
    public boolean hasNext() {
        // While queries remain this returns true even if later chunks match nothing, so next() can
        // still return null. After the last query it returns false when the cursor is null, empty
        // or on its last row.
        if (step >= totalSteps) {
            if (cursor == null || cursor.isLast() || cursor.getCount() <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Return the approximate size of this query.
     * <p>
     * Note that this is not an exact number, it is just a likely big order of magnitude.
     * </p>
     * 
     * @return The approximate size of this query.
     */
    public int size() {
        if (LOCAL_DEBUG) {
            Log.d(CoreConfig.serviceName, TAG + "size: (value not necessarily exact) " + total);
        }
        return total;
    }

    /**
     * Returns the cursor positioned on the next row of the query.
     * 
     * @return the cursor on the next row, or null when there are no more rows.
     * @see Iterator#next
     */
    public Cursor next() {

        // Drains the current cursor, closes it when exhausted, then fetches the next chunk; a null
        // cursor from query() just moves on to the next step.
        while (step <= totalSteps) {
            if (LOCAL_DEBUG) {
                Log.d(CoreConfig.serviceName, TAG + "hasNext: step=" + step + ", totalSteps=" + totalSteps);
            }
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    if (LOCAL_DEBUG) {
                        Log.d(CoreConfig.serviceName, TAG + "hasNext: cursor has next element.");
                    }
                    // The same Cursor object is returned, positioned on the row; callers read it
                    // but do not close it.
                    return cursor;
                }
                if (LOCAL_DEBUG) {
                    Log.d(CoreConfig.serviceName, TAG + "hasNext: cursor is empty.");
                }
                cursor.close();
                cursor = null;
            }

            // Get a fresh cursor before return too quickly
            if (step == totalSteps) {
                // Every chunk has been queried and the last cursor is closed.
                break;
            }
            getNextCursor();

        }
        return null;
    }

    /**
     * Close the last opened cursor.
     */
    public void close() {
        if (LOCAL_DEBUG) {
            Log.d(CoreConfig.serviceName, TAG + "close");
        }
        // Only the current cursor can be open; next() closes each exhausted one before querying
        // again.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    private void getNextCursor() {
        if (LOCAL_DEBUG) {
            Log.d(CoreConfig.serviceName, TAG + "getNextCursor: step = " + step + " / " + totalSteps);
        }

        if (step < totalSteps) {
            // reset the string builder before adding IDs
            inList.delete(0, inList.length());

            // compute begin and end index for current arguments
            indexStart = step * SELECT_IN_MAXARGS;
            // The last chunk is cut at total; for example, step 2 of 1001 covers index 1000 only.
            indexStop = indexStart + SELECT_IN_MAXARGS;
            if (indexStop > total) {
                indexStop = total;
            }

            // Build the list with the maximum of parameters possible
            // create list args
            nOtherArgs = 0;
            if (selectionArgs != null) {
                nOtherArgs = selectionArgs.length;
            }
            // Other selection arguments come first, matching their placeholders in selectionIn,
            // which come before the IN list.
            args = new String[indexStop - indexStart + nOtherArgs];

            // copy the other arguments first
            for (iOtherArg = 0; iOtherArg < nOtherArgs; iOtherArg++) {
                args[iOtherArg] = selectionArgs[iOtherArg];
            }

            // add the object IDs to the InList
            for (int index = indexStart; index < indexStop; index++) {
                if (index > indexStart) {
                    // separate all entries by comma, but not the first one
                    inList.append(",");
                }
                inList.append("?");
                // iOtherArg continues from nOtherArgs, so IN values follow the other arguments.
                // setIds must yield at least total values; each step consumes indexStop -
                // indexStart of them.
                args[iOtherArg++] = setIds.next().toString();
            }

            // CPO query operation
            if (CoreConfig.enabled) {
                SqlTools.trace(TAG, "batchQuery query uri=" + uri, StackTools.callerLocation());
            }
            // selectionIn must end with the IN operator; for example, "_id IN" becomes "_id IN
            // (?,?,?)" for three values.
            cursor = context.getContentResolver().query(uri, projection, selectionIn + " (" + inList.toString() + ")",
                    args, null);
            // step counts queries issued, even when query() returns null.
            step++;

        }
    }
}
