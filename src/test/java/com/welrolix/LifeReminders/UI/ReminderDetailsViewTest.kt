/*
 * Tests the reminder details screen. reminder() inserts rows straight into ReminderDatabase,
 * open() shows ReminderDetailsView for a reminder's URI, click() and confirm() press its buttons
 * and dialogs, and reload() and alarms() read back the stored row and the scheduled trigger times.
 * Every reminder is scheduled two hours ahead, so skipping, snoozing or dismissing changes a time
 * or status the tests can compute. settle() runs after each click and confirm, before anything is
 * asserted.
 */
package com.welrolix.LifeReminders.UI

import LR.Reminder
import LR.ReminderDatabase
import LR.SelectedContactList
import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Telephony
import android.telephony.SmsManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.Utils.Core.ContactItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import com.welrolix.LifeReminders.settle
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTelephony
import java.util.Calendar

/** The details screen of one reminder and each of its actions. */
@RunWith(RobolectricTestRunner::class)
class ReminderDetailsViewTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * One hour in milliseconds, the unit for all schedule arithmetic here.
     */
    private val hour = 3600000L


    /**
     * With a contact, the reminder gets a name, the number and toSend of 1, plus one ContactItem
     * row with an empty lookup key. Tests treat repeatUnit 2 as daily, since skip is expected to
     * move it by 24 hours.
     */
    private fun reminder(label: String, actionType: Int = Reminder.TYPE_EVENT_ACTION_SHOW, repeatUnit: Int = 0, contact: String? = null): Reminder {
        val reminder = Reminder()
        reminder.label = label
        reminder.fireEventOn = Reminder.EVENT_FIRE_ON_ALARM
        reminder.status = Reminder.EVENT_STATUS_OPEN
        reminder.actionType = actionType
        reminder.setSheduleTimeValue(System.currentTimeMillis() + 2 * hour)
        reminder.setRepeatUnitId(repeatUnit)
        if (contact != null) {
            reminder.contactInfo = contact
            reminder.contactName = "Ann"
            reminder.toSend = 1
        }
        // The id comes from the last path segment of the inserted row's URI. It must be set before
        // the contact row is stored, because ContactItem links to it.
        reminder.id = ReminderDatabase.insertReminder(context, reminder).lastPathSegment!!.toInt()
        if (contact != null) {
            val item = ContactItem()
            item.setContactName("Ann")
            item.setContactInfo(contact)
            item.setLookupKey("")
            item.setReminderId(reminder.id)
            ReminderDatabase.insertContact(context, item)
        }
        return reminder
    }

    /**
     * Opens the screen with ACTION_VIEW on the reminder's URI and runs setup(), so the activity is
     * created, started and resumed.
     */
    private fun open(reminder: Reminder): ReminderDetailsView =
        Robolectric.buildActivity(ReminderDetailsView::class.java, Intent(Intent.ACTION_VIEW, reminder.getUri())).setup().get()

    private fun click(details: ReminderDetailsView, id: Int) {
        details.findViewById<View>(id).performClick()
        settle()
    }

    /**
     * Presses the positive button of the latest platform AlertDialog, which is the one opened by
     * the preceding click.
     */
    private fun confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
    }

    private fun reload(reminder: Reminder) = ReminderDatabase.instance.getReminderByUri(context, reminder.getUri())

    /**
     * Trigger times of every alarm scheduled so far, which tests compare against a reminder's
     * sheduleTime.
     */
    private fun alarms() = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms.map { it.triggerAtTime }

    private fun grant(vararg permissions: String) = shadowOf(context as Application).grantPermissions(*permissions)

    @Test
    fun showsTheReminderAndOpensTheEditorTheCopyAndTheContactsList() {
        val sms = reminder("Text Ann", Reminder.TYPE_EVENT_ACTION_SMS, contact = "+15550101")
        var details = open(sms)
        assertEquals("Text Ann", details.findViewById<TextView>(R.id.txtLabel).text.toString())
        // The call button is hidden for an SMS reminder.
        assertEquals(View.GONE, details.findViewById<View>(R.id.btnCall).visibility)

        // Edit and duplicate must each start ReminderEditor with the reminder's URI and finish the
        // details screen. A fresh screen is therefore opened before the next button is tried.
        for ((button, action) in listOf(R.id.btnEdit to Intent.ACTION_EDIT, R.id.btnDuplicate to "com.welrolix.reminder.ACTION_DUPLICATE_REMINDER")) {
            click(details, button)
            val started = shadowOf(details).nextStartedActivity
            assertEquals(ReminderEditor::class.java.name, started.component!!.className)
            assertEquals(action, started.action)
            assertEquals(sms.getUri(), started.data)
            assertTrue(details.isFinishing)
            details = open(sms)
        }

        click(details, R.id.btnContacts)
        val started = shadowOf(details).nextStartedActivity
        assertEquals("com.welrolix.reminder.ACTION_VIEW", started.action)
        // SelectedContactList shows its list as the first child of the content view. Each row
        // reads name, number in brackets, then status, which is waiting because nothing has been
        // sent.
        val contacts = Robolectric.buildActivity(SelectedContactList::class.java, started).setup().get()
            .findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        assertEquals("Ann (+15550101) - waiting", contacts.adapter.getItem(0))
    }

    @Test
    fun aRepeatingReminderShowsItsUntilLineOnlyWithAnEndDate() {
        // A daily reminder without an end date hides the until line.
        val daily = reminder("Water plants", repeatUnit = 2)
        assertEquals(View.GONE, open(daily).findViewById<View>(R.id.txtRepeatEnd).visibility)
        val ending = reload(daily)!!
        ending.hasSheduleEndTime = true
        // The end is set one week after the first time. The until line is only checked for that
        // date's year, formatted in the default time zone.
        ending.setSheduleEndTimeValue(ending.sheduleTime + 7 * 24 * hour)
        ReminderDatabase.updateReminder(context, ending)
        val until = open(daily).findViewById<TextView>(R.id.txtRepeatEnd)
        assertEquals(View.VISIBLE, until.visibility)
        assertTrue(until.text.contains(java.text.SimpleDateFormat("yyyy").format(java.util.Date(ending.sheduleEndTime))))
    }

    @Test
    fun skipKeepsAClosedCopyAndMovesTheReminderToItsNextDay() {
        val daily = reminder("Water plants", repeatUnit = 2)
        // Skip, once confirmed, should move the reminder 24 hours ahead while keeping it open,
        // schedule an alarm at the new time, and leave one finished reminder at the old time.
        click(open(daily), R.id.btnSkip)
        confirm()
        val moved = reload(daily)!!
        assertEquals(daily.sheduleTime + 24 * hour, moved.sheduleTime)
        assertEquals(Reminder.EVENT_STATUS_OPEN, moved.status)
        assertTrue(alarms().contains(moved.sheduleTime))
        val closed = ReminderDatabase.instance.getFinishedReminderUris(context)
        assertEquals(1, closed.size)
        // closed[0] is that kept copy, and it holds the skipped occurrence's time.
        assertEquals(daily.sheduleTime, ReminderDatabase.instance.getReminderByUri(context, closed[0])!!.sheduleTime)
    }

    @Test
    fun deleteRemovesTheReminderAndItsAlarmAndDismissClosesIt() {
        val gone = reminder("Old")
        // The alarm is scheduled directly so that delete has an alarm to cancel.
        com.welrolix.LifeReminders.Services.ReminderScheduler.getInstance().scheduleReminder(context, gone, false)
        assertTrue(alarms().contains(gone.sheduleTime))
        click(open(gone), R.id.btnDelete)
        confirm()
        assertNull(reload(gone))
        assertFalse(alarms().contains(gone.sheduleTime))

        val done = reminder("Done")
        // Dismiss opens no confirmation here, so only an extra settle() follows.
        click(open(done), R.id.btnDismiss)
        settle()
        assertEquals(Reminder.EVENT_STATUS_CLOSED, reload(done)!!.status)

        // Don't repeat, confirmed, closes a repeating reminder instead of moving it on.
        val daily = reminder("Daily", repeatUnit = 2)
        val details = open(daily)
        // This dialog is an AppCompat AlertDialog rather than a platform one, so ShadowAlertDialog
        // cannot return it and ShadowDialog's latest dialog is cast instead.
        click(details, R.id.chkDontRepeat)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        click(details, R.id.btnDismiss)
        assertEquals(Reminder.EVENT_STATUS_CLOSED, reload(daily)!!.status)
    }

    @Test
    fun snoozeDialogSnoozesByAPresetAndByACustomAmount() {
        val later = reminder("Later")
        var details = open(later)
        click(details, R.id.btnSnooze)
        // The snooze dialog is a fragment tagged "fragment_alert". btnT1 is expected to snooze
        // about 5 minutes ahead, with a 2-minute tolerance because the current time is read after
        // the click.
        var dialog = details.supportFragmentManager.findFragmentByTag("fragment_alert") as ReminderListeners
        dialog.requireView().findViewById<View>(R.id.btnT1).performClick()
        settle()
        var snoozed = reload(later)!!
        assertTrue(snoozed.isSnoozed)
        assertTrue(Math.abs(snoozed.sheduleTime - (System.currentTimeMillis() + 5 * 60000)) < 2 * 60000)

        details = open(later)
        click(details, R.id.btnSnooze)
        dialog = details.supportFragmentManager.findFragmentByTag("fragment_alert") as ReminderListeners
        // A quantity of 3 with spinner position 1 is expected to snooze 3 hours, so position 1 is
        // the hour unit in this spinner.
        dialog.requireView().findViewById<EditText>(R.id.txtQte).setText("3")
        dialog.requireView().findViewById<Spinner>(R.id.spinnerTimeUnit).setSelection(1)
        val set = dialog.requireView().findViewById<View>(R.id.btnSet)
        // The button must actually be shown and laid out, because performClick would also work on
        // a hidden view.
        assertTrue(set.isShown && set.width > 0)
        set.performClick()
        settle()
        snoozed = reload(later)!!
        assertTrue(Math.abs(snoozed.sheduleTime - (System.currentTimeMillis() + 3 * hour)) < 2 * 60000)
        assertTrue(alarms().contains(snoozed.sheduleTime))
    }

    @Test
    fun callDialsTheContactAndCallAndCloseAlsoClosesTheReminder() {
        val call = reminder("Call Bob", Reminder.TYPE_EVENT_ACTION_CALL, contact = "+15550102")
        grant(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS)
        var details = open(call)
        click(details, R.id.btnCall)
        // The call intent is started through the application, so it is read from the application's
        // shadow, not the activity's. A plain call leaves the reminder open.
        var started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, started.action)
        assertEquals("tel:+15550102", started.dataString)
        assertEquals(Reminder.EVENT_STATUS_OPEN, reload(call)!!.status)

        details = open(call)
        // Call-and-close starts the same call and also closes the reminder.
        click(details, R.id.btnCallClose)
        started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, started.action)
        settle()
        assertEquals(Reminder.EVENT_STATUS_CLOSED, reload(call)!!.status)
    }

    @Test
    fun sendOpensTheComposerOrSendsDirectlyAsTheDefaultSmsApp() {
        // The first case runs while the app is not the default SMS app: send opens the composer
        // with the label as its body and nothing goes out through SmsManager.
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS)
        val sms = reminder("Happy birthday", Reminder.TYPE_EVENT_ACTION_SMS, contact = "+15550103")
        val details = open(sms)
        click(details, R.id.btnSend)
        val started = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, started.action)
        assertEquals("smsto:+15550103", started.dataString)
        assertEquals("Happy birthday", started.getStringExtra("sms_body"))
        assertNull(shadowOf(SmsManager.getDefault()).lastSentMultipartTextMessageParams)

        val direct = reminder("See you", Reminder.TYPE_EVENT_ACTION_SMS, contact = "+15550104")
        // Making the app the default SMS package, along with the telephony feature, SIM preference
        // and subscription, makes send text the number directly on subscription 1 with the label
        // as a single part.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(context.packageName)
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_current_sim", "1").commit()
        shadowOf(context.getSystemService(android.telephony.SubscriptionManager::class.java)).setActiveSubscriptionInfoList(listOf(
            org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(1).buildSubscriptionInfo()))
        val directDetails = open(direct)
        click(directDetails, R.id.btnSend)
        val sent = shadowOf(directDetails.getSystemService(SmsManager::class.java).createForSubscriptionId(1)).lastSentMultipartTextMessageParams
        assertEquals("+15550104", sent.destinationAddress)
        assertEquals(listOf("See you"), sent.parts)
    }

    @Test
    fun aLocationReminderShowsItsPlaceOnTheMap() {
        // Location permissions are granted before the stored reminder is switched to a location
        // trigger with a place name, coordinates and radius. The map camera is expected to centre
        // on that latitude.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val place = reminder("Buy bread")
        val stored = reload(place)!!
        stored.fireEventOn = Reminder.EVENT_FIRE_ON_LOCATION
        stored.locName = "Bakery"
        stored.locLat = 48.85
        stored.locLgt = 2.35
        stored.locRadius = 150f
        ReminderDatabase.updateReminder(context, stored)
        val details = open(stored)
        assertTrue(details.findViewById<TextView>(R.id.txtLocation).text.contains("Bakery"))
        assertEquals(48.85, details.googleMap!!.cameraTarget.latitude, 0.001)
        // Declining the background location asked for next keeps the map shown.
        details.onRequestPermissionsResult(5007, arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(details.isFinishing)
    }
}
