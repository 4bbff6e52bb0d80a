/*
 * Static helpers that read and write three content-provider tables through the context's
 * ContentResolver: a user table used as a single row, a device-agent table keyed by the deviceid
 * and appid pair, and a storage table of per-type usage rows. Reads map cursor columns by position
 * into UserDirectoryInfos, UserDirectoryDeviceAgent or UserStorage objects, so they depend on the
 * provider's column order. Writes build ContentValues, update first and insert when nothing
 * matched. Each method opens at most one cursor and closes it in a finally block, and most errors
 * are logged and turned into null or false.
 */
package com.vallevel.tools.userdirectory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.userdirectory.UserData;
import com.vallevel.service.userdirectory.UserDirectoryDeviceAgent;
import com.vallevel.service.userdirectory.UserDirectoryInfos;
import com.vallevel.service.userdirectory.UserDirectoryManager;
import com.vallevel.service.userdirectory.UserDirectoryTables;
import com.vallevel.service.userdirectory.UserStorage;

import java.util.ArrayList;

public class UserDirectoryTools
{
    /**
     * The && false makes this false; nothing here assigns it, so the info logs it guards are
     * skipped.
     */
    private static boolean localDebug = CoreConfig.DEBUG && false;

    /**
     * Writes field[i] = value[i] into the first user row, or inserts a row if the table is empty.
     * Null arrays throw. Returns false when the update or insert throws.
     */
    public static boolean setFieldsUser(Context ctxt, String[] field, String[] value)
    {
        if (localDebug)
            Log.i(CoreConfig.serviceName, "UserDirectoryTools - setFieldsUser");

        if (ctxt == null)
        {
            Log.e(CoreConfig.serviceName, "UserDirectoryTools - setFieldsUser - Error: context is null.");
            return false;
        }

        // The checks run in this order, so field {} with value {"x"} is reported as "no field"
        // rather than as a count mismatch.
        if (field.length == 0)
        {
            Log.e(CoreConfig.serviceName, "UserDirectoryTools - setFieldsUser - Error: no field.");
            return false;
        }
        if (value.length == 0)
        {
            Log.e(CoreConfig.serviceName, "UserDirectoryTools - setFieldsUser - Error: no value.");
            return false;
        }

        if (field.length != value.length)
        {
            Log.e(CoreConfig.serviceName, "UserDirectoryTools - setFieldsUser - Error: 'fields' and 'values' parameters are not the same number of items.");
            return false;
        }

        // Only _id is fetched. The empty sort order leaves row order to the provider, so with
        // several user rows the provider decides which one counts as first.
        Cursor c = ctxt.getContentResolver().query(UserDirectoryTables.User.CONTENT_URI, new String[] {
            "_id"
        }, null, null, "");
        try
        {
            // A repeated field name keeps its last value, because ContentValues.put replaces:
            // fields {"email","email"} with values {"a","b"} write "b".
            ContentValues values = new ContentValues(field.length);
            for (int i = 0; i < field.length; i++)
                values.put(field[i], value[i]);
            // A null cursor takes the insert path, the same as an empty table.
            if (c != null && c.moveToFirst())
            {
                String userId = c.getString(0);
                // Updates only the row whose _id was read; columns not named in field keep their
                // stored values.
                ctxt.getContentResolver().update(UserDirectoryTables.User.CONTENT_URI, values, "_id=?", new String[] {
                    userId
                });
            }
            else
                ctxt.getContentResolver().insert(UserDirectoryTables.User.CONTENT_URI, values);
        }
        catch (Exception e)
        {
            Log.e(CoreConfig.serviceName, "UserDirectoryTools - setFieldsUser - an error occured: " + e);
            // Any provider error from the update or insert gives false, and the cursor is still
            // closed in finally.
            return false;
        }
        finally
        {
            if (c != null)
                c.close();
        }

        return true;
    }

