/*
 * A Robolectric test for a location reminder. The reminder is stored and scheduled, and its
 * geofence is checked. An enter transition is then delivered through the geofencing client's
 * pending intent, and the reminder must post its notification and be marked as location triggered.
 * Finally, launchReminderUpdate must close it and remove its geofence.
 */
package com.welrolix.LifeReminders.Receivers

import LR.CallActions
import LR.Reminder
import LR.ReminderDatabase
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.LocationServices
import com.welrolix.LifeReminders.Services.ReminderScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import com.welrolix.LifeReminders.eventually
import com.welrolix.LifeReminders.useFreshWorkManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A location reminder: its geofence, the transition that fires it, and the geofence removed when it is done. */
@RunWith(RobolectricTestRunner::class)
class GeofenceTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * registeredGeofences and pendingIntent are read from this client below, and the geofence is
     * keyed by the reminder's uid.
     */
    private val client = LocationServices.getGeofencingClient(context)

    @Before
    fun freshWorkManager() = useFreshWorkManager(context)


    @Test
    fun arrivingAtThePlaceFiresTheReminderAndDoneRemovesItsGeofence() {
        val reminder = Reminder()
        reminder.label = "Buy bread"
        reminder.status = Reminder.EVENT_STATUS_OPEN
        reminder.fireEventOn = Reminder.EVENT_FIRE_ON_LOCATION
        reminder.locName = "Bakery"
        reminder.locLat = 48.85
        reminder.locLgt = 2.35
        reminder.locRadius = 150f
        val uri = ReminderDatabase.insertReminder(context, reminder)
        val stored = ReminderDatabase.instance.getReminderByUri(context, uri)!!
        ReminderScheduler.getInstance().scheduleReminder(context, stored, false)
        val uid = stored.uid!!
        // The geofence is expected to watch only entering the area.
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, client.registeredGeofences[uid]!!.transitionTypes)

        // The extras name the transition and the triggered ids, so this stored reminder's uid is
        // reported as entered.
        client.pendingIntent.send(context, 0, Intent()
            .putExtra("geofence_transition", Geofence.GEOFENCE_TRANSITION_ENTER).putExtra("geofence_ids", arrayOf(uid)))
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        eventually { assertTrue(notifications.allNotifications.any { it.extras.getString(Notification.EXTRA_TITLE) == "Buy bread" }) }
        assertTrue(ReminderDatabase.instance.getReminderByUri(context, uri)!!.isLocationTriggered)

        // With true, the update is expected to close the reminder and remove its geofence, which
        // is checked below.
        CallActions.launchReminderUpdate(context, uri, true)
        eventually {
            assertFalse(client.registeredGeofences.containsKey(uid))
            assertEquals(Reminder.EVENT_STATUS_CLOSED, ReminderDatabase.instance.getReminderByUri(context, uri)!!.status)
        }
    }
}
