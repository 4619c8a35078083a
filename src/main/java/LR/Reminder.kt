package LR

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.text.format.DateUtils
import com.welrolix.LifeReminders.Utils.Core.ContactItem
import kotlinx.coroutines.withContext
import java.io.Serializable
import java.time.LocalDateTime
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * Holds one reminder's settings and scheduling state. loadFromCursor fills it from a Cursor row,
 * and toContentValues writes the same columns back, except that _id is only read and weekDay and
 * weekDayPosInMonth are only written. Most schedule changes go through setSheduleTimeValue, which
 * also updates the weekday fields unless a snooze is pending.
 */
class Reminder : Cloneable, Serializable {
    // Public Properties
    var id: Int = 0
    var uid: String? = null
    var sourceId: String? = null
    var isSync = false
    var isNeedAlarmUpdate = false
    var isFromDismissTime = false
    var isFromDismissDate = false
    /**
     * Its meaning depends on fireEventOn. With EVENT_FIRE_ON_TIMER it is a count of minutes added
     * to mTimeStamp; otherwise repeatIndex returns it unchanged.
     */
    private var _repeatUnitId = 0

    var weekDay = 0
    var status = 0
    var isSendDirectSMS = true
    private var mCreationDate: Long = 0
    /**
     * Base time for timer reminders. initTimer sets it to the current time, and
     * setRepeatUnitIdAndSchedule adds the repeat minutes to it.
     */
    private var mTimeStamp: Long = 0
    private var mTimeZone: String? = null
    private var mUserId: String
    private var _sheduleTime: Long = 0
    private var _sheduleEndTime: Long = 0
    private var _dissmissTime: Long = 0
    /**
     * Zero when no snooze is pending. Otherwise it holds the schedule time from before the first
     * snooze, because snooze stores it only while this field is 0 and rescheduleIfNeeded restores
     * it.
     */
    private var mSnoozeTime: Long = 0
    private var mExecCount = 0
    private var mRepeatOn = 0
    private var mMessageId = 0
    private var mWeekDayPosInMonth = 0
    private var mLastModified: Long = 0
    private var mLocUnit = 0
    private var mSendSmsErrorCount = 0
    private var mEventType = 1
    /**
     * Captured at construction. getNowOrDate returns it instead of the clock only once
     * mUseManualDate is set, which rescheduleAsync does.
     */
    private var mCurrentDate: Long = Calendar.getInstance().timeInMillis
    private var mUseManualDate = false
    var isDeleted = false
    var categoryUid: String
    var label: String
    var comment: String
    var contactUri: String

    var contactName: String
    var media: String
    var errorMsg: String
    var contactInfo: String

    var fireEventOn = 0
    var repeatEvery = 0

    var repeatStart: Long = 0
    var repeatEnd: Long = 0

    var actionType = 0 // reminderActionType
    var listContacts: List<ContactItem?>? = null
    var categoryFlags = 0
    var flags = 0 // FLAG_*
    var hasSheduleEndTime = false
    var toSend = 0
    var sent = 0

    var locLat = 0.0
    var locLgt = 0.0

    /**
     * REMINDER_LOCATION_NOT_SET (-1) marks that no radius has been chosen.
     */
    var locRadius = REMINDER_LOCATION_NOT_SET
    var isLocationArriving = true
    var locName: String
    var isLocationTriggered = false
    var categoryId = 1

    var paUnit = 0
    var paValue = 0

    /**
     * Nullable backing field. The notificationSettings getter replaces a null with
     * REMINDER_NOTIFICATION_SETTINGS_DEFAULT when read, while toContentValues writes this field
     * directly.
     */
    private var _notificationSettings: Int? = REMINDER_NOTIFICATION_SETTINGS_DEFAULT

    init {
        initDefaultRepeatRange()
        mUserId = ""
        categoryUid = ""
        label = ""
        contactName = ""
        contactUri = ""
        contactInfo = ""
        comment = " "
        media = ""
        errorMsg = ""
        locName = ""
    }

    var notificationSettings: Int
        get() {
            if (_notificationSettings == null) {
                _notificationSettings = REMINDER_NOTIFICATION_SETTINGS_DEFAULT
            }
            return _notificationSettings!!
        }
        set(value) {
            _notificationSettings = value
        }

    val isSnoozed: Boolean
        // Returns true when the reminder has a pending snooze that has not been cleared yet.
        get() = mSnoozeTime > 0

    /**
     * Returns the stored pre-snooze time when a snooze is pending, else the current schedule time.
     */
    val effectiveSnoozeTime: Long
        get() = if (this.mSnoozeTime == 0L) this._sheduleTime else this.mSnoozeTime

    /**
     * Returns mCurrentDate while mUseManualDate is set, so scheduling code runs against that
     * chosen instant; otherwise it returns the system clock.
     */
    fun getNowOrDate(): Long {
        return if (mUseManualDate) mCurrentDate else System.currentTimeMillis()
    }

    val sheduleTime: Long
        get() = _sheduleTime

    val sheduleEndTime: Long
        get() = _sheduleEndTime

    val currentDate: Long
        get() = mCurrentDate

    val weekDayPosInMonth: Int
        get() = mWeekDayPosInMonth

    /**
     * The literal 3 equals EVENT_FIRE_ON_LOCATION, so location reminders count as repeating
     * whatever their repeat unit.
     */
    val isRepeatingEvent: Boolean
        get() = fireEventOn == 3 || this.repeatUnit != 0

    fun setRepeatUnitId(value: Int) {
        this.setRepeatUnitIdAndSchedule(value)
    }

