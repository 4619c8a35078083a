/*
 * Robolectric tests for the notification offered after a phone call. call() sends an off-hook
 * broadcast and then an idle broadcast, and idles the main looper after each so they are handled
 * in that order. With the setting on, an offer is posted with id -4, its content intent opens the
 * editor for a call reminder, and sending the single scheduled alarm removes the offer and leaves
 * no alarm. The phone-state permission is granted before each test.
 */
package com.welrolix.LifeReminders.Receivers

import LR.Reminder
import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.telephony.TelephonyManager
import androidx.preference.PreferenceManager
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.UI.ReminderEditor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** After a phone call, the offer to create a reminder about it. */
@RunWith(RobolectricTestRunner::class)
class CallLogReminderTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))

    @Before
    fun phoneStatePermission() = shadowOf(context as Application).grantPermissions(Manifest.permission.READ_PHONE_STATE)

    /**
     * Going off-hook and then idle is the sequence of a call that has ended.
     */
    private fun call() {
        for (state in listOf(TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE)) {
            context.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .setPackage(context.packageName).putExtra(TelephonyManager.EXTRA_STATE, state))
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun anEndedCallOffersACallReminderUntilItsAlarmRemovesTheOffer() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_create_call_reminder", true).commit()
        call()
        // The offer is expected to have notification id -4.
        val offer = notifications.getNotification(-4)
        assertEquals(context.getString(R.string.create_call_reminder_from_log), offer.extras.getString(Notification.EXTRA_TITLE))

        val open = shadowOf(offer.contentIntent).savedIntent
        assertEquals("com.welrolix.reminder.CREATE_FROM_CALLLOG", open.action)
        // The saved intent carries the create-from-call-log action. setClass targets it at
        // ReminderEditor explicitly, so the activity can be built from it.
        val editor = Robolectric.buildActivity(ReminderEditor::class.java, open.setClass(context, ReminderEditor::class.java)).setup().get()
        assertEquals(Reminder.TYPE_EVENT_ACTION_CALL, editor.mCurrentEvent.actionType)

        // single() expects exactly one alarm after the call. Sending it must clear both the offer
        // and the alarm list.
        val alarm = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(notifications.getNotification(-4))
        assertEquals(0, shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms.size)
    }

    @Test
    fun nothingIsOfferedWithTheSettingOff() {
        // The setting is not written here, so the default is in force and no offer may appear.
        call()
        assertNull(notifications.getNotification(-4))
    }
}
