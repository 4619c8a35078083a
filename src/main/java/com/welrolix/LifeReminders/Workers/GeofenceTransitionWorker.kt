/*
 * Reads a geofencing event that Gson serialized to JSON, placed in the input data by
 * buildInputData, and looks up the reminder whose uid matches each triggering geofence id. Open
 * reminders that wait for this kind of transition are marked triggered and saved. Each one is then
 * sent as a broadcast intent built by ReminderScheduler.buildIntent.
 */
package com.welrolix.LifeReminders.Workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import LR.ReminderDatabase
import LR.SerializableGeofencingEvent
import com.google.android.gms.location.Geofence
import com.google.gson.Gson
import com.welrolix.LifeReminders.Services.ReminderScheduler

/**
 * Fires the location reminders whose geofence saw the transition they wait for.
 */
class GeofenceTransitionWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        // Without the event JSON the work fails at once and asks for no retry.
        val json = inputData.getString(KEY_EVENT) ?: return Result.failure()
        val event = Gson().fromJson(json, SerializableGeofencingEvent::class.java)
        // Any transition other than enter, such as exit or dwell, counts as leaving.
        val arriving = event.geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER
        for (uid in event.triggeringGeofencesIds) {
            val reminder = ReminderDatabase.getReminderByUid(applicationContext, uid, false) ?: continue
            if (reminder.isLocationArriving != arriving || reminder.isStatusClosed) continue
            reminder.isLocationTriggered = true
            ReminderDatabase.updateReminder(applicationContext, reminder)
            applicationContext.sendBroadcast(ReminderScheduler.buildIntent(applicationContext, reminder.id, 0, false))
        }
        return Result.success()
    }

    companion object {
        private const val KEY_EVENT = "geofence_event"

        @JvmStatic
        fun buildInputData(eventJson: String): Data = Data.Builder().putString(KEY_EVENT, eventJson).build()
    }
}
