/*
 * Opens SearchRemindersList on an ACTION_SEARCH intent over reminders written straight to
 * ReminderDatabase. Each listed row is an adapter cursor read by the label column. Clicking a row
 * opens a quick-action dialog whose list items are picked by position. A second test queries the
 * provider's suggestion path directly, with the selection and argument the search framework
 * passes.
 */
package com.welrolix.LifeReminders.UI

import LR.Reminder
import LR.ReminderDatabase
import android.app.AlertDialog
import android.app.SearchManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Searching reminders by label, the results' quick actions, and the suggestions. */
@RunWith(RobolectricTestRunner::class)
class SearchRemindersListTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun reminder(label: String): Reminder {
        val reminder = Reminder()
        reminder.label = label
        reminder.fireEventOn = Reminder.EVENT_FIRE_ON_ALARM
        reminder.status = Reminder.EVENT_STATUS_OPEN
        // 3600000 ms puts each reminder one hour ahead of now.
        reminder.setSheduleTimeValue(System.currentTimeMillis() + 3600000L)
        // The id from the returned URI is stored so getUri later names this row.
        reminder.id = ReminderDatabase.insertReminder(context, reminder).lastPathSegment!!.toInt()
        return reminder
    }

    private fun search(query: String): SearchRemindersList =
        Robolectric.buildActivity(SearchRemindersList::class.java, Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)).setup().get()

    private fun labels(screen: SearchRemindersList): List<String> {
        val list = screen.findViewById<ListView>(com.welrolix.LifeReminders.R.id.list)
        // Each adapter item is a cursor already moved to that row, so the label is read by column
        // name without moving it.
        return (0 until list.adapter.count).map { val c = list.adapter.getItem(it) as android.database.Cursor; c.getString(c.getColumnIndexOrThrow("label")) }
    }

    /** Clicks the result with this label and picks the quick action at this position. */
    private fun quickAction(screen: SearchRemindersList, label: String, action: Int) {
        val list = screen.findViewById<ListView>(com.welrolix.LifeReminders.R.id.list)
        // indexOf gives -1 for a label not shown, so callers pass only labels present in the list.
        val position = labels(screen).indexOf(label)
        // The row view comes from the adapter itself, so the click listener receives the same
        // position and id a real tap would give.
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The action index is the position in the dialog's list: 1 opens the editor and 2 asks to
        // delete, as the test below shows.
        dialog.listView.performItemClick(null, action, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun searchShowsTheMatchingRemindersAndItsQuickActionsOpenAndDelete() {
        val milk = reminder("Buy milk")
        reminder("Pay bills")
        val delivery = reminder("Milk delivery")
        val screen = search("milk")
        // Matching ignores case: "milk" finds both milk reminders in insert order and leaves out
        // the bills one.
        assertEquals(listOf("Buy milk", "Milk delivery"), labels(screen))

        quickAction(screen, "Buy milk", 1)
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(ReminderEditor::class.java.name, started.component!!.className)
        // The editor is opened on the clicked reminder's URI.
        assertEquals(milk.getUri(), started.data)

        quickAction(screen, "Milk delivery", 2)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ReminderDatabase.instance.getReminderByUri(context, delivery.getUri()))
        // The list is refreshed after the delete, not only the database.
        assertEquals(listOf("Buy milk"), labels(screen))
    }

    @Test
    fun suggestionsAreTheMatchingLabels() {
        reminder("Buy milk")
        reminder("Pay bills")
        val uri = Uri.parse("content://com.welrolix.LifeReminders.Providers.EventsProvider/search_suggest_query")
        // As the search framework asks, with the searchable's selection.
        val c = context.contentResolver.query(uri, null, "label LIKE '%?%'", arrayOf("mil"), null)!!
        val found = mutableListOf<String>()
        // Each suggestion row carries the reminder's label in SUGGEST_COLUMN_TEXT_1.
        while (c.moveToNext()) found.add(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)))
        assertEquals(listOf("Buy milk"), found)
    }
}
