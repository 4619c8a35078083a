/*
 * Robolectric tests that follow a reminder from its alarm to the notification, the popup and its
 * buttons, rescheduling, speech, boot and a dismissed notification. Reminders are inserted and
 * reloaded through ReminderDatabase and scheduled with ReminderScheduler. They are fired by
 * sending the PendingIntent that the shadow AlarmManager holds for the reminder's URI and time,
 * and settle() then lets the resulting work run. Started activities are drained in order from the
 * shadow Application, and the popup is built from the intent that started it. Preferences are
 * committed before the alarm is sent, so each setting is in place when it fires.
 */
package com.welrolix.LifeReminders.Receivers

import LR.AppState
import LR.Reminder
import LR.ReminderDatabase
import android.app.AlarmManager
import android.app.Application
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.EditText
import androidx.preference.PreferenceManager
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.Services.ReminderScheduler
import com.welrolix.LifeReminders.UI.Main
import com.welrolix.LifeReminders.UI.ReminderEditor
import com.welrolix.LifeReminders.UI.ReminderListeners
import com.welrolix.LifeReminders.UI.ReminderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import com.welrolix.LifeReminders.settle
import com.welrolix.LifeReminders.eventually
import com.welrolix.LifeReminders.useFreshWorkManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Locale

/** A reminder's alarm fires: notification, popup and its buttons, rescheduling, speech. */
@RunWith(RobolectricTestRunner::class)
class AlarmChainTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * One hour in milliseconds.
     */
    private val hour = 3600000L
    private val alarmManager = context.getSystemService(AlarmManager::class.java)

    @Before
    fun freshWorkManager() = useFreshWorkManager(context)



    /**
     * commit() writes synchronously, so the value is already stored when the next line fires an
     * alarm.
     */
    private fun setting(key: String, value: Boolean) =
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit()

    /**
     * By default the reminder is due an hour from now. Its id is taken from the insert URI's last
     * segment so that getUri() on this object addresses the new row for the reload.
     */
    private fun reminder(label: String, repeatUnit: Int = 0, at: Long = System.currentTimeMillis() + hour): Reminder {
        val reminder = Reminder()
        reminder.label = label
        reminder.fireEventOn = Reminder.EVENT_FIRE_ON_ALARM
        reminder.status = Reminder.EVENT_STATUS_OPEN
        reminder.actionType = Reminder.TYPE_EVENT_ACTION_SHOW
        reminder.setSheduleTimeValue(at)
        reminder.setRepeatUnitId(repeatUnit)
        reminder.id = ReminderDatabase.insertReminder(context, reminder).lastPathSegment!!.toInt()
        return ReminderDatabase.instance.getReminderByUri(context, reminder.getUri())!!
    }

    private fun reload(reminder: Reminder) = ReminderDatabase.instance.getReminderByUri(context, reminder.getUri())

    /** Schedules the reminder and fires its alarm as the alarm manager would. */
    private fun fire(reminder: Reminder) {
        // The alarm registered here is the one sendAlarm then looks up by time and URI.
        ReminderScheduler.getInstance().scheduleReminder(context, reminder, false)
        sendAlarm(reminder, reminder.sheduleTime)
    }

    /** Fires the reminder's alarm set for [time], as the alarm manager would. */
    private fun sendAlarm(reminder: Reminder, time: Long) {
        // single() fails when no alarm, or more than one alarm, matches both the trigger time and
        // the reminder's URI. The URI tells apart reminders due at the same time.
        shadowOf(alarmManager).scheduledAlarms
            .single { it.triggerAtTime == time && shadowOf(it.operation).savedIntent.data == reminder.getUri() }.operation!!.send()
        settle()
    }

    /** The screens started since the last look, in order. */
    private fun started() = generateSequence { shadowOf(context as Application).nextStartedActivity }

    /**
     * A notification without a title yields null here.
     */
    private fun notificationTitles() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getString(Notification.EXTRA_TITLE) }

    private fun openPopup(): ReminderView {
        // Any activities started before the popup are consumed and dropped.
        val started = started().first { it.component!!.className == ReminderView::class.java.name }
        // The popup shows over the lock screen, the case its setting is for.
        shadowOf(context.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        // The popup is built from the intent that really started it and is taken through create,
        // start and resume.
        return Robolectric.buildActivity(ReminderView::class.java, started).setup().get()
    }

    /** The popup that the reminder's alarm opens, with the popup setting on. */
    private fun firedPopup(reminder: Reminder): ReminderView {
        setting("pref_notification_enable_notification_popup", true)
        fire(reminder)
        return openPopup()
    }

    @Test
    fun alarmPostsTheNotificationOpensThePopupAndDoneMovesARepeatingReminderOn() {
        setting("pref_notification_enable_notification_popup", true)
        // Its alarm fires at its time, a moment ago.
        val daily = reminder("Take pills", repeatUnit = 2, at = System.currentTimeMillis() - 60000)
        fire(daily)
        assertTrue(notificationTitles().contains("Take pills"))

        val popup = openPopup()
        popup.findViewById<View>(R.id.btnDone).performClick()
        // The update runs after the click, so the reload is retried through eventually until the
        // schedule has moved by 24 * 3600000 ms, one day, from the original time.
        val moved = eventually { reload(daily)!!.also { assertEquals(daily.sheduleTime + 24 * hour, it.sheduleTime) } }
        assertEquals(Reminder.EVENT_STATUS_OPEN, moved.status)
        // The moved reminder must have a new alarm at its new time.
        assertTrue(shadowOf(alarmManager).scheduledAlarms.any { it.triggerAtTime == moved.sheduleTime })
        assertTrue(popup.isFinishing)
    }

    @Test
    fun stopRepeatingConfirmedInThePopupClosesARepeatingReminderOnDone() {
        val daily = reminder("Take pills", repeatUnit = 2, at = System.currentTimeMillis() - 60000)
        val popup = firedPopup(daily)
        // Ticking the box opens a confirmation dialog, and its positive button is pressed. Only
        // after that does Done close the repeating reminder instead of moving it to its next day.
        popup.findViewById<View>(R.id.chkMarkClosed).performClick()
        settle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        popup.findViewById<View>(R.id.btnDone).performClick()
        eventually { assertEquals(Reminder.EVENT_STATUS_CLOSED, reload(daily)!!.status) }
    }

    /** A reminder made from Main's New item in the editor, saved, and the alarm at [time] fired. */
    private fun fromEditor(label: String, preAlarm: String, time: (Reminder) -> Long): Reminder {
        val main = Robolectric.buildActivity(Main::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.menu_new_reminder)
        val editor = Robolectric.buildActivity(ReminderEditor::class.java, shadowOf(main).nextStartedActivity).setup().get()
        editor.findViewById<EditText>(R.id.editLabel).setText(label)
        editor.findViewById<EditText>(R.id.editPreAlarm).setText(preAlarm)
        shadowOf(editor).clickMenuItem(R.id.menu_save)
        settle()
        // single() needs the label to be unique among the active reminders.
        val saved = ReminderDatabase.instance.getActiveReminders(context, false).single { it.label == label }
        sendAlarm(saved, time(saved))
        return saved
    }

    /**
     * Like started(), this drains the queue, so each call sees only screens started since the last
     * one.
     */
    private fun startedScreens() = started().map { it.component!!.className }.toList()

    @Test
    fun aGeneralReminderFromTheEditorAlertsAsTheSettingsSay() {
        setting("pref_notification_enable_notification_popup", true)
        setting("pref_text2speech_read", true)
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault())
        fromEditor("Stretch", "") { it.sheduleTime }
        val manager = context.getSystemService(NotificationManager::class.java)
        val posted = shadowOf(manager).allNotifications.single { it.extras.getString(Notification.EXTRA_TITLE) == "Stretch" }
        // The channel the alarm posted on must have an importance above low.
        assertTrue(manager.getNotificationChannel(posted.channelId).importance > NotificationManager.IMPORTANCE_LOW)
        assertTrue(startedScreens().contains(ReminderView::class.java.name))
        eventually {
            val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()!!
            // The test calls the init listener with SUCCESS itself. After that, the label is
            // expected as the last spoken text.
            shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
            assertEquals("Stretch", shadowOf(tts).lastSpokenText)
        }

        // The call on the line above already drained the first popup. So this check sees only the
        // screens started by the second alarm, which was fired with the popup setting off.
        setting("pref_notification_enable_notification_popup", false)
        fromEditor("Walk", "") { it.sheduleTime }
        assertFalse(startedScreens().contains(ReminderView::class.java.name))
    }

    @Test
    fun aPreAlarmOpensThePopupInItsPreAlarmForm() {
        setting("pref_notification_enable_notification_popup", true)
        // The alarm fired here is the pre-alarm at paTime, not the main schedule time.
        val meeting = fromEditor("Meeting", "15") { it.paTime }
        val popup = openPopup()
        assertEquals(View.VISIBLE, popup.findViewById<View>(R.id.txtPreAlarm).visibility)
        assertEquals(View.GONE, popup.findViewById<View>(R.id.btnSnooze).visibility)
        // Closing the pre-alarm popup leaves the reminder open, and its main alarm at sheduleTime
        // stays scheduled.
        popup.findViewById<View>(R.id.btnPreAlarmClose).performClick()
        settle()
        assertTrue(popup.isFinishing)
        assertEquals(Reminder.EVENT_STATUS_OPEN, reload(meeting)!!.status)
        assertTrue(shadowOf(alarmManager).scheduledAlarms.any { it.triggerAtTime == meeting.sheduleTime })
    }

    @Test
    fun doneOnAReminderDeletedMeanwhileLeavesNoUpdateRunning() {
        val gone = reminder("Gone")
        val popup = firedPopup(gone)
        // The row is deleted after the popup opened and before Done is pressed.
        context.contentResolver.delete(gone.getUri()!!, null, null)
        popup.findViewById<View>(R.id.btnDone).performClick()
        settle()
        // After Done on the missing row, nothing is still marked as syncing.
        assertFalse(AppState.isSyncing())
    }

    @Test
    fun popupSnoozesAndDismisses() {
        setting("pref_notification_enable_notification_popup", true)
        val nap = reminder("Nap")
        fire(nap)
        var popup = openPopup()
        popup.findViewById<View>(R.id.btnSnooze).performClick()
        settle()
        // Snooze opens a fragment tagged fragment_alert, and btnT1 picks one of its snooze
        // choices.
        val dialog = popup.supportFragmentManager.findFragmentByTag("fragment_alert") as ReminderListeners
        dialog.requireView().findViewById<View>(R.id.btnT1).performClick()
        eventually { assertTrue(reload(nap)!!.isSnoozed) }

        val call = reminder("Dentist")
        fire(call)
        popup = openPopup()
        // Close only ends the popup, so the reminder stays open.
        popup.findViewById<View>(R.id.btnClose).performClick()
        assertTrue(popup.isFinishing)
        assertEquals(Reminder.EVENT_STATUS_OPEN, reload(call)!!.status)
    }

    @Test
    fun bootReschedulesOpenRemindersAndShowsTheQuickLaunchNotification() {
        setting("pref_shortcut_in_status_bar", true)
        val first = reminder("Pay rent")
        val second = reminder("Call mum", at = System.currentTimeMillis() + 3 * hour)
        // reminder() only inserts rows, so no alarm exists until the boot broadcast reschedules
        // them.
        assertTrue(shadowOf(alarmManager).scheduledAlarms.isEmpty())
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.packageName))
        eventually {
            val times = shadowOf(alarmManager).scheduledAlarms.map { it.triggerAtTime }
            assertTrue(times.containsAll(listOf(first.sheduleTime, second.sheduleTime)))
        }
        // The quick-launch notification is posted with id -5.
        val quickLaunch = shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(-5)
        assertEquals(context.getString(R.string.notification_what_next), quickLaunch.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun textToSpeechSpeaksTheLabelWhenOn() {
        setting("pref_text2speech_read", true)
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault())
        fire(reminder("Water the garden"))
        eventually {
            val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
            assertTrue(tts != null)
            shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
            assertEquals("Water the garden", shadowOf(tts).lastSpokenText)
        }
    }

    @Test
    fun aDismissedNotificationIsPostedAgainUntilTheReminderIsDone() {
        val bills = reminder("Bills")
        fire(bills)
        val manager = context.getSystemService(NotificationManager::class.java)
        // The notification is cleared with cancelAll, and its delete intent is then sent as a user
        // dismissal would send it. The title showing again proves the notification was posted
        // anew.
        val posted = shadowOf(manager).allNotifications.single { it.extras.getString(Notification.EXTRA_TITLE) == "Bills" }
        manager.cancelAll()
        posted.deleteIntent.send()
        settle()
        assertTrue(notificationTitles().contains("Bills"))

        val closed = reload(bills)!!
        // Once the reminder is closed in the database, the same dismissal must not post it again.
        closed.status = Reminder.EVENT_STATUS_CLOSED
        ReminderDatabase.updateReminder(context, closed)
        manager.cancelAll()
        posted.deleteIntent.send()
        settle()
        assertNull(notificationTitles().firstOrNull { it == "Bills" })
    }
}