    /**
     * Returns every device-agent row as an object, in provider order. The edge cases differ: a
     * null cursor gives an empty list, an empty table gives null, and an exception midway gives
     * the agents read before it. ctxt is not checked and must be non-null.
     */
    public static ArrayList<UserDirectoryDeviceAgent> getDeviceAgents(Context ctxt)
    {
        ArrayList<UserDirectoryDeviceAgent> tab = new ArrayList<UserDirectoryDeviceAgent>();

        Cursor c = ctxt.getContentResolver()
        .query(UserDirectoryTables.DeviceAgents.CONTENT_URI, null, null, null, null);
        if (c != null)
        {
            try
            {

                if (c.moveToFirst())
                {
                    // Get the current data
                    do
                    {
                        UserDirectoryDeviceAgent agent = new UserDirectoryDeviceAgent();
                        // Columns are read by index. 1 to 10 fill the named fields, 11 is not
                        // read, 12 is read as an int, 13 and 14 as strings, and column 0 is
                        // skipped.
                        agent.label = c.getString(1);
                        agent.deviceId = c.getString(2);
                        agent.appId = c.getString(3);
                        agent.deviceType = c.getString(4);
                        agent.addressToken = c.getString(5);
                        agent.addressTokenStatus = c.getString(6);
                        agent.addressMsisdn = c.getString(7);
                        agent.addressMsisdnStatus = c.getString(8);
                        agent.addressPreference = c.getString(9);
                        agent.physicalDeviceUri = c.getString(10);
                        agent.column12Value = c.getInt(12);
                        agent.deviceType = c.getString(4);
                        agent.column13Value = c.getString(13);
                        agent.column14Value = c.getString(14);

                        tab.add(agent);
                    }
                    while (c.moveToNext());
                }
                else
                {
                    tab = null;

                    if (localDebug)
                        Log.i(CoreConfig.serviceName, "UserDirectoryTools - getDeviceAgent - no data");
                }
            }
            catch (Exception e)
            {
                Log.e(CoreConfig.serviceName, "UserDirectoryTools - getStorage - an error occured: " + e);
            }
            finally
            {
                c.close();
            }
        }
        return tab;
    }

    /**
     * Returns the first row matching one deviceid and appid pair, or null for an empty id, no
     * match or a read error. Only columns 1 to 10 are copied, so column12Value, column13Value and
     * column14Value are not filled here, unlike in getDeviceAgents.
     */
    public static UserDirectoryDeviceAgent getDeviceAgent(Context ctxt, String deviceId, String appId)
    {
        Cursor c = null;
        UserDirectoryDeviceAgent agent = null;

        if (TextUtils.isEmpty(deviceId))
        {
            Log.e(CoreConfig.serviceName, "UserDirectoryTools - getDeviceAgent - Error: no DeviceId.");
            return null;
        }
        if (TextUtils.isEmpty(appId))
        {
            Log.e(CoreConfig.serviceName, "UserDirectoryTools - getDeviceAgent - Error: no AppId.");
            return null;
        }

        // The query runs outside the try, so an exception it throws reaches the caller instead of
        // being logged.
        c = ctxt.getContentResolver().query(UserDirectoryTables.DeviceAgents.CONTENT_URI, null, "deviceid=? AND appid=?", new String[] {
            deviceId, appId
        }, "");

        try
        {
            if (c != null && c.moveToFirst())
            {
                // The object is assigned before its fields are read, so a failure partway returns
                // a partly filled agent, not null.
                agent = new UserDirectoryDeviceAgent();
                agent.label = c.getString(1);
                agent.deviceId = c.getString(2);
                agent.appId = c.getString(3);
                agent.deviceType = c.getString(4);
                agent.addressToken = c.getString(5);
                agent.addressTokenStatus = c.getString(6);
                agent.addressMsisdn = c.getString(7);
                agent.addressMsisdnStatus = c.getString(8);
                agent.addressPreference = c.getString(9);
                agent.physicalDeviceUri = c.getString(10);
            }
        }
        catch (Exception e)
        {
            Log.e(CoreConfig.serviceName, "UserDirectoryTools - getDeviceAgent - an error occured: " + e);
        }
        finally
        {
            if (c != null)
                c.close();
        }

        return agent;
    }

