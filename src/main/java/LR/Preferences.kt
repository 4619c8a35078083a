/*
 * Reads and writes the app's settings and bookkeeping values in the default SharedPreferences,
 * with each method tied to one fixed key as a typed getter, a setter, or both. Almost every access
 * goes through getPreferences; getStoredItem and setStoredItem instead fetch the default
 * preferences through android.preference.PreferenceManager. Numeric choices such as delays,
 * counts, intervals and units are stored as strings and turned into numbers on read, using a
 * fallback or a clamp. Flags, timestamps, counters and colours written from code are stored as
 * native boolean, long or int entries. Setters call apply, so later reads see the new value at
 * once while the disk write happens in the background, and a getter and its setter must agree on
 * both key and type, because reading an entry as a different type than it was written with throws
 * ClassCastException.
 */
package LR

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.provider.Settings
import com.welrolix.LifeReminders.R
import java.util.Calendar

/**
 * Keeps no cached values of its own, so each call fetches the preferences again and always
 * reflects the latest committed or applied write.
 */
object Preferences {

    @JvmStatic
    fun getScreenOnDelay(context:Context):Long {
        // The default "5" is used only when the key is absent; a stored string that isn't a plain
        // integer makes toLong throw NumberFormatException.
        val delay = getPreferences(context).getString("pref_screen_on_delay", "5")!!.toLong()
        // Clamps the value to the range 1..120: a stored "0" gives 1, "300" gives 120, and "45"
        // stays 45.
        return if (delay<1) 1 else if (delay>120) 120 else delay
    }

    fun isTurnOnScreenEnabled(context:Context):Boolean {
        return getPreferences(context).getBoolean("pref_notification_turnon_screen", false)
    }

    @JvmStatic
    fun isNotificationPopupEnabled(context:Context):Boolean {
        return getPreferences(context).getBoolean("pref_notification_enable_notification_popup", false)
    }

    fun isNotificationPopupOverLock(context:Context):Boolean {
        return getPreferences(context).getBoolean("pref_notification_popup_over_lock", true);
    }

    @JvmStatic
    fun isQuietHoursEnabled(context:Context):Boolean {
        return getPreferences(context).getBoolean("pref_notification__quite_hours", false);
    }

    @JvmStatic
    fun getQuietHoursStart(context:Context):String {
        // Returns the raw stored text, or an empty string when it is unset; any parsing into a
        // time is left to the caller, and getQuietHoursEnd behaves the same way.
        return getPreferences(context).getString("pref_notification_quietStart", "")!!;
    }

    @JvmStatic
    fun getQuietHoursEnd(context:Context):String {
        return getPreferences(context).getString("pref_notification_quietEnd", "")!!;
    }

    @JvmStatic
    fun isVerboseLoggingEnabled(context:Context):Boolean {
        return getPreferences(context).getBoolean("pref_verbose_logging", false);
    }

    fun isYellowIconEnabled(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_notification_yellow_icon", false);
    }

    fun isNotificationBundleEnabled(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_notification_bundle", false);
    }

    fun isForceDefaultChannel(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_force_default_channel", false);
    }

    @JvmStatic
    fun isNotificationDarkText(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_notification_dark_text", true);
    }

    @JvmStatic
    fun isNotificationLedEnabled(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_notification_led", true);
    }

    @JvmStatic
    fun isVibrateNotification(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_notification_vibrate", true);
    }

    fun isBootNotificationSound(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_boot_notification_sound", true);
    }

    @JvmStatic
    fun isNotificationSoundEnabled(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_notification_sound", true);
    }

    @JvmStatic
    fun isNotificationSoundAlways(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_notification_sound_always", false);
    }

    @JvmStatic
    fun getNotificationSoundLength(context: Context): Long {
        // Parsed the same way as the screen-on delay, so a non-integer string throws
        // NumberFormatException here as well.
        val delay = getPreferences(context).getString("pref_notification_sound_length", "2")!!.toLong()
        // Clamps the value to 2..120 rather than 1..120: a stored "1" gives 2 and "500" gives 120.
        return if (delay<2)  2  else if (delay>120) 120 else delay
    }

    @JvmStatic
    fun isNotificationInsistent(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_notification_insistent", false);
    }

    @JvmStatic
    fun setNotificationRingtone(context: Context, ringtone: String) {
        val editor = getPreferences(context).edit()
        // Writes the key that getNotificationRingtone reads, and the spelling
        // pref_notification_ringTone must match in both places.
        editor.putString("pref_notification_ringTone", ringtone)
        editor.apply()
    }

