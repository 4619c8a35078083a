/*
 * Reacts to Firebase Cloud Messaging. Remote-config pushes mark the cached config stale and queue
 * a refetch, while data messages carrying a new parcel id trigger a sync. On a new token it
 * registers the token through RegistrationUpdater and subscribes to the REMOTE_CONFIG_PUSH topic
 * that the sender check looks for.
 */
package com.welrolix.LifeReminders.Services

import androidx.preference.PreferenceManager
import LR.AppState
import LR.RegistrationUpdater
import LR.SyncStatus
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.welrolix.LifeReminders.Utils.RemoteConfig.RemoteConfigFetcherWorker

class MyFcmListenerService : FirebaseMessagingService() {
    /**
     * Called when message is received.
     *
     * @param message the received message, either a remote config push or a data message.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        // A null sender becomes empty, which fails the contains check and falls through to the
        // data branch.
        val from = message.from ?: ""
        if (from.contains("REMOTE_CONFIG_PUSH")) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            val edit = prefs.edit()
            edit.putBoolean("remote_config_stale", true).apply()
            RemoteConfigFetcherWorker.enqueue(this)
        } else {
            val data = message.data
            if (data.isEmpty()) {
                return
            }
            // A message without a parcel_id asks for nothing.
            val parcelId2 = data["parcel_id"] ?: return
            // Only a changed parcel id is stored and triggers a sync, so repeats of the same id
            // are ignored.
            if (AppState.getParcelId() != parcelId2) {
                AppState.setParcelId(parcelId2)
                SyncStatus.requestSync(this, true)
            }
        }
    }

    /**
     * Called when the messaging token is refreshed.
     */
    override fun onNewToken(s: String) {
        super.onNewToken(s)

        sendTokenToServer(s)
        FirebaseMessaging.getInstance().subscribeToTopic("REMOTE_CONFIG_PUSH")
    }

    fun sendTokenToServer(token: String?) {
        val updater = RegistrationUpdater()
        val registrationId = SyncStatus.buildRegistrationId(this, token)
        updater.updateRegistration(applicationContext, registrationId, token)
    }
}