    /**
     * For timer reminders the schedule becomes mTimeStamp plus value minutes, and the end time,
     * dismiss time and execution count are reset to 0. For example, a timestamp of 10:00 and value
     * 15 give 10:15. For other fire modes only the id is stored.
     */
    fun setRepeatUnitIdAndSchedule(value: Int) {
        _repeatUnitId = value
        if (fireEventOn == EVENT_FIRE_ON_TIMER) {
            val cal = Calendar.getInstance()
            cal.timeInMillis = mTimeStamp
            cal.add(Calendar.MINUTE, value)
            setSheduleTimeValue(cal.timeInMillis)
            _sheduleEndTime = 0L
            _dissmissTime = 0L
            mExecCount = 0
        }
    }

    /**
     * The literal 2 equals TYPE_EVENT_ACTION_SMS.
     */
    val isActionSms: Boolean
        get() = actionType == 2

    val isActionShow: Boolean
        get() = actionType == TYPE_EVENT_ACTION_SHOW

    val isActionCall: Boolean
        get() = actionType == TYPE_EVENT_ACTION_CALL

    val isActionMail: Boolean
        get() = actionType == TYPE_EVENT_ACTION_MAIL

    val isCustomNotification: Boolean
        get() = this.notificationSettings == REMINDER_NOTIFICATION_SETTINGS_CUSTOM

    fun isActionType(value: Int): Boolean {
        return actionType == value
    }

    val sendSmsErrorCount: Int
        get() = mSendSmsErrorCount

    val isStatusClosed: Boolean
        get() = status == EVENT_STATUS_CLOSED

    /**
     * With forceCategory, the category flags win unless categoryUid is the fixed uid tested here.
     * Otherwise the category flags apply only when notification settings are not custom and the
     * uid differs from that value; a custom setting or that uid selects the reminder's own flags.
     * rescheduleIfNeeded reads FLAG_SETTINGS_DONTSAVE through this with forceCategory false.
     */
    fun getCategoryFlagsOrDefault(forceCategory: Boolean): Int {
        if (forceCategory && categoryUid != "2f0c9685a3004748b8fd59ea9690760b") {
            return categoryFlags
        }
        return if (notificationSettings != REMINDER_NOTIFICATION_SETTINGS_CUSTOM && categoryUid != "2f0c9685a3004748b8fd59ea9690760b") {
            categoryFlags
        } else flags
    }

    fun isStatus(status: Int): Boolean {
        return this.status == status
    }

    /**
     * Index 0 is Monday through 6 for Sunday, matching toIsoWeekDay. Any other index gives false.
     */
    fun isWeekDaySet(day: Int): Boolean {
        return when (day) {
            0 -> Logger.hasFlag(flags, FLAG_WEEKDAY_MONDAY)
            1 -> Logger.hasFlag(flags, FLAG_WEEKDAY_TUESDAY)
            2 -> Logger.hasFlag(flags, FLAG_WEEKDAY_WENESDAY)
            3 -> Logger.hasFlag(flags, FLAG_WEEKDAY_THURSDAY)
            4 -> Logger.hasFlag(flags, FLAG_WEEKDAY_FRIDAY)
            5 -> Logger.hasFlag(flags, FLAG_WEEKDAY_SATURDAY)
            6 -> Logger.hasFlag(flags, FLAG_WEEKDAY_SUNDAY)
            else -> false
        }
    }

    /**
     * Counts the set weekday bits, giving 0 to 7.
     */
    fun countWeekDays(): Int {
        var count = 0
        for (index in 0..6) {
            if (this.isWeekDaySet(index)) {
                count++
            }
        }
        return count
    }

    /**
     * Only days later in the same week are searched, never today or a day after wrapping round.
     * Example: a Wednesday has ISO value 3, which gives index 2, so indices 3 to 6 are checked. On
     * a Sunday the index is 6, the range is empty and the result is -1.
     */
    fun nextWeekDayAfter(currentDate: LocalDateTime): Int {
        val todayIndex = previousWeekDay(currentDate.dayOfWeek.value)

        // Break out if any one is set
        for (i in todayIndex + 1..6) {
            if (this.isWeekDaySet(i)) return i
        }
        return -1
    }

    /**
     * Converts an ISO day of week (Monday = 1) to an index where Monday = 0.
     */
    fun previousWeekDay(aDay: Int): Int {
        // Sunday's ISO 7 becomes 13 % 7 = 6, and Monday's 1 becomes 0.
        return (aDay + 6) % 7
    }

    // Labels longer than 100 characters are cut instead of trimmed.
    val shortLabel: String
        get() = if (label.length <= 100) {
            label.trim { it <= ' ' }
        } else label.substring(0, 100)

    val isFireOnLocation: Boolean
        get() = fireEventOn == EVENT_FIRE_ON_LOCATION

    val dissmissTimeValue: Long
        get() = _dissmissTime

    fun setSheduleEndTimeValue(millis: Long) {
        _sheduleEndTime = DateTimeUtils.toDisplayMillis(millis)
    }

    /**
     * The weekday fields are recomputed only when no snooze is pending, so snoozing moves the time
     * without touching weekDay or the weekday flags.
     */
    fun setSheduleTimeValue(millis: Long) {
        _sheduleTime = DateTimeUtils.toDisplayMillis(millis)
        if (!isSnoozed) {
            updateWeekDay()
        }
    }

    val repeatUnit: Int
        get() = repeatIndex