    fun setHasNotificationSecurityError(context: Context, hasError: Boolean) {
        val editor = getPreferences(context).edit()
        // Shares its key with hasNotificationSecurityError, which reads false until this method
        // writes a value.
        editor.putBoolean("pref_has_notification_security_error", hasError)
        editor.apply()
    }

    fun hasNotificationSecurityError(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_has_notification_security_error", false);
    }

    @JvmStatic
    fun getNotificationRingtone(context: Context): String {
        // When nothing is stored, falls back to the text form of the system default notification
        // URI, so an unset ring tone resolves to the system default sound.
        return getPreferences(context).getString("pref_notification_ringTone", Settings.System.DEFAULT_NOTIFICATION_URI.toString())!!
    }

    fun isOngoingNotificationEnabled(context:Context):Boolean {
        return getPreferences(context).getBoolean("pref_ongoing_notification", true)
    }

    fun isAlignBottomNotification(context:Context):Boolean {
        return getPreferences(context).getBoolean("pref_align_bottom_notification", false)
    }

    fun isVibrateOngoingEnabled(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_notification_vibrate_ongoing", true);
    }

    fun setVibrateOngoing(context: Context, value: Boolean) {
        val editor = getPreferences(context).edit()
        // Writes the key that isVibrateOngoingEnabled reads, so storing false here overrides that
        // getter's default of true.
        editor.putBoolean("pref_notification_vibrate_ongoing", value)
        editor.apply()
    }

    fun getCurrentSim(context: Context):Int {
        // Stored as a string; an absent key gives "-1", which is handed to
        // Logger.parseIntOrDefault with the same -1 as its fallback.
        var stored_count = getPreferences(context).getString("pref_current_sim", "-1")
        return Logger.parseIntOrDefault(stored_count, -1)
    }

    fun isPolicyShown(context: Context):Boolean {
        // Reads pref_show_policy, while setSmsPolicyShown writes the separate key
        // pref_show_sms_policy, so that setter does not change this result.
        return getPreferences(context).getBoolean("pref_show_policy", true)
    }

    fun setSmsPolicyShown(context: Context, isShown: Boolean) {
        val editor = getPreferences(context).edit()
        editor.putBoolean("pref_show_sms_policy", isShown)
        editor.apply()
    }

    fun isWelcomeShown(context: Context):Boolean {
        // Reads true until setWelcomeShown stores a value.
        return getPreferences(context).getBoolean("pref_show_welcome", true)
    }

    fun setWelcomeShown(context: Context, isShown: Boolean, canceled: Boolean) {
        // SyncStatus.markChanged runs before the preference write and receives the canceled flag;
        // the stored flag itself depends only on isShown.
        SyncStatus.markChanged(canceled);
        val editor = getPreferences(context).edit()
        editor.putBoolean("pref_show_welcome", isShown)
        editor.apply()
    }

    @JvmStatic
    fun getVersion(context: Context): String {
        // Returns an empty string until setVersion has stored a value.
        return getPreferences(context).getString("pref_version", "")!!
    }

    fun setVersion(context: Context, versionVal: String) {
        val editor = getPreferences(context).edit()
        editor.putString("pref_version", versionVal)
        editor.apply()
    }

    @JvmStatic
    fun setStoragePath(context: Context, versionVal: String) {
        val editor = getPreferences(context).edit()
        editor.putString("pref_StoragePath", versionVal)
        editor.apply()
    }

    @JvmStatic
    fun getStoragePath(context: Context): String {
        return getPreferences(context).getString("pref_StoragePath", "")!!
    }

    @JvmStatic
    fun setDbBackupDate(context: Context, value: Long) {
        val editor = getPreferences(context).edit()
        editor.putLong("pref_DbBackupDate", value)
        editor.apply()
    }

    @JvmStatic
    fun getDbBackupDate(context: Context): Long {
        // A result of 0 means no backup date has been stored; getDbDateChanged and getAdsCountDate
        // use the same zero default.
        return getPreferences(context).getLong("pref_DbBackupDate", 0)
    }

    @JvmStatic
    fun setAdsCountDate(context: Context, value: Long) {
        val editor = getPreferences(context).edit()
        editor.putLong("pref_ads_count_date", value)
        editor.apply()
    }

    @JvmStatic
    fun getAdsCountDate(context: Context): Long {
        return getPreferences(context).getLong("pref_ads_count_date", 0)
    }

