/*
 * Exposes the push-notification manager to other components as a share object. Callers register or
 * unregister listeners per PushNotificationCommand and can ask for GCM initialisation. Listeners
 * are keyed by the command's ordinal, which is the same key dispatchNotification uses to find
 * them. requestInit delegates to the manager's requestGcmInit, which sends the init command.
 */
package com.vallevel.service.pushnotification;

import com.vallevel.service.BAbstractObserversManager;

import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.BAbstractObserversManager$BObserversManagerShareObject;
import com.vallevel.service.BAbstractObserversManager.INotificationListener;

public class PushNotificationManager$PushNotificationManagerShareObject extends BAbstractObserversManager$BObserversManagerShareObject {
    /**
     * Kept with its concrete type so requestInit can reach manager-specific methods; the base
     * class receives the same object through super.
     */
    final PushNotificationManager manager;

    public PushNotificationManager$PushNotificationManagerShareObject(PushNotificationManager pushNotificationManager, String tag, Object tagObject) {
        super(pushNotificationManager, tag, tagObject);
        this.manager = pushNotificationManager;
    }

    public final void addListener(PushNotificationManager.PushNotificationCommand command, BAbstractObserversManager.INotificationListener listener) {
        // The key is the enum ordinal; for example, MESSAGE_DATA maps to 3. Reordering the enum
        // therefore changes which listeners a command reaches.
        super.registerListener(command.ordinal(), listener);
    }

    public final void removeListener(PushNotificationManager.PushNotificationCommand command, BAbstractObserversManager.INotificationListener listener) {
        super.unregisterListener(command.ordinal(), listener);
    }

    public final void requestInit() {
        if(PushNotificationManager.LOCAL_DEBUG) {
            Log.d(CoreConfig.serviceName, "PushNotificationManager - startAppSkuQuery");
        }
        this.manager.requestGcmInit();
    }
}
