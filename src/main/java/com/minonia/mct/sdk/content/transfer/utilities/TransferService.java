/*
 * Bound Android service that hands clients the binder built by a ServiceWrapper around itself.
 * When MctUtils.isNotR2g reports false, binding also posts a transfer notification and moves the
 * service to the foreground under the id RestoreManager gives. A notification channel is created
 * first when the app targets Android O or later. On destruction the service asks that same binder
 * to stop its server before the superclass tears the service down, so the binder must implement
 * TransferServiceRemoteInterface or the cast fails.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.minonia.mct.sdk.R;
import com.minonia.mct.sdk.content.restore.RestoreManager;
import com.minonia.mct.utils.MctUtils;

public class TransferService extends Service {
    /**
     * Wrapper for the service interface.
     */
    private final IBinder binder = new ServiceWrapper(this).binder;

    @Override
    public IBinder onBind(final Intent intent) {
        // The notification path runs only when isNotR2g is false; otherwise onBind just returns
        // the binder and the service stays in the background.
        if (!MctUtils.isNotR2g(getApplicationContext())) {
            String NOTIFICATION_CHANNEL_ID = getApplicationContext().getString(R.string.transfer_channel);
            Intent notificationIntent = new Intent(getApplicationContext(), TransferService.class);
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder;
            // The check uses the app's target SDK, not the device's version, so
            // createNotificationChannel runs only for apps targeting O or later.
            if (MctUtils.isTargetSdkAtLeast(Build.VERSION_CODES.O, getApplicationContext())) {
                CharSequence name = getApplicationContext().getString(R.string.transfer_channel_name);
                String description = getApplicationContext().getString(R.string.transfer_channel);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
                mChannel.setDescription(description);
                notificationManager.createNotificationChannel(mChannel);
                // setContentIntent is called twice here, and the later call wins, so the builder
                // ends up holding pendingIntent.
                builder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                        .setContentTitle(getApplicationContext().getString(R.string.transfer_notification_title))
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT))
                        .setAutoCancel(false)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(pendingIntent)
                        .setChannelId(NOTIFICATION_CHANNEL_ID);
            } else {

                builder = new NotificationCompat.Builder(getApplicationContext())
                        .setContentTitle(getApplicationContext().getString(R.string.transfer_notification_title))
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT))
                        .setAutoCancel(false)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(pendingIntent);
            }
            Notification notification = builder.build();
            Context context = getApplicationContext();
            Intent notificationClick = new Intent();

            // Replaces the content intent after build, so a tap fires this PendingIntent with an
            // empty Intent; request code 0 with FLAG_UPDATE_CURRENT updates any matching earlier
            // PendingIntent instead of creating a new one.
            notification.contentIntent = PendingIntent.getActivity(context, 0, notificationClick, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // notify and startForeground get the same id, so the foreground notification replaces
            // the one just posted rather than adding a second.
            mNotificationManager.notify(RestoreManager.getNotificationId(getApplicationContext(), false), notification);
            startForeground(RestoreManager.getNotificationId(getApplicationContext(), false), notification);
        }
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // Returns the default start mode from Service; a started (not bound) service does no extra
        // work here.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The server behind the binder is stopped before super.onDestroy; a RemoteException is
        // only logged, so destruction still completes.
        try {
            ((TransferServiceRemoteInterface) binder).stopServer();
        } catch (RemoteException e) {
            Log.e("TransferService", "stopServer()", e);
        }
        super.onDestroy();
    }
}