    @JvmStatic
    fun getAdsDisplayCount(context: Context):Int {
        // A plain int entry that starts at 0, paired with setAdsDisplayCount; it is not stored as
        // a string the way the numeric settings are.
        return getPreferences(context).getInt("pref_ads_display_count", 0)
    }

    @JvmStatic
    fun setAdsDisplayCount(context: Context, value: Int) {
        val editor = getPreferences(context).edit()
        editor.putInt("pref_ads_display_count", value)
        editor.apply()
    }

    @JvmStatic
    fun setAdsLastDisplayTime(context: Context, value: Long) {
        val editor = getPreferences(context).edit()
        editor.putLong("pref_ads_last_display_time", value)
        editor.apply()
    }

    @JvmStatic
    fun setDbDateChanged(context: Context, value: Long) {
        val editor = getPreferences(context).edit()
        editor.putLong("pref_DbDateChanged", value)
        editor.apply()
    }

    @JvmStatic
    fun getDbDateChanged(context: Context): Long {
        return getPreferences(context).getLong("pref_DbDateChanged", 0)
    }

    fun getLicense(context: Context): String {
        // Returns an empty string until setLicense stores a value; getDeviceId follows the same
        // rule for its own key.
        return getPreferences(context).getString("pref_license", "")!!
    }

    @JvmStatic
    fun setLicense(context: Context, value: String) {
        val editor = getPreferences(context).edit()
        editor.putString("pref_license", value)
        editor.apply()
    }

    fun getDeviceId(context: Context): String {
        return getPreferences(context).getString("pref_device_id", "")!!
    }

    fun setDeviceId(context: Context, value: String) {
        val editor = getPreferences(context).edit()
        editor.putString("pref_device_id", value)
        editor.apply()
    }

    @JvmStatic
    fun getMailUser(context: Context): String {
        return getPreferences(context).getString("pref_Mail_User", "")!!
    }

    /** Server of the Dropbox API; unset keeps Dropbox's own hosts. A server on this machine is set here. */
    @JvmStatic
    fun getDropboxServerUrl(context: Context): String? {
        // Null is passed as the default here, unlike the string getters guarded with !!, so an
        // absent key reaches callers as null rather than an empty string; the mail and sync URL
        // getters behave the same way.
        return getPreferences(context).getString("pref_dropbox_server_url", null)
    }

    /** Root URL of the Gmail API; unset keeps the client's own. A server on this machine is set here. */
    @JvmStatic
    fun getMailServerUrl(context: Context): String? {
        return getPreferences(context).getString("pref_mail_server_url", null)
    }

    /** Server of the sync API; unset keeps the code's own hosts. A server on this machine is set here. */
    @JvmStatic
    fun getSyncServerUrl(context: Context): String? {
        return getPreferences(context).getString("pref_sync_server_url", null)
    }

    @JvmStatic
    fun setMailUser(context: Context, value: String) {
        val editor = getPreferences(context).edit()
        editor.putString("pref_Mail_User", value)
        editor.apply()
    }

    @JvmStatic
    fun setLastSaveTimeZone(context: Context, value: String) {
        val editor = getPreferences(context).edit()
        // The key pref_LastLastSaveTimeZone is shared with getLastSaveTimeZone, and its exact
        // spelling must stay the same in both places.
        editor.putString("pref_LastLastSaveTimeZone", value)
        editor.apply()
    }

    @JvmStatic
    fun getLastSaveTimeZone(context: Context): String {
        return getPreferences(context).getString("pref_LastLastSaveTimeZone", "")!!
    }

    @JvmStatic
    fun setLastDetectedTimeZone(context: Context, value: String) {
        val editor = getPreferences(context).edit()
        // Uses a key separate from the save time zone, so the two values are tracked
        // independently.
        editor.putString("pref_LastLastDetectedTimeZone", value)
        editor.apply()
    }

    @JvmStatic
    fun setLastVersionCheckDate(context: Context, value: Long) {
        val editor = getPreferences(context).edit()
        // Stores the long as its decimal string, so reading this key must use getString and parse
        // the result; calling getLong on it would throw ClassCastException.
        editor.putString("pref_LastVersionCheckDate", value.toString())
        editor.apply()
    }

    @JvmStatic
    fun getCurrentTheme(context: Context): Int {
        // An absent key reads as "2", the same as the fallback on the return line.
        var selected_theme = getPreferences(context)
            .getString("pref_current_theme", "2")!!
        // Stored value "1" is read as theme 2
        if ("1".equals(selected_theme)) selected_theme = "2"
        // The resulting number goes to Logger.parseIntOrDefault, with 2 as the fallback.
        return Logger.parseIntOrDefault(selected_theme, 2)
    }

