/*
 * Builds the repeat choices offered for a reminder, each a RecurrenceRule pairing an ID, a display
 * label, a period length in milliseconds and a Period. getRepeatUnits creates the full array for a
 * given time and adds date details to the monthly and yearly labels through getDayOfMonthText,
 * createMonthUnit and getMonthDayText. findRepeatUnit rebuilds that array and picks an entry by
 * ID. Labels come from string resources, so with a null context they are empty but the rules keep
 * their periods. The millisecond constants are fixed lengths, so a month counts as 30 days and a
 * year as 365.
 */
package LR

import android.content.Context
import android.text.format.DateUtils
import com.welrolix.LifeReminders.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

internal object RecurrenceRuleFactory {
    /** Never expires  */
    var neverMillis = 0L

    /** Second in millis  */
    var secondMillis = 1000L

    /** Minute in millis  */
    var minuteMillis = 1000L * 60

    /** Hour unit in millis, 60 minute units  */
    var hourMillis = minuteMillis * 60

    /** Day unit in millis, 24 hour units  */
    var dayMillis = hourMillis * 24

    /** Week unit in millis, 7 day units  */
    var weekMillis = dayMillis * 7

    /** Month unit in millis, 30 day units  */
    var monthMillis = dayMillis * 30

    /** Year unit in millis, 365 day units  */
    var yearMillis = dayMillis * 365

    /**
     * The position label and the day and month setters come from an OrdinalFormatter built on the
     * given time and the pos_in_month array, which is empty without a context.
     */
    fun createMonthUnit(context: Context?, label: String, day: Long): RecurrenceRule {
        val posInMonth = OrdinalFormatter(
            day, context?.resources?.getTextArray(R.array.pos_in_month) ?: arrayOf<CharSequence>()
        )

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = day
        // The "EE" pattern gives the abbreviated weekday name in the default locale.
        val fd = SimpleDateFormat("EE", Locale.getDefault())
        val sday = fd.format(Date(day))
        var repeatLabel = ""

        // Without a context the suffix stays empty and the label passes through unchanged.
        if (context != null) {
            val every = context.resources.getText(R.string.every).toString()
            repeatLabel = " (" + every + " " + posInMonth.label + " " + sday+ ")"
        }

        return RecurrenceRule(
            11,
            label + repeatLabel,
            monthMillis,
            Period.MONTH,
            2
        ).apply {
            daySetter = posInMonth.dayOfWeek
            monthSetter = posInMonth.dayOfWeekInMonth
        }
    }

    fun getDayOfMonthText(context: Context?, day: Long): String {
        // Day of month of the given time, or empty without a context
        context ?: return ""

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = day
        val dayOfMonth = calendar[Calendar.DAY_OF_MONTH]

        val every = context.resources.getText(R.string.every)
        return " ($every $dayOfMonth)"
    }

    /**
     * Searches a freshly built array and returns the first rule with a matching ID, so the order
     * in getRepeatUnits decides which entry wins.
     */
    fun findRepeatUnit(context: Context?, day: Long, id: Int): RecurrenceRule {
        val repeatUnits = getRepeatUnits(context, day)
        repeatUnits.forEach { if (it.id == id) return it }

        // An ID that no rule has, for example 7, ends in this exception rather than a default
        // rule.
        throw IndexOutOfBoundsException(String.format("No repeat unit for ID : %1s", id))
    }

    /**
     * Returns seven rules in display order; both monthly entries use label index 4, one with the
     * day-of-month suffix and one from createMonthUnit under its own ID.
     */
    fun getRepeatUnits(context: Context?, day: Long): Array<RecurrenceRule> {
        val textArray = context?.resources?.getTextArray(R.array.repeat_units)

        return arrayOf(
            RecurrenceRule(0, textArray?.get(0)?.toString() ?: "", neverMillis, Period.NEVER, -1),
            RecurrenceRule(1, textArray?.get(1)?.toString() ?: "", hourMillis, Period.HOURE, 10),
            RecurrenceRule(2, textArray?.get(2)?.toString() ?: "", dayMillis, Period.DAY, 5),
            RecurrenceRule(3, textArray?.get(3)?.toString() ?: "", weekMillis, Period.WEEK, 3),
            RecurrenceRule(
                4,
                (textArray?.get(4)?.toString() ?: "") + getDayOfMonthText(context, day),
                monthMillis,
                Period.MONTH,
                2
            ),
            createMonthUnit(context, textArray?.get(4)?.toString() ?: "", day),
            RecurrenceRule(
                5,
                (textArray?.get(5)?.toString() ?: "") + getMonthDayText(context, day),
                yearMillis,
                Period.YEAR,
                1
            )
        )
    }

    fun getMonthDayText(context: Context?, day: Long): String {
        // Day of month and month name of the given time, or empty without a context
        context ?: return ""

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = day

        // For a time on 14 July this returns " (14 July)" in an English locale; Calendar.MONTH is
        // zero-based, which is what getMonthString takes.
        return " (" +
                calendar[Calendar.DAY_OF_MONTH] +
                " " +
                DateUtils.getMonthString(
            calendar[Calendar.MONTH],
            DateUtils.LENGTH_LONG
        ) + ")"
    }
}
