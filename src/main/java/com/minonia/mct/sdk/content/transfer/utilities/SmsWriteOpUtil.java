package com.minonia.mct.sdk.content.transfer.utilities;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import java.lang.reflect.Method;

/**
 * Reads and sets the WRITE_SMS app op of this app, which lets it write the SMS provider without
 * being the default SMS app where the platform still allows that (the setter needs a system app).
 */
final class SmsWriteOpUtil {

    private static final int OP_WRITE_SMS = 15;

    private SmsWriteOpUtil() {
    }

    static boolean isWriteEnabled(Context context) {
        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            Object mode = checkOp.invoke(ops, OP_WRITE_SMS, Process.myUid(), context.getPackageName());
            return mode instanceof Integer && (Integer) mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    static boolean setWriteEnabled(Context context, boolean enabled) {
        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method setMode = AppOpsManager.class.getMethod("setMode", int.class, int.class, String.class, int.class);
            setMode.invoke(ops, OP_WRITE_SMS, Process.myUid(), context.getPackageName(),
                    enabled ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
