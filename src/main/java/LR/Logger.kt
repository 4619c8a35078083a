package LR

import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.util.Log
import java.util.UUID

/**
 * Logging, flag bits, uids, reading reminders from cursors and change notification.
 */
class Logger {
    companion object {
        @JvmStatic
        fun log(tag: String, message: String) {
            Log.d(tag, message)
        }

        @JvmStatic
        fun hasFlag(flags: Int, flag: Int): Boolean = flags and flag == flag

        @JvmStatic
        fun addFlag(flags: Int, flag: Int): Int = flags or flag

        /**
         * Clears only the bits of flag, e.g. removeFlag(0b0111, 0b0010) gives 0b0101.
         */
        @JvmStatic
        fun removeFlag(flags: Int, flag: Int): Int = flags and flag.inv()

        /** A new uid: 32 hex digits, the form of the default category's uid. */
        @JvmStatic
        fun generateUid(): String = UUID.randomUUID().toString().replace("-", "")

        @JvmStatic
        fun parseIntOrDefault(value: String?, defaultValue: Int): Int =
            value?.trim()?.toIntOrNull() ?: defaultValue

        /** Whether a stored value (a colour, an id) was set: 0 means unset. */
        @JvmStatic
        fun isSet(value: Int): Boolean = value != 0

        @JvmStatic
        fun isNumeric(value: String?): Boolean = value?.toIntOrNull() != null

        /** Drops emoji and other symbol characters, e.g. from localized day names. */
        @JvmStatic
        fun deEmojify(text: String): String = text.replace(Regex("[\\p{So}\\p{Cs}]"), "")

        /** Reads the reminder at the cursor's row; a row that can't be read is reported and gives null. */
        @JvmStatic
        fun readReminder(context: Context?, c: Cursor): Reminder? {
            return try {
                val reminder = Reminder()
                reminder.loadFromCursor(c)
                // The alerts of the reminder's category, which getCategoryFlagsOrDefault reads.
                if (context != null) {
                    // A negative result is stored as 0.
                    reminder.categoryFlags = ReminderDatabase.getCategoryFlags(context, reminder.categoryId).coerceAtLeast(0)
                }
                reminder
            } catch (ex: Exception) {
                ErrorReporter.report(context, ex)
                null
            }
        }

        /** Whether the given package is installed and enabled on this device. */
        @JvmStatic
        fun isFlagSet(context: Context, packageName: String): Boolean {
            return try {
                // Also false when the package is installed but disabled.
                context.packageManager.getApplicationInfo(packageName, 0).enabled
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

        /** Tells the observers of the reminders that they changed, and marks the data changed. */
        @JvmStatic
        fun flush(context: Context) {
            // Set before notifyChange, so an observer woken by it already sees the flag.
            EventCursorHelper.setDataChanged(true)
            context.contentResolver.notifyChange(EventUris.CONTENT_URI, null)
        }
    }
}
