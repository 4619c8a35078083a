package LR

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.welrolix.LifeReminders.Utils.Core.UserEntry

/**
 * Holds the open helper of the reminders database and hands out its connection.
 */
class DatabaseHelperService(private val context: Context) {
    private var helper = ReminderDatabaseHelper(context)

    fun isAvailable(): Boolean = helper.isOpen()

    fun getDatabase(): SQLiteDatabase = helper.getOpenDatabase()

    /**
     * Both properties return the same connection from getOpenDatabase; there is no separate
     * read-only handle.
     */
    val readableDatabase: SQLiteDatabase
        get() = getDatabase()

    val writableDatabase: SQLiteDatabase
        get() = getDatabase()

    fun close() {
        helper.close()
    }

    /** Reopens the database file after a restore replaced it. */
    fun refreshAfterRestore() {
        // The old helper is closed first, so no connection to the replaced file stays open while
        // the new one opens.
        helper.close()
        helper = ReminderDatabaseHelper(context)
        helper.initDatabase()
    }

    /** Sync runs for a signed-in sync user. */
    fun isSyncEnabled(): Boolean {
        val user = UserEntry()
        user.loadFromPreferences(context)
        return user.isLoggedIn()
    }
}