    fun isHeadsUpNotificationEnabled(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_headsup_notification", false)
    }

    fun getDistanceUnitSystem(context: Context):String {
        return getPreferences(context).getString("preference_distances_unit_system", "m")!!
    }

    fun getSortBy(context: Context):Int {
        // Both the stored default and the fallback are 2, so an unset key gives 2.
        return Logger.parseIntOrDefault(getPreferences(context).getString("pref_sort_by", "2"), 2)
    }

    @JvmStatic
    fun getFirstDayOfWeek2(context: Context):Int {
        // The default is an empty string, with a fallback of 0, so the result is 0 unless a choice
        // has been stored.
        val selectedFirstDay = Logger.parseIntOrDefault(getPreferences(context).getString("pref_first_day", ""), 0)
        // Zero or below means no explicit choice and falls back to the locale's first day from
        // Calendar; a stored "2" returns 2, which is Calendar.MONDAY.
        return if (selectedFirstDay <= 0) Calendar.getInstance().firstDayOfWeek else selectedFirstDay
    }

    fun isUnreliableSchedule(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_unreliable_schedule", false)
    }

    @JvmStatic
    fun isTimeZoneIndependent(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_tz_independence", false)
    }

    @JvmStatic
    fun isCallReminderEnabled(context: Context):Boolean {
        // The permission check comes first, so without the permission the feature reads as off
        // while the stored flag stays untouched and applies again once permission is granted.
        if (!CallPermissionChecker.isGranted(context)) {
            return false;
        }
        return getPreferences(context).getBoolean("pref_create_call_reminder", false)
    }

    fun setCreateCallReminder(context: Context, value: Boolean) {
        val editor = getPreferences(context).edit()
        editor.putBoolean("pref_create_call_reminder", value)
        editor.apply()
    }

    @JvmStatic
    fun getCallReminderDuration(context: Context):Int {
        // An absent key gives an empty string, which is handed over with a fallback of 60.
        return Logger.parseIntOrDefault(getPreferences(context).getString("pref_call_reminder_notification_duration", ""), 60)
    }

    fun isSmsNotificationEnabled(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_SMS_Notification", true)
    }

    fun getText2SpeechLanguage(context: Context):Int {
        // An absent key passes the non-numeric text NOTHING to Logger.parseIntOrDefault, with 0 as
        // the fallback.
        return Logger.parseIntOrDefault(getPreferences(context).getString("pref_text2speech_language", "NOTHING"), 0)
    }

    @JvmStatic
    fun isText2SpeechRead(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_text2speech_read", false)
    }

    fun isText2SpeechOverrideVibrate(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_text2speech_override_vibrate", false)
    }

    fun getText2SpeechWaitTimer(context: Context):Int {
        // Scales the stored number by 1000: a stored "3" gives 3000, and an absent key uses the
        // fallback 1 and so gives 1000.
        return 1000 * Logger.parseIntOrDefault(getPreferences(context).getString("pref_text2speech_wait_timer", ""), 1)
    }

    fun isRecognizerSelectFromList(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_recognizer_select_from_list", true)
    }

    @JvmStatic
    fun getLanguageSelector(context: Context):String {
        // The key keeps the spelling pref_laguage_selector, and any writer must use exactly the
        // same string.
        return getPreferences(context).getString("pref_laguage_selector", "")!!
    }

    @JvmStatic
    fun getReminderActionCount(context: Context): Int {
        // A native int counter that starts at 0 and is paired with setReminderActionCount.
        return getPreferences(context).getInt("pref_reminder_action_count", 0)
    }

    @JvmStatic
    fun setReminderActionCount(context: Context, value: Int) {
        val editor = getPreferences(context).edit()
        editor.putInt("pref_reminder_action_count", value)
        editor.apply()
    }

    @JvmStatic
    fun isSmsDeliveryReportEnabled(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_SMS_DeliveryReport", false)
    }

    @JvmStatic
    fun getSmsTries(context: Context):Int {
        // An absent key gives 3 tries; getSmsInterval falls back to 15 in the same way.
        return Logger.parseIntOrDefault(getPreferences(context).getString("pref_SMS_Tries", ""), 3)
    }

    fun getSmsInterval(context: Context):Int {
        return Logger.parseIntOrDefault(getPreferences(context).getString("pref_SMS_Interval", ""), 15)
    }

    fun isSmsDirectSendEnabled(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_SMS_DirectSend", true)
    }

