package com.welrolix.LifeReminders.UI

import android.widget.CalendarView
import android.widget.TextView
import com.welrolix.LifeReminders.UI.Calendar.CalendarActivity
import com.welrolix.LifeReminders.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
/** The screens nothing links to, started by intent. */
class UnlinkedScreensTest {
    @Test
    fun showsTheAppVersion() {
        val about = Robolectric.buildActivity(AboutDialogue::class.java).setup().get()
        assertEquals("1.0 (1)", about.findViewById<TextView>(R.id.txtVersion).text.toString())
    }

    @Test
    fun theCalendarScreenOpensOnItsDate() {
        val calendar = Robolectric.buildActivity(CalendarActivity::class.java).setup().get()
        val shown = Calendar.getInstance()
        shown.timeInMillis = calendar.findViewById<CalendarView>(R.id.calendarView).date
        assertEquals(listOf(2016, Calendar.APRIL, 22), listOf(shown[Calendar.YEAR], shown[Calendar.MONTH], shown[Calendar.DAY_OF_MONTH]))
    }
}
