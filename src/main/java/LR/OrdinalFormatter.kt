/*
 * Picks one of the caller's posLabels for a timestamp according to which occurrence of its weekday
 * within the month it is, with the month's last occurrence mapped to the final label. setTime
 * fills the public fields from Calendar and a LocalDateTime in the system time zone, and label
 * reads them. The companion works the other way, walking a month day by day to find the timestamp
 * of the Nth given weekday.
 */
package LR

import java.time.Instant
import java.time.LocalDateTime
import java.time.Month
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters
import java.util.Calendar
import kotlin.math.ceil

class OrdinalFormatter( time: Long, val posLabels: Array<CharSequence> ) {
    /**
     * Holds Calendar.DAY_OF_WEEK_IN_MONTH, which is 1 for days 1–7, 2 for days 8–14, and so on up
     * to 5 for days 29–31.
     */
    var dayOfWeekInMonth: Int = 0
    var dayOfWeek: Int = 0
    var isFirstWeek: Boolean = false
    var isLastWeek: Boolean = false

    init {
        setTime(time)
    }

    fun isLastOccurrence(dateTime: LocalDateTime): Boolean {
        return checkOccurrence(dateTime, this.dayOfWeekInMonth)
    }

    val label: String
        get() {
            val defaultPosition = this.dayOfWeekInMonth - 1
            val position = if (this.isFirstWeek) 0 else defaultPosition
            // With five labels, the 25th of a 31-day month is occurrence 4 and the last, so it
            // gets index 4, while the 10th gets index 1; posLabels needs at least four entries,
            // since an occurrence that is not the last can reach index 3.
            val finalPosition = if (this.isLastWeek) posLabels.size - 1 else position
            return posLabels[finalPosition].toString()
        }

    fun setTime(time: Long) {
        val cal = Calendar.getInstance()
        cal.timeInMillis = time
        val dateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneId.systemDefault())
        this.dayOfWeekInMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH)
        this.isFirstWeek = this.dayOfWeekInMonth == 1
        // Runs after dayOfWeekInMonth is assigned, because isLastOccurrence reads that field.
        this.isLastWeek = isLastOccurrence(dateTime)
        this.dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)
    }

    fun checkOccurrence(dateTime: LocalDateTime, week: Int): Boolean {
        val days = dateTime.month.length(dateTime.toLocalDate().isLeapYear).toDouble()
        val daysInWeek = 7
        val weeksInMonth = ceil(days / daysInWeek).toInt()
        // ceil(days/7) is 4 only for a 28-day February; a fourth occurrence is last when seven
        // days later falls in another month, so the 25th of March (a week later is April 1) is
        // last and the 24th (March 31) is not.
        val isPossiblyLastWeekOfMonth = (week == 4) && (dateTime.plus( 7, ChronoUnit.DAYS).month != dateTime.month)
        val currentlyFourthWeek = weeksInMonth == 4 && week == 4

        return (currentlyFourthWeek
                || isPossiblyLastWeekOfMonth
                // check for last week of month (5)
                || week == 5)
    }

    companion object {
        fun computeNthWeekday(
            dayOfWeek: Int,
            dayOfWeekInMonth: Int,
            dayOfMonth: Int,
            month: Month,
            year: Int,
            hourOfDay: Int,
            minute: Int
        ): Long {
            var result = 0L
            val dayOfWeek = DateTimeUtils.toDayOfWeek(dayOfWeek)

            val startTime = LocalDateTime.of(year, month, 1, hourOfDay, minute)
            val endTime = startTime.with(TemporalAdjusters.lastDayOfMonth())
            var dayCount = 0
            var localTime = startTime
            // Each match overwrites result, so asking for a fifth occurrence in a month with only
            // four returns the fourth; result stays 0 only if no day matches.
            while (!localTime.isAfter(endTime)) {
                if (localTime.dayOfWeek == dayOfWeek) {
                    val defaultZone = ZoneId.systemDefault()
                    result = DateTimeUtils.toEpochMillis(localTime, defaultZone)
                    dayCount++
                    if (dayOfWeekInMonth <= 1) {
                        break
                    }
                }
                if (dayCount == dayOfWeekInMonth) {
                    break
                }
                localTime = localTime.plusDays(1)
            }

            return result
        }

        fun findNextNthWeekday(time: Long, dayOfWeek: Int, dayOfWeekInMonth: Int): Long {
            val startTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneId.systemDefault())
            val startDayOfMonth = startTime.dayOfMonth
            var nthWeekdayTime: Long = 0
            var startMonth = startTime.month
            var startYear = startTime.year
            nthWeekdayTime = computeNthWeekday(dayOfWeek, dayOfWeekInMonth, startDayOfMonth, startMonth, startYear, startTime.hour, startTime.minute)

            // Zero means no match, so later months are tried in turn, moving to January of the
            // next year after December.
            if (nthWeekdayTime == 0L) {
                startMonth = startTime.plusMonths(1).month
                while (nthWeekdayTime == 0L) {
                    nthWeekdayTime = computeNthWeekday(dayOfWeek, dayOfWeekInMonth, 1, startMonth, startYear, startTime.hour, startTime.minute)
                    if (startMonth == Month.DECEMBER) {
                        startYear++
                        startMonth = Month.JANUARY
                    } else {
                        startMonth = startMonth.plus(1)
                    }
                }
            }
            return nthWeekdayTime
        }
    }
}