    @JvmStatic
    fun isRepeatingEnabled(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_repeating_enable", false)
    }

    @JvmStatic
    fun isGroupNotificationEnabled(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_group_notification", false)
    }

    @JvmStatic
    fun getRepeatingInterval(context: Context):Int {
        // The stored default "5" and the fallback 5 agree, so an unset interval is 5;
        // getRepeatingNumber likewise uses 3 for both.
        return Logger.parseIntOrDefault(getPreferences(context).getString("pref_repeating_interval", "5"), 5)
    }

    @JvmStatic
    fun getRepeatingNumber(context: Context):Int {
        return Logger.parseIntOrDefault(getPreferences(context).getString("pref_repeating_number", "3"), 3)
    }

    fun getWearSnoozeDefault(context: Context):Int {
        // The amount and the unit live under separate keys: the amount falls back to 5 and the
        // unit, read by getWearSnoozeUnit, falls back to 0.
        return Logger.parseIntOrDefault(getPreferences(context).getString("pref_wear_snooze_default", ""), 5)
    }

    fun getWearSnoozeUnit(context: Context):Int {
        return Logger.parseIntOrDefault(getPreferences(context).getString("pref_wear_snooze_unit", ""), 0)
    }

    fun getSnoozeDefault(context: Context):Int {
        // Uses the same amount-and-unit split as the wear pair, with fallbacks 5 and 0;
        // getPrealertDefault and getPrealertUnit repeat this pattern under their own keys.
        return Logger.parseIntOrDefault(getPreferences(context).getString("pref_snooze_default", ""), 5)
    }

    fun getSnoozeUnit(context: Context):Int {
        return Logger.parseIntOrDefault(getPreferences(context).getString("pref_snooze_unit", ""), 0)
    }

    fun getPrealertDefault(context: Context):Int {
        return Logger.parseIntOrDefault(getPreferences(context).getString("pref_prealert_default", ""), 5)
    }

    fun getPrealertUnit(context: Context):Int {
        return Logger.parseIntOrDefault(getPreferences(context).getString("pref_prealert_unit", ""), 0)
    }

    @JvmStatic
    fun setCustomVibrationPattern(context: Context, pattern: LongArray) {
        val editor = getPreferences(context).edit()
        editor.putLong("pref_custom_patern_repeats", pattern[0])
        editor.putLong("pref_custom_patern_pause", pattern[1])
        editor.putLong("pref_custom_patern_length", pattern[2])
        editor.apply()
    }

    @JvmStatic
    fun getCustomVibrationPattern(context: Context):LongArray {
        val pref = getPreferences(context)
        // Builds the array in the same slot order the setter uses; when nothing is stored it
        // returns [10, 500, 1000].
        var result = LongArray(3);
        result[0] = pref.getLong("pref_custom_patern_repeats", 10)
        result[1] = pref.getLong("pref_custom_patern_pause", 500)
        result[2] = pref.getLong("pref_custom_patern_length", 1000)
        return result;
    }

    fun isCustomVibrationEnabled(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_custom_vibration", false);
    }

    @JvmStatic
    fun getDateFormat(context: Context): String {
        // Returns "SYSTEM" when no format has been chosen.
        return getPreferences(context).getString("pref_date_format", "SYSTEM")!!
    }

    @JvmStatic
    fun isTime24Hour(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_time_24h", false)
    }

    fun isTimeOldPicker(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_time_old_picker", false)
    }

    fun isCustomDatePicker(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_custom_date_picker", false)
    }

    fun isGoogleKeepPickerEnabled(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_google_keep_picker", true)
    }

    @JvmStatic
    fun getBackupCount(context: Context):Int {
        // An unset backup count gives 4, from both the stored default and the fallback.
        return Logger.parseIntOrDefault(getPreferences(context).getString("pref_backup_nb", "4"), 4)
    }

    @JvmStatic
    fun isAutoBackupEnabled(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_backup_auto", true)
    }

    fun isAutosaveGoogleNow(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_autosave_google_now", true)
    }

    @JvmStatic
    fun isDebugBackupCopyMode(context: Context):Boolean {
        // Reads the experiment flag, passing true as its default.
        val newBackup = ExperimentFlags.isEnabled("experiment_new_backup", true)
        if (!newBackup) {
            // When the experiment is off, returns false no matter what is stored.
            return false;
        }
        // This line is reached only when newBackup is true, so an absent key reads as true.
        return getPreferences(context).getBoolean("pref_debug_backup_copy_mode", newBackup)
    }

