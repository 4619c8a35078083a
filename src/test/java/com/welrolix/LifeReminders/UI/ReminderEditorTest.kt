/*
 * Checks the reminder editor activity through each way it is started. It can start from the main
 * screen's new-reminder menu, from an edit or duplicate intent that carries a stored reminder's
 * URI, or from the call and SMS create actions. Each test fills fields by view id and presses the
 * save menu item. It then reads the outcome back from ReminderDatabase and from the shadow
 * AlarmManager. The helper stored seeds a reminder with one contact, so the edit and duplicate
 * paths have a row and a contact to load. Results are found by label, so each label is unique
 * within its test.
 */
package com.welrolix.LifeReminders.UI

import LR.Reminder
import LR.ReminderDatabase
import android.app.Activity
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.preference.PreferenceManager
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.Utils.Core.ContactItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.GregorianCalendar

/** The editor started each way its callers start it, filled in and saved. */
@RunWith(RobolectricTestRunner::class)
class ReminderEditorTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * setClass points the intent at the editor, so two kinds of intent start this class: one
     * captured from another activity, as the first test does with nextStartedActivity, and one
     * holding only an action and data. setup() runs create, start and resume before get() returns
     * the activity.
     */
    private fun open(intent: Intent): ReminderEditor =
        Robolectric.buildActivity(ReminderEditor::class.java, intent.setClass(context, ReminderEditor::class.java)).setup().get()

    private fun save(editor: ReminderEditor) {
        // Calls the activity's options-item handling for the save id, as if the toolbar action had
        // been tapped.
        shadowOf(editor).clickMenuItem(R.id.menu_save)
        // Runs whatever the save posted to the main looper, so the database and alarm checks that
        // follow see its effects.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun type(editor: ReminderEditor, id: Int, text: String) = editor.findViewById<EditText>(id).setText(text)

    /**
     * single throws when no active reminder, or more than one, has this label, so a passing lookup
     * also proves the save wrote exactly one row.
     */
    private fun saved(label: String): Reminder =
        ReminderDatabase.instance.getActiveReminders(context, false).single { it.label == label }

    /** The times of the alarms set in the AlarmManager. */
    private fun alarms() = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms.map { it.triggerAtTime }

    private fun stored(label: String): Reminder {
        val reminder = Reminder()
        reminder.label = label
        reminder.fireEventOn = Reminder.EVENT_FIRE_ON_ALARM
        reminder.status = Reminder.EVENT_STATUS_OPEN
        reminder.actionType = Reminder.TYPE_EVENT_ACTION_SMS
        reminder.setSheduleTimeValue(GregorianCalendar(2031, Calendar.MAY, 2, 9, 0).timeInMillis)
        // insertReminder returns a URI whose last segment is the new row id. The id is written
        // back so getUri and the contact link both point at the stored row.
        reminder.id = ReminderDatabase.insertReminder(context, reminder).lastPathSegment!!.toInt()
        val contact = ContactItem()
        contact.setContactName("Ann")
        contact.setContactInfo("+15550101")
        // The contact is tied to the reminder by id, which is why it is inserted only after the
        // reminder has one.
        contact.setReminderId(reminder.id)
        ReminderDatabase.insertContact(context, contact)
        return reminder
    }

    @Test
    fun newReminderFromMainIsSavedWithItsRepeatAndPreAlarmAndScheduled() {
        val main = Robolectric.buildActivity(Main::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.menu_new_reminder)
        // The intent the main screen tried to start is replayed here, so the editor sees exactly
        // what the menu sent.
        val editor = open(shadowOf(main).nextStartedActivity)

        type(editor, R.id.editLabel, "Gym")
        type(editor, R.id.editComment, "Bring shoes")
        editor.findViewById<Button>(R.id.btnDate).performClick()
        // The date dialog is shown through the looper; idling first lets getLatestDialog find it.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(2031, Calendar.JUNE, 3)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        editor.findViewById<Button>(R.id.btnTime).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(18, 30)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Position 3 comes back as repeatUnit 3 below, so the spinner position is stored as the
        // unit.
        editor.findViewById<Spinner>(R.id.spinRepeat).setSelection(3)
        // AdapterView posts its selection callback rather than calling it at once, so the looper
        // is idled for the editor to react to the new repeat unit.
        shadowOf(Looper.getMainLooper()).idle()
        val weekDays = editor.findViewById<LinearLayout>(R.id.layoutWeekDays)
        // Each day is set, as the days of the default date are ticked already
        for (day in 0..6) (weekDays.getChildAt(day) as CheckBox).isChecked = day == 1 || day == 3
        type(editor, R.id.editRepeatEvery, "2")
        type(editor, R.id.editPreAlarm, "15")
        save(editor)

        val gym = saved("Gym")
        assertEquals("Bring shoes", gym.comment)
        // The picked date and the picked time are merged into one millisecond value.
        assertEquals(GregorianCalendar(2031, Calendar.JUNE, 3, 18, 30).timeInMillis, gym.sheduleTime)
        assertEquals(3, gym.repeatUnit)
        assertEquals(2, gym.repeatEvery)
        assertTrue(gym.isWeekDaySet(1) && gym.isWeekDaySet(3) && !gym.isWeekDaySet(0))
        // A reminder made from the main screen gets the show action.
        assertEquals(Reminder.TYPE_EVENT_ACTION_SHOW, gym.actionType)
        // A pre-alarm of 15 minutes is 15 × 60000 = 900000 ms before the scheduled time.
        assertEquals(gym.sheduleTime - 15 * 60000, gym.paTime)
        // containsAll lets other alarms exist; both the main alarm and the pre-alarm must be among
        // them.
        assertTrue(alarms().containsAll(listOf(gym.sheduleTime, gym.paTime)))
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
    }

    @Test
    fun editUpdatesTheReminderAndDuplicateSavesACopyWithItsContacts() {
        val original = stored("Text Ann")
        val edit = open(Intent(Intent.ACTION_EDIT, original.getUri()))
        assertEquals("Text Ann", edit.findViewById<EditText>(R.id.editLabel).text.toString())
        type(edit, R.id.editLabel, "Text Ann again")
        save(edit)
        // The same id under the new label shows the edit updated the row instead of inserting one.
        assertEquals(original.id, saved("Text Ann again").id)
        // Saving the edit leaves the single contact in place.
        assertEquals(1, ReminderDatabase.getAllContactsForReminder(context, original.id).size)

        // The duplicate action is saved with no changes, so the copy takes the edited label.
        save(open(Intent("com.welrolix.reminder.ACTION_DUPLICATE_REMINDER", original.getUri())))
        val copies = ReminderDatabase.instance.getActiveReminders(context, false).filter { it.label == "Text Ann again" }
        assertEquals(2, copies.size)
        // Of the two rows with this label, the one whose id differs from the original is the copy.
        val copy = copies.single { it.id != original.id }
        assertNotEquals(original.uid, copy.uid)
        assertEquals(Reminder.TYPE_EVENT_ACTION_SMS, copy.actionType)
        // The contact is copied and linked to the copy's own id.
        assertEquals(listOf("+15550101"), ReminderDatabase.getAllContactsForReminder(context, copy.id).map { it.contactInfo })
        assertTrue(alarms().contains(copy.sheduleTime))
    }

    @Test
    fun widgetCallActionMakesACallReminderAndAnEmptyLabelIsRefused() {
        val editor = open(Intent("com.welrolix.reminder.ACTION_CREATE_CALL_REMINDER"))
        save(editor)
        // With the default empty-label check, saving writes nothing and sets an error on the label
        // field.
        assertTrue(ReminderDatabase.instance.getActiveReminders(context, false).isEmpty())
        assertTrue(editor.findViewById<EditText>(R.id.editLabel).error != null)

        type(editor, R.id.editLabel, "Call Joe")
        // The same editor instance can save again once the label is filled.
        save(editor)
        assertEquals(Reminder.TYPE_EVENT_ACTION_CALL, saved("Call Joe").actionType)

        // commit writes synchronously, so the editor opened next already reads the check as off
        // and accepts an empty label.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_editor_check_empty", false).commit()
        save(open(Intent("com.welrolix.reminder.ACTION_CREATE_SMS_REMINDER")))
        assertEquals(Reminder.TYPE_EVENT_ACTION_SMS, saved("").actionType)
    }
}
