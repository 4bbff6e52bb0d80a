package com.vallevel.service.userdirectory;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.impl.BAbstractDatabaseComponent;
import com.vallevel.tools.userdirectory.UserDirectoryTools;

import java.util.ArrayList;

/**
 * The Class UserDirectoryInfos.
 * 
 */
public class UserDirectoryInfos {

    private static final boolean debug = UserDirectoryManager.LOCAL_DEBUG;

    /**
     * Whether the user is blacklisted
     */
    public boolean blacklisted; // value true or false

    /**
     * User's class of service
     */
    public int classOfService;

    /**
     * Indicate the user’s status
     */
    public String userStatus;

    /**
     * User’s e-mail
     */
    public String email;

    /**
     * User’s first name
     */
    public String firstName;

    /**
     * User’s last name
     */
    public String lastName;

    /**
     * User’s middle name
     */
    public String middleName;

    /**
     * User’s geographical location
     */
    public String locate;

    /**
     * ETag of the user data
     */
    public String etag;

    /**
     * User class status
     */
    public int userClassStatus;

    /**
     * Feature type of the user
     */
    public int featureType;

    /**
     * Key of the device agents list
     */
    public String deviceKey;

    /**
     * Synchronisation status of the device agents
     */
    public int syncStatus;

    /**
     * ETag of the device agent list
     */
    public String etagDeviceAgentList;

    /**
     * The services of the user's account.
     */
    public ArrayList<UserDirectoryService> services;

    /**
     * Persisted by save as its ordinal, so the constant order of
     * UserDirectoryManager.AuthenticationState is part of the stored format.
     */
    public UserDirectoryManager.AuthenticationState authenticationState;

    /**
     * Instantiates a new user directory infos.
     */
    public UserDirectoryInfos() {
        // These defaults keep authenticationState and services non-null; save dereferences
        // authenticationState.
        authenticationState = UserDirectoryManager.AuthenticationState.NONE;
        services = new ArrayList<UserDirectoryService>();
    }

    /**
     * Save.
     *
     * @param context
     *            the context
     * @return always true
     */
    public final boolean save(Context context) {
        ContentValues values;
        Cursor cursor = null;
        values = new ContentValues(14);

        // User infos
        values.put("blacklisted", blacklisted);
        values.put("classofservice", classOfService);
        values.put("userstatus", userStatus);
        values.put("email", email);
        values.put("firstname", firstName);
        values.put("lastname", lastName);
        values.put("middlename", middleName);
        values.put("locate", locate);
        values.put("etag", etag);
        values.put("userclassstatus", userClassStatus);
        values.put("featuretype", featureType);
        values.put("devicekey", deviceKey);
        values.put("syncstatus", syncStatus);
        values.put("etagdeviceagentlist", etagDeviceAgentList);
        // Stored as an ordinal; a null state throws here, before the try, so the exception leaves
        // save.
        values.put("authenticationstate", authenticationState.ordinal());

        try {
            // We check for an existing user account
            cursor = context.getContentResolver().query(UserDirectoryTables.User.CONTENT_URI,
                    new String[] { "_id" }, null, null, "");
            // Keeps a single user row: the first row found is updated by its _id, otherwise a new
            // row is inserted. The empty sort order leaves row order to the database.
            if (cursor != null && cursor.moveToFirst())
            {
                String countTmp = cursor.getString(0);
                context.getContentResolver().update(UserDirectoryTables.User.CONTENT_URI, values,
                        "_id=?", new String[] { countTmp });
            } else {
                context.getContentResolver().insert(UserDirectoryTables.User.CONTENT_URI, values);
            }
        } catch (Exception e) {
            // Any failure is only logged; save still returns true, so callers cannot tell it
            // failed.
            Log.e(CoreConfig.serviceName, "UserDirectoryInfos - save catch exception", e);
        } finally {
            // Closed in finally so the cursor is released even when query or update throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }

    /**
     * Clear all the datas of the service (user's datas)
     *
     * @param context
     *            the context
     */
    public static void clearAll(Context context) {
        // Empties the users, services and deviceagents tables in one batch; the storage table is
        // not touched here.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // Adds the operations to delete
        ContentProviderOperation deleteUserTable = ContentProviderOperation
                .newDelete(UserDirectoryTables.User.CONTENT_URI).build();
        ContentProviderOperation deleteServicesTable = ContentProviderOperation
                .newDelete(UserDirectoryTables.Services.CONTENT_URI).build();
        ContentProviderOperation deleteDeviceAgentsTable = ContentProviderOperation
                .newDelete(UserDirectoryTables.DeviceAgents.CONTENT_URI).build();

        operations.add(deleteUserTable);
        operations.add(deleteServicesTable);
        operations.add(deleteDeviceAgentsTable);

        // The deletes carry no selection, so each one removes every row of its table.
        try {
            // Applies the operations
            ContentProviderResult[] results = context.getContentResolver().applyBatch(
                    BAbstractDatabaseComponent.getProviderAuthorities(), operations);

            for (ContentProviderResult result : results) {
                // An already empty table also yields a count of 0 and is logged as a failed
                // delete.
                if (result.count > 0) {
                } else {
                    if (debug) {
                        Log.w(CoreConfig.serviceName, "UserDirectoryInfos - delete failed.");
                    }
                }
            }
        } catch (RemoteException e) {
            // Errors are logged and not rethrown; the caller gets no signal.
            Log.e(CoreConfig.serviceName, "UserDirectoryInfos - save catch exception", e);
        } catch (OperationApplicationException e) {
            Log.e(CoreConfig.serviceName, "UserDirectoryInfos - save catch exception", e);
        }
    }

    /**
     * Load.
     *
     * @param context
     *            the context
     * @return the user directory infos
     */
    public static UserDirectoryInfos load(Context context) {
        return UserDirectoryTools.getUserInfos(context);
    }
}
