package com.bridato.syncdrive.android.model.permission;

/**
 * The runtime permission groups the app asks for, and the preference keys that record the answers.
 */
public interface PermissionConstant {
    String PRIMARY_PERMISSION_PREF = "primary_permission_checked";
    String SECONDARY_PERMISSION_PREF = "secondary_permission_checked";

    String[] CONTACTS_PERMISSIONS = {"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};
    String[] MESSAGES_PERMISSIONS = {"android.permission.READ_SMS", "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS"};
    String[] CALL_LOG_PERMISSIONS = {"android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG"};
    String[] STORAGE_PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    String[] PHONE_PERMISSIONS = {"android.permission.READ_PHONE_STATE"};
    String[] CALL_PERMISSIONS = {"android.permission.CALL_PHONE"};
    String[] LOCATION_PERMISSIONS = {"android.permission.ACCESS_FINE_LOCATION"};

    String[] DEFAULT_PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};
    String[] GROUP_PERMISSIONS = {"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    String[] SECONDARY_GROUP_PERMISSIONS = {"android.permission.READ_SMS", "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG"};
    String[] REQUIRED_PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    String[] MCT_MANDATORY_PERMISSIONS = STORAGE_PERMISSIONS;
    String[] MCT_STARTUP_PERMISSIONS = STORAGE_PERMISSIONS;
    String[] START_FLOW_PERMISSIONS = STORAGE_PERMISSIONS;
    String[] PAIRING_PERMISSIONS = {"android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION"};
    String[] PERMISSION_MANAGER_REQUESTS_STORAGE = STORAGE_PERMISSIONS;
    String[] PERMISSION_MANAGER_REQUESTS_AUTOENDPOINT = PHONE_PERMISSIONS;
    String[] PERMISSION_MANAGER_REQUESTS_LOCATION_FOR_WIFI_SCAN = LOCATION_PERMISSIONS;
}
