/*
 * Computes the next firing time of a repeating reminder, measured from the reminder's own current
 * date. Construction runs reset, which turns the reminder's epoch-millisecond times into
 * minute-truncated local date-times in the system zone, picks the recurrence rule from the repeat
 * index and sets the starting nextDate. computeNextDelay then hands off to one stepping routine by
 * rule type; each routine advances nextDate by the repeat interval until it passes currentDate,
 * and sets expired once it passes the schedule end. State is never reset after construction, so a
 * second call resumes from the nextDate the first one left.
 */
package LR

import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Calendar

/**
 * Holds one reminder for its whole life and reads its schedule fields on every step, so changes to
 * the reminder after construction affect only the fields that are not copied in reset.
 */
internal class WeekDayFinder(private val mReminder: Reminder) {

    /**
     * Once set, every stepping routine returns 0 instead of a time; only reset clears it.
     */
    private var expired = false
    /**
     * Loaded from isFromDismissDate and isFromDismissTime; both are forced off for rule types 3
     * and 11.
     */
    private var fixedTime = false
    private var fixedMinute = false

    /**
     * Null until reset assigns it, so computeNextDelay relies on the constructor having run reset.
     */
    private var pattern: RecurrenceRule? = null
    /**
     * Never 0 after reset, so stepping always moves forward.
     */
    private var repeatInterval = 0
    /**
     * A java.util.Calendar field code taken from the rule and passed to plusField.
     */
    private var repeatField = 0

    /**
     * These starting values are overwritten in reset; endDate keeps "now" when there is no end
     * time but is then never read.
     */
    private var scheduledDate: LocalDateTime = DateTimeUtils.truncateToMinute(LocalDateTime.now())
    private var currentDate: LocalDateTime = DateTimeUtils.truncateToMinute(LocalDateTime.now())
    private val zoneId: ZoneId = ZoneId.systemDefault()
    private var nextDate: LocalDateTime = DateTimeUtils.truncateToMinute(LocalDateTime.now())
    private var endDate: LocalDateTime = DateTimeUtils.truncateToMinute(LocalDateTime.now())
    /**
     * Stays -1 unless the weekly path has to derive a weekday from the schedule.
     */
    private var lastResult: Int = -1

    init {
        reset()
    }

    // The field codes are the java.util.Calendar field constants.
    private fun plusField(time: LocalDateTime, field: Int, valueToAdd: Long): LocalDateTime {
        // Any other field code, such as Calendar.MINUTE, throws, so repeatField must be one of
        // these five.
        return when (field) {
            Calendar.HOUR -> time.plusHours(valueToAdd)
            Calendar.DAY_OF_MONTH -> time.plusDays(valueToAdd)
            Calendar.WEEK_OF_YEAR -> time.plusWeeks(valueToAdd)
            Calendar.MONTH -> time.plusMonths(valueToAdd)
            Calendar.YEAR -> time.plusYears(valueToAdd)
            else -> throw IllegalArgumentException("Invalid field: $field")
        }
    }

    /**
     * The first step is taken even when nextDate is already in the future. plusMonths clamps to
     * the month's last day, so a date on the 31st plus one month lands on the 28th, 29th or 30th,
     * and later steps keep that smaller day.
     */
    private fun monthlyDelay(): Long {
        nextDate = plusField(nextDate, repeatField, repeatInterval.toLong())
        // Compares against the minute-truncated endDate, while the yearly and daily paths compare
        // raw sheduleEndTime milliseconds.
        if (mReminder.hasSheduleEndTime && nextDate > endDate) {
            expired = true
        }
        while (nextDate <= currentDate) {
            nextDate = plusField(nextDate, repeatField, repeatInterval.toLong())
            if (!mReminder.hasSheduleEndTime || nextDate <= endDate) {
                continue
            }
            expired = true
            break
        }
        return if (expired) 0L else DateTimeUtils.toDisplayMillis(DateTimeUtils.toEpochMillis(nextDate, zoneId))
    }

