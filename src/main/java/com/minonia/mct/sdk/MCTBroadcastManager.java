package com.minonia.mct.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The SDK's broadcasts: status and command intents go through the app's LocalBroadcastManager;
 * "global" receivers are registered on the context itself. Callers use both the static form and
 * getInstance(context).x(...), so every member is static and getInstance only sets the context.
 */
public class MCTBroadcastManager {
    private static final MCTBroadcastManager instance = new MCTBroadcastManager();
    private static Context context;

    private MCTBroadcastManager() {
    }

    public static synchronized void init(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static MCTBroadcastManager getInstance(Context ctx) {
        init(ctx);
        return instance;
    }

    private static LocalBroadcastManager local() {
        return LocalBroadcastManager.getInstance(context);
    }

    public static boolean sendBroadcast(Intent intent) {
        return context != null && local().sendBroadcast(intent);
    }

    public static void sendBroadcastSync(Intent intent) {
        if (context != null) {
            local().sendBroadcastSync(intent);
        }
    }

    public static boolean sendLocalBroadcast(Intent intent) {
        return sendBroadcast(intent);
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        local().registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        local().unregisterReceiver(receiver);
    }

    public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(receiver, filter);
    }

    public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
        unregisterReceiver(receiver);
    }

    public static void registerGlobalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregisterGlobalReceiver(BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }
}