    /**
     * For timer reminders the minute count maps to an index: 15 gives 15 / 5 - 1 = 2, and 5 gives
     * 0. Integer division makes 7 give 0 as well, and 0 or a negative id also gives 0.
     */
    val repeatIndex: Int
        get() {
            return if (fireEventOn == EVENT_FIRE_ON_TIMER) {
                if (_repeatUnitId > 0) _repeatUnitId / 5 - 1 else 0
            } else {
                _repeatUnitId
            }
        }

    fun setDissmissTimeValue(timestamp: Long) {
        _dissmissTime = DateTimeUtils.toDisplayMillis(timestamp)
    }

    fun clearWeekDays() {
        // FLAG_WEEKDAY_ALL is 127 shl 20, the seven bits from FLAG_WEEKDAY_SUNDAY up to
        // FLAG_WEEKDAY_SATURDAY; all other flags are kept.
        flags = Logger.removeFlag(flags, FLAG_WEEKDAY_ALL)
    }

    /**
     * Clears any previous position first, so at most one of the five position flags is set
     * afterwards.
     */
    fun setFlagsForWeekPosition(weekPosition: Int) {
        flags = Logger.removeFlag(flags, FLAG_WEEK_ALL)
        // Any position above 5 leaves all week-position flags cleared. Zero and negative values
        // also match no branch below.
        if (weekPosition > 5) {
            // This value is not supported, do nothing
        } else {
            when (weekPosition) {
                1 -> flags = Logger.addFlag(flags, FLAG_WEEK_FIRST)
                2 -> flags = Logger.addFlag(flags, FLAG_WEEK_SECOND)
                3 -> flags = Logger.addFlag(flags, FLAG_WEEK_THIRD)
                4 -> flags = Logger.addFlag(flags, FLAG_WEEK_FOURTH)
                5 -> flags = Logger.addFlag(flags, FLAG_WEEK_LAST)
            }
        }
    }

    /**
     * Performs the same removal as the first step of setFlagsForWeekPosition, without setting a
     * new position.
     */
    fun clearRepeatFlags() {
        flags = Logger.removeFlag(flags, FLAG_WEEK_ALL)
    }

    /**
     * Removes the option bits, then sets the default bits; the order means defaults win where the
     * two masks overlap.
     */
    fun resetSettingsFlags() {
        flags = Logger.removeFlag(flags, FLAG_SETTINGS_OPTIONS)
        flags = Logger.addFlag(flags, FLAG_SETTINGS_DEFAULTS)
    }

    fun clearSendError() {
        errorMsg = ""
        mSendSmsErrorCount = 0
    }

    /**
     * Makes a shallow copy through clone. Primitive and String fields are copied, while
     * listContacts refers to the same list object in both reminders.
     */
    fun copy(): Reminder {
        return this.clone() as Reminder
    }

    public override fun clone(): Any {
        var newObject: Any?
        try {
            newObject = super.clone()
        } catch (e: CloneNotSupportedException) {
            e.printStackTrace(System.err)
            newObject = null
        }

        return newObject!!
    }

    /**
     * Calendar months are zero-based, so month 2 is March. The indexed set below takes year,
     * month, day, hour and minute in brackets and the second as the assigned value. Both instants
     * use the default time zone.
     */
    fun initDefaultRepeatRange() {
        val cal = GregorianCalendar(2000, 2, 1, 0, 0, 0)
        repeatStart = cal.timeInMillis

        cal[2100, 2, 1, 23, 59] = 59

        repeatEnd = cal.timeInMillis
    }

    /**
     * Starts a timer reminder at getNowOrDate(): mTimeStamp, the schedule and the end time all get
     * that instant, and the settings flags are reset to defaults. A later setRepeatUnitId then
     * measures its minutes from this mTimeStamp.
     */
    fun initTimer() {
        val cal = Calendar.getInstance()
        cal.timeInMillis = getNowOrDate()
        mTimeStamp = cal.timeInMillis
        setSheduleTimeValue(cal.time.time)
        setSheduleEndTimeValue(cal.time.time)
        resetSettingsFlags()
        fireEventOn = EVENT_FIRE_ON_TIMER
    }

    val toSendIfSms: Int?
        get() {
            // Non-SMS reminders report 0 to send whatever toSend holds.
            if (!this.isActionSms) return 0

            return try {
                toSend
            } catch (e: Exception) {
                0
            }
        }

    fun clearSnooze() {
        mSnoozeTime = 0
    }

    /**
     * Uses the same Monday-first index as isWeekDaySet and only adds a bit, so earlier weekday
     * bits stay set. Values outside 0..6, such as -1 from toIsoWeekDay, change nothing.
     */
    fun setWeekDayFlag(weekDay: Int) {
        when (weekDay) {
            0 -> flags = Logger.addFlag(flags, FLAG_WEEKDAY_MONDAY)
            1 -> flags = Logger.addFlag(flags, FLAG_WEEKDAY_TUESDAY)
            2 -> flags = Logger.addFlag(flags, FLAG_WEEKDAY_WENESDAY)
            3 -> flags = Logger.addFlag(flags, FLAG_WEEKDAY_THURSDAY)
            4 -> flags = Logger.addFlag(flags, FLAG_WEEKDAY_FRIDAY)
            5 -> flags = Logger.addFlag(flags, FLAG_WEEKDAY_SATURDAY)
            6 -> flags = Logger.addFlag(flags, FLAG_WEEKDAY_SUNDAY)
        }
    }