    /**
     * Hourly steps are limited to a daily window built from repeatStart and repeatEnd placed on
     * the reminder's current date.
     */
    private fun hourlyDelay(): Long {
        val start = DateTimeUtils.mergeDate(mReminder.currentDate, mReminder.repeatStart, zoneId)
        val end = DateTimeUtils.mergeDate(mReminder.currentDate, mReminder.repeatEnd, zoneId)
        val startHour = start.hour
        val startMinute = start.minute
        val endHour = end.hour
        val endMinute = end.minute
        while (nextDate <= currentDate) {
            var tempNextDate = nextDate.plusHours(repeatInterval.toLong())
            if (!isInWindow(startHour, startMinute, endHour, endMinute, start, end, tempNextDate)) {
                // Only a step that lands after the window's end is moved; a step before the start
                // on the same day is kept as is.
                if (end < tempNextDate) {
                    // With a fixed time the step restarts from the day after currentDate,
                    // optionally at the window's start minute.
                    if (fixedTime) {
                        tempNextDate = currentDate.plusDays(1)
                        if (fixedMinute) {
                            tempNextDate = tempNextDate.withMinute(start.minute)
                        }
                    }
                    if (!fixedTime) {
                        // Example: window 09:00–17:00, interval 3, nextDate 15:00 gives 18:00,
                        // which is past the end; 9 <= 12 and 17 > 12, so it becomes next day
                        // 18:00, and the hour is then set to 9, giving next day 09:00.
                        if (startHour <= 12 && endHour > 12) {
                            tempNextDate = tempNextDate.plusDays(1)
                        } else if (isNotWholeDay(startHour, startMinute, endHour, endMinute)) {
                            // Otherwise the step is pulled back to the current calendar day at the
                            // window's start, or the next day's start when today's has already
                            // passed, so the loop keeps stepping hourly from there.
                            tempNextDate = tempNextDate.withYear(currentDate.year)
                                .withMonth(currentDate.monthValue).withDayOfMonth(currentDate.dayOfMonth)
                                .withHour(startHour).withMinute(startMinute)
                            if (tempNextDate <= currentDate) {
                                tempNextDate = tempNextDate.plusDays(1)
                            }
                        }
                    }
                    // Applied in every branch, so each moved step ends at the window's start hour.
                    tempNextDate = tempNextDate.withHour(start.hour)
                }
            }
            nextDate = tempNextDate
            // Checked on every hourly step, not only at the end of the loop.
            if (mReminder.hasSheduleEndTime && nextDate > endDate) {
                expired = true
                break
            }
        }
        return if (expired) 0L else DateTimeUtils.toDisplayMillis(DateTimeUtils.toEpochMillis(nextDate, zoneId))
    }

    private fun yearlyDelay(): Long {
        nextDate = plusField(nextDate, repeatField, repeatInterval.toLong())
        if (mReminder.hasSheduleEndTime && DateTimeUtils.toEpochMillis(nextDate, zoneId) > mReminder.sheduleEndTime) {
            expired = true
        }
        while (nextDate <= currentDate) {
            nextDate = plusField(nextDate, repeatField, repeatInterval.toLong())
            if (!mReminder.hasSheduleEndTime) continue
            if (DateTimeUtils.toEpochMillis(nextDate, zoneId) > mReminder.sheduleEndTime) {
                expired = true
                break
            }
        }
        return if (expired) 0L else DateTimeUtils.toDisplayMillis(DateTimeUtils.toEpochMillis(nextDate, zoneId))
    }

    /**
     * Steps by the repeat field, then moves to the requested nth weekday of the month; a search
     * result of 0 is treated as no match, and the search moves on month by month until one is
     * found.
     */
    private fun dayOfMonthDelay(): Long {
        while (true) {
            if (nextDate <= currentDate) {
                nextDate = plusField(nextDate, repeatField, repeatInterval.toLong())
                var tempMillis = OrdinalFormatter.findNextNthWeekday(
                    DateTimeUtils.toEpochMillis(nextDate, zoneId), mReminder.weekDay, mReminder.weekDayPosInMonth
                )
                while (tempMillis == 0L) {
                    // Keeps the time of day and jumps to the first of the next month before
                    // searching again.
                    nextDate = nextDate.plusMonths(1).withDayOfMonth(1)
                    // Each skipped month is searched directly, so the found weekday still passes
                    // the end check below.
                    tempMillis = OrdinalFormatter.findNextNthWeekday(
                        DateTimeUtils.toEpochMillis(nextDate, zoneId), mReminder.weekDay, mReminder.weekDayPosInMonth
                    )
                }
                nextDate = DateTimeUtils.toLocalDateTime(tempMillis, zoneId)
                // With no end time the loop goes back to the top and continues while nextDate is
                // still not after currentDate.
                if (!mReminder.hasSheduleEndTime) continue
                if (DateTimeUtils.toEpochMillis(nextDate, zoneId) > mReminder.sheduleEndTime) {
                    expired = true
                    break
                }
            } else break
        }
        return if (expired) 0L else DateTimeUtils.toDisplayMillis(DateTimeUtils.toEpochMillis(nextDate, zoneId))
    }

