/*
 * Builds the SQL selection and its arguments that GenericCache uses for reads and deletes. A
 * negative data type or an empty data id acts as a wildcard and adds no condition. With both
 * wildcards, whereClause and whereArgs stay null, which read passes to the query as no filter and
 * delete replaces with "1".
 */
package com.minonia.mct.sdk.transfer.cache;

import android.text.TextUtils;

/*
 * Simple bucket class to contain the data required for querying the SQLite cache DB.
 */
class WhereData {
    final GenericCache cache;
    private final String[] columns = new String[]{"data_type", "data_id"};
    String whereClause = null;
    String[] whereArgs = null;

    public WhereData(final GenericCache cache, final int dataType, final String dataId) {
        this.cache = cache;
        final String[] values = new String[]{dataType >= 0 ? String.valueOf(dataType) : null, dataId};
        // For dataType 1 and id "/a" this is 2, giving "data_type=? AND data_id=?" with args ["1",
        // "/a"]; for -1 and "/a" it gives "data_id=?" with ["/a"].
        final int paramCount = (dataType < 0 ? 0 : 1) + (!TextUtils.isEmpty(dataId) ? 1 : 0);
        // Collect all non-empty values
        if (paramCount > 0) {
            this.whereArgs = new String[paramCount];
            int argCount = 0;
            final StringBuilder whereBuilder = new StringBuilder();
            for (int i = 0; i < 2; i++) {
                // A non-negative type always stringifies to a non-empty value, so the arguments
                // collected here always number exactly paramCount.
                if (!TextUtils.isEmpty(values[i])) {
                    this.whereArgs[argCount] = values[i];
                    if (argCount > 0) {
                        whereBuilder.append(" AND ");
                    }
                    whereBuilder.append(this.columns[i]).append("=?");
                    argCount++;
                }
            }
            this.whereClause = whereBuilder.toString();
            this.cache.log.debug("GenericCache", "Where clause generated: %s, argCount=%d", this.whereClause, this.whereArgs.length);
        }
        else {
            this.cache.log.debug("GenericCache", "No where clause generated");
        }
    }

}