    public static String extractDeviceAgentId(String physicalDeviceUri)
    {
        String agentId = null;

        if (physicalDeviceUri != null)
        {
            // The device uri identifying the device agent
            Uri agentUri = Uri.parse(physicalDeviceUri);

            if (agentUri != null)
            {
                agentId = agentUri.getLastPathSegment();

                if (localDebug)
                    Log.i(CoreConfig.serviceName, "UserDirectoryTools - extractDeviceAgentId - device agent id=" + agentId);
            }
            else
                Log.e(CoreConfig.serviceName, "UserDirectoryTools - extractDeviceAgentId - device uri is null");
        }
        else
            Log.e(CoreConfig.serviceName, "UserDirectoryTools - extractDeviceAgentId - physical device uri is null");

        return agentId;
    }

    /**
     * Does the same lookup as getDeviceAgent but fetches only physicaldeviceuri, the string that
     * extractDeviceAgentId takes. Here the query sits inside the try, so a query error is logged
     * and gives null.
     */
    public static String getDeviceAgentUrl(Context ctxt, String deviceId, String appId)
    {
        Cursor c = null;
        String url = null;

        if (TextUtils.isEmpty(deviceId))
        {
            Log.e(CoreConfig.serviceName, "UserDirectoryTools - getDeviceAgentUrl - Error: no DeviceId.");
            return null;
        }
        if (TextUtils.isEmpty(appId))
        {
            Log.e(CoreConfig.serviceName, "UserDirectoryTools - getDeviceAgentUrl - Error: no AppId.");
            return null;
        }

        try
        {
            c = ctxt.getContentResolver().query(UserDirectoryTables.DeviceAgents.CONTENT_URI, new String[] {
                "physicaldeviceuri"
            }, "deviceid=? AND appid=?", new String[] {
                deviceId, appId
            }, "");

            // With several matching rows, only the first row's URI is returned.
            if (c != null && c.moveToFirst())
                url = c.getString(0);

        }
        catch (Exception e)
        {
            Log.e(CoreConfig.serviceName, "UserDirectoryTools - getDeviceAgentUrl - an error occured: " + e);
        }
        finally
        {
            if (c != null)
                c.close();
        }

        return url;
    }

    /**
     * Builds the user's info from the first user row. For any non-null context the result is
     * non-null: with a null cursor or an empty table its fields are left unfilled, and after an
     * error they are filled only up to the failing column.
     */
    public static UserDirectoryInfos getUserInfos(Context ctxt)
    {

        if (localDebug)
            Log.i(CoreConfig.serviceName, "UserDirectoryTools - getUserInfos");

        UserDirectoryInfos info = null;

        if (ctxt == null)
        {
            Log.e(CoreConfig.serviceName, "UserDirectoryTools - getUserInfos - Error: context is null.");
            return info; // null
        }

        info = new UserDirectoryInfos();

        // All columns are fetched and mapped by position below, and the empty sort order leaves it
        // to the provider which row comes first.
        Cursor c = ctxt.getContentResolver().query(UserDirectoryTables.User.CONTENT_URI, null, null, null, "");
        if (c != null)
        {
            try
            {
                if (c.moveToFirst())
                {
                    // The flag is stored as text: parseBoolean gives true only for "true" in any
                    // letter case, and false for null or any other text, such as "1".
                    info.blacklisted = Boolean.parseBoolean(c.getString(1));
                    info.classOfService = c.getInt(2);
                    info.userStatus = c.getString(6);
                    info.email = c.getString(8);
                    info.firstName = c.getString(10);
                    info.lastName = c.getString(12);
                    // Column 11 is the middle name, which sits between the first name at 10 and
                    // the last name at 12.
                    info.middleName = c.getString(11);
                    info.locate = c.getString(13);
                    info.etag = c.getString(9);
                    info.featureType = c.getInt(3);
                    info.syncStatus = c.getInt(4);
                    info.userClassStatus = c.getInt(5);
                    info.deviceKey = c.getString(7);
                    info.etagDeviceAgentList = c.getString(14);
                    int auth = c.getInt(15);
                    if (localDebug)
                        Log.i(CoreConfig.serviceName, "UserDirectoryTools - getUserInfos - auth = " + auth);
                    // The stored int is an ordinal into AuthenticationState, so 0 maps to its
                    // first constant. A value outside the enum throws
                    // ArrayIndexOutOfBoundsException, which the catch below logs after every other
                    // field is already set.
                    info.authenticationState = UserDirectoryManager.AuthenticationState.values()[auth];
                }
                else
                {
                    if (CoreConfig.DEBUG)
                        Log.w(CoreConfig.serviceName, "UserDirectoryTools - getUserInfos - no data.");
                }
            }
            catch (Exception e)
            {
                Log.e(CoreConfig.serviceName, "UserDirectoryTools - getUserInfos - an error occured: " + e);
            }
            finally
            {
                c.close();
            }
        }

        return info;
    }

