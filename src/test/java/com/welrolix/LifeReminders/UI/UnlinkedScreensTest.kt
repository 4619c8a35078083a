/*
 * Starts activities that no other screen links to by building each one directly with Robolectric,
 * then checks what it shows first. These are a version text, a calendar's opening date, the older
 * search list with category names, the batch list of due reminders, a test screen's snackbar and
 * timed finish, and a map's marker. Where a screen reads reminders, they are written straight to
 * ReminderDatabase first.
 */
package com.welrolix.LifeReminders.UI

import LR.Reminder
import LR.ReminderDatabase
import android.os.Looper
import android.view.View
import android.widget.CalendarView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.SupportMapFragment
import com.welrolix.LifeReminders.UI.Calendar.CalendarActivity
import com.welrolix.LifeReminders.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertTrue
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
/** The screens nothing links to, started by intent. */
class UnlinkedScreensTest {
    @Test
    fun showsTheAppVersion() {
        val about = Robolectric.buildActivity(AboutDialogue::class.java).setup().get()
        // The text expects the version name followed by the version code in brackets.
        assertEquals("1.0 (1)", about.findViewById<TextView>(R.id.txtVersion).text.toString())
    }

    @Test
    fun theCalendarScreenOpensOnItsDate() {
        val calendar = Robolectric.buildActivity(CalendarActivity::class.java).setup().get()
        val shown = Calendar.getInstance()
        // CalendarView.date is in milliseconds and is split into fields in the default time zone.
        shown.timeInMillis = calendar.findViewById<CalendarView>(R.id.calendarView).date
        assertEquals(listOf(2016, Calendar.APRIL, 22), listOf(shown[Calendar.YEAR], shown[Calendar.MONTH], shown[Calendar.DAY_OF_MONTH]))
    }

    @Test
    fun theOlderSearchScreenListsTheMatchingRemindersWithTheirCategory() {
        val context = RuntimeEnvironment.getApplication()
        for (label in listOf("Pay rent", "Call Ann")) {
            val reminder = Reminder()
            reminder.label = label
            // Both reminders share this category uid; the row below shows that category's name.
            reminder.categoryUid = "2f0c9685a3004748b8fd59ea9690760b"
            ReminderDatabase.insertReminder(context, reminder)
        }
        // "query" is the key SearchManager.QUERY uses, so this matches what the search framework
        // sends.
        val intent = android.content.Intent(android.content.Intent.ACTION_SEARCH).putExtra("query", "rent")
        val search = Robolectric.buildActivity(SearchableActivity::class.java, intent).setup().get()
        val list = search.listView
        // Only the reminder whose label contains "rent" is listed.
        assertEquals(1, list.adapter.count)
        val row = list.adapter.getView(0, null, list)
        assertEquals("Pay rent", row.findViewById<TextView>(R.id.lblLabel).text.toString())
        assertEquals("General", row.findViewById<TextView>(R.id.lblOther).text.toString())
    }

    @Test
    fun batchProcessListsTheDueReminders() {
        val context = RuntimeEnvironment.getApplication()
        // -3600000 is one hour ago and 3600000 is one hour ahead; only the past one is due.
        for ((label, at) in listOf("Overdue bill" to -3600000L, "Later" to 3600000L)) {
            val reminder = Reminder()
            reminder.label = label
            reminder.status = Reminder.EVENT_STATUS_OPEN
            reminder.setSheduleTimeValue(System.currentTimeMillis() + at)
            ReminderDatabase.insertReminder(context, reminder)
        }
        val batch = Robolectric.buildActivity(BatchProcessActivity::class.java).setup().get()
        val list = batch.findViewById<RecyclerView>(R.id.reminder_list)
        list.measure(0, 0)
        // Without a layout pass the RecyclerView has no view holder for position 0.
        list.layout(0, 0, 480, 800)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("Overdue bill", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.txtName).text.toString())
    }

    @Test
    fun theTestScopedScreenShowsItsSnackbarsAndEndsAfterItsTimedRun() {
        val screen = Robolectric.buildActivity(TestScopedActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.bnTwo).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val snackText = screen.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        // The second button's snackbar text is read from the Material snackbar view.
        assertEquals("The Label Alert", snackText.text.toString())

        screen.findViewById<View>(R.id.bnOne).performClick()
        // Advances the main looper's clock by 3005 ms and runs all work posted in that span, after
        // which the screen should be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3005))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theMapScreenShowsItsMarker() {
        val maps = Robolectric.buildActivity(MapsActivity::class.java).setup().get()
        (maps.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map ->
            assertEquals(listOf("Marker in Sydney"), map.markers.map { it.title })
            // The camera is centred on latitude -34.0, with no tolerance.
            assertEquals(-34.0, map.cameraTarget.latitude, 0.0)
        }
    }
}
