package LR

import android.content.Context
import android.net.Uri
import android.widget.ArrayAdapter
import com.welrolix.LifeReminders.R

/**
 * Which action rows of the reminder details show for a reminder. Row ids: 2 edit, 3 delete,
 * 4 skip, 5 dismiss, 6 send, 7 call, 8 call and close, 9 contacts, 10 duplicate, 11 snooze.
 */
object ViewVisibilityRules {
    class Row(val viewId: Int)

    /**
     * The quick actions a search result offers, each a HiddenRowType: view, edit, delete, skip,
     * and for a call reminder call and call log.
     */
    @JvmStatic
    fun createQuickActionsAdapter(context: Context, reminderUri: Uri): ArrayAdapter<HiddenRowType> {
        val labels = context.resources.getStringArray(R.array.quick_actions)
        val types = mutableListOf(1, 2, 3, 4)
        /**
         * A reminder that is not found counts as not a call reminder.
         */
        if (ReminderDatabase.instance.getReminderByUri(context, reminderUri)?.isActionCall == true) types.addAll(listOf(5, 7))
        /**
         * Labels are indexed by type minus one, except type 7, which takes index 5. The array
         * therefore needs six entries for a call reminder and four otherwise.
         */
        val rows = types.map { HiddenRowType(it, labels[if (it == 7) 5 else it - 1]) }
        return ArrayAdapter(context, android.R.layout.simple_list_item_1, rows)
    }

    /** The rows the reminder shows; the details screen hides the others. */
    @JvmStatic
    fun hiddenRows(reminder: Reminder): List<Row> {
        // Rows 2, 3, 4, 5 and 10 are always listed; row 11 only while the reminder is not closed.
        val rows = mutableListOf(2, 3, 4, 5, 10)
        if (!reminder.isStatusClosed) rows.add(11)
        if (reminder.isActionSms || reminder.isActionMail) rows.addAll(listOf(6, 9))
        if (reminder.isActionCall) rows.addAll(listOf(7, 8))
        return rows.map { Row(it) }
    }
}
