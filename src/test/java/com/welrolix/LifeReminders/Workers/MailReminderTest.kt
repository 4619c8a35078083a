/*
 * Fires mail reminders under Robolectric against a StubServer and checks what reaches it. Before
 * each test a Google account is added and made the mail user, and the app's mail server preference
 * is pointed at the server, whose sentMail map is keyed by sending account. A reminder is stored
 * directly or saved through the editor with a picked contact, then fired by sending its alarm's
 * PendingIntent from the shadow AlarmManager, and must end closed once its mail arrives. With the
 * server stopped the send work must fail and the reminder be snoozed.
 */
package com.welrolix.LifeReminders.Workers

import LR.EventUris
import LR.Preferences
import LR.Reminder
import LR.ReminderDatabase
import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.app.AlarmManager
import android.app.Activity
import android.app.Application
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.provider.ContactsContract
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.welrolix.LifeReminders.UI.ReminderEditor
import device.ContactsStandIn
import androidx.preference.PreferenceManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.Services.ReminderScheduler
import com.welrolix.LifeReminders.UI.Preferences.GmailSettingsActivity
import com.welrolix.LifeReminders.eventually
import com.welrolix.LifeReminders.online
import com.welrolix.LifeReminders.settle
import com.welrolix.LifeReminders.useFreshWorkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Mail reminders: sent through the Gmail API (the stub server here) as the chosen account. */
@RunWith(RobolectricTestRunner::class)
class MailReminderTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = StubServer(0)

    @Before
    fun account() {
        useFreshWorkManager(context)
        online(context)
        shadowOf(AccountManager.get(context)).addAccount(Account("me@gmail.com", "com.google"))
        Preferences.setMailUser(context, "me@gmail.com")
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_mail_server_url", server.url()).commit()
    }

    @After
    fun stop() = server.stop()

    /**
     * Stores a mail reminder due a minute ago, schedules the stored copy and fires its alarm at
     * once, returning the stored copy for later reloads.
     */
    private fun mailReminder(): Reminder {
        val reminder = Reminder()
        reminder.label = "Invoice"
        reminder.comment = "Please send the invoice."
        reminder.contactInfo = "ann@example.com"
        reminder.actionType = Reminder.TYPE_EVENT_ACTION_MAIL
        reminder.fireEventOn = Reminder.EVENT_FIRE_ON_ALARM
        reminder.status = Reminder.EVENT_STATUS_OPEN
        reminder.setSheduleTimeValue(System.currentTimeMillis() - 60000)
        // The insert gives back the new row's URI; its last segment is the id, which getUri needs
        // on the next line.
        reminder.id = ReminderDatabase.insertReminder(context, reminder).lastPathSegment!!.toInt()
        val stored = ReminderDatabase.instance.getReminderByUri(context, reminder.getUri())!!
        ReminderScheduler.getInstance().scheduleReminder(context, stored, false)
        // The alarm is found by the stored schedule time, not the value set above; single throws
        // unless exactly one alarm has it, and sending its PendingIntent fires the reminder.
        shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .single { it.triggerAtTime == stored.sheduleTime }.operation!!.send()
        settle()
        return stored
    }

    /**
     * Rereads the row, since the status and snooze checks need what the database holds now.
     */
    private fun reload(reminder: Reminder) = ReminderDatabase.instance.getReminderByUri(context, reminder.getUri())!!

    @Test
    fun aFiredMailReminderIsSentAsTheChosenAccountAndClosed() {
        val reminder = mailReminder()
        // Exactly one mail must sit under the sending account; single throws on none or on a
        // second.
        val mail = eventually { server.sentMail["me@gmail.com"]!!.single() }
        assertTrue(mail.contains("To: ann@example.com"))
        assertTrue(mail.contains("Subject: Invoice"))
        assertTrue(mail.contains("Please send the invoice."))
        eventually { assertEquals(Reminder.EVENT_STATUS_CLOSED, reload(reminder).status) }
    }

    @Test
    fun aMailReminderFromTheEditorGoesToThePickedContactsAddress() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_CONTACTS)
        // The editor's contact reads reach ContactsStandIn, registered under the contacts
        // authority; the URI inserted next is what the picker hands back below.
        Robolectric.setupContentProvider(ContactsStandIn::class.java, ContactsContract.AUTHORITY)
        val ann = context.contentResolver.insert(ContactsContract.Contacts.CONTENT_URI, ContentValues().apply {
            put(ContactsContract.Contacts.DISPLAY_NAME, "Ann Lee")
            put("number", "+15550101")
            put("email", "ann@example.com")
            put(ContactsContract.Contacts.LOOKUP_KEY, "key-ann")
        })
        val editor = Robolectric.buildActivity(ReminderEditor::class.java, Intent(Intent.ACTION_INSERT,
            ContentUris.withAppendedId(EventUris.CONTENT_URI, 0), context, ReminderEditor::class.java)).setup().get()
        editor.findViewById<EditText>(R.id.editLabel).setText("Invoice")
        // Spinner positions run one below the action type constants.
        editor.findViewById<Spinner>(R.id.spinAction).setSelection(Reminder.TYPE_EVENT_ACTION_MAIL - 1)
        editor.findViewById<View>(R.id.btnContacts).performClick()
        val pick = shadowOf(editor).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The contacts button must have started a pick, answered here with Ann's URI as if she
        // were chosen.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(ann))
        shadowOf(editor).clickMenuItem(R.id.menu_save)
        settle()
        // Found among active reminders by label; its name must come from the contact's display
        // name.
        val saved = ReminderDatabase.instance.getActiveReminders(context, false).single { it.label == "Invoice" }
        assertEquals("Ann Lee", saved.contactName)
        // Fired the same way as in mailReminder.
        shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .single { it.triggerAtTime == saved.sheduleTime }.operation!!.send()
        settle()
        assertTrue(eventually { server.sentMail["me@gmail.com"]!!.single() }.contains("To: ann@example.com"))
        eventually { assertEquals(Reminder.EVENT_STATUS_CLOSED, reload(saved).status) }
    }

    @Test
    fun aFailedSendIsRetriedAndTheReminderSnoozed() {
        // Stopped before the reminder fires, so the send cannot reach it.
        server.stop()
        val reminder = mailReminder()
        eventually {
            // Found by the worker's class name as tag; the work must end FAILED after a single
            // run.
            val work = WorkManager.getInstance(context).getWorkInfosByTag(SendMailWorker::class.java.name).get().single()
            assertEquals(WorkInfo.State.FAILED, work.state)
            assertEquals(1, work.runAttemptCount)
        }
        val snoozed = reload(reminder)
        // Snoozed after the failure, with one error counted.
        assertTrue(snoozed.isSnoozed)
        assertEquals(1, snoozed.sendSmsErrorCount)
    }

    @Test
    fun theAccountScreenListsTheAccountsLabels() {
        val screen = Robolectric.buildActivity(GmailSettingsActivity::class.java,
            Intent("com.welrolix.LifeReminders.EDIT_GMAIL_SETTINGS")).setup().get()
        // Granted after setup, before the account button is pressed.
        shadowOf(screen).grantPermissions("android.permission.GET_ACCOUNTS")
        screen.findViewById<TextView>(R.id.bnSelectAccount).performClick()
        eventually { assertTrue(screen.isFinishing) }
        // Read after the screen finishes: the labels INBOX and SENT, one per line under a heading.
        assertEquals("Data retrieved using the Gmail API:\nINBOX\nSENT", screen.findViewById<TextView>(R.id.lblOutputText).text.toString())
    }
}
