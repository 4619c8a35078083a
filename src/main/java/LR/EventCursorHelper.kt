package LR

import android.app.SearchManager
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.Utils.Core.LifeReminderApp
import java.util.Calendar

/**
 * Cursors and filters built over the Event table: status filters, the date groups of the list,
 * and the search suggestions.
 */
object EventCursorHelper {
    /**
     * Volatile so a flag set on one thread is seen by reads on others.
     */
    @Volatile
    private var dataChanged = true

    /** A change is also stamped for the automatic backup, which copies data changed since its last run. */
    @JvmStatic
    fun setDataChanged(changed: Boolean) {
        dataChanged = changed
        // Only a change, not a reset to false, stamps the backup time; with no app instance
        // nothing is stamped.
        if (changed) LifeReminderApp.getInstance()?.let { BackupHelper.markBackupTime(it) }
    }

    /** A complete condition on status; -1 takes every status. */
    @JvmStatic
    fun buildFilter(status: Int): String = if (status == -1) "1 = 1" else "status = $status"

    /**
     * Local midnight offsetDays from today: 0 today, 1 tomorrow, 2 the day after.
     */
    private fun dayStart(offsetDays: Int): Long {
        val cal = Calendar.getInstance()
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        cal.add(Calendar.DAY_OF_YEAR, offsetDays)
        return cal.timeInMillis
    }

    /** The condition of a date group: 1 overdue, 2 today, 3 tomorrow, 4 later. */
    @JvmStatic
    fun categoryFilter(groupId: Int): String {
        val now = System.currentTimeMillis()
        return when (groupId) {
            // The four groups do not overlap: at 15:00, today covers 15:00 until tomorrow's
            // midnight and overdue everything up to 15:00.
            1 -> "sheduleTime <= $now"
            2 -> "sheduleTime > $now AND sheduleTime < ${dayStart(1)}"
            3 -> "sheduleTime >= ${dayStart(1)} AND sheduleTime < ${dayStart(2)}"
            else -> "sheduleTime >= ${dayStart(2)}"
        }
    }

    /** The date groups that hold open reminders (closed ones too with includeClosed), optionally of one category (-1: all). */
    @JvmStatic
    fun createCursor(context: Context, includeClosed: Boolean, categoryId: Int): Cursor {
        val labels = intArrayOf(R.string.strOverdue, R.string.today, R.string.tomorrow, R.string.later)
        val result = MatrixCursor(arrayOf("_id", "label", "NB"))
        val db = LifeReminderApp.getInstance()!!.databaseHelperService.readableDatabase
        for (group in 1..4) {
            // Deleted rows never count; status 4 rows count only with includeClosed.
            var where = categoryFilter(group) + " AND is_deleted = 0"
            if (!includeClosed) where += " AND status <> 4"
            if (categoryId != -1) where += " AND category_id = $categoryId"
            // One count per group; an empty group gets no row, so _id is the group number, not the
            // row position.
            val count = db.compileStatement("select count(*) from Event where $where").simpleQueryForLong()
            // labels holds one label per group, so group 1 to 4 reads index 0 to 3.
            if (count > 0) result.addRow(arrayOf<Any>(group, context.getString(labels[group - 1]), count))
        }
        return result
    }

    /** Turns rows of _id, label and sheduleTime into search suggestions. */
    @JvmStatic
    fun buildSearchCursor(context: Context, c: Cursor): Cursor {
        // The id fills both _id and the intent data id, so a chosen suggestion carries the
        // reminder's id.
        val result = MatrixCursor(
            arrayOf(
                "_id", SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
            )
        )
        while (c.moveToNext()) {
            // The input must have _id, label and sheduleTime columns, otherwise
            // getColumnIndexOrThrow throws.
            val id = c.getLong(c.getColumnIndexOrThrow("_id"))
            val time = c.getLong(c.getColumnIndexOrThrow("sheduleTime"))
            result.addRow(
                arrayOf<Any>(
                    id, c.getString(c.getColumnIndexOrThrow("label")),
                    DateTimeUtils.formatDateTime(context, time, false), id
                )
            )
        }
        // Closes the input cursor, so callers must not use it afterwards.
        c.close()
        return result
    }
}