    /**
     * Updates every agent row that matches the source's deviceid and appid, and inserts one when
     * none matched. It returns true whenever both arguments are non-null: the update count and the
     * insert result are not passed back, and a provider exception propagates.
     */
    public static boolean setDeviceAgents(Context ctxt, UserDirectoryDeviceAgent src)
    {

        if (ctxt == null)
        {
            Log.e(CoreConfig.serviceName, "UserDirectoryTools - setDeviceAgents - Error: context is null.");
            return false;
        }

        if (src == null)
        {
            Log.e(CoreConfig.serviceName, "UserDirectoryTools - setDeviceAgents - Error: deviceagent is null.");
            return false;
        }

        // Nine columns are written on update. physicaldeviceuri is not among them, so an existing
        // row keeps its stored URI.
        ContentValues v = new ContentValues(10);

        v.put("label", src.label);
        v.put("deviceid", src.deviceId);
        v.put("appid", src.appId);
        v.put("devicetype", src.deviceType);
        v.put("addresstoken", src.addressToken);
        v.put("addresstokenstatus", src.addressTokenStatus);
        v.put("addressmsisdn", src.addressMsisdn);
        v.put("addressmsisdnstatus", src.addressMsisdnStatus);
        v.put("addresspreference", src.addressPreference);

        int nb = ctxt.getContentResolver().update(UserDirectoryTables.DeviceAgents.CONTENT_URI, v, "deviceid=? AND appid=?", new String[] {
                src.deviceId, src.appId
        });

        // The insert reuses v, adds the URI and forces both statuses and the preference to "0",
        // replacing the values copied from src.
        if (nb == 0)
        {
            if (localDebug)
                Log.i(CoreConfig.serviceName, "UserDirectoryTools - setDeviceAgents - no row updated, inserting a new one in the provider");
            v.put("physicaldeviceuri", src.physicalDeviceUri);
            v.put("addresstokenstatus", "0");
            v.put("addressmsisdnstatus", "0");
            v.put("addresspreference", "0");
            ctxt.getContentResolver().insert(UserDirectoryTables.DeviceAgents.CONTENT_URI, v);
        }

        return true;
    }

    /**
     * Deletes every storage row, since a null selection matches all of them; the result is null on
     * every path.
     */
    public static UserStorage cleanStorage(Context ctxt)
    {
        if (localDebug)
            Log.i(CoreConfig.serviceName, "UserDirectoryTools - cleanStorage");

        if (ctxt == null)
        {
            Log.e(CoreConfig.serviceName, "UserDirectoryTools - cleanStorage - Error: context is null.");
            return null;
        }

        ctxt.getContentResolver().delete(UserDirectoryTables.Storage.CONTENT_URI, null, null);

        return null;
    }