    /**
     * paTime reads this only when mSnoozeTime is 0, so there it equals sheduleTime.
     */
    val scheduledPlusSnooze: Long
        get() {
            val origTimestamp = this._sheduleTime
            return origTimestamp + mSnoozeTime
        }

    /**
     * Reminders that fire on location return at once with their state unchanged. Others ask
     * fetchNextLocationTime for the next time: a nonzero result reopens the reminder at that time,
     * and 0 closes it.
     */
    suspend fun updateLocationStatus() {
        if (fireEventOn == EVENT_FIRE_ON_LOCATION) {
            return
        }

        val next = fetchNextLocationTime()
        if (next != 0L) {
            status = EVENT_STATUS_OPEN
            setSheduleTimeValue(next)
        } else {
            status = EVENT_STATUS_CLOSED
        }
    }

    /**
     * When repeatUnit is 11, weekDay and mWeekDayPosInMonth keep their values, but the schedule's
     * weekday flag is still added.
     */
    fun updateWeekDay() {
        if (this.repeatUnit != 11) {
            // Both values are raw Calendar fields, so weekDay runs from 1 for Sunday to 7 for
            // Saturday, unlike the Monday-first index used by the flags.
            weekDay = this.getWeekDayOrPos(false)
            mWeekDayPosInMonth = this.getWeekDayOrPos(true)
        }

        updateWeekDayFromSchedule()
    }

    fun hasContactInfo(): Boolean {
        return contactInfo != ""
    }

    val creationDate: Long
        get() = mCreationDate

    val lastModified: Long
        get() = mLastModified

    val timeZone: String?
        get() = mTimeZone

    /**
     * Sets a manual "now" one minute after the current schedule time, or one minute after the real
     * time when the reminder is already closed, then runs rescheduleIfNeeded against it. Example:
     * an open reminder scheduled at 10:00 gives 10:01. mUseManualDate stays true afterwards, so
     * later getNowOrDate calls on this object keep returning mCurrentDate.
     */
    suspend fun rescheduleAsync(timestamp: Long, detachedFire: Boolean): Reminder? {
        val cal = Calendar.getInstance()

        if (status != EVENT_STATUS_CLOSED) {
            cal.timeInMillis = this.sheduleTime
        }
        cal.add(Calendar.MINUTE, 1)
        mCurrentDate = cal.timeInMillis
        this.mUseManualDate = true
        val repeatClone = rescheduleIfNeeded(detachedFire)
        // Runs after rescheduleIfNeeded, so timestamp overrides any dismiss time set there on this
        // object. The returned copy keeps the one it got from getNowOrDate.
        setDissmissTimeValue(timestamp)
        return repeatClone
    }

    /**
     * Handles a fired occurrence. A pending snooze is undone first, so the next occurrence is
     * computed from the original schedule time. A repeating reminder fired without detachedFire
     * returns a closed copy of this occurrence, while this object moves on through
     * updateLocationStatus. Otherwise this object records its dismiss time and closes, except a
     * location reminder fired without detachedFire, which keeps its status. If the applicable
     * flags contain FLAG_SETTINGS_DONTSAVE, the copy is dropped and null returned, though this
     * object has already advanced.
     */
    suspend fun rescheduleIfNeeded(detachedFire: Boolean): Reminder? {
        if (mSnoozeTime > 0L) {
            // mSnoozeTime is still nonzero here, so setSheduleTimeValue skips the weekday update
            // for this restore.
            setSheduleTimeValue(mSnoozeTime)
            mSnoozeTime = 0L
        }
        isLocationTriggered = false
        val dontSave = Logger.hasFlag(getCategoryFlagsOrDefault(false), FLAG_SETTINGS_DONTSAVE)
        val repeatClone: Reminder?
        if (isRepeatingEvent && !detachedFire) {
            // The closed copy keeps this occurrence while this reminder moves to its next one
            repeatClone = copy()
            repeatClone.setDissmissTimeValue(getNowOrDate())
            repeatClone.status = EVENT_STATUS_CLOSED
            // A zero id and a null uid make the copy a separate record: getUri returns null for
            // it, and touchModified or initTimestamps would give it a fresh uid.
            repeatClone.id = 0
            repeatClone.uid = null
            updateLocationStatus()
        } else {
            setDissmissTimeValue(getNowOrDate())
            if (fireEventOn != EVENT_FIRE_ON_LOCATION || detachedFire) {
                status = EVENT_STATUS_CLOSED
            }
            repeatClone = null
        }
        return if (!dontSave) repeatClone else null
    }

    /**
     * The first snooze stores the current schedule time in mSnoozeTime, and later snoozes keep
     * that original. With snoozeCustom at 0 or less, the new time is getNowOrDate plus snoozeValue
     * in the Calendar field snoozeUnit; for example, Calendar.MINUTE and 10 give ten minutes from
     * now. A positive snoozeCustom is used as the absolute time. Since mSnoozeTime is nonzero by
     * then, the weekday fields are not recomputed.
     */
    fun snooze(snoozeUnit: Int, snoozeValue: Int, snoozeCustom: Long) {
        status = EVENT_STATUS_OPEN
        if (mSnoozeTime == 0L) {
            this.mSnoozeTime = sheduleTime
        }
        if (snoozeCustom <= 0) {
            val cal = Calendar.getInstance()
            cal.timeInMillis = getNowOrDate()
            cal.add(snoozeUnit, snoozeValue)
            this.setSheduleTimeValue(DateTimeUtils.toDisplayMillis(cal.timeInMillis))
        } else {
            setSheduleTimeValue(DateTimeUtils.toDisplayMillis(snoozeCustom))
        }
        touchModified()
        return
    }

