/*
 * Turns an incoming push message body into notifications for the PushNotificationManager. onCreate
 * must run first: it stores the context and fills _syncModes, a table from sync type codes ("1" to
 * "6", "100", "101") to mode numbers, whose defaults the connectorsDefinition map can override.
 * handleMessage parses the body with BSmsParser and acts on the parsed command: it passes
 * connector syncs to onAlert, or dispatches a SettingsParameters or CommandParameters object. If
 * parsing fails, it dispatches the raw SmsParameters as a text message. onAlert turns connector
 * entries into parallel database and mode arrays and dispatches one SyncParameters object.
 */
package com.vallevel.service.pushnotification.listener;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.pushnotification.PushNotificationManager;
import com.vallevel.service.pushnotification.PushNotificationManager.PushNotificationCommand;
import com.vallevel.service.pushnotification.parameters.CommandParameters;
import com.vallevel.service.pushnotification.parameters.SettingsParameters;
import com.vallevel.service.pushnotification.parameters.SmsParameters;
import com.vallevel.service.pushnotification.parameters.SyncParameters;
import com.vallevel.service.pushnotification.parser.BSmsParser;
import com.vallevel.service.pushnotification.parser.BSmsParser.BConnectorSync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class BAbstractDataListener {
    
    private final static String TAG = "BAbstractDataListener - ";
    private static final boolean LOCAL_DEBUG =  false;
    
    protected Context _context = null;
    protected PushNotificationManager _pushNotificationManager;
    /**
     * Keyed by the sync type code as a string and valued by the mode number that onAlert sends for
     * that type; empty until onCreate runs.
     */
    protected Map<String, Integer>  _syncModes = new HashMap<String, Integer>();
    
    /**
     * Defaults are written before the overrides, so any key that is present and non-empty in
     * connectorsDefinition replaces its default, while absent or empty keys keep it. Example:
     * TWO_WAY_SYNC="210" sets "1" to 210, while a missing SLOW_SYNC leaves "2" at 201. A
     * non-numeric value makes Integer.valueOf throw NumberFormatException out of this method,
     * which leaves the entries after it at their defaults.
     */
    public void onCreate(Context context, Map<String, String> connectorsDefinition){
        if(LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "onCreate");
        _context = context;
        
        // Default syncs Mode
        _syncModes.put("1", 200);
        _syncModes.put("2", 201);
        _syncModes.put("3", 202);
        _syncModes.put("4", 203);
        _syncModes.put("5", 204);
        _syncModes.put("6", 205);
        _syncModes.put("100", 202);
        _syncModes.put("101", 205);
        
        
        // Other syncs Mode
        String cfg_syncModes_twoWay = connectorsDefinition.get("TWO_WAY_SYNC");
        if(!TextUtils.isEmpty(cfg_syncModes_twoWay)){
            if(LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "onCreate - SyncModes_TWO_WAY_SYNC=" + cfg_syncModes_twoWay);
            _syncModes.put("1", Integer.valueOf(cfg_syncModes_twoWay));
        }
        String cfg_syncModes_slow = connectorsDefinition.get("SLOW_SYNC");
        if(!TextUtils.isEmpty(cfg_syncModes_slow)){
            if(LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "onCreate - SyncModes_SLOW_SYNC=" + cfg_syncModes_slow);
            _syncModes.put("2", Integer.valueOf(cfg_syncModes_slow));
        }
        String cfg_syncModes_oneWayClient = connectorsDefinition.get("ONE_WAY_CLIENT");
        if(!TextUtils.isEmpty(cfg_syncModes_oneWayClient)){
            if(LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "onCreate - SyncModes_ONE_WAY_CLIENT=" + cfg_syncModes_oneWayClient);
            _syncModes.put("3", Integer.valueOf(cfg_syncModes_oneWayClient));
        }
        String cfg_syncModes_refreshClient = connectorsDefinition.get("REFRESH_CLIENT");
        if(!TextUtils.isEmpty(cfg_syncModes_refreshClient)){
            if(LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "onCreate - SyncModes_REFRESH_CLIENT=" + cfg_syncModes_refreshClient);
            _syncModes.put("4", Integer.valueOf(cfg_syncModes_refreshClient));
        }
        String cfg_syncModes_oneWayServer = connectorsDefinition.get("ONE_WAY_SERVER");
        if(!TextUtils.isEmpty(cfg_syncModes_oneWayServer)){
            if(LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "onCreate - SyncModes_ONE_WAY_SERVER=" + cfg_syncModes_oneWayServer);
            _syncModes.put("5", Integer.valueOf(cfg_syncModes_oneWayServer));
        }
        String cfg_syncModes_refreshServer = connectorsDefinition.get("REFRESH_SERVER");
        if(!TextUtils.isEmpty(cfg_syncModes_refreshServer)){
            if(LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "onCreate - SyncModes_REFRESH_SERVER=" + cfg_syncModes_refreshServer);
            _syncModes.put("6", Integer.valueOf(cfg_syncModes_refreshServer));
        }
        String cfg_syncModes_backup = connectorsDefinition.get("BACKUP");
        if(!TextUtils.isEmpty(cfg_syncModes_backup)){
            if(LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "onCreate - SyncModes_BACKUP=" + cfg_syncModes_backup);
            _syncModes.put("100", Integer.valueOf(cfg_syncModes_backup));
        }
        String cfg_syncModes_restore = connectorsDefinition.get("RESTORE");
        if(!TextUtils.isEmpty(cfg_syncModes_restore)){
            if(LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "onCreate - SyncModes_RESTORE=" + cfg_syncModes_restore);
            _syncModes.put("101", Integer.valueOf(cfg_syncModes_restore));
        }
    }
    
    /**
     * Returns true only when the body parsed, whatever the command; a null argument or an unparsed
     * body returns false. A parsed SYNC with no connectors, or a command not listed in the switch,
     * dispatches nothing yet still returns true.
     */
    public boolean handleMessage(SmsParameters smsParameters) {
        if(smsParameters == null){
            Log.e(CoreConfig.serviceName, TAG + "handleMessage - invalid paramater: ");
            return false;
        }
        
        if (CoreConfig.DEBUG) Log.d(CoreConfig.serviceName, TAG + "handleMessage - messageBody: " +  smsParameters.messageBody);
        // A new parser is built for each message, so no parsed fields carry over from an earlier
        // message.
        BSmsParser parser = new BSmsParser();
        // A StringIndexOutOfBoundsException from a malformed body is logged and swallowed; the
        // parser's parsed flag then decides which branch runs.
        try {
            parser.setCurrentMessage(smsParameters.messageBody);
        } catch (StringIndexOutOfBoundsException e1) {
            Log.e(CoreConfig.serviceName, TAG + "parse exception " + e1);
        }
        // Parsed messages are dispatched with OMA_SAN; only the unparsed branch switches to
        // VOX_SAN.
        PushNotificationManager.PushNotificationTransport transport = PushNotificationManager.PushNotificationTransport.OMA_SAN;
        if(parser.parsed) {
            if(LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "handleMessage - parsed message");
            switch (parser.command) {
            case SYNC: {
                // onAlert is only called when the parser counted at least one connector.
                if (parser.connectorCount > 0) {
                    onAlert(parser.connectorSyncs);
                }
                break;
            }
            case SYNC_SETTINGS: {
                // Copies the parser's global settings and schedule fields one to one;
                // scheduleValue2 becomes the day of week and scheduleValue3 the day of month.
                SettingsParameters settingsParameters = new SettingsParameters();
                settingsParameters.login = parser.globalSetting0;
                settingsParameters.password = parser.globalSetting1;
                settingsParameters.serverUrl = parser.globalSetting2;
                settingsParameters.roamingMode = parser.globalFlag;
                settingsParameters.scheduleMode = parser.scheduleType;
                settingsParameters.scheduleDayOfWeek = parser.scheduleValue2;
                settingsParameters.scheduleDayOfMonth = parser.scheduleValue3;
                settingsParameters.databaseIds = parser.databaseIds;
                settingsParameters.databaseZeroIds = parser.databaseZeroIds;
                _pushNotificationManager.dispatchNotification(PushNotificationCommand.SYNC_SETTINGS, transport, settingsParameters);
                break;
            }
            case COMMAND_UNKNOWN: {
                CommandParameters commandParameters = new CommandParameters();
                commandParameters.commandType = parser.commandType;
                commandParameters.commandArgument = parser.commandArgument;
                // option is set to 1 for every command that arrives through this path.
                commandParameters.option = 1;
                commandParameters.commandParams= parser.commandParams;
                _pushNotificationManager.dispatchNotification(PushNotificationCommand.COMMAND, transport , commandParameters);
                break;
            }
            default:
                break;
            }
            return true;
        } else {
            transport = PushNotificationManager.PushNotificationTransport.VOX_SAN;
            // The received SmsParameters object is passed on unchanged, so its text can be handled
            // as a plain message.
            _pushNotificationManager.dispatchNotification(PushNotificationCommand.MESSAGE_TEXT, transport, smsParameters);
        }
        return false;
    }
    
    /**
     * Builds two parallel lists, cDbList and cModeList, holding one mode entry for each database
     * entry, then copies them into int arrays for a single SYNC dispatch. Types 1 to 6 select a
     * mode from _syncModes; types 100 to 102 set syncTag instead. A non-null syncTag makes the
     * dispatch carry mainType and null syncModes.
     */
    protected void onAlert(BConnectorSync[] connectorSyncs) {
        if(LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "onAlert");

        Map<String ,Integer> syncMode  = _syncModes;
        // _syncModes is filled by onCreate, so an empty map here means no type can be mapped and
        // nothing is dispatched.
        if (syncMode == null) {
            Log.e(CoreConfig.serviceName, TAG + "onAlert: syncMode is null.");
        } else if (syncMode.isEmpty()) {
            Log.e(CoreConfig.serviceName, TAG + "onAlert: syncMode is empty.");
        } else {
            ArrayList<Integer> cModeList = new ArrayList<Integer>(connectorSyncs.length);
            ArrayList<Integer> cDbList = new ArrayList<Integer>(connectorSyncs.length);
            Integer modeId = null;
            String syncTag = null;
            int[] modes = null;
            for (int i = 0; i < connectorSyncs.length; i++) {
                if(LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "onAlert : connector[" + i + "] syncMainType="+connectorSyncs[i].syncMainType);
                switch (connectorSyncs[i].syncMainType) {
                    case 1:
                        if(LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "onAlert : connector[" + i + "] = TWO WAY Sync");
                        modeId = _syncModes.get("1");
                        break;
                    case 2:
                        if(LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "onAlert : connector[" + i + "] = SLOW SYNC");
                        modeId = _syncModes.get("2");
                        break;
                    case 3:
                        if(LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "onAlert : connector[" + i + "] = ONE WAY CLIENT");
                        modeId = _syncModes.get("3");
                        break;
                    case 4:
                        if(LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "onAlert : connector[" + i + "] = REFRESH CLIENT");
                        modeId = _syncModes.get("4");
                        break;
                    case 5:
                        if(LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "onAlert : connector[" + i + "] = ONE WAY SERVER");
                        modeId = _syncModes.get("5");
                        break;
                    case 6:
                        if(LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "onAlert : connector[" + i + "] = REFRESH SERVER");
                        modeId = _syncModes.get("6");
                        break;
                    case 100:
                        if(LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "onAlert : connector[" + i + "] = BACKUP");
                        syncTag = "backup";
                        break;
                    case 101:
                        if(LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "onAlert : connector[" + i + "] = RESTORE");
                        syncTag = "restore";
                        break;
                    case 102:
                        if(LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "onAlert : connector[" + i + "] = SYNC");
                        syncTag = "sync";
                        break;
                    default:
                        if(LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "onAlert : connector[" + i + "] = PROPRIETARY " + connectorSyncs[i].syncMainType);
                }
                // A type with no mode found gives 0. Example: syncMainType 3 with the defaults
                // gives modeId 202, so mode is 202.
                int mode = 0;
                if(modeId != null){
                    mode = modeId;
                }
                // Each connector adds one or two database ids, each paired with the same mode.
                // Example: connectorId 0x2 adds getConnectorId(0x2), which is 0x800; 0xE08F adds
                // both 0x2 and 0x800; ids not listed add nothing and are only logged.
                switch (connectorSyncs[i].connectorId) {
                // Id 0x1 maps to database 2 through a one-element array.
                case 0x1:
                    int[] dbs = new int[1];
                    dbs[0] = 2;
                    for (int j = 0; j < dbs.length; j++) {
                        cDbList.add(dbs[j]);
                        cModeList.add(mode);
                    }
                    break;
                case 0x2:
                case 0x0004:
                case 0x0006:
                case 0x0010:
                case 0x0080:
                case 0x2000:
                case 0x4000:
                case 0x8000:
                    cDbList.add(getConnectorId(connectorSyncs[i].connectorId));
                    cModeList.add(mode);
                    break;
                case 0xE08F: // all connectors
                    cDbList.add(0x2);
                    cModeList.add(mode);
                    cDbList.add(0x800);
                    cModeList.add(mode);
                    break;
                default:
                    Log.e(CoreConfig.serviceName, TAG + "onAlert: database not supported");
                    break;
                }
            }
            int arrayLength = 0;
            // arrayLength stays 0 when no connector matched a supported id, which leads to the
            // warning branch and no dispatch.
            if (cDbList.size() > 0){
                arrayLength = cDbList.size();
            }
            int[] databases = null;
            if(arrayLength > 0){
                databases = new int[arrayLength];
                modes = new int[arrayLength];
                int i = 0;
                // j and i advance together, so databases[k] and modes[k] take the same position
                // from both lists and stay paired.
                for (int j = 0; j < cDbList.size(); j++) {
                    databases[i] = cDbList.get(j);
                    modes[i] = cModeList.get(j);
                    if (CoreConfig.DEBUG) Log.d(CoreConfig.serviceName, TAG + "onAlert db : " + databases[i] + " mode : " + modes[i]);
                    i++;
                }
                if(databases.length > 0 && databases.length != i){
                    int[] _tmp_databases = new int[i];
                    int[] _tmp_modes = new int[i];
                    System.arraycopy(databases, 0, _tmp_databases, 0, i);
                    System.arraycopy(modes, 0, _tmp_modes, 0, i);
                    databases = _tmp_databases;
                    modes = _tmp_modes;
                }
                SyncParameters syncParameters = new SyncParameters();
                // syncCommand, syncType and the three flags are fixed values for every
                // push-triggered sync.
                syncParameters.syncCommand = 1;
                syncParameters.dbIds = databases;
                syncParameters.mainType = syncTag;
                syncParameters.syncModes = (syncTag == null) ? modes : null; //if sync uses syncTag, modes must be null.
                syncParameters.flagD = false;
                syncParameters.syncType = 3;
                syncParameters.flagF = false;
                syncParameters.flagG = false;
                
                PushNotificationManager.PushNotificationTransport transport = PushNotificationManager.PushNotificationTransport.OMA_SAN;
                _pushNotificationManager.dispatchNotification(PushNotificationCommand.SYNC, transport , syncParameters);
            } else {
                Log.w(CoreConfig.serviceName, TAG + "onAlert: nothing to sync");
            }
        }
    }
        
    /**
     * Maps a connector id to a database id: 0x1 and 0xE08F give 2, 0x2 gives 0x800, and any other
     * value gives 0.
     */
    private int getConnectorId(int db){
        if(LOCAL_DEBUG) Log.d(CoreConfig.serviceName, TAG + "getConnectorId for db " + db);
        switch (db) {
        case 0x1:
            return 2;
        case 0x2:
            return 0x800;
        case 0xE08F:
            return 2;
        }
        return 0;
    }
}
