package LR

import android.content.Context
import android.text.format.DateUtils

import com.welrolix.LifeReminders.R

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Utility class containing helper functions for working with date and time values.
 * This class contains a set of utility methods that are not specific to any particular aspect of the app,
 * but instead, they can be useful throughout.
 */
object DateTimeUtils {
    /**
     * The labels and formats are cached on first use and kept for the life of the process.
     */
    private var yearLabel: String? = null
    private var monthLabel: String? = null
    private var dayLabel: String? = null
    private var hourLabel: String? = null
    private var minuteLabel: String? = null
    private var overdueLabel: String? = null
    private var dateFormat: SimpleDateFormat? = null
    private var dayDateFormat: SimpleDateFormat? = null
    private var weekdayFormat: SimpleDateFormat? = null

    /**
     * Get the time portion, based on user's preference.
     *
     * @return Time format.
     */
    @JvmStatic
    fun getTimeFormat(context: Context, includeSeconds: Boolean): SimpleDateFormat {
        val timeFormat: String
        val is24Hour = Preferences.isTime24Hour(context)
        timeFormat = if (is24Hour) {
            if (includeSeconds) {
                "HH:mm" + ":ss"
            } else {
                "HH:mm"
            }
        } else {
            if (includeSeconds) {
                "hh:mm" + ":ss" + " aa"
            } else {
                "hh:mm" + " aa"
            }
        }
        return SimpleDateFormat(timeFormat)
    }

    /**
     * Format time's millis value from long unit
     * Outputs date time string.
     * @param time DateTime in millis from UNIX epoch
     * @return Date time formatted
     */
    @JvmStatic
    fun formatDateTime(context: Context, time: Long?, includeSeconds: Boolean): String {
        val dateFormat = getTimeFormat(context, includeSeconds)
        val dd = android.text.format.DateFormat.getDateFormat(context)
        // A null time throws NullPointerException here.
        val date = Date(time!!)
        return java.lang.String.format("%1s %2s", dd.format(date), dateFormat.format(date))
    }

    /**
     * Format a UTC timestamp to a specific format.
     *
     * @return The formatted timestamp.
     */
    @JvmStatic
    fun formatTimestamp(
        context: Context,
        utcMillis: Long,
        includeTime: Boolean,
        includeDate: Boolean,
        relativeFormat: Boolean,
    ): String =
        if (relativeFormat) formatRelativeTime(context, utcMillis, true, false)
        else DateUtils.formatDateTime(
            context, utcMillis,
            (if (includeDate) DateUtils.FORMAT_SHOW_DATE else 0) or (if (includeTime) DateUtils.FORMAT_SHOW_TIME else 0)
        )

    /**
     * Get a date format string representing the user settings.
     * If the user has selected the "SYSTEM" format, the "MM/dd/yyyy" format is returned for the US locale,
     * and "dd/MM/yyyy" otherwise.
     *
     * @param context The reference to the application context.
     * @return Date format string.
     */
    @JvmStatic
    fun getDateFormat(context: Context): SimpleDateFormat {
        // The result is cached after the first call, so later changes to the preference or default
        // locale have no effect until the object is reloaded.
        if (dateFormat == null) {
            val selectedFormat: String = Preferences.getDateFormat(context)
            if (selectedFormat == "SYSTEM") {
                // Locales are compared by display name, so only a locale whose display name
                // matches en_US gets month-first order.
                val systemFormat = if (Locale.getDefault().displayName == Locale.US.displayName) "MM/dd/yyyy" else "dd/MM/yyyy"
                Logger.log("date_format", "")
                dateFormat = SimpleDateFormat(systemFormat)
            } else {
                dateFormat = SimpleDateFormat(selectedFormat)
            }
        }
        return dateFormat!!
    }

    fun formatShortDate(context: Context, utcMillis: Long): String =
        android.text.format.DateFormat.getDateFormat(context).format(Date(utcMillis))

