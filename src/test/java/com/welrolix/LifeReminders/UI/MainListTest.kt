package com.welrolix.LifeReminders.UI

import LR.CategoryEntry
import LR.Reminder
import LR.ReminderDatabase
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
class MainListTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun texts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (view is TextView && view.visibility == View.VISIBLE && view.text.isNotEmpty()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    private fun addReminder(label: String, category: CategoryEntry?, time: Long): Reminder {
        val reminder = Reminder()
        reminder.label = label
        reminder.fireEventOn = Reminder.EVENT_FIRE_ON_ALARM
        reminder.status = Reminder.EVENT_STATUS_OPEN
        reminder.setSheduleTimeValue(time)
        if (category != null) {
            reminder.categoryId = category.id
            reminder.categoryUid = category.uid
        } else {
            reminder.categoryUid = "2f0c9685a3004748b8fd59ea9690760b"
        }
        val uri = ReminderDatabase.insertReminder(context, reminder)
        return ReminderDatabase.instance.getReminderByUri(context, uri)!!
    }

    @Test
    fun showsRemindersGroupedByCategory() {
        val work = CategoryEntry()
        work.label = "Work"
        ReminderDatabase.insertCategory(context, work)
        val stored = ReminderDatabase.instance.getCategoryByUid(context, work.uid)!!
        val hour = 3600000L
        addReminder("Report", stored, System.currentTimeMillis() + 5 * hour)
        addReminder("Buy milk", null, System.currentTimeMillis() - hour)

        val activity = Robolectric.buildActivity(Main::class.java).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val list = activity.findViewById<ExpandableListView>(com.welrolix.LifeReminders.R.id.list)
        repeat(10) {
            Thread.sleep(100)
            shadowOf(android.os.Looper.getMainLooper()).idle()
            for (i in 0 until list.expandableListAdapter.groupCount) list.expandGroup(i)
        }
        for (i in 0 until list.expandableListAdapter.groupCount) println("group $i children " + list.expandableListAdapter.getChildrenCount(i))
        val shown = texts(activity.window.decorView)
        println(shown)
        assertTrue(shown.toString(), shown.contains("Work"))
        assertTrue(shown.toString(), shown.contains("General"))
        assertTrue(shown.toString(), shown.contains("Late"))
    }
}