    @JvmStatic
    fun getClearHistoryInterval(context: Context, isBeta: Boolean):Int {
        val clearInterval: Int
        // The stored text is read on both branches, but only the non-beta branch uses it.
        var history_interval = getPreferences(context).getString("pref_clear_history_interval", "")
        if (isBeta) {
            // Takes the current moment and replaces only its year, so the day, month and time of
            // day stay the same as now.
            val start2010 = Calendar.getInstance()
            start2010.set(Calendar.YEAR, 2011)
            // The millisecond gap between now and that same moment in the year that was set.
            val intervalFrom2010 = Calendar.getInstance().timeInMillis - start2010.timeInMillis
            // Multiplies the gap by 1000 and caps it at Int.MAX_VALUE before toInt, so the
            // narrowing cannot wrap. A one-year gap of about 3.15e10 ms becomes about 3.15e13, so
            // the cap returns 2147483647.
            clearInterval = (intervalFrom2010 * 1000).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        } else {
            // Outside beta, the stored text is parsed with a fallback of 7300.
            clearInterval = Logger.parseIntOrDefault(history_interval, 7300)
        }
        return clearInterval
    }

    fun setForcePortraitAlreadyInit(context: Context, value: Boolean) {
        val editor = getPreferences(context).edit()
        // The key pref_force_portrait_orientation_already_innit is shared with
        // isForcePortraitAlreadyInit, and its spelling must match in both places.
        editor.putBoolean("pref_force_portrait_orientation_already_innit", value)
        editor.apply()
    }

    fun isForcePortraitOrientation(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_force_portrait_orientation", false)
    }

    fun setForcePortraitOrientation(context: Context, isForce: Boolean) {
        val editor = getPreferences(context).edit()
        editor.putBoolean("pref_force_portrait_orientation", isForce)
        editor.apply()
    }

    fun isForcePortraitAlreadyInit(context: Context):Boolean {
        return getPreferences(context).getBoolean("pref_force_portrait_orientation_already_innit", false)
    }

    @JvmStatic
    fun getLastCategorySync(context: Context):String {
        // Returns an empty string until setLastCategorySync stores a value; getLastReminderSync
        // works the same way for its own key.
        return getPreferences(context).getString("pref_last_category_sync", "")!!
    }

    @JvmStatic
    fun setLastCategorySync(context: Context, value: String) {
        val editor = getPreferences(context).edit()
        editor.putString("pref_last_category_sync", value)
        editor.apply()
    }

    @JvmStatic
    fun getLastReminderSync(context: Context):String {
        return getPreferences(context).getString("pref_last_reminder_sync", "")!!
    }

    @JvmStatic
    fun setLastReminderSync(context: Context, value: String) {
        val editor = getPreferences(context).edit()
        editor.putString("pref_last_reminder_sync", value)
        editor.apply()
    }

    /**
     * A constant getter with no key behind it, so reading it never touches the preferences.
     */
    @JvmStatic
    val alwaysTrue: Boolean
        get() = true

    @JvmStatic
    fun getDebugSyncMaxItems(context: Context):Int {
        // An absent key gives 100; getDebugSyncMaxRepeat uses the same fallback.
        return Logger.parseIntOrDefault(getPreferences(context).getString("pref_debug_sync_max_items", ""), 100)
    }

    fun getDebugEmail(context: Context):String {
        return getPreferences(context).getString("pref_debug_email", "")!!
    }

    fun getDebugSyncMaxRepeat(context: Context):Int {
        return Logger.parseIntOrDefault(getPreferences(context).getString("pref_debug_sync_max_repeat", ""), 100);
    }

    @JvmStatic
    fun isSyncAutoSendDisabled(context: Context): Boolean {
        return getPreferences(context).getBoolean("pref_sync_disable_auto_send", false);
    }

    @JvmStatic
    fun isSyncInfoEnabled(context: Context): Boolean {
        return getPreferences(context).getBoolean("pref_sync_info", false);
    }

    fun getStringPreference(context: Context, preference: String): String {
        val prefs = getPreferences(context)
        // The key's own name is used as the default, so a missing key returns its name, and
        // callers cannot tell an absent key from a stored value equal to that name.
        return prefs.getString(preference, preference)!!
    }

    fun setStringPreference(context: Context, preference: String, value: String) {
        val prefs = getPreferences(context)
        val editor = prefs.edit()
        editor.putString(preference, value)
        editor.apply()
    }

