/*
 * Robolectric tests that store categories, reminders, contacts and users through ReminderDatabase
 * and the content resolver, then read them back. They also check where firing a repeating reminder
 * moves its schedule. Reminders are built by reminder(), written and re-read by saved(), and fired
 * by fireAndReload(), so each assertion reads the row from the database rather than the object
 * that was written. All times come from time(), which builds them in the default time zone on
 * whole hours.
 */
package LR

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import com.welrolix.LifeReminders.Utils.Core.ContactItem
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class CoreDataTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * The month is a zero-based Calendar constant, and minutes, seconds and milliseconds are all
     * zero, so time(2026, Calendar.JANUARY, 5) is 10:00 on 5 January 2026 in the default zone.
     */
    private fun time(year: Int, month: Int, day: Int, hour: Int = 10): Long =
        GregorianCalendar(year, month, day, hour, 0, 0).timeInMillis

    /**
     * The insert URI addresses the new row, and reloading through it returns the stored row with
     * its id and uid filled in. The !! fails the test at once if nothing is read back.
     */
    private fun saved(reminder: Reminder): Reminder {
        val uri = ReminderDatabase.insertReminder(context, reminder)
        return ReminderDatabase.instance.getReminderByUri(context, uri)!!
    }

    /**
     * The repeat unit ids are the ones the tests expect: 0 is used for one-off reminders, 1 moves
     * by an hour, 2 by a day, 3 weekly, 4 by a month, 5 by a year and 11 to the same nth weekday
     * of the next month.
     */
    private fun reminder(label: String, schedule: Long, repeatUnit: Int): Reminder {
        val reminder = Reminder()
        reminder.label = label
        reminder.fireEventOn = Reminder.EVENT_FIRE_ON_ALARM
        reminder.status = Reminder.EVENT_STATUS_OPEN
        reminder.setSheduleTimeValue(schedule)
        reminder.setRepeatUnitId(repeatUnit)
        return reminder
    }

    /** Fires the stored reminder, saves its next occurrence and reads it back. */
    private fun fireAndReload(reminder: Reminder): Reminder {
        // Only the in-memory reminder is moved here. The update and the reload that follow prove
        // that the new schedule and status were written to the database.
        runBlocking { reminder.rescheduleAsync(System.currentTimeMillis(), false) }
        ReminderDatabase.updateReminder(context, reminder)
        return ReminderDatabase.instance.getReminderByUri(context, reminder.getUri())!!
    }

    @Test
    fun storesCategoriesRemindersAndContactsAndReadsThemBack() {
        // The default category is expected to have id 1, and repeat unit 2 is expected to span one
        // day: 24 * 3600000 = 86,400,000 ms.
        assertEquals(1, ReminderDatabase.instance.getDefaultCategoryId(context))
        assertEquals(24 * 3600000L, RecurrenceRuleFactory.findRepeatUnit(null, 0, 2).millis)

        val category = CategoryEntry()
        category.label = "Work"
        val categoryUri = ReminderDatabase.insertCategory(context, category)
        // The category is looked up by the uid held on the object passed to insert. Its id must
        // equal the last segment of the insert URI.
        val storedCategory = ReminderDatabase.instance.getCategoryByUid(context, category.uid)
        assertEquals("Work", storedCategory!!.label)
        assertEquals(ContentUris.parseId(categoryUri).toInt(), storedCategory.id)

        val reminder = reminder("Call Bob", time(2030, Calendar.MARCH, 4), 0)
        reminder.categoryId = storedCategory.id
        reminder.categoryUid = storedCategory.uid
        val stored = saved(reminder)
        assertEquals("Call Bob", stored.label)
        assertEquals(time(2030, Calendar.MARCH, 4), stored.sheduleTime)
        assertEquals(storedCategory.id, stored.categoryId)
        // A lookup by uid must reach the same row as the lookup by URI.
        assertEquals(stored.id, ReminderDatabase.getReminderByUid(context, stored.uid!!, false)!!.id)

        val contact = ContactItem()
        contact.setContactName("Bob")
        contact.setContactInfo("+15550100")
        contact.setReminderId(stored.id)
        assertNotNull(ReminderDatabase.insertContact(context, contact))
        val contacts = ReminderDatabase.getAllContactsForReminder(context, stored.id)
        assertEquals(listOf("+15550100"), contacts.map { it.contactInfo })
        // A newly inserted contact counts as not yet sent.
        assertEquals(1, ReminderDatabase.getNotSentContactsForReminder(context, stored.id).size)

        // ContactItemTable.deleteUri() is the table URI: the provider deletes through it
        assertTrue(ReminderDatabase.instance.deleteContactsForReminder(context, stored.id))
        assertTrue(ReminderDatabase.getAllContactsForReminder(context, stored.id).isEmpty())

        // Deleting a category moves its reminders to the default category
        context.contentResolver.delete(categoryUri, null, null)
        // The id 1 here is the default category checked at the start of the test.
        assertEquals(1, ReminderDatabase.instance.getReminderByUri(context, stored.getUri())!!.categoryId)
    }

    @Test
    fun repeatingRemindersMoveToTheirNextOccurrence() {
        // 5 January 2026 is a Monday at 10:00, and every repeat case starts from it.
        val monday = time(2026, Calendar.JANUARY, 5)
        // Each unit is expected to advance exactly one step from the schedule: 10:00 becomes
        // 11:00, the 5th becomes the 6th, January becomes February, 2026 becomes 2027. The hour of
        // day is kept in each case.
        val expected = mapOf(
            1 to time(2026, Calendar.JANUARY, 5, 11),
            2 to time(2026, Calendar.JANUARY, 6),
            4 to time(2026, Calendar.FEBRUARY, 5),
            5 to time(2027, Calendar.JANUARY, 5),
        )
        for ((unit, next) in expected) {
            val moved = fireAndReload(saved(reminder("unit $unit", monday, unit)))
            assertEquals("repeat unit $unit", next, moved.sheduleTime)
            assertEquals(Reminder.EVENT_STATUS_OPEN, moved.status)
        }

        // Weekly on Monday and Thursday: Thursday, then Monday again
        val weekly = reminder("weekly", monday, 3)
        // From Monday the 5th, the next day with the flag set is expected to be Thursday the 8th,
        // and after that Monday the 12th.
        weekly.setWeekDayFlag(3)
        val thursday = fireAndReload(saved(weekly))
        assertEquals(time(2026, Calendar.JANUARY, 8), thursday.sheduleTime)
        assertEquals(time(2026, Calendar.JANUARY, 12), fireAndReload(thursday).sheduleTime)
        // Weekly on one day, done in the very minute it fired: a week on
        val doneAtOnce = reminder("weekly", System.currentTimeMillis(), 3)
        val firedAt = doneAtOnce.sheduleTime
        // This reminder is never saved, so the check reads the object itself. The call runs on a
        // daemon thread, and the join gives up after 10 s, so a call that does not return cannot
        // hang the run.
        Thread { runBlocking { doneAtOnce.rescheduleIfNeeded(false) } }.apply { isDaemon = true; start() }.join(10000)
        // The expected value adds one calendar week to firedAt, so the wall-clock time stays the
        // same across a daylight-saving change.
        assertEquals(GregorianCalendar().apply { timeInMillis = firedAt; add(Calendar.WEEK_OF_YEAR, 1) }.timeInMillis, doneAtOnce.sheduleTime)

        // The second Tuesday of the month, also across the turn of the year
        val secondTuesday = fireAndReload(saved(reminder("nth", time(2026, Calendar.JANUARY, 13), 11)))
        assertEquals(time(2026, Calendar.FEBRUARY, 10), secondTuesday.sheduleTime)
        // The first Tuesday of December 2026 is the 1st, so the 8th is the second. In January 2027
        // the first Tuesday is the 5th, so the next occurrence is the 12th.
        val december = fireAndReload(saved(reminder("nth", time(2026, Calendar.DECEMBER, 8), 11)))
        assertEquals(time(2027, Calendar.JANUARY, 12), december.sheduleTime)
    }

    @Test
    fun anEndDateStopsTheRepeat() {
        val daily = reminder("daily", time(2026, Calendar.JANUARY, 5), 2)
        daily.hasSheduleEndTime = true
        // The next daily occurrence, 6 January at 10:00, falls after this 20:00 end on the 5th, so
        // firing is expected to close the reminder instead of moving it.
        daily.setSheduleEndTimeValue(time(2026, Calendar.JANUARY, 5, 20))
        val stopped = fireAndReload(saved(daily))
        assertEquals(Reminder.EVENT_STATUS_CLOSED, stopped.status)
    }

    @Test
    fun aTimerReminderSurvivesSaveAndReload() {
        val timer = Reminder()
        timer.initTimer()
        // The stored repeat unit is expected to read back as 2, not the 15 set here, while the
        // schedule time that initTimer set is kept.
        timer.setRepeatUnitId(15)
        val stored = saved(timer)
        assertEquals(2, stored.repeatUnit)
        assertEquals(timer.sheduleTime, stored.sheduleTime)
    }

    @Test
    fun providersUpdateWholeTablesAndServeUsers() {
        saved(reminder("a", time(2030, Calendar.MAY, 1), 0))
        saved(reminder("b", time(2030, Calendar.MAY, 2), 0))
        val values = ContentValues()
        values.put("status", Reminder.EVENT_STATUS_CLOSED)
        // This update has no row id, so it reaches the whole table. The count of 2 holds only if
        // the two reminders saved just above are the only rows matching the selection.
        assertEquals(2, context.contentResolver.update(EventUris.CONTENT_URI, values, "status = 1", null))

        val user = ContentValues()
        user.put("userName", "bob")
        // The insert returns the new user's item URI, and the query, delete and second lookup
        // below all address rows through such URIs.
        val userUri = context.contentResolver.insert(UserUriHolder.CONTENT_URI, user)!!
        val c = context.contentResolver.query(userUri, null, null, null, null)!!
        assertTrue(c.moveToFirst())
        assertEquals("bob", c.getString(c.getColumnIndexOrThrow("userName")))
        c.close()
        val otherUri = context.contentResolver.insert(UserUriHolder.CONTENT_URI, ContentValues().apply { put("userName", "ann") })!!
        // Deleting through one item URI removes only that row, so the other user is still found.
        assertEquals(1, context.contentResolver.delete(userUri, null, null))
        assertEquals(1, context.contentResolver.query(otherUri, null, null, null, null)!!.use { it.count })
        assertFalse(Uri.EMPTY == userUri)
    }
}
