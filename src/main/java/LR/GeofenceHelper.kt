/*
 * Registers and unregisters location geofences for reminders through the Play services geofencing
 * client, which delivers events as broadcasts to GeofenceBroadcastReceiver. addGeofence removes
 * the fence instead when the reminder is closed or deleted. Both calls return before reaching the
 * client unless the reminder fires on a geofence event. Results arrive asynchronously: the
 * returned Boolean only says a request was sent, and the task listeners log success or failure
 * with the reminder's label.
 */
package LR

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.welrolix.LifeReminders.Receivers.GeofenceBroadcastReceiver

class GeofenceHelper(context: Context) {
    @JvmField
    val context: Context
    @JvmField
    var client: GeofencingClient
    private fun dispatchAddSuccess(localcallback: Function1<Void?, Unit>, result: Void?) {
        localcallback.invoke(result)
    }

    private fun logAddFailure(reminder: Reminder, e: Exception) {
        Logger.log("LRGeoHelper", "FAILED adding : " + reminder.label)
    }

    private fun dispatchRemoveSuccess(localcallback: Function1<Void?, Unit>, result: Void?) {
        localcallback.invoke(result)
    }

    private fun logRemoveFailure(reminder: Reminder, e: Exception) {
        Logger.log("LRGeoHelper", "FAILED removing : " + reminder.label)
    }

    /**
     * Returns false when the reminder is closed, deleted, not geofence-triggered or has a
     * non-positive radius. Returns true once the add request is issued, before it is known to
     * succeed.
     */
    fun addGeofence(reminder: Reminder): Boolean {
        if (reminder.isStatusClosed || reminder.isDeleted) {
            removeGeofence(reminder)
            return false
        } else {
            val intent = Intent(context.applicationContext, GeofenceBroadcastReceiver::class.java)
            intent.action = "com.welrolix.LifeReminders.Services.ACTION_GEOFENCE_RECEIVER"
            // Request code 0 and one fixed action give every reminder the same PendingIntent;
            // FLAG_UPDATE_CURRENT updates that one instead of creating another. It is mutable, as
            // location services fill the geofence event into it.
            val pendingIntent: PendingIntent = PendingIntent.getBroadcast(
                    context, 0, intent,
                    DeviceCapabilities.mutableFlags(PendingIntent.FLAG_UPDATE_CURRENT))

            // 3: the reminder fires on a geofence event
            if (reminder.fireEventOn != 3) return false
            if (reminder.locRadius <= 0) return false
            // An arriving reminder maps to GEOFENCE_TRANSITION_ENTER (1), a leaving one to
            // GEOFENCE_TRANSITION_EXIT (2).
            val geoTransitionType = if (reminder.isLocationArriving) 1 else 2
            // The initial trigger is the opposite constant: an arriving reminder gets
            // INITIAL_TRIGGER_EXIT (2), a leaving one INITIAL_TRIGGER_ENTER (1).
            val geoInitialTrigger = if (!reminder.isLocationArriving) 1 else 2

            val expirationDuration = Geofence.NEVER_EXPIRE
            // The reminder uid becomes the request id, which removeGeofence later passes to remove
            // the same fence; a null uid throws here.
            val geofence = Geofence.Builder().setRequestId(reminder.uid!!)
                    .setCircularRegion(reminder.locLat, reminder.locLgt, reminder.locRadius)
                    .setLoiteringDelay(2000)
                    .setExpirationDuration(expirationDuration.toLong())
                    .setTransitionTypes(geoTransitionType)
                    .build()
            val request: GeofencingRequest = GeofencingRequest.Builder().apply {
                setInitialTrigger(geoInitialTrigger)
                addGeofence(geofence)
            }.build()
            val task = client.addGeofences(request, pendingIntent)
            if (task != null) {
                val callback = AddSuccessCallback(reminder)
                task.addOnSuccessListener { result -> dispatchAddSuccess(callback, result) }
                task.addOnFailureListener { e -> logAddFailure(reminder, e) }
            }
            return true
        }
    }

    /**
     * Returns false without contacting the client unless the reminder fires on a geofence event;
     * otherwise returns true once the removal request is issued.
     */
    fun removeGeofence(reminder: Reminder): Boolean {
        if (reminder.fireEventOn != 3) return false
        val task = client.removeGeofences(listOf(reminder.uid))
        if (task != null) {
            val callback = RemoveSuccessCallback(reminder)
            task.addOnSuccessListener { result -> dispatchRemoveSuccess(callback, result) }
            task.addOnFailureListener { e -> logRemoveFailure(reminder, e) }
        }
        return true
    }

    /**
     * Logs with the reminder's label when the add task succeeds; the Void result is not used.
     */
    internal class AddSuccessCallback(private val reminder: Reminder) : Function1<Void?, Unit> {
        fun logAddSuccess(result: Void?) {
            Logger.log("LRGeoHelper", "Success adding : " + reminder.label)
        }

        override fun invoke(result: Void?) {
            logAddSuccess(result)
        }
    }

    internal class RemoveSuccessCallback(private val reminder: Reminder) : Function1<Void?, Unit> {
        fun logRemoveSuccess(result: Void?) {
            Logger.log("LRGeoHelper", "Success Removed : " + reminder.label)
        }

        override fun invoke(result: Void?) {
            logRemoveSuccess(result)
        }
    }

    init {
        this.context = context
        client = LocationServices.getGeofencingClient(context)
    }

    companion object
}