    @JvmStatic
    fun isShortcutInStatusBar(context: Context): Boolean {
        return getPreferences(context).getBoolean("pref_shortcut_in_status_bar", false);
    }

    /** How the list groups reminders: 1 by category, 2 by date. */
    fun getListMode(context: Context): Int {
        return Logger.parseIntOrDefault(getPreferences(context).getString("pref_list_mode", "1"), 1)
    }

    fun isAutoExpand(context: Context): Boolean {
        // Reads with default true, as the other list display flags nearby do.
        return getPreferences(context).getBoolean("pref_list_auto_expand", true)
    }

    fun isShowCategory(context: Context): Boolean {
        // Reads the same key and default as isListShowCategory, so setListShowCategory changes the
        // result of both.
        return getPreferences(context).getBoolean("pref_list_show_category", true)
    }

    fun isListSquareIconText(context: Context): Boolean {
        return getPreferences(context).getBoolean("pref_list_square_icon_text", true);
    }

    fun setListSquareIconText(context: Context, value: Boolean) {
        val editor = getPreferences(context).edit()
        editor.putBoolean("pref_list_square_icon_text", value)
        editor.apply()
    }

    fun isListIconShown(context: Context): Boolean {
        return getPreferences(context).getBoolean("pref_show_list_icon", true);
    }

    fun setListIconShown(context: Context, value: Boolean) {
        val editor = getPreferences(context).edit()
        editor.putBoolean("pref_show_list_icon", value)
        editor.apply()
    }

    fun isMsgVolumeMutedAlertShown(context: Context): Boolean {
        return getPreferences(context).getBoolean("pref_msg_volume_muted_alert_show", true);
    }

    @JvmStatic
    fun setMsgVolumeMutedAlertShown(context: Context, value: Boolean) {
        val editor = getPreferences(context).edit()
        editor.putBoolean("pref_msg_volume_muted_alert_show", value)
        editor.apply()
    }

    fun isSystemFontsEnabled(context: Context): Boolean {
        return getPreferences(context).getBoolean("pref_system_fonts", true);
    }

    fun getStoredItem(context: Context?, uuid: String): SoundSetting? {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Each uuid owns two keys, uuid_LABEL and uuid_URI, and both default to an empty string.
        val label = prefs.getString("${uuid}_LABEL", "")
        val uri = prefs.getString("${uuid}_URI", "")
        // An absent label comes back as an empty string and still produces a SoundSetting; only an
        // absent or empty URI returns null.
        return if (uri.isNullOrEmpty() || label == null) {
            null
        } else {
            // uri is non-null here because the isNullOrEmpty check has already failed.
            SoundSetting(label, uri!!)
        }
    }

