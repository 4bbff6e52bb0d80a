/*
 * Converts internal UserDirectory values into the API types handed to clients: integer state and
 * return codes, authentication states, device agents and storage records. Each method is a static,
 * stateless mapping. toStorage delegates the mapping of each item's type to
 * convertToStorageDataType. The integer mappings return null for any code they do not list, so
 * callers must expect a null result rather than an exception.
 */
package com.vallevel.api.userdirectory.impl;

import android.util.Log;

import com.vallevel.api.userdirectory.AuthenticationState;
import com.vallevel.api.userdirectory.Device;
import com.vallevel.api.userdirectory.Storage;
import com.vallevel.api.userdirectory.UserDirectoryRetCode;
import com.vallevel.api.userdirectory.UserState;
import com.vallevel.app.CoreConfig;
import com.vallevel.service.userdirectory.UserData;
import com.vallevel.service.userdirectory.UserDirectoryDeviceAgent;
import com.vallevel.service.userdirectory.UserDirectoryManager;
import com.vallevel.service.userdirectory.UserStorage;

import java.util.ArrayList;

/**
 * Utilities/methods for UserDirectory bridging.
 *
 * The aim here is to switch between API-specific objects and internal ones programmatically for UserDirectory.
 */
public class UserDirectoryApiTools
{
    private static final boolean debugEnabled = DefaultUserDirectory.debug;


    /**
     * Converts an internal user state into an API one.
     *
     * @param rawUserState   internal user state code
     * @return an API state understood by the client
     */
    public static UserState toUserState( int rawUserState )
    {
        // Groups many raw codes into a single API state; for example, 1 through 10 all give LOGIN.
        // Gaps such as 11, 13, 19, 21 and 27 to 29 are not listed and fall through to null.
        switch ( rawUserState )
        {
            case 0:
                return UserState.NONE;

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 20:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                return UserState.LOGIN;

            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                return UserState.FINALIZE_ACCOUNT;

            case 40:
            case 41:
            case 42:
            case 43:
                return UserState.FORGOT_PASSWORD;

            case 54:
                return UserState.SET_PUSH_TOKEN;

            case 66:
                return UserState.SET_AUTHENTICATION;

            case 77:
            case 78:
            case 79:
                return UserState.CREATE_ACCOUNT;

            case 81:
            case 82:
            case 83:
                return UserState.REQUEST_SMS_CODE;

            case 94:
            case 95:
                return UserState.LOGOUT;

            case 96:
                return UserState.RETRIEVE_STORAGE;

            case 97:
                return UserState.RETRIEVE_REMOTE_ACCOUNTS;

            // Any code outside the listed ones, including negative values, yields null rather than
            // a default state.
            default:
                return null;
        }
    }


    /**
     * Gets the non-specific user message based on a return code.
     *
     * @param rawReturnCode   internal return code
     * @return the {@link UserDirectoryRetCode}
     */
    public static UserDirectoryRetCode toUserRetCode( int rawReturnCode )
    {
        // Maps each listed raw code to one API return code, except that 10 and 400 both give
        // ERROR_INTERNAL. For example, 408 gives ERROR_SESSION_TIMEOUT and 40000012 gives
        // ERROR_TOO_MANY_DEVICES.
        switch ( rawReturnCode )
        {
            case 0:
                return UserDirectoryRetCode.NO_ERROR;

            case 401:
                return UserDirectoryRetCode.ERROR_AUTHENTICATION;

            case 403:
                return UserDirectoryRetCode.ERROR_FORBIDDEN;

            case 10:
            case 400:
                return UserDirectoryRetCode.ERROR_INTERNAL;

            case 13:
                return UserDirectoryRetCode.ERROR_INVALID_PARAMETER;

            case 12:
                return UserDirectoryRetCode.ERROR_MISSING_PARAMETER;

            case 21:
                return UserDirectoryRetCode.ERROR_NO_CERTIFICATE;

            case 404:
                return UserDirectoryRetCode.ERROR_NOT_FOUND;

            case 408:
                return UserDirectoryRetCode.ERROR_SESSION_TIMEOUT;

            case 23:
                return UserDirectoryRetCode.ERROR_PRECONDITION_FAILED;

            case 500:
                return UserDirectoryRetCode.ERROR_SERVER_INTERNAL;

            case 406:
                return UserDirectoryRetCode.ERROR_DEVICE_TYPE_NOT_FOUND;

            case 503:
                return UserDirectoryRetCode.ERROR_SERVER_UNAVAILABLE;

            case 409:
                return UserDirectoryRetCode.ERROR_USER_ALREADY_EXIST;

            case 40000010:
                return UserDirectoryRetCode.ERROR_STATUS_CHANGE;

            case 40000011:
                return UserDirectoryRetCode.ERROR_COSID_CHANGE;

            case 40000012:
                return UserDirectoryRetCode.ERROR_TOO_MANY_DEVICES;

            case 40000013:
                return UserDirectoryRetCode.ERROR_DEVICE_AGENT_DELETED_ON_SERVER;

            case 31:
                return UserDirectoryRetCode.ERROR_SIM_SWAP_FORBIDDEN;

            case 40000000:
                return UserDirectoryRetCode.ERROR_CONNECTOR_FILE_ALREADY_EXIST;

            case 20:
                return UserDirectoryRetCode.ERROR_COMMUNICATION;

            case 26:
                return UserDirectoryRetCode.ERROR_COMMUNICATION_RETRY;

            case 25:
                return UserDirectoryRetCode.ERROR_CONNECTION_TIME_OUT;

            case 40000002:
                return UserDirectoryRetCode.ERROR_PARSING_XML;

            case 32:
                return UserDirectoryRetCode.ERROR_LOW_BATTERY;

            case 33:
                return UserDirectoryRetCode.ERROR_NETWORK_UNAVAILABLE;

            case 24:
                return UserDirectoryRetCode.ERROR_SERVER_NO_RESPONSE;

            case 11:
                return UserDirectoryRetCode.ERROR_SAME_REQUEST_ONGOING;

            case 35:
                return UserDirectoryRetCode.ERROR_INVALID_SMS_CODE;

            case 34:
                return UserDirectoryRetCode.ERROR_PASSWORD_DONT_MATCH;

            case 30:
                return UserDirectoryRetCode.ERROR_APPLICATION;

            // Unlisted codes, for example 1 or 402, return null rather than a generic error code.
            default:
                return null;
        }
    }