    /**
     * Converts a UTC timestamp (in milliseconds) to a `LocalDateTime` object using the specified time zone.
     *
     * @param utcMillis The UTC timestamp in milliseconds.
     * @param zoneId The time zone to use for the conversion.
     * @return A `LocalDateTime` object representing the UTC timestamp in the specified time zone.
     */
    fun toLocalDateTime(utcMillis: Long, zoneId: ZoneId): LocalDateTime {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(utcMillis), zoneId)
    }

    fun truncateToMinute(time: LocalDateTime): LocalDateTime {
        return time.truncatedTo(ChronoUnit.MINUTES)
    }

    /**
     * Convert a Calendar day of week int value to a DayOfWeek.
     *
     * @param dayOfWeek int value representing a day of the week.
     * @return DayOfWeek case
     */
    fun toDayOfWeek(dayOfWeek: Int): DayOfWeek {
        return when (dayOfWeek) {
            Calendar.SUNDAY -> DayOfWeek.SUNDAY
            Calendar.MONDAY -> DayOfWeek.MONDAY
            Calendar.TUESDAY -> DayOfWeek.TUESDAY
            Calendar.WEDNESDAY -> DayOfWeek.WEDNESDAY
            Calendar.THURSDAY -> DayOfWeek.THURSDAY
            Calendar.FRIDAY -> DayOfWeek.FRIDAY
            Calendar.SATURDAY -> DayOfWeek.SATURDAY
            else -> {
                throw IllegalArgumentException("Invalid day of the week: $dayOfWeek")
            }
        }
    }

    /**
     * Convert a DayOfWeek to a Calendar day of week int value.
     *
     * @param localDateTimeDayOfWeek The DayOfWeek case.
     * @return int value representing a day of the week.
     */
    fun dayOfWeekToInt(localDateTimeDayOfWeek: DayOfWeek): Int {
        // The else branch cannot be reached because every DayOfWeek value is listed above.
        return when (localDateTimeDayOfWeek) {
            DayOfWeek.SUNDAY -> Calendar.SUNDAY
            DayOfWeek.MONDAY -> Calendar.MONDAY
            DayOfWeek.TUESDAY -> Calendar.TUESDAY
            DayOfWeek.WEDNESDAY -> Calendar.WEDNESDAY
            DayOfWeek.THURSDAY -> Calendar.THURSDAY
            DayOfWeek.FRIDAY -> Calendar.FRIDAY
            DayOfWeek.SATURDAY -> Calendar.SATURDAY
            else -> {
                throw IllegalArgumentException("Invalid day of the week: $localDateTimeDayOfWeek")
            }
        }
    }

    fun toUtcMillis(millis: Long): Long {
        return millis
    }

    @JvmStatic
    fun toDisplayMillis(utcMillis: Long): Long {
        return truncateToMinute(utcMillis)
    }

    fun toEpochMillis(time: LocalDateTime, zoneId: ZoneId): Long =
        time.atZone(zoneId).toInstant().toEpochMilli()

    //***************************************************************************************************************************************************************************************************////
    //                                                                                      Helper methods
    //***************************************************************************************************************************************************************************************************////
    /**
     * Parse the specified RFC 3339 formatted date to epoch millis.
     *
     * @param dateString RFC 3339 formatted date.
     * @param toUTC Whether the returned value should be UTC; when false it is converted with [toDisplayMillis].
     * @return Epoch millis, or 0 if the string is null or cannot be parsed.
     */
    fun parseEventDate(context: Context, dateString: String?, toUTC: Boolean): Long {
        if (dateString == null) return 0
        try {
            // Parse as RFC-3339
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            // After parse, the formatter's calendar holds the parsed zone and instant, and these
            // are read back instead of the returned Date.
            format.parse(dateString)
            val fromZoneId = format.calendar.timeZone.id
            val fromTimeMillis = format.calendar.timeInMillis
            val toZoneId = Calendar.getInstance().timeZone.id
            val targetutc = TimeZoneUtils.convert(fromZoneId, fromTimeMillis, toZoneId)
            return if (toUTC) targetutc else toDisplayMillis(targetutc)
        } catch (ex: Exception) {
            ErrorReporter.report(context, ex)
        }
        // Null input and parse failures both return 0, so callers cannot tell them apart by the
        // return value.
        return 0
    }

    /**
     * Format epoch millis to an RFC 3339 formatted string.
     *
     * @param eventDate Epoch millis.
     * @return RFC 3339 formatted date, or an empty string if null.
     */
    fun formatEventDate(eventDate: Long?): String {
        if (eventDate == null) return ""
        val pattern = "yyyy-MM-dd'T'HH:mm:ssZ"
        val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern(pattern)
        val zonedDateTime =
            ZonedDateTime.ofInstant(Instant.ofEpochMilli(eventDate), ZoneId.systemDefault())
        return zonedDateTime.format(formatter)
    }

    /**
     * Combine the date of [dateMillis] with the time of [timeMillis], with seconds and nanos cleared.
     * [hour] and [minute] override the time when not -1.
     *
     * @return The merged date time.
     */
    fun mergeDateAndTime(dateMillis: Long, timeMillis: Long, hour: Int, minute: Int, zone: ZoneId): LocalDateTime {
        // Extract date components from the date input
        val date      = LocalDateTime.ofInstant(Instant.ofEpochMilli(dateMillis), zone)
        val time      = LocalDateTime.ofInstant(Instant.ofEpochMilli(timeMillis), zone)

        // The date fields come from dateMillis while the hour and minute come from timeMillis
        // unless overridden; seconds and nanos are always cleared.
        return time.withYear(date.year)
            .withMonth(date.monthValue)
            .withDayOfMonth(date.dayOfMonth)
            .withSecond(0)
            .withNano(0)
            .run {
                // -1 is the marker for "keep the hour from timeMillis"; mergeDate passes -1 for
                // both fields.
                if (hour   != -1) withHour(hour)   else this
            }
            .run {
                if (minute != -1) withMinute(minute) else this
            }
    }

    fun mergeDate(dateMillis: Long, timeMillis: Long, zoneId: ZoneId): LocalDateTime {
        return mergeDateAndTime(
                dateMillis = dateMillis,
                timeMillis = timeMillis,
                hour       = -1,
                minute     = -1,
                zone       = zoneId
              )
    }

    fun truncateToHour(utcMillis: Long): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = utcMillis
        // The hour of day is kept and only the smaller fields are cleared, so the time moves to the
        // start of the current hour.
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        return cal.timeInMillis
    }

    fun getDayDateFormat(): SimpleDateFormat {
        // The cache is filled only when the default date instance is a SimpleDateFormat; otherwise
        // the non-null assertion below throws.
        if (dayDateFormat == null) {
            val format = DateFormat.getDateInstance()
            if (format is SimpleDateFormat) {
                val pattern = format.toPattern()
                dayDateFormat = SimpleDateFormat("E $pattern")
            }
        }
        return dayDateFormat!!
    }

    fun getWeekdayFormat(): SimpleDateFormat {
        if (weekdayFormat == null) {
            weekdayFormat = SimpleDateFormat("E")
        }
        return weekdayFormat!!
    }

    /**
     * Get epoch time for single reminders.
     *
     * @param hour The specified hour as an 24H int to create a custom date time, null if not used.
     * @param minute The specified minute as an int to create a custom date time, null if not used.
     * @return Epoch time in millis
     */
    fun nextReminderTime(hour: Int?, minute: Int?): Long {
        // currentDate is captured before cal is changed and serves as "now" for the past-time
        // check below.
        val currentDate = Calendar.getInstance()
        val cal = Calendar.getInstance()
        val currentMinute = cal[Calendar.MINUTE]
        if (hour != null && minute != null) {
            cal[Calendar.HOUR_OF_DAY] = hour
            cal[Calendar.MINUTE] = minute
        } else {
            // A start of 10:15 gives 11:00 and 10:45 gives 12:00, so the default time is always at
            // least 30 minutes ahead.
            cal.add(
                Calendar.HOUR_OF_DAY,
                if (currentMinute <= 30) 1 else 2
            ) // Move to the next or the one after the next full hour
            cal[Calendar.MINUTE] = 0
        }
        Logger.log("ReminderEditor", "(mReceivedHour != null)")
        // A fixed hour and minute already past today is moved to the same time tomorrow.
        if (currentDate.timeInMillis > cal.timeInMillis) {
            Logger.log("ReminderEditor", "(currentDate.getTimeInMillis() > cal.getTimeInMillis())")
            // set the alarm for the next day
            cal.add(Calendar.DAY_OF_YEAR, 1)
        }
        return toDisplayMillis(cal.timeInMillis)
    }

    /**
     * Format a duration in milliseconds to a string representation of the equivalent time span in years, months, days, hours, and minutes.
     *
     * @param durationMillis the duration in milliseconds
     * @param outputFullText when true, unit labels are shortened to their first letter and at most two units are output
     * @return a string representation of the equivalent time span
     * @throws IllegalArgumentException if the duration is less than 0
     */
    fun formatDuration(
        context: Context,
        durationMillis: Long,
        outputFullText: Boolean
    ): String {
        val stringBuilder = StringBuilder(64)

        // Ensure durationMillis is not negative
        require(durationMillis >= 0) { "Duration must be greater than zero!" }

        // Convert duration to seconds
        var durationSeconds = TimeUnit.SECONDS.convert(durationMillis, TimeUnit.MILLISECONDS)

        // Calculate years, months, days, hours, and minutes from durationSeconds
        val daysPerYear = 365.2422f
        val daysPerMonth = 30.43685f
        val secondsPerDay = 24 * 60 * 60
        val secondsPerHour = 60 * 60
        val secondsPerMinute = 60
        var includedUnitsCount = 0

        val days = durationSeconds / secondsPerDay
        durationSeconds -= days * secondsPerDay

        val hours = durationSeconds / secondsPerHour
        durationSeconds -= hours * secondsPerHour

        val minutes = durationSeconds / secondsPerMinute

        val years = (days / daysPerYear).toLong()
        val remDays = days - (years * daysPerYear).toLong()
        val months = (remDays / daysPerMonth).toLong()
        val daysOnly = remDays - (months * daysPerMonth).toLong()

        // Create string representation using years, months, days, hours, and minutes
        if (years > 0) {
            includedUnitsCount++
            stringBuilder.append(years)
            stringBuilder.append(" ${getYearLabel(context, outputFullText)} ") // y
        }
        if (months > 0) {
            includedUnitsCount++
            stringBuilder.append(months)
            stringBuilder.append(" ${getMonthLabel(context, outputFullText)} ") // M
        }
        // With outputFullText set, output stops once two units are written, e.g. 400 days gives "1
        // Y 1 M " with the days dropped.
        if (outputFullText) {
            // Short output stops after two units
            if(includedUnitsCount >= 2) {
                return stringBuilder.toString()
            }
        }
        if (daysOnly > 0) {
            includedUnitsCount++
            stringBuilder.append(daysOnly)
            stringBuilder.append(" ${getDayLabel(context, outputFullText)} ") // d
        }
        if (outputFullText) {
            // Short output stops after two units
            if(includedUnitsCount >= 2) {
                return stringBuilder.toString()
            }
        }
        if (hours > 0) {
            includedUnitsCount++
            stringBuilder.append(hours)
            stringBuilder.append(" ${getHourLabel(context, outputFullText)} ") // h
        }
        if (outputFullText) {
            // Short output stops after two units
            if(includedUnitsCount >= 2) {
                return stringBuilder.toString()
            }
        }
        // Minutes appear only when no year, month or day was output, so "1 d 5 h" never gets a
        // minute part while "5 h 20 m" does.
        if (years < 1 && months < 1 && daysOnly < 1 && minutes > 0) {
            stringBuilder.append(minutes)
            stringBuilder.append(" ${getMinuteLabel(context, outputFullText)} ") // m
        }

        return stringBuilder.toString()
    }

    fun formatTimeDifference(
        context: Context,
        datetime1: Long,
        datetime2: Long
    ): String {
        var durationMillis = datetime1
        // Absolute difference keeps formatDuration's non-negative requirement satisfied whichever
        // argument is later.
        val difference = if (durationMillis < datetime2) {
            datetime2 - durationMillis
        } else {
            durationMillis - datetime2
        }
        durationMillis = difference
        return "" + formatDuration(context, durationMillis, true)
    }

    fun formatOverdueDifference(
        context: Context,
        datetime1: Long,
        datetime2: Long,
        includeTextOverdue: Boolean
    ): String {
        var durationMillis = datetime1
        val differenceFormatted = if (durationMillis < datetime2) {
            datetime2 - durationMillis
        } else {
            durationMillis - datetime2
        }
        // The overdue label is added when datetime1 is at or after datetime2, and only if
        // includeTextOverdue is set; durationMillis still holds datetime1 at this point, so this
        // check must come before it is replaced by the difference.
        val overdueText = if (durationMillis >= datetime2 && includeTextOverdue) "${getOverdueLabel(context)} " else ""
        durationMillis = differenceFormatted
        return "$overdueText${formatDuration(context, durationMillis, false)}"
    }

    fun formatRelativeTime(context: Context, utcMillis: Long, allowIndefiniteTense: Boolean, outputFullText: Boolean): String =
        if (allowIndefiniteTense) {
            DateUtils.getRelativeTimeSpanString(utcMillis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
        } else {
            formatDuration(context, Math.abs(utcMillis - System.currentTimeMillis()), outputFullText)
        }

    fun getDayLabel(context: Context, fullText: Boolean): String {
        if (dayLabel == null) {
            dayLabel = context.getString(R.string.strDay)
        }
        // With fullText true the label is reduced to its first letter; day, month and year are
        // upper-cased and hour and minute lower-cased, so months ("M") and minutes ("m") stay
        // distinct.
        return if (fullText) dayLabel!!.substring(0, 1)
            .uppercase(Locale.getDefault()) else dayLabel!!
    }

    fun getHourLabel(context: Context, fullText: Boolean): String {
        if (hourLabel == null) {
            hourLabel = context.getString(R.string.strHour)
        }
        return if (fullText) hourLabel!!.substring(0, 1)
            .lowercase(Locale.getDefault()) else hourLabel!!
    }

    fun getMinuteLabel(context: Context, fullText: Boolean): String {
        if (minuteLabel == null) {
            minuteLabel = context.getString(R.string.strMinute)
        }
        return if (fullText) minuteLabel!!.substring(0, 1)
            .lowercase(Locale.getDefault()) else minuteLabel!!
    }

    fun getMonthLabel(context: Context, fullText: Boolean): String {
        if (monthLabel == null) {
            monthLabel = context.getString(R.string.strMonth)
        }
        return if (fullText) monthLabel!!.substring(0, 1)
            .uppercase(Locale.getDefault()) else monthLabel!!
    }

    fun getOverdueLabel(context: Context): String {
        if (overdueLabel == null) {
            overdueLabel = context.getString(R.string.strOverdue)
        }
        return overdueLabel!!
    }

    fun getYearLabel(context: Context, fullText: Boolean): String {
        if (yearLabel == null) {
            yearLabel = context.getString(R.string.strYear)
        }
        return if (fullText) yearLabel!!.substring(0, 1)
            .uppercase(Locale.getDefault()) else yearLabel!!
    }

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