    fun setStoredItem(context: Context?, uuid: String, label: String?, uri: String?) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = prefs.edit()
        // Editor.putString with a null value removes the key, so passing a null uri makes a later
        // getStoredItem for this uuid return null.
        editor.putString("${uuid}_LABEL", label)
        editor.putString("${uuid}_URI", uri)
        editor.apply()
    }

    fun getPreferences(context: Context): SharedPreferences {
        // The single source of the SharedPreferences instance for every accessor above and below,
        // apart from the two stored-item methods.
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
    }

    @JvmStatic
    fun isKeyboardPopupEnabled(context: Context): Boolean {
        return getPreferences(context).getBoolean("pref_keyboard_popup", false);
    }

    fun isEditorCheckEmpty(context: Context): Boolean {
        return getPreferences(context).getBoolean("pref_editor_check_empty", true);
    }

    fun isEditorConfirmCancel(context: Context): Boolean {
        return getPreferences(context).getBoolean("pref_editor_confirm_cancel", true);
    }

    @JvmStatic
    fun isAdUserConsentGiven(context: Context): Boolean {
        // Reads true until a value is stored.
        return getPreferences(context).getBoolean("pref_ad_user_consent", true);
    }

    @JvmStatic
    fun isDropboxBackupEnabled(context: Context): Boolean {
        return getPreferences(context).getBoolean("pref_backup_dropbox", false);
    }

    @JvmStatic
    fun getDropboxAccessKey(context: Context): String {
        // Returns an empty string when no token is stored; getDropboxRefreshToken follows the same
        // rule.
        return getPreferences(context).getString("pref_dropbox_access_key", "")!!
    }

    @JvmStatic
    fun getDropboxRefreshToken(context: Context): String {
        return getPreferences(context).getString("pref_dropbox_refresh_token", "")!!
    }

    @JvmStatic
    fun setDropboxTokens(context: Context, logout: Boolean, accessKey: String, refreshToken: String) {
        val editor = getPreferences(context).edit()
        // On logout, both keys are removed and the accessKey and refreshToken arguments are
        // ignored.
        if (logout) {
            editor.remove("pref_dropbox_access_key")
        } else {
            // Otherwise both tokens are written, and they reach storage together through the
            // single apply that follows.
            editor.putString("pref_dropbox_access_key", accessKey)
        }
        if (logout) {
            editor.remove("pref_dropbox_refresh_token")
        } else {
            editor.putString("pref_dropbox_refresh_token", refreshToken)
        }
        editor.apply()
    }

    fun getBackupPermissionLastDisplayTime(context: Context): Long {
        // A result of 0 means the time has never been stored.
        return getPreferences(context).getLong("pref_backup_permission_last_display_time", 0)
    }

    fun setBackupPermissionLastDisplayTime(context: Context, value: Long) {
        val editor = getPreferences(context).edit()
        editor.putLong("pref_backup_permission_last_display_time", value)
        editor.apply()
    }

    fun getListItemLabelSize(context: Context): Int {
        // A native int with a default of 18; the secondary and date sizes use a default of 12.
        return getPreferences(context).getInt("pref_list_item_label_size", 18)
    }

    fun setListItemLabelSize(context: Context, value: Int) {
        val editor = getPreferences(context).edit()
        editor.putInt("pref_list_item_label_size", value)
        editor.apply()
    }

    fun getListItemSecondarySize(context: Context): Int {
        return getPreferences(context).getInt("pref_list_item_secondary_size", 12)
    }

    fun setListItemSecondarySize(context: Context, value: Int) {
        val editor = getPreferences(context).edit()
        editor.putInt("pref_list_item_secondary_size", value)
        editor.apply()
    }

    fun getListItemDateSize(context: Context): Int {
        return getPreferences(context).getInt("pref_list_item_date_size", 12)
    }

    fun setListItemDateSize(context: Context, value: Int) {
        val editor = getPreferences(context).edit()
        editor.putInt("pref_list_item_date_size", value)
        editor.apply()
    }

    @JvmStatic
    fun getListItemLabelColor(context: Context): Int {
        // A plain int default with no resource lookup, unlike the secondary and date colours.
        return getPreferences(context).getInt("pref_list_item_label_color", 1979)
    }

    @JvmStatic
    fun setListItemLabelColor(context: Context, value: Int) {
        val editor = getPreferences(context).edit()
        editor.putInt("pref_list_item_label_color", value)
        editor.apply()
    }

    fun getListItemSecondaryColor(context: Context): Int {
        // The default colour is resolved from R.color.secondary_text on every call, even when a
        // stored value exists, because the argument is evaluated before getInt runs.
        return getPreferences(context).getInt("pref_list_item_secondary_color", androidx.core.content.ContextCompat.getColor(context, R.color.secondary_text))
    }

    fun setListItemSecondaryColor(context: Context, value: Int) {
        val editor = getPreferences(context).edit()
        editor.putInt("pref_list_item_secondary_color", value)
        editor.apply()
    }

    fun getListItemDateColor(context: Context): Int {
        // Uses the same resource default as the secondary colour, so both read alike until one of
        // them is set.
        return getPreferences(context).getInt("pref_list_item_date_color", androidx.core.content.ContextCompat.getColor(context, R.color.secondary_text))
    }

    fun setListItemDateColor(context: Context, value: Int) {
        val editor = getPreferences(context).edit()
        editor.putInt("pref_list_item_date_color", value)
        editor.apply()
    }

    fun isListBoldLabel(context: Context): Boolean {
        return getPreferences(context).getBoolean("pref_list_bold_label", false);
    }

    fun setListBoldLabel(context: Context, value: Boolean) {
        val editor = getPreferences(context).edit()
        editor.putBoolean("pref_list_bold_label", value)
        editor.apply()
    }

    fun isCollapseCategories(context: Context): Boolean {
        return getPreferences(context).getBoolean("pref_collapse_categories", false);
    }

    fun isListShowCategory(context: Context): Boolean {
        return getPreferences(context).getBoolean("pref_list_show_category", true);
    }

    fun setListShowCategory(context: Context, value: Boolean) {
        val editor = getPreferences(context).edit()
        editor.putBoolean("pref_list_show_category", value)
        editor.apply()
    }

    fun isWearEnabled(context: Context): Boolean {
        return getPreferences(context).getBoolean("pref_wear_enable", false)
    }

}
