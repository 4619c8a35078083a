/*
 * Handles incoming cloud-messaging intents on IntentService's worker thread. Send-error and
 * deleted-messages types produce a notification and a toast. Regular "gcm" messages carry a
 * msg_type extra that either shows a global notification or, for do_sync, checks the sender's
 * registration ID and parcel ID against stored state to start either a sync or a registration
 * update. Every path ends by passing the intent to GcmBroadcastReceiver.completeWakefulIntent.
 */
package com.welrolix.LifeReminders.Services;

import LR.ParcelState;
import LR.SyncHelper;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.welrolix.LifeReminders.R;
import com.welrolix.LifeReminders.Receivers.GcmBroadcastReceiver;
import com.welrolix.LifeReminders.UI.Main;
import com.welrolix.LifeReminders.Utils.Core.UserEntry;
import com.welrolix.LifeReminders.Utils.Sync.ExecUpdateRegistrationIdService;

public class GcmIntentService extends IntentService {


    final String tag = "GcmIntentService";
    private NotificationManager notificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    Handler handler;

    {
        handler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm =
                GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Intents with no extras skip all handling but still reach the completion call at the end.
        if (null != extras && !extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                showNotification("Send error: " + extras.toString());
                Toast.makeText(getApplicationContext(), "Got Error type, doing sync", Toast.LENGTH_SHORT).show();
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                Toast.makeText(getApplicationContext(), "Got Delete Type, doing sync", Toast.LENGTH_SHORT).show();
                showNotification("Deleted messages on server: "
                        + extras.toString());
            } else if ("gcm".equals(messageType)) {

                String msgType = extras.getString("msg_type");
                String parcelID = extras.getString("parcel_id");
                String msgToDisplay = extras.getString("msg");
                String regID = extras.getString("reg_id");

                // A message without msg_type is dropped, but completeWakefulIntent is still called
                // before the early return.
                if (msgType == null) {
                    GcmBroadcastReceiver.completeWakefulIntent(intent);
                    return;
                }

                Context context = this.getApplicationContext();

                // Message type vars
                final String do_sync = "do_sync";
                final String global_notif = "global_notif";


                UserEntry userEntry = new UserEntry();
                userEntry.load(context);

                if (msgType.equals(global_notif)) {
                    showNotification(msgToDisplay);
                } else {

                    if (msgType.equals(do_sync)) {

                        // When no registration ID is stored yet, the incoming one is saved, so the
                        // comparison below then matches it.
                        if (userEntry.getRegistrationId().equals("")) {
                            userEntry.setRegistrationId(regID);
                            userEntry.save(context);
                        }

                        // A sync runs only when the IDs match and the parcel ID differs from the
                        // last one handled, e.g. last p1 and incoming p2 records p2 and syncs. A
                        // mismatched ID or a repeated parcel ID instead starts the registration
                        // update with the incoming reg_id.
                        if (userEntry.getRegistrationId().equals(regID) && !ParcelState.lastParcelId.equals(parcelID)) {
                            ParcelState.lastParcelId = parcelID;
                            SyncHelper.requestSync(context);
                        } else {
                            Intent regIntent = new Intent(context, ExecUpdateRegistrationIdService.class);
                            regIntent.putExtra(ExecUpdateRegistrationIdService.EXTRA_UPDATE_REGISTRATION, true);
                            regIntent.putExtra(ExecUpdateRegistrationIdService.EXTRA_REGISTRATION_ID, regID); // New Registration ID
                            context.startService(regIntent);
                        }
                    }
                }
            }
        }
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Uses notification id 1 each time, so a new notification replaces the previous one; tapping
     * it opens Main.
     */
    private void showNotification(String content) {

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this,
                Main.class), 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_launcher_v2)
                .setContentTitle("Life Reminders Global")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setContentText(content);

        builder.setContentIntent(intent);

        notificationManager.notify(1, builder.build());
    }
}
