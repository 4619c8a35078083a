/*
 * Drives SMS reminders end to end under Robolectric. device() grants the SMS, contacts and
 * phone-state permissions, stores SIM slot 1 with a matching subscription id 1, and seeds two
 * contacts into ContactsStandIn. smsReminder() builds a reminder through the editor and
 * ContactSelector screens and reads it back from ReminderDatabase. fire() schedules the reminder
 * and sends the last alarm's PendingIntent by hand, and reportSent() replays the sent broadcast
 * for each contact not yet sent, so tests call them in the order build, fire, report. SMS
 * assertions read the shadow SmsManager for subscription 1, the subscription set up in device().
 */
package LR

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.ContactsContract
import android.telephony.SmsManager
import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.preference.PreferenceManager
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.Receivers.OnReminderSmsReceiver
import com.welrolix.LifeReminders.Services.ReminderScheduler
import com.welrolix.LifeReminders.UI.ContactSelector
import com.welrolix.LifeReminders.UI.ReminderEditor
import com.welrolix.LifeReminders.Utils.Core.ContactItem
import device.ContactsStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** SMS reminders: picking their contacts, sending when they fire, the sent reports, retries. */
@RunWith(RobolectricTestRunner::class)
class SmsReminderTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun device() {
        // Granted before any screen is built, so the editor, the selector and the sender all run
        // with these permissions from the start of each test.
        shadowOf(context as Application).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE)
        // Makes the package manager report SMS capability, which the sending path can check before
        // it texts anyone.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true)
        // The SIM slot chosen in the settings, and its subscription.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_current_sim", "1").commit()
        // A single active subscription with id 1 in slot 1. It pairs with the "1" stored in
        // pref_current_sim, and the assertions pass the same id to createForSubscriptionId.
        shadowOf(context.getSystemService(android.telephony.SubscriptionManager::class.java)).setActiveSubscriptionInfoList(listOf(
            org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(1).buildSubscriptionInfo()))
        // Registers ContactsStandIn under ContactsContract.AUTHORITY, so every contacts query made
        // through the content resolver lands on its in-memory list. This must run before contact()
        // inserts anything.
        Robolectric.setupContentProvider(ContactsStandIn::class.java, ContactsContract.AUTHORITY)
        // Both seeded numbers are in international form. Their insertion order decides which
        // contacts sit in rows 0 and 1 of the selector list.
        for ((name, number) in listOf("Ann Lee" to "+15550101", "Bob Ray" to "+15550102")) contact(name, number)
    }

    /**
     * Inserts one contact row. The name splits at its first space into given and family, so a
     * two-word name gives one word to each. The lookup key is "key-" followed by the number.
     */
    private fun contact(name: String, number: String) {
        context.contentResolver.insert(ContactsContract.Contacts.CONTENT_URI, ContentValues().apply {
            put(ContactsContract.Contacts.DISPLAY_NAME, name)
            // "given", "family" and "number" are plain keys that the provider copies into its name
            // and phone data rows.
            put("given", name.substringBefore(" "))
            put("family", name.substringAfter(" "))
            put("number", number)
            put(ContactsContract.Contacts.LOOKUP_KEY, "key-$number")
        })
    }

    /**
     * Runs every task queued on the paused main looper. Helpers call it after clicks, broadcasts
     * and alarms so the app's posted work is finished before anything is asserted.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** An SMS reminder to Ann and Bob, made in the editor with the contacts picked in ContactSelector. */
    private fun smsReminder(): Reminder {
        // Starts the editor with the create-SMS action, which is why the saved reminder is
        // expected to have the SMS action type.
        val editor = Robolectric.buildActivity(ReminderEditor::class.java,
            Intent("com.welrolix.reminder.ACTION_CREATE_SMS_REMINDER").setClass(context, ReminderEditor::class.java)).setup().get()
        // The [FIRST_NAME] placeholder is expected to become each contact's given name when the
        // reminder fires.
        editor.findViewById<EditText>(R.id.editLabel).setText("Happy birthday [FIRST_NAME]")
        editor.findViewById<View>(R.id.btnContacts).performClick()
        // The contacts button must have started an activity for a result. Its intent is reused
        // both to build the selector and to route the result back to the editor.
        val pick = shadowOf(editor).nextStartedActivityForResult
        val selector = Robolectric.buildActivity(ContactSelector::class.java, pick.intent).setup().get()
        val list = selector.findViewById<ListView>(android.R.id.list)
        // Clicks rows 0 and 1, which selects both seeded contacts. getView builds a fresh row view
        // for each click.
        for (row in 0..1) list.performItemClick(list.adapter.getView(row, null, list), row, 0)
        shadowOf(selector).clickMenuItem(R.id.menu_save)
        // Activities built separately by Robolectric do not pass results to each other, so the
        // selector's result code and intent are handed to the editor here.
        shadowOf(editor).receiveResult(pick.intent, shadowOf(selector).resultCode, shadowOf(selector).resultIntent)
        shadowOf(editor).clickMenuItem(R.id.menu_save)
        idle()
        // single() fails unless saving left exactly one active reminder.
        return ReminderDatabase.instance.getActiveReminders(context, false).single()
    }

    /** The radio's report on each message the app sent, through the app's own sent PendingIntent. */
    private fun reportSent(reminder: Reminder, resultCode: Int) {
        // Sends one report per contact still marked not sent. The intent must match the app's own
        // sent intent in action, receiver, data URI and type, or FLAG_NO_CREATE returns null and
        // the !! fails the test.
        for (contact in ReminderDatabase.getNotSentContactsForReminder(context, reminder.id)) {
            val sent = Intent(context, OnReminderSmsReceiver::class.java).setAction("com.welrolix.sendsms.SMS_SENT")
                .setDataAndType(contact.getContentUri(), "vnd.android.cursor.item/vnd.welrolix.reminder")
            PendingIntent.getBroadcast(context, 0, sent, PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE)!!
                .send(context, resultCode, null)
            idle()
        }
    }

    /**
     * Schedules the reminder, then fires the operation of the most recently scheduled alarm
     * instead of waiting for its time. This relies on scheduleReminder adding the last alarm in
     * the list.
     */
    private fun fire(reminder: Reminder) {
        ReminderScheduler.getInstance().scheduleReminder(context, reminder, false)
        shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms.last().operation!!.send()
        idle()
    }

    @Test
    fun pickedContactsComeBackToTheEditorAndAreSaved() {
        val reminder = smsReminder()
        assertEquals(Reminder.TYPE_EVENT_ACTION_SMS, reminder.actionType)
        assertEquals(2, reminder.toSend)
        // Sorting by number keeps the check independent of the order the contacts were stored in.
        // The first and last names come from the provider's given and family columns.
        val saved = ReminderDatabase.getAllContactsForReminder(context, reminder.id).sortedBy { it.contactInfo }
        assertEquals(listOf("+15550101", "+15550102"), saved.map { it.contactInfo })
        assertEquals(listOf("Ann" to "Lee", "Bob" to "Ray"), saved.map { it.firstName to it.lastName })

        // Short numbers have no normalized form; each of them is still listed.
        contact("Cy Day", "12345")
        contact("Di Orr", "6789")
        // Opened with no intent. The expected count of 4 is the two seeded contacts plus the two
        // short-number contacts just added.
        val selector = Robolectric.buildActivity(ContactSelector::class.java).setup().get()
        assertEquals(4, selector.findViewById<ListView>(android.R.id.list).adapter.count)
    }

    @Test
    fun aFiredSmsReminderTextsEachContactAndIsDoneWhenAllAreSent() {
        val reminder = smsReminder()
        fire(reminder)
        // Only the last message is visible, so parts[0] may be either contact's personalised text.
        val last = shadowOf(context.getSystemService(SmsManager::class.java).createForSubscriptionId(1)).lastSentMultipartTextMessageParams
        assertTrue(last.parts[0] in listOf("Happy birthday Ann", "Happy birthday Bob"))
        // Both contacts stay not sent until their sent reports arrive.
        assertEquals(2, ReminderDatabase.getNotSentContactsForReminder(context, reminder.id).size)

        reportSent(reminder, Activity.RESULT_OK)
        val contacts = ReminderDatabase.getAllContactsForReminder(context, reminder.id)
        assertEquals(listOf(ContactItem.STATUS_SENT, ContactItem.STATUS_SENT), contacts.map { it.status })
        // Gives work still running after the last report half a second of real time, then runs
        // anything it posted to the main looper before the status is read.
        Thread.sleep(500)
        idle()
        assertEquals(Reminder.EVENT_STATUS_CLOSED, ReminderDatabase.instance.getReminderByUri(context, reminder.getUri())!!.status)
    }

    @Test
    fun aFailedSendIsRetriedThenTheReminderIsClosedWithItsError() {
        // The try count must be stored before the reminder is built and fired.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_SMS_Tries", "2").commit()
        val reminder = smsReminder()
        val manager = shadowOf(context.getSystemService(SmsManager::class.java).createForSubscriptionId(1))
        fire(reminder)
        // A no-service result on both messages should leave the reminder snoozed with a readable
        // error, and both contacts failed.
        reportSent(reminder, SmsManager.RESULT_ERROR_NO_SERVICE)
        var stored = ReminderDatabase.instance.getReminderByUri(context, reminder.getUri())!!
        assertEquals("Failed because service is currently unavailable", stored.errorMsg)
        assertTrue(stored.isSnoozed)
        assertEquals(listOf(ContactItem.STATUS_FAILED, ContactItem.STATUS_FAILED),
            ReminderDatabase.getAllContactsForReminder(context, reminder.id).map { it.status })

        // Clearing the last message lets the next assertion prove that the retry really sent
        // again.
        manager.clearLastSentMultipartTextMessageParams()
        // Fires the stored copy, which carries the snoozed state written by the failed first try.
        fire(stored)
        assertTrue(manager.lastSentMultipartTextMessageParams != null)
        reportSent(reminder, SmsManager.RESULT_ERROR_NO_SERVICE)

        // This is a third firing after two failed tries with the try count set to 2, and it is
        // expected to close the reminder.
        fire(ReminderDatabase.instance.getReminderByUri(context, reminder.getUri())!!)
        Thread.sleep(500)
        idle()
        stored = ReminderDatabase.instance.getReminderByUri(context, reminder.getUri())!!
        assertEquals(Reminder.EVENT_STATUS_CLOSED, stored.status)
    }
}