    /**
     * When the schedule is still in the future and not fixed, the result is raw epoch millis of
     * the initial nextDate with no display conversion. A repeat index of 0 means no repeat and
     * yields 0, and rule types not listed yield -1.
     */
    suspend fun computeNextDelay(): Long {
        if (!fixedTime && scheduledDate > currentDate) {
            return DateTimeUtils.toEpochMillis(nextDate, zoneId)
        }
        if (mReminder.repeatIndex == 0) {
            nextDate = scheduledDate
            return 0L
        }
        return when (pattern!!.ruleType()) {
            5 -> dailyDelay()
            4 -> yearlyDelay()
            11 -> dayOfMonthDelay()
            3 -> findNextWeeklyDate()
            2 -> monthlyDelay()
            1 -> hourlyDelay()
            else -> -1L
        }
    }

    /**
     * Same shape as yearlyDelay: one forced step, then steps until past currentDate, with expiry
     * measured against raw sheduleEndTime.
     */
    private fun dailyDelay(): Long {
        nextDate = plusField(nextDate, repeatField, repeatInterval.toLong())
        if (mReminder.hasSheduleEndTime && DateTimeUtils.toEpochMillis(nextDate, zoneId) > mReminder.sheduleEndTime) {
            expired = true
        }
        while (nextDate <= currentDate) {
            nextDate = plusField(nextDate, repeatField, repeatInterval.toLong())
            if (!mReminder.hasSheduleEndTime) continue
            if (DateTimeUtils.toEpochMillis(nextDate, zoneId) > mReminder.sheduleEndTime) {
                expired = true
                break
            }
        }
        return if (expired) 0L else DateTimeUtils.toDisplayMillis(DateTimeUtils.toEpochMillis(nextDate, zoneId))
    }

    /**
     * Each pass moves to the next selected weekday after nextDate. When none is left in the week,
     * it wraps to the first selected weekday. Unlike the other routines, the result is raw epoch
     * millis without toDisplayMillis.
     */
    private suspend fun findNextWeeklyDate(): Long {
        while (true) {
            if (nextDate > currentDate) {
                break
            }
            // With no weekday selected, one is derived from the schedule and its result is kept
            // for getLastResult.
            if (!mReminder.hasAnyWeekDay()) {
                lastResult = mReminder.updateWeekDayFromSchedule()
            }
            val nextWeekDay = mReminder.nextWeekDayAfter(nextDate)
            if (nextWeekDay != -1) {
                val weekDayPosition = mReminder.toIsoWeekDay(DateTimeUtils.dayOfWeekToInt(nextDate.dayOfWeek))
                val difference = mReminder.difference(weekDayPosition, nextWeekDay)
                nextDate = nextDayOfWeek(nextDate, nextDate.dayOfWeek).plusDays(difference.toLong())
            } else {
                val firstWeekDayPos = mReminder.firstWeekDayPosition()
                if (firstWeekDayPos != -1) {
                    // The extra repeatInterval - 1 weeks are skipped here only for several
                    // weekdays; with one weekday the week jump comes from the plusWeeks below.
                    if (repeatInterval > 1 && mReminder.countWeekDays() > 1) {
                        nextDate = nextDate.plusWeeks((repeatInterval - 1).toLong())
                    }
                    // Example: nextDate on a Friday (5) and first weekday Monday (1) gives (1 - 5
                    // + 7) % 7 = 3 days forward.
                    nextDate = alignToDayOfWeek(nextDate, DateTimeUtils.toDayOfWeek(firstWeekDayPos))
                }
                if (nextDate <= currentDate) {
                    nextDate = nextDate.plusWeeks(repeatInterval.toLong())
                }
            }
            if (mReminder.hasSheduleEndTime && nextDate.isAfter(endDate)) {
                expired = true
                break
            }
        }
        return if (expired) 0L else DateTimeUtils.toEpochMillis(nextDate, zoneId)
    }