    /**
     * Reads every column with getColumnIndexOrThrow, so a missing column throws
     * IllegalArgumentException, and no path returns false. Order matters: fireEventOn and
     * timeStamp are read before repeatUnitId because setRepeatUnitId uses both.
     */
    fun loadFromCursor(c: Cursor): Boolean {
        var nameIdx = c.getColumnIndexOrThrow("_id")
        id = c.getInt(nameIdx)

        nameIdx = c.getColumnIndexOrThrow("uid")
        uid = c.getString(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("source_id")
        sourceId = c.getString(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("user_id")
        mUserId = c.getString(nameIdx) ?: ""
        nameIdx = c.getColumnIndexOrThrow("category_uid")
        categoryUid = c.getString(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("is_deleted")
        isDeleted = c.getInt(nameIdx) == 1
        nameIdx = c.getColumnIndexOrThrow("is_sync")
        isSync = c.getInt(nameIdx) == 1
        nameIdx = c.getColumnIndexOrThrow("last_modified")
        mLastModified = c.getLong(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("creation_date")
        mCreationDate = c.getLong(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("time_zone")
        mTimeZone = c.getString(nameIdx)

        // Reminder Settings
        nameIdx = c.getColumnIndexOrThrow("label")
        label = c.getString(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("comment")
        comment = c.getString(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("contactName")
        contactName = c.getString(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("contactUri")
        contactUri = c.getString(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("contactInfo")
        contactInfo = c.getString(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("sheduleTime")
        // mSnoozeTime is read only later, so isSnoozed here reflects the object's earlier value (0
        // on a new Reminder), and the weekday fields are then recomputed from this time.
        setSheduleTimeValue(c.getLong(nameIdx))
        nameIdx = c.getColumnIndexOrThrow("sheduleEndTime")
        _sheduleEndTime = c.getLong(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("repeatStart")
        repeatStart = c.getLong(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("repeatEnd")
        repeatEnd = c.getLong(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("timeStamp")
        mTimeStamp = c.getLong(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("fireEventOn")
        fireEventOn = c.getInt(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("dissmissTime")
        setDissmissTimeValue(c.getLong(nameIdx))
        nameIdx = c.getColumnIndexOrThrow("snoozeTime")
        mSnoozeTime = c.getLong(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("execCount")
        mExecCount = c.getInt(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("repeatUnitId")
        // For timer reminders this recomputes the schedule from the timeStamp just read and resets
        // end time, dismiss time and execution count, replacing the sheduleEndTime, dismissTime
        // and execCount values loaded above.
        setRepeatUnitId(c.getInt(nameIdx))
        nameIdx = c.getColumnIndexOrThrow("repeatEvery")
        repeatEvery = c.getInt(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("repeatOn")
        mRepeatOn = c.getInt(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("messageId")
        mMessageId = c.getInt(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("eventType")
        mEventType = c.getInt(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("notificationSettings")
        notificationSettings = c.getInt(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("actionType")
        actionType = c.getInt(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("hasSheduleEndTime")
        hasSheduleEndTime = c.getInt(nameIdx) == 1
        nameIdx = c.getColumnIndexOrThrow("status")
        status = c.getInt(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("toSend")
        toSend = c.getInt(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("sent")
        sent = c.getInt(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("flags")
        flags = c.getInt(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("sendDirectSMS")
        isSendDirectSMS = c.getInt(nameIdx) == 1

        nameIdx = c.getColumnIndexOrThrow("is_from_dismiss_date")
        isFromDismissDate = c.getInt(nameIdx) == 1
        nameIdx = c.getColumnIndexOrThrow("is_from_dismiss_time")
        isFromDismissTime = c.getInt(nameIdx) == 1
        nameIdx = c.getColumnIndexOrThrow("sendSmsErrorCount")
        mSendSmsErrorCount = c.getInt(nameIdx)

        // Category
        nameIdx = c.getColumnIndexOrThrow("category_id")
        categoryId = c.getInt(nameIdx)

        // PA
        nameIdx = c.getColumnIndexOrThrow("pa_unit")
        paUnit = c.getInt(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("pa_value")
        paValue = c.getInt(nameIdx)

        // Media
        nameIdx = c.getColumnIndexOrThrow("media")
        media = c.getString(nameIdx)

        // Error
        nameIdx = c.getColumnIndexOrThrow("errorMsg")
        errorMsg = c.getString(nameIdx)

        // Location
        nameIdx = c.getColumnIndexOrThrow("loc_in_out")
        isLocationArriving = c.getInt(nameIdx) == 1
        nameIdx = c.getColumnIndexOrThrow("loc_is_triggered")
        isLocationTriggered = c.getInt(nameIdx) == 1
        nameIdx = c.getColumnIndexOrThrow("loc_unit")
        mLocUnit = c.getInt(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("loc_lat")
        locLat = c.getDouble(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("loc_lgt")
        locLgt = c.getDouble(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("loc_radius")
        locRadius = c.getFloat(nameIdx)
        nameIdx = c.getColumnIndexOrThrow("loc_name")
        locName = c.getString(nameIdx) ?: ""
        return true
    }

    /**
     * With getPosition, the result is DAY_OF_WEEK_IN_MONTH: the 15th of a month gives 3, because
     * days 15 to 21 form the third run. Otherwise the result is DAY_OF_WEEK, from 1 for Sunday to
     * 7 for Saturday. Both use the default time zone.
     */
    fun getWeekDayOrPos(getPosition: Boolean): Int {
        val scheduleTime = Calendar.getInstance()
        scheduleTime.time = Date(sheduleTime)

        return scheduleTime[if (getPosition) Calendar.DAY_OF_WEEK_IN_MONTH else Calendar.DAY_OF_WEEK]
    }

    /**
     * Converts the schedule's Calendar weekday to the Monday-first index and adds its flag without
     * clearing the others, then returns that index. For example, a Wednesday gives
     * Calendar.WEDNESDAY, index 2 and FLAG_WEEKDAY_WENESDAY.
     */
    fun updateWeekDayFromSchedule(): Int {
        val scheduleTime = Calendar.getInstance()
        scheduleTime.timeInMillis = sheduleTime
        val weekDay = toIsoWeekDay(scheduleTime[Calendar.DAY_OF_WEEK])
        this.setWeekDayFlag(weekDay)
        return weekDay
    }

    /**
     * A null leaves contactInfo unchanged; otherwise it becomes decimal text, so 42 becomes "42".
     */
    fun setContactInfoFromInt(result: Int?) {
        if (result == null) return

        contactInfo = result.toString()
    }

    /**
     * Converts the schedule, end time and a pending snooze from the stored zone to newTimeZone
     * through TimeZoneUtils.convert; the dismiss time and the repeat range stay as they are.
     * mTimeZone is updated last because every conversion needs the old zone.
     */
    fun changeTimeZone(newTimeZone: String?) {
        val wasTimeZone = this.mTimeZone
        val currentTimeStamp = this.sheduleTime
        val timeStamp = TimeZoneUtils.convert(wasTimeZone, currentTimeStamp, newTimeZone)
        val endTimeStamp = this.sheduleEndTime
        val repeatEndTimeStamp = TimeZoneUtils.convert(wasTimeZone, endTimeStamp, newTimeZone)
        setSheduleTimeValue(timeStamp)
        setSheduleEndTimeValue(repeatEndTimeStamp)
        if (this.mSnoozeTime > 0) {
            this.mSnoozeTime = TimeZoneUtils.convert(wasTimeZone, mSnoozeTime, newTimeZone)
        }
        mTimeZone = newTimeZone
    }

    /**
     * Turns the reminder into an alarm that fires _repeatUnitId minutes after the current time;
     * for example, 30 at 09:00 gives 09:30.
     */
    fun setAlarmSchedule() {
        val futureTime = Calendar.getInstance()
        val nowCalendar = Calendar.getInstance()
        val vRepeatInMinutes = _repeatUnitId
        // The delay comes from the stored repeat unit id before it is reset to 0 below, so these
        // two lines must stay in this order.
        nowCalendar.timeInMillis = DateTimeUtils.toDisplayMillis(futureTime.timeInMillis)
        nowCalendar.add(Calendar.MINUTE, vRepeatInMinutes)
        this.setSheduleTimeValue(DateTimeUtils.toDisplayMillis(nowCalendar.timeInMillis))
        // fireEventOn still holds the previous mode during this call, because it becomes
        // EVENT_FIRE_ON_ALARM only on the next line.
        this.setRepeatUnitId(0)
        fireEventOn = EVENT_FIRE_ON_ALARM
    }

    /**
     * Returns the value from WeekDayFinder.computeNextDelay as the next time, which
     * updateLocationStatus treats as none when it is 0. When the finder's last result is not -1,
     * it is treated as a Calendar weekday constant and its flag is added.
     */
    suspend fun fetchNextLocationTime(): Long {
        val nextOccurrence = WeekDayFinder(this)
        val nextLocationTime = nextOccurrence.computeNextDelay()
        if (nextOccurrence.getLastResult() != -1) {
            setWeekDayFlag(toIsoWeekDay(nextOccurrence.getLastResult()))
        }
        return nextLocationTime
    }

    fun incrementSendError() {
        mSendSmsErrorCount += 1
    }

    /**
     * Creation and modification times share one Calendar reading, the zone id comes from the
     * device default, and an existing non-empty uid is kept.
     */
    fun initTimestamps() {
        val now = Calendar.getInstance()
        mLastModified = now.timeInMillis
        mCreationDate = now.timeInMillis
        mTimeZone = now.timeZone.id
        if (uid.isNullOrEmpty()) {
            uid = Logger.generateUid()
        }
    }

    /**
     * Returns true as soon as any of the seven weekday bits is found, checking Monday first.
     */
    fun hasAnyWeekDay(): Boolean {
        for (index in 0..6) {
            if (this.isWeekDaySet(index)) {
                return true
            }
        }

        return false
    }

    // Returns a comma-separated list of localized day names configured for this reminder.
    fun joinWeekdays(): String {
        var result = ""
        for (index in 0..6) {
            if (this.isWeekDaySet(index)) {
                if (result != "") {
                    result += ", "
                }
                // DateUtils.getDayOfWeekString expects a Calendar day constant, so the
                // Monday-first index is converted first; names therefore come out Monday first.
                val day = DateUtils.getDayOfWeekString(toCalendarDay(index), DateUtils.LENGTH_LONG)
                result += Logger.deEmojify(day)
            }
        }
        return result
    }

    /**
     * Called by snooze. The modified time and zone come from now, isSync is cleared, and a uid is
     * created when missing.
     */
    fun touchModified() {
        val touchDate = Calendar.getInstance()
        mLastModified = touchDate.timeInMillis
        mTimeZone = touchDate.timeZone.id
        isSync = false
        mTimeZone = touchDate.timeZone.id
        if (uid.isNullOrEmpty()) {
            uid = Logger.generateUid()
        }
    }

    /**
     * Returns the Calendar day constant, not the index, of the first set weekday when scanning
     * Monday to Sunday, or -1 when none is set. The scan runs inside withContext on
     * AppDispatchers.background().
     */
    suspend fun firstWeekDayPosition(): Int {
        return withContext(AppDispatchers.background()) {
            for (i in 0..6) {
                if (this@Reminder.isWeekDaySet(i)) {
                    return@withContext this@Reminder.toCalendarDay(i)
                }
            }
            -1
        }
    }


    override fun toString(): String {
        return label
    }

    /**
     * Moves the schedule time back by paValue units of the Calendar field paUnit; for example,
     * Calendar.MINUTE and 15 at 10:00 give 09:45. Returns 0 when either value is 0 or a snooze is
     * pending.
     */
    val paTime: Long
        get() {
            if (paValue == 0) return 0
            if (paUnit == 0) return 0
            if (mSnoozeTime != 0L) return 0
            val cal = Calendar.getInstance()
            var amount = paValue
            amount = amount * -1
            cal.timeInMillis = this.scheduledPlusSnooze
            cal.add(paUnit, amount)
            return cal.timeInMillis
        }

    /**
     * A reminder with an id of 0 or less has no Uri; otherwise the id is appended to
     * EventUris.CONTENT_URI.
     */
    fun getUri(): Uri? {
        return if (id <= 0) null
        else Uri.withAppendedPath(EventUris.CONTENT_URI, id.toString())
    }

    // Converts weekday types between Calendar.* and the ISO-like values stored in flags.
    fun toIsoWeekDay(calendarWeekDay: Int): Int {
        // Values that are not Calendar weekdays map to -1, which setWeekDayFlag ignores.
        return when (calendarWeekDay) {
            Calendar.MONDAY -> 0
            Calendar.TUESDAY -> 1
            Calendar.WEDNESDAY -> 2
            Calendar.THURSDAY -> 3
            Calendar.FRIDAY -> 4
            Calendar.SATURDAY -> 5
            Calendar.SUNDAY -> 6
            else -> -1
        }
    }

    /**
     * Inverse of toIsoWeekDay for 0..6; any other value falls back to Calendar.MONDAY rather than
     * failing.
     */
    fun toCalendarDay(ourWeekDay: Int): Int {
        return when (ourWeekDay) {
            0 -> Calendar.MONDAY
            1 -> Calendar.TUESDAY
            2 -> Calendar.WEDNESDAY
            3 -> Calendar.THURSDAY
            4 -> Calendar.FRIDAY
            5 -> Calendar.SATURDAY
            6 -> Calendar.SUNDAY
            else -> Calendar.MONDAY
        }
    }

    /**
     * Before 3 and after 5 give 2; the result is negative when after is smaller.
     */
    fun difference(before: Int, after: Int): Int = after - before

    // Converts the reminder into ContentValues.
    fun toContentValues(): ContentValues {
        // _id is not put here, so the values carry no row id.
        val values = ContentValues()
        values.put("uid", uid)
        values.put("source_id", sourceId)
        // Booleans go in as ContentValues Booleans, and loadFromCursor reads these columns back as
        // integers compared with 1.
        values.put("is_deleted", isDeleted)
        values.put("is_sync", isSync)
        values.put("last_modified", mLastModified)
        values.put("creation_date", mCreationDate)
        values.put("time_zone", mTimeZone)
        values.put("user_id", mUserId)
        values.put("category_uid", categoryUid)
        values.put("label", label)
        values.put("contactName", contactName)
        values.put("contactUri", contactUri)
        values.put("contactInfo", contactInfo)
        values.put("sheduleTime", sheduleTime)
        values.put("sheduleEndTime", _sheduleEndTime)
        values.put("repeatStart", repeatStart)
        values.put("repeatEnd", repeatEnd)
        values.put("timeStamp", mTimeStamp)
        values.put("fireEventOn", fireEventOn)
        values.put("dissmissTime", dissmissTimeValue)
        values.put("snoozeTime", mSnoozeTime)
        values.put("execCount", mExecCount)
        values.put("repeatUnitId", _repeatUnitId)
        values.put("repeatEvery", repeatEvery)
        values.put("repeatOn", mRepeatOn)
        // weekDay and weekDayPosInMonth are written, but loadFromCursor does not read them; it
        // recomputes them from the schedule time.
        values.put("weekDay", weekDay)
        values.put("weekDayPosInMonth", mWeekDayPosInMonth)
        values.put("messageId", mMessageId)
        values.put("eventType", mEventType)
        // The backing field is written directly rather than through the notificationSettings
        // getter.
        values.put("notificationSettings", _notificationSettings)
        values.put("actionType", actionType)
        values.put("hasSheduleEndTime", hasSheduleEndTime)
        values.put("status", status)
        values.put("flags", flags)
        values.put("sendDirectSMS", isSendDirectSMS)
        values.put("sendSmsErrorCount", mSendSmsErrorCount)
        values.put("comment", comment)
        values.put("category_id", categoryId)
        values.put("pa_unit", paUnit)
        values.put("pa_value", paValue)
        values.put("media", media)
        values.put("errorMsg", errorMsg)
        values.put("toSend", toSend)
        values.put("sent", sent)
        values.put("is_from_dismiss_date", isFromDismissDate)
        values.put("is_from_dismiss_time", isFromDismissTime)
        values.put("loc_in_out", isLocationArriving)
        values.put("loc_is_triggered", isLocationTriggered)
        values.put("loc_lat", locLat)
        values.put("loc_lgt", locLgt)
        values.put("loc_name", locName)
        values.put("loc_radius", locRadius)
        values.put("loc_unit", mLocUnit)
        return values
    }

    companion object {
        const val REMINDER_LOCATION_NOT_SET: Float = -1f

        const val REMINDER_NOTIFICATION_SETTINGS_DEFAULT: Int = 0
        const val REMINDER_NOTIFICATION_SETTINGS_CUSTOM: Int = 1

        const val EVENT_FIRE_ON_TIMER: Int = 1
        const val EVENT_FIRE_ON_ALARM: Int = 2
        const val EVENT_FIRE_ON_LOCATION: Int = 3

        const val EVENT_STATUS_OPEN: Int = 1
        const val EVENT_STATUS_CLOSED: Int = 4

        const val TYPE_EVENT_TYPE_OTHER: Int = 1
        const val TYPE_EVENT_TYPE_BIRTHDAY: Int = 2
        const val TYPE_EVENT_TYPE_ANNIVERSAIRE: Int = 3
        const val TYPE_EVENT_TYPE_MEETING: Int = 4
        const val TYPE_EVENT_TYPE_CALL: Int = 5
        const val TYPE_EVENT_TYPE_SMS: Int = 6

        // Action types
        const val TYPE_EVENT_ACTION_SHOW: Int = 1
        const val TYPE_EVENT_ACTION_SMS: Int = 2
        const val TYPE_EVENT_ACTION_MAIL: Int = 3
        const val TYPE_EVENT_ACTION_CALL: Int = 4

        const val REPEAT_ON_NOTHING: Int = 1 // This is a non-repeating event
        const val REPEAT_ON_MONTH_DATE: Int = 2
        const val REPEAT_ON_MONTH_DAY: Int = 3
        const val REPEAT_ON_WEEK_DAY: Int = 4


        const val FLAG_WEEK_ALL: Int = -134217728

        /**
         * The week-position flags sit on bits 27 to 31: FIRST is bit 27, SECOND 28, THIRD 29,
         * FOURTH 30 and LAST the sign bit 31, so LAST is negative.
         */
        const val FLAG_WEEK_LAST: Int = Int.MIN_VALUE
        const val FLAG_WEEK_FOURTH: Int = 4 shl 28
        const val FLAG_WEEK_THIRD: Int = 2 shl 28
        const val FLAG_WEEK_SECOND: Int = 1 shl 28
        const val FLAG_WEEK_FIRST: Int = 1 shl 27

        /**
         * Weekday bits run from Sunday at bit 20 to Saturday at bit 26, while the method indices
         * start with Monday at 0 and end with Sunday at 6.
         */
        const val FLAG_WEEKDAY_ALL: Int = 127 shl 20
        const val FLAG_WEEKDAY_SUNDAY: Int = 1 shl 20
        const val FLAG_WEEKDAY_MONDAY: Int = 1 shl 21
        const val FLAG_WEEKDAY_TUESDAY: Int = 1 shl 22
        const val FLAG_WEEKDAY_WENESDAY: Int = 1 shl 23
        const val FLAG_WEEKDAY_THURSDAY: Int = 1 shl 24
        const val FLAG_WEEKDAY_FRIDAY: Int = 1 shl 25
        const val FLAG_WEEKDAY_SATURDAY: Int = 1 shl 26

        // REMINDER OPTIONS
        const val FLAG_SETTINGS_OPTIONS: Int = 229375

        // REMINDER SETTINGS DEFAULTS
        const val FLAG_SETTINGS_DEFAULTS: Int = 169301

        /**
         * Settings come in pairs of a value bit and a default bit. In most pairs the default is
         * the lower bit, but for SOUND_ALLWAYS and the pre-alarm popup it is the higher one.
         */
        const val FLAG_SETTINGS_VIBRATE: Int = 1 shl 5
        const val FLAG_SETTINGS_VIBRATE_DEDAULT: Int = 1 shl 4

        const val FLAG_SETTINGS_READ: Int = 1 shl 7
        const val FLAG_SETTINGS_READ_DEDAULT: Int = 1 shl 6

        const val FLAG_SETTINGS_SOUND: Int = 1 shl 3
        const val FLAG_SETTINGS_SOUND_DEDAULT: Int = 1 shl 2

        const val FLAG_SETTINGS_SOUND_ALLWAYS: Int = 1 shl 16
        const val FLAG_SETTINGS_SOUND_ALLWAYS_DEFAULT: Int = 1 shl 17

        const val FLAG_SETTINGS_LED: Int = 1 shl 1
        const val FLAG_SETTINGS_LED_DEDAULT: Int = 1 shl 0

        const val FLAG_SETTINGS_SHOW_POPUP: Int = 1 shl 9
        const val FLAG_SETTINGS_SHOW_POPUP_DEFAULT: Int = 1 shl 8

        const val FLAG_SETTINGS_INSISTENT: Int = 1 shl 11
        const val FLAG_SETTINGS_INSISTENT_DEFAULT: Int = 1 shl 10

        // Don't save to history
        const val FLAG_SETTINGS_DONTSAVE: Int = 1 shl 13
        const val FLAG_SETTINGS_DONTSAVE_DEFAULT: Int = 1 shl 12

        // Pre-alarm popup
        private const val FLAG_PREALARM_SHOW_POPUP: Int = 1 shl 14
        private const val FLAG_PREALARM_SHOW_POPUP_DEFAULT: Int = 1 shl 15
    }
}