    /**
     * Converts an internal authentication state into an API one.
     *
     * @param rawAuthenticationState   internal authentication state
     * @return an API state understood by the client
     */
    public static AuthenticationState toAuthenticationState( UserDirectoryManager.AuthenticationState rawAuthenticationState )
    {
        // Switching on an enum reference throws NullPointerException when the argument is null, so
        // a null internal state never reaches the default branch.
        switch ( rawAuthenticationState )
        {
            case NONE:
                return AuthenticationState.NONE;

            case SUCCESS:
                return AuthenticationState.SUCCESS;

            case FAILED:
                return AuthenticationState.FAILED;

            // Reached only if the internal enum has a constant beyond NONE, SUCCESS and FAILED;
            // such a value maps to null.
            default:
                return null;
        }
    }


    /**
     * Converts an internal device into an API device.
     *
     * @param userDirectoryDevice   internal device agent
     * @return an API device understood by the client, or null if none is given
     */
    public static Device toDevice( UserDirectoryDeviceAgent userDirectoryDevice )
    {
        // The Device is built before the null check, but on a null agent the method returns null,
        // not this empty object.
        final Device device = new Device();
        if ( userDirectoryDevice != null )
        {
            device._name = userDirectoryDevice.name;
            device._iconUrl = userDirectoryDevice.iconUrl;
            // Any nonzero currentCode, not only 1, marks the device as current; only 0 marks it as
            // not current.
            if ( userDirectoryDevice.currentCode == 0 )
            {
                device._isCurrent = false;
            }
            else
            {
                device._isCurrent = true;
            }
            device._key = userDirectoryDevice.key;
            device._lastSyncDate = userDirectoryDevice.lastSyncDate;
        }
        else
        {
            return null;
        }
        return device;
    }


    /**
     * Converts an internal storage into an API storage.
     *
     * @param rawStorage   internal storage
     * @return an API storage understood by the client
     */
    public static Storage toStorage( UserStorage rawStorage )
    {
        // Unlike toDevice, a null input does not give null: the caller gets a Storage whose fields
        // keep their initial values.
        final Storage storage = new Storage();
        if ( rawStorage != null )
        {
            storage._availableSpace = rawStorage.availableSpace;
            storage._usedSpace = rawStorage.occupiedSpace;
            // _datas is assigned only when the internal list is non-null. A storage without a list
            // therefore leaves _datas untouched, while an empty list gives an empty ArrayList.
            if ( rawStorage.dataList != null )
            {
                storage._datas = new ArrayList<>();
                for ( final UserData data : rawStorage.dataList )
                {
                    // Data is an inner class of Storage, so each item must be created through the
                    // owning storage instance with storage.new.
                    final Storage.Data userData = storage.new Data();
                    userData._number = data.number;
                    userData._usedSpace = data.occupiedSpace;
                    final UserStorage.Type storageDataType = data.storageType;
                    // An item whose type has no API counterpart is still added, with a null _type.
                    userData._type = convertToStorageDataType( storageDataType );
                    storage._datas.add( userData );
                }
            }
        }
        return storage;
    }


    /**
     * Gets an API storage data type from an internal storage type.
     *
     * @param internalStorageType   internal storage type
     * @return an API storage data type understood by the client
     */
    private static Storage.Type convertToStorageDataType( UserStorage.Type internalStorageType )
    {
        // Maps each internal storage type to the API constant of the same name, with one case per
        // constant.
        Storage.Type type;
        // A null internalStorageType makes this switch throw NullPointerException. The exception
        // propagates out of toStorage and stops the whole conversion.
        switch ( internalStorageType )
        {
            case AUDIO:
                type = Storage.Type.AUDIO;
                break;

            case CALLLOG:
                type = Storage.Type.CALLLOG;
                break;

            case CONTACT:
                type = Storage.Type.CONTACT;
                break;

            case CONTACT_NO_ACCOUNT:
                type = Storage.Type.CONTACT_NO_ACCOUNT;
                break;

            case EVENT:
                type = Storage.Type.EVENT;
                break;

            case IMAGE:
                type = Storage.Type.IMAGE;
                break;

            case MMS:
                type = Storage.Type.MMS;
                break;

            case SMS:
                type = Storage.Type.SMS;
                break;

            case TRASH:
                type = Storage.Type.TRASH;
                break;

            case VIDEO:
                type = Storage.Type.VIDEO;
                break;

            case DOC:
                type = Storage.Type.DOC;
                break;

            case MULTIMEDIA:
                type = Storage.Type.MULTIMEDIA;
                break;

            case ALL:
                type = Storage.Type.ALL;
                break;

            // Any internal type without a case here is logged as an error under the service's tag
            // and returned as null, so a new internal type needs a matching case to reach clients.
            default:
                type = null;
                Log.e( CoreConfig.serviceName, "UserDirectoryApiTools - getStorageDataType: Type not declared in API: " + internalStorageType );
                break;
        }
        return type;
    }
}
