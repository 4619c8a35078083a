/*
 * Turns a geofence transition broadcast into background work. The Play services event is read from
 * the intent. When it has no error and names triggering geofences, it is converted to a
 * serializable form and encoded as JSON with Gson. That JSON is handed to GeofenceTransitionWorker
 * as input data through a one-time WorkManager request. A missing event, an event with an error,
 * or one without triggering geofences enqueues nothing.
 */
package com.welrolix.LifeReminders.Receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import LR.SerializableGeofencingEvent
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.android.gms.location.GeofencingEvent
import com.google.gson.Gson
import com.welrolix.LifeReminders.Workers.GeofenceTransitionWorker

class GeofenceBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val geofencingEvent = GeofencingEvent.fromIntent(intent)
        if (geofencingEvent == null) return

        if (geofencingEvent.hasError()) {
            // location services error: nothing to do
        } else {
            val triggeringGeofences = geofencingEvent.triggeringGeofences

            triggeringGeofences?.let {
                val event = SerializableGeofencingEvent.fromEvent(geofencingEvent)
                val parametersJson = Gson().toJson(event)
                val inputData = GeofenceTransitionWorker.buildInputData(parametersJson)
                val req = OneTimeWorkRequest.Builder(GeofenceTransitionWorker::class.java).setInputData(inputData).build()
                WorkManager.getInstance(context).enqueue(req)
            }
        }
    }

    companion object
}
