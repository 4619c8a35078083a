package LR

/**
 * Which action rows of the reminder details show for a reminder. Row ids: 2 edit, 3 delete,
 * 4 skip, 5 dismiss, 6 send, 7 call, 8 call and close, 9 contacts, 10 duplicate, 11 snooze.
 */
object ViewVisibilityRules {
    class Row(val viewId: Int)

    /** The rows the reminder shows; the details screen hides the others. */
    @JvmStatic
    fun hiddenRows(reminder: Reminder): List<Row> {
        val rows = mutableListOf(2, 3, 4, 5, 10)
        if (!reminder.isStatusClosed) rows.add(11)
        if (reminder.isActionSms || reminder.isActionMail) rows.addAll(listOf(6, 9))
        if (reminder.isActionCall) rows.addAll(listOf(7, 8))
        return rows.map { Row(it) }
    }
}