    fun getLastResult(): Int = lastResult

    /**
     * Moves forward 0 to 6 days; the same weekday gives 0.
     */
    private fun nextDayOfWeek(time: LocalDateTime, week: DayOfWeek): LocalDateTime {
        val startDay = time.dayOfWeek
        val targetDay = week
        val toAdd = (targetDay.value - startDay.value + 7) % 7
        return time.plusDays(toAdd.toLong())
    }

    private fun alignToDayOfWeek(time: LocalDateTime, week: DayOfWeek): LocalDateTime {
        val startDay = time.dayOfWeek
        val targetDay = week
        val toAdd = (targetDay.value - startDay.value + 7) % 7
        return time.plusDays(toAdd.toLong())
    }

    /**
     * False only for the exact window 00:00–23:59.
     */
    private fun isNotWholeDay(h1: Int, m1: Int, h2: Int, m2: Int): Boolean {
        return h1 != 0 || m1 != 0 || h2 != 23 || m2 != 59
    }

    private fun reset() {
        expired = false
        // All stored dates are truncated to the minute, so the <= comparisons ignore seconds.
        currentDate = DateTimeUtils.truncateToMinute(LocalDateTime.ofInstant(Instant.ofEpochMilli(mReminder.currentDate), zoneId))
        if (mReminder.hasSheduleEndTime) {
            endDate = DateTimeUtils.truncateToMinute(LocalDateTime.ofInstant(Instant.ofEpochMilli(mReminder.sheduleEndTime), zoneId))
        }
        scheduledDate = DateTimeUtils.truncateToMinute(LocalDateTime.ofInstant(Instant.ofEpochMilli(mReminder.sheduleTime), zoneId))
        fixedTime = mReminder.isFromDismissDate
        fixedMinute = mReminder.isFromDismissTime
        pattern = null
        // A repeatEvery of 0 is treated as 1.
        repeatInterval = if (mReminder.repeatEvery == 0) 1 else mReminder.repeatEvery
        pattern = RecurrenceRuleFactory.findRepeatUnit(
            null, mReminder.sheduleTime, if (mReminder.repeatIndex >= 0) mReminder.repeatIndex else 0
        )
        if (pattern!!.ruleType() == 3) {
            fixedTime = false
            fixedMinute = false
        } else if (pattern!!.ruleType() == 11) {
            fixedTime = false
            fixedMinute = false
        }
        // Throws if the rule has no field value.
        repeatField = pattern!!.fieldValue()!!
        if (fixedTime) {
            // A fixed time keeps the schedule's clock time but moves it onto the current day; a
            // fixed minute also takes the current hour and minute.
            scheduledDate = scheduledDate.withYear(currentDate.year)
                .withMonth(currentDate.monthValue).withDayOfMonth(currentDate.dayOfMonth)
            if (fixedMinute) {
                scheduledDate = scheduledDate.withHour(currentDate.hour).withMinute(currentDate.minute)
            }
        }
        nextDate = if (fixedTime) scheduledDate else DateTimeUtils.toLocalDateTime(mReminder.sheduleTime, zoneId)
    }

    // True when the time lies inside the start/end window, the window wraps past midnight, or covers the whole day.
    private fun isInWindow(
        startHour: Int,
        startMinute: Int,
        endHour: Int,
        endMinute: Int,
        startTime: LocalDateTime,
        endTime: LocalDateTime,
        currentTime: LocalDateTime
    ): Boolean {
        // Example: a 22:00–06:00 window has 22 > 6, so every time counts as inside.
        if (startHour > endHour) return true
        // Compares full date-times anchored on the reminder's current date, so a step on a later
        // day fails this check even if its clock time falls within the window.
        if (currentTime >= startTime && currentTime <= endTime) return true
        return startHour == 0 && startMinute == 0 && endHour == 23 && endMinute == 59
    }
}
