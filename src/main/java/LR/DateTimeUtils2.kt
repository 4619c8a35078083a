package LR

import android.content.Context
import android.text.format.DateUtils
import java.text.DateFormat
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Calendar
import java.util.Date

object DateTimeUtils2 {

    /**
     * Drops seconds and milliseconds on the epoch timeline, e.g. 90_500 becomes 60_000.
     */
    fun truncateToMinute(epochMillis: Long): Long {
        return Instant.ofEpochMilli(epochMillis)
            .truncatedTo(ChronoUnit.MINUTES)
            .toEpochMilli()
    }

    /**
     * Midnight in the device's default zone, not UTC, so the result depends on the system time
     * zone.
     */
    fun startOfDay(epochMillis: Long): Long {
        val local = LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), ZoneId.systemDefault())
        return local.withHour(0).withMinute(0).withSecond(0).withNano(0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    }

    /**
     * calendar must hold the same instant as date, or the weekday and date disagree.
     */
    fun formatDate(calendar: Calendar, date: Date, includeWeekday: Boolean): String {
        var value = DateFormat.getDateInstance().format(date)

        if (includeWeekday) {
            val weekday = calendar.get(Calendar.DAY_OF_WEEK)
            val weekdayName = DateUtils.getDayOfWeekString(weekday, DateUtils.LENGTH_MEDIUM)
            // Puts the medium weekday name before the date, separated by one space.
            value = String.format("%1s %2s", weekdayName, value)
        }

        return value
    }

    fun formatDateTime(context: Context, dateAndTime: Long, includeTime: Boolean, includeWeekday: Boolean): String {
        val cal = Calendar.getInstance()
        cal.timeInMillis = dateAndTime

        val date = Date(dateAndTime)

        var value = formatDate(cal, date, includeWeekday)
        val time = formatTime(context, date)

        if (includeTime) {
            value = String.format("%1s %2s", value, time)
        }

        return value
    }

    fun formatDateTime(context: Context?, dateAndTime: Long, includeTime: Boolean, includeWeekday: Boolean, abbreviatedMonth: Boolean?): String {
        val cal = Calendar.getInstance()
        cal.timeInMillis = dateAndTime

        val date = Date(dateAndTime)

        var value = formatDate(cal, date, includeWeekday)
        // context and abbreviatedMonth must be non-null here; null throws NullPointerException.
        val time = formatTime(context!!, dateAndTime)

        if (includeTime) {
            value = String.format("%1s %2s", value, time)
        }

        return value
    }

    private fun formatTime(context: Context, date: Date): String {
        val format = DateTimeUtils.getTimeFormat(context, false)
        return format.format(date)
    }

    fun formatTime(context: Context, millis: Long): String {
        val date = Date(millis)
        val format = DateTimeUtils.getTimeFormat(context, false)
        return format.format(date)
    }
}