    /**
     * Column 1 is the row type, 2 availablespace, 3 occupiedspace and 4 number (items). Returns null
     * when there are no rows or for a null context. An exception returns what was filled so far.
     */
    public static UserStorage getStorage(Context ctxt)
    {
        if (localDebug)
            Log.i(CoreConfig.serviceName, "UserDirectoryTools - getStorage");

        if (ctxt == null)
        {
            Log.e(CoreConfig.serviceName, "UserDirectoryTools - getStorage - Error: context is null.");
            return null;
        }

        UserStorage storage = null;

        // Rows come in provider order, and the loop splits them into the total row and the
        // per-type entries.
        Cursor c = ctxt.getContentResolver().query(UserDirectoryTables.Storage.CONTENT_URI, null, null, null, "");
        if (c != null)
        {
            try
            {

                if (c.moveToFirst())
                {
                    storage = new UserStorage();
                    // Get the current data
                    do
                    {
                        int type = c.getInt(1);
                        long occupiedSpace = c.getLong(3);
                        // Available space is kept only from the type-2 row; each per-type entry
                        // stores its item count and occupied space.
                        long availableSpace = c.getLong(2);
                        long number = c.getLong(4);

                        // The row of type 2 holds the values of the whole storage
                        if (type != 2)
                        {
                            UserData data = new UserData();
                            data.number = number;
                            // Map the row type to a storage type
                            switch (type)
                            {
                            // Row types are single bits from 4 (CONTACT) to 8192
                            // (CONTACT_NO_ACCOUNT), and each maps to exactly one UserStorage.Type.
                            case 2:
                                data.storageType = UserStorage.Type.ALL;
                                break;
                            case 4:
                                data.storageType = UserStorage.Type.CONTACT;
                                break;
                            case 8:
                                data.storageType = UserStorage.Type.EVENT;
                                break;
                            case 16:
                                data.storageType = UserStorage.Type.AUDIO;
                                break;
                            case 32:
                                data.storageType = UserStorage.Type.IMAGE;
                                break;
                            case 64:
                                data.storageType = UserStorage.Type.VIDEO;
                                break;

                            case 128:
                                data.storageType = UserStorage.Type.TRASH;
                                break;

                            case 256:
                                data.storageType = UserStorage.Type.DOC;
                                break;

                            case 512:
                                data.storageType = UserStorage.Type.MULTIMEDIA;
                                break;

                            case 1024:
                                data.storageType = UserStorage.Type.SMS;
                                break;

                            case 2048:
                                data.storageType = UserStorage.Type.MMS;
                                break;

                            case 4096:
                                data.storageType = UserStorage.Type.CALLLOG;
                                break;

                            case 8192:
                                data.storageType = UserStorage.Type.CONTACT_NO_ACCOUNT;
                                break;

                            // An unknown code such as 3 is logged and filed as ALL, so it still
                            // adds an entry to dataList.
                            default:
                                Log.e(CoreConfig.serviceName, "UserDirectoryTools - getStorageType - error, type not recognize: type = " + type);
                                data.storageType = UserStorage.Type.ALL;
                            }
                            data.occupiedSpace = occupiedSpace;
                            // Add to the list
                            storage.dataList.add(data);
                        }
                        else
                        {
                            // If more than one type-2 row exists, the last one read sets the
                            // totals, and that row's item count is not stored.
                            storage.availableSpace = availableSpace;
                            storage.occupiedSpace = occupiedSpace;
                        }
                    }
                    while (c.moveToNext());
                }
                else
                {
                    storage = null;

                    if (CoreConfig.DEBUG)
                        Log.w(CoreConfig.serviceName, "UserDirectoryTools - getStorage - no data.");
                }
            }
            catch (Exception e)
            {
                Log.e(CoreConfig.serviceName, "UserDirectoryTools - getStorage - an error occured: " + e);
            }
            finally
            {
                c.close();
            }
        }

        return storage;
    }

}
