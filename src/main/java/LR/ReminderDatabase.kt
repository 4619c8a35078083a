/*
 * Reads and writes the app's reminders (Event rows), their categories, the contacts attached to
 * each reminder, and key/value settings. It uses two routes: content-provider URIs through the
 * ContentResolver, and SQLite statements compiled on the writable database of the app's
 * databaseHelperService. Most direct-SQL helpers first check that the helper is available and turn
 * failures into sentinels (-1, 0, false, null, or an empty string or list); many report exceptions
 * only when the 'logs_sqlhelper_non_blocking' experiment flag is on. insertCategory,
 * insertReminder, updateCategory and updateReminder stamp the modification time and request a sync
 * only while the app is not in the foreground. handleCategoryRemoval and handleReminderRemoval
 * soft-delete for a logged-in user and otherwise call the transactional row deletes, which also
 * notify observers.
 */
package LR

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import android.net.Uri
import com.welrolix.LifeReminders.Services.ReminderScheduler
import com.welrolix.LifeReminders.Utils.Core.ContactItem
import com.welrolix.LifeReminders.Utils.Core.LifeReminderApp
import com.welrolix.LifeReminders.Utils.Core.UserEntry
import java.util.Calendar

/**
 * Data access helpers for reminders, categories, contacts and settings.
 */
class ReminderDatabase {
    /**
     * Counts events not marked deleted with one compiled count(*) statement. A result of -1 means
     * the helper reported itself unavailable, while 0 covers both an empty table and a query that
     * threw.
     */
    fun countEvents(context: Context): Long {
        try {
            val application: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
            if (!application.databaseHelperService.isAvailable()) {
                return -1L
            }
            val cnt: SQLiteStatement
            val sql: String = "select count(*) from event where is_deleted=0"
            val appl: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
            cnt = appl.databaseHelperService.writableDatabase.compileStatement(sql)
            return cnt.simpleQueryForLong()
        } catch (ex: java.lang.Exception) {
            // The exception is reported only when this experiment flag is enabled (its default
            // here is false); otherwise it is swallowed and the method falls through to 0.
            if (ExperimentFlags.isEnabled("logs_sqlhelper_non_blocking", false)) {
                ErrorReporter.report(context, ex)
            }
        }
        return 0
    }

    @Synchronized
    fun countPendingFireEvents(context: Context, categoryId: Int): Long {
        try {
            val application: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
            if (!application.databaseHelperService.isAvailable()) {
                return -1L
            }
            val sql: String
            // A categoryId of -1 leaves categories unfiltered; any other value is concatenated in,
            // for example 5 appends " AND category_id = 5".
            if (categoryId != -1) {
                sql = ("select count(*) from event where status<>4"
                        + " AND is_deleted = 0 AND fireEventOn = 3"
                        + " AND category_id = " + categoryId)
            } else {
                sql = ("select count(*) from event where status<>4"
                        + " AND is_deleted = 0 AND fireEventOn = 3")
            }
            val cnt: SQLiteStatement
            val appl: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
            cnt = appl.databaseHelperService.writableDatabase.compileStatement(sql)
            return cnt.simpleQueryForLong()
        } catch (ex: java.lang.Exception) {
            if (ExperimentFlags.isEnabled("logs_sqlhelper_non_blocking", false)) {
                ErrorReporter.report(context, ex)
            }
        }
        return 0
    }

    /**
     * Builds a CategoryEntry from the cursor's current row without moving the cursor, so the
     * caller does the iterating. A load failure is reported unconditionally and yields null, which
     * getCategories then skips.
     */
    fun readCategoryFromCursor(context: Context?, cur: Cursor): CategoryEntry? {
        try {
            val category: CategoryEntry = CategoryEntry()
            category.loadFromCursor(cur)
            return category
        } catch (ex: java.lang.Exception) {
            ErrorReporter.report(context, ex)
        }
        return null
    }

    fun getCategoryByUid(context: Context, categoryUid: String): CategoryEntry? {
        var eb: CategoryEntry? = null
        // A uid that is empty or consists only of whitespace returns null without running a query.
        if (categoryUid.trim().length == 0) {
            return null
        }
        try {
            val cursor: Cursor
            // The uid is appended as a path segment to the uid-based categories URI, and only the
            // first returned row is read.
            val uri: Uri = Uri.withAppendedPath(CategoryUris.CATEGORIES_UID_URI, categoryUid)
            // If the resolver returns no cursor, the method ends with null.
            cursor =
                context.getContentResolver().query(uri, null, null, null, null)
                    ?: return null
            if (cursor.moveToFirst()) {
                eb = CategoryEntry()
                eb.loadFromCursor(cursor)
            }
            cursor.close()
        } catch (ex: Exception) {
            if (ExperimentFlags.isEnabled("logs_sqlhelper_non_blocking", false)) {
                ErrorReporter.report(context, ex)
            }
        }
        return eb
    }

    /** Reads a single Contact row; returns null if the row can't be loaded. */
    fun getContactByUri(context: Context, uri: Uri?): ContactItem? {
        if (uri == null) {
            return null
        }
        var eb: ContactItem? = null
        try {
            val c: Cursor? = context.getContentResolver().query(uri, null, null, null, null)
            if (c == null) {
                return null
            }
            if (c.moveToFirst()) {
                val item: ContactItem = ContactItem()
                // A row that fails to load is dropped silently here, so the method returns null
                // but still reaches the close below.
                try {
                    item.loadFromCursor(c)
                    eb = item
                } catch (ex: Exception) {
                }
            }
            c.close()
        } catch (ex: Exception) {
            if (ExperimentFlags.isEnabled("logs_sqlhelper_non_blocking", false)) {
                ErrorReporter.report(context, ex)
            }
        }
        return eb
    }

    /**
     * Reads the first row at the URI through Logger.readReminder. A null URI, a null cursor, an
     * empty result or a caught exception all give null. markViewed and handleReminderRemoval start
     * from this lookup.
     */
    fun getReminderByUri(context: Context, uri: Uri?): Reminder? {
        var w: Reminder? = null
        if (uri == null) {
            return null
        }
        try {
            val c: Cursor? = context.getContentResolver().query(uri, null, null, null, null)
            if (c == null) {
                return null
            }
            if (c.moveToFirst()) {
                w = Logger.readReminder(context, c)
            }
            c.close()
        } catch (ex: Exception) {
            if (ExperimentFlags.isEnabled("logs_sqlhelper_non_blocking", false)) {
                ErrorReporter.report(context, ex)
            }
        }
        return w
    }

    /**
     * Clears the delivery state of every contact row for the reminder: status back to 0,
     * errorCount to 0 and errorMsg to an empty string. There is no try block, so resolver
     * exceptions reach the caller.
     */
    fun resetContactStatus(context: Context, reminderId: Int) {
        val cv: ContentValues = ContentValues()
        cv.put("status", 0)
        cv.put("errorCount", 0)
        cv.put("errorMsg", "")
        val where: String = "reminderId = " + reminderId
        context.contentResolver.update(
            ContactItemTable.Companion.CONTENT_URI,
            cv, where, null
        )
    }

    /**
     * Counts category rows whose id_sync is 0, deleted rows included. Unlike countEvents, an
     * unavailable helper gives 0 rather than -1.
     */
    fun countUnsyncedCategories(context: Context): Long {
        try {
            val application: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
            if (!application.databaseHelperService.isAvailable()) {
                return 0
            }
            val cnt: SQLiteStatement
            val sql: String = "select count(*) from Categories where id_sync=0"
            val appl: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
            cnt = appl.databaseHelperService.writableDatabase.compileStatement(sql)
            return cnt.simpleQueryForLong()
        } catch (ex: java.lang.Exception) {
            if (ExperimentFlags.isEnabled("logs_sqlhelper_non_blocking", false)) {
                ErrorReporter.report(context, ex)
            }
        }
        return 0
    }

    /**
     * Counts Event rows whose is_sync is 0, deleted rows included. It gives 0 when the helper is
     * unavailable or the query throws.
     */
    fun countUnsyncedEvents(context: Context): Long {
        try {
            val application: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
            if (!application.databaseHelperService.isAvailable()) {
                return 0
            }
            val cnt: SQLiteStatement
            val sql: String = "select count(*) from Event where is_sync=0"
            val appl: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
            cnt = appl.databaseHelperService.writableDatabase.compileStatement(sql)
            return cnt.simpleQueryForLong()
        } catch (ex: java.lang.Exception) {
            if (ExperimentFlags.isEnabled("logs_sqlhelper_non_blocking", false)) {
                ErrorReporter.report(context, ex)
            }
        }
        return 0
    }

    /**
     * Marks every category and every event as unsynced in one transaction, so the two updates
     * commit together or not at all. Returns false when the helper is unavailable or either update
     * throws.
     */
    fun resetSyncFlags(context: Context): Boolean {
        var db: SQLiteDatabase? = null
        try {
            val application: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
            if (!application.databaseHelperService.isAvailable()) {
                return false
            }
            val appl: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
            db = appl.databaseHelperService.writableDatabase
            db!!.beginTransaction()
            val catSql: String = "update Categories set id_sync = 0 "
            db.execSQL(catSql)
            val evtSql: String = "update Event set is_sync = 0 "
            db.execSQL(evtSql)
            // Without this call, the endTransaction in finally rolls both updates back. The
            // finally block also runs when the catch returns false.
            db.setTransactionSuccessful()
        } catch (ex: java.lang.Exception) {
            ErrorReporter.report(context, ex)
            return false
        } finally {
            // db is still null after the early unavailable return, so this check skips
            // endTransaction in that case.
            if (db != null && db.inTransaction()) {
                db.endTransaction()
            }
        }
        return true
    }

    /**
     * Moves the category's events to the default category and then deletes the category row, both
     * inside one transaction. catId is placed into the SQL unquoted, so it must be the numeric _id
     * as text.
     */
    fun deleteCategoryRow(context: Context, catId: String): Boolean {
        var db: SQLiteDatabase? = null
        try {
            val application: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
            if (!application.databaseHelperService.isAvailable()) {
                return false
            }
            val appl: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
            db = appl.databaseHelperService.writableDatabase
            db!!.beginTransaction()
            // The default id is looked up after the transaction has begun; getDefaultCategoryId
            // goes through the content resolver, not through this db handle.
            val defaultCatId: Int = getDefaultCategoryId(context)
            // On -1 the method returns false, and finally ends the transaction without marking it
            // successful, so nothing changes.
            if (defaultCatId == -1) {
                return false
            }
            // Events are reassigned before the delete so that none keeps pointing at a removed
            // category. For catId "7" and default 1 this runs "update Event set category_id = 1
            // where category_id = 7", then "delete from Categories where _id=7".
            var sql: String =
                "update Event set category_id = " + defaultCatId + " where category_id = " + catId
            db.execSQL(sql)
            sql = "delete from Categories where _id=" + catId
            db.execSQL(sql)
            db.setTransactionSuccessful()
        } catch (ex: java.lang.Exception) {
            ErrorReporter.report(context, ex)
            return false
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction()
            }
        }
        return true
    }

    /**
     * Removes the reminder's contact rows and its Event row in one transaction. context may be
     * null; it is only handed to ErrorReporter.
     */
    fun deleteReminderRow(context: Context?, reminderId: String): Boolean {
        var db: SQLiteDatabase? = null
        try {
            val application: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
            if (!application.databaseHelperService.isAvailable()) {
                return false
            }
            val appl: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
            db = appl.databaseHelperService.writableDatabase
            db!!.beginTransaction()
            // Contacts are deleted first, keyed by reminderId, then the event by _id; if either
            // statement throws, both are rolled back.
            var sql: String = "delete from ContactInfo where reminderId=" + reminderId
            db.execSQL(sql)
            sql = "delete from Event where _id=" + reminderId
            db.execSQL(sql)
            db.setTransactionSuccessful()
        } catch (ex: java.lang.Exception) {
            ErrorReporter.report(context, ex)
            return false
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction()
            }
        }
        // This returns true only when the transaction committed; a rolled-back delete returns
        // false from the catch above.
        return true
    }

    /**
     * Finds the _id of the category that carries the fixed uid which ensureCategoriesTable gives
     * the 'General' row. It starts from 1 and keeps 1 when the cursor is null, has no row or the
     * query throws, so callers get 1 as the fallback.
     */
    fun getDefaultCategoryId(context: Context): Int {
        var result: Int = 1
        try {
            val cr: ContentResolver = context.getContentResolver()
            val cursor: Cursor? = cr.query(
                CategoryUris.CATEGORIES_URI,
                null,
                "uid = '2f0c9685a3004748b8fd59ea9690760b'",
                null, null
            )
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
                }
                cursor.close()
            }
        } catch (ex: Exception) {
            ErrorReporter.report(context, ex)
        }
        return result
    }

    /**
     * Returns the label of the non-deleted status-1 event with the smallest sheduleTime. When no
     * row matches, simpleQueryForString throws SQLiteDoneException, which is swallowed and leaves
     * the empty string; an unavailable helper also gives an empty string.
     */
    val nextReminderLabel: String
        get() {
            var label: String = ""
            try {
                val application: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
                if (!application.databaseHelperService.isAvailable()) {
                    return ""
                }
                val appl: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
                val db: SQLiteDatabase = appl.databaseHelperService.writableDatabase
                val select: String =
                    ("select label from event where status = 1"
                            + " AND is_deleted= 0 order by sheduleTime asc LIMIT 1 ")
                var stm: SQLiteStatement?
                stm = db.compileStatement(select)
                label = stm.simpleQueryForString()
            } catch (e: Exception) {
            }
            return label
        }

    /**
     * Joins Categories to Event to read the color of the given event's category. Unlike the count
     * helpers it does not check availability. Any exception, including the one thrown when no
     * event matches, returns null.
     */
    fun getCategoryColor(eventId: Int): Int? {
        try {
            val application: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
            val select: String =
                ("select color from Categories a "
                        + "inner join Event b on a._id=b.category_id "
                        + "where b._id=" + eventId)
            val db: SQLiteDatabase = application.databaseHelperService.writableDatabase
            val cnt: SQLiteStatement = db.compileStatement(select)
            return cnt.simpleQueryForLong().toInt()
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Counts non-deleted events not in status 4 that match the condition
     * EventCursorHelper.buildFilter produces for status, optionally narrowed to one category. -1
     * means no helper; 0 means an empty result or a caught error.
     */
    @Synchronized
    fun countDueEvents(context: Context, status: Int, categoryId: Int): Long {
        try {
            val application: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
            if (!application.databaseHelperService.isAvailable()) {
                return -1L
            }
            var sql: String = ("select count(*) from event where status<>4"
                    + " AND is_deleted = 0 AND "
                    + EventCursorHelper.buildFilter(status))
            // With categoryId -1 the count spans all categories; a value of 3, for example,
            // appends " AND category_id = 3".
            if (categoryId != -1) {
                sql += (" AND category_id = " + categoryId)
            }
            val cnt: SQLiteStatement
            val appl: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
            cnt = appl.databaseHelperService.writableDatabase.compileStatement(sql)
            return cnt.simpleQueryForLong()
        } catch (ex: java.lang.Exception) {
            if (ExperimentFlags.isEnabled("logs_sqlhelper_non_blocking", false)) {
                ErrorReporter.report(context, ex)
            }
        }
        return 0
    }

    /**
     * Deletes all contact rows for the reminder through ContactItemTable.deleteUri(). True means
     * only that the resolver call did not throw, so deleting zero rows still returns true.
     */
    fun deleteContactsForReminder(context: Context, reminderId: Int): Boolean {
        val where: String = "reminderId = " + reminderId
        try {
            context.getContentResolver().delete(
                ContactItemTable.deleteUri(), where,
                null
            )
            return true
        } catch (ex: java.lang.Exception) {
            ErrorReporter.report(context, ex)
        }
        return false
    }

    /**
     * Counts non-deleted categories; returns -1 when the helper is unavailable and 0 on a caught
     * error.
     */
    fun countCategories(context: Context): Long {
        try {
            val application: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
            if (!application.databaseHelperService.isAvailable()) {
                return -1L
            }
            val cnt: SQLiteStatement
            val sql: String = "select count(*) from Categories where is_deleted=0"
            val appl: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
            cnt = appl.databaseHelperService.writableDatabase.compileStatement(sql)
            return cnt.simpleQueryForLong()
        } catch (ex: java.lang.Exception) {
            if (ExperimentFlags.isEnabled("logs_sqlhelper_non_blocking", false)) {
                ErrorReporter.report(context, ex)
            }
        }
        return 0
    }

    /**
     * Counts status-1, non-deleted events whose sheduleTime is at or before the current time in
     * milliseconds. The Long count is narrowed to Int, and -1 means no helper.
     */
    fun countDueReminders(context: Context): Int {
        try {
            val application: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
            if (!application.databaseHelperService.isAvailable()) {
                return -1
            }
            var sql: String = ("select count(*) from event where sheduleTime<="
                    + Calendar.getInstance().getTimeInMillis()
                    + " AND is_deleted= 0 AND status= 1")
            val cnt: SQLiteStatement
            val appl: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
            cnt = appl.databaseHelperService.writableDatabase.compileStatement(sql)
            return cnt.simpleQueryForLong().toInt()
        } catch (ex: java.lang.Exception) {
            if (ExperimentFlags.isEnabled("logs_sqlhelper_non_blocking", false)) {
                ErrorReporter.report(context, ex)
            }
        }
        return 0
    }

    /**
     * Counts events due by now that are neither in status 4 nor have fireEventOn 3. Unlike
     * countDueReminders, it has no is_deleted condition.
     */
    fun countDueRemindersInCategory(context: Context, categoryUid: String?): Int {
        try {
            val application: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
            if (!application.databaseHelperService.isAvailable()) {
                return -1
            }
            var sql: String = ("select count(*) from event where sheduleTime<="
                    + Calendar.getInstance().getTimeInMillis())
            sql += (" AND status <> 4")
            sql += (" AND fireEventOn <> 3")
            // The placeholder here and the bindString below use the same test, so the statement
            // has exactly one parameter exactly when a value is bound. For example, "abc" adds "
            // AND category_uid = ?" and binds "abc"; null or "" counts across all categories.
            if (categoryUid != null && categoryUid != "") {
                sql += (" AND category_uid = ?")
            }
            val cnt: SQLiteStatement
            val appl: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
            cnt = appl.databaseHelperService.writableDatabase.compileStatement(sql)
            if (categoryUid != null && categoryUid != "") {
                cnt.bindString(1, categoryUid)
            }
            return cnt.simpleQueryForLong().toInt()
        } catch (ex: java.lang.Exception) {
            if (ExperimentFlags.isEnabled("logs_sqlhelper_non_blocking", false)) {
                ErrorReporter.report(context, ex)
            }
        }
        return 0
    }

    /**
     * Counts events with the given actionType whose is_deleted is not 1 and whose status is not 4.
     * The actionType Int is concatenated into the SQL.
     */
    fun countEventsByActionType(context: Context, actionType: Int): Int {
        try {
            val application: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
            if (!application.databaseHelperService.isAvailable()) {
                return -1
            }
            var sql: String = ("select count(*) from event where is_deleted<> 1"
                    + " AND status<> 4")
            sql += (" AND actionType=" + actionType)
            val cnt: SQLiteStatement
            val appl: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
            cnt = appl.databaseHelperService.writableDatabase.compileStatement(sql)
            return cnt.simpleQueryForLong().toInt()
        } catch (ex: java.lang.Exception) {
            if (ExperimentFlags.isEnabled("logs_sqlhelper_non_blocking", false)) {
                ErrorReporter.report(context, ex)
            }
        }
        return 0
    }

    /**
     * Deletes the single contact row at CONTENT_URI/<id> and returns the resolver's count of
     * deleted rows; exceptions propagate to the caller.
     */
    fun deleteContact(context: Context, contactItem: ContactItem): Int {
        val uriBase: Uri = Uri.withAppendedPath(ContactItemTable.Companion.CONTENT_URI, contactItem.id.toString())
        return context.getContentResolver().delete(uriBase, null, null)
    }

    /**
     * Lists due entries from EventUris.dueUri(): not deleted, sheduleTime at or before now, and
     * status other than 4. The list is typed Any?, and every readReminder result is added, nulls
     * included.
     */
    fun getDueUserEntries(context: Context): MutableList<Any?> {
        val mEntries: MutableList<Any?> = ArrayList<Any?>()
        val sWhere: StringBuilder = StringBuilder()
        sWhere.append("(")
        try {
            val currentTime: Long = Calendar.getInstance().getTimeInMillis()
            // With now = T the clause reads "( (is_deleted<>1) AND  (sheduleTime<=T) AND
            // (status<>4))"; the "(" appended before the try is closed by the final "))".
            sWhere.append(" (").append("is_deleted").append("<>1) AND ")
                .append(" (").append("sheduleTime").append("<=")
                .append(currentTime.toString())
                .append(")").append(" AND (").append("status")
                .append("<>").append(4).append("))")
            val c: Cursor? = context.getContentResolver().query(
                EventUris.dueUri(), null, sWhere.toString(), null, null
            )
            if (c != null) {
                if (c.moveToFirst()) {
                    // moveToFirst followed by the isAfterLast/moveToNext loop visits every row
                    // once; an empty cursor skips the loop and only closes.
                    while (!c.isAfterLast()) {
                        val entry = Logger.readReminder(context, c)
                        mEntries.add(entry)
                        c.moveToNext()
                    }
                }
                c.close()
            }
        } catch (ex: java.lang.Exception) {
            if (ExperimentFlags.isEnabled("logs_sqlhelper_non_blocking", false)) {
                ErrorReporter.report(context, ex)
            }
        }
        return mEntries
    }

    /**
     * Collects the reminder's contacts, skipping rows without a contactName and rows that fail to
     * load (those are reported). A null context makes the !! throw; the outer catch reports it and
     * the empty list is returned.
     */
    fun getContactsByStatus(context: Context?, reminderId: Int, status: Int): ArrayList<ContactItem> {
        val contacts: ArrayList<ContactItem> = ArrayList<ContactItem>()
        try {
            var where: String = "reminderId=" + reminderId
            val sentStatus: Int? = ContactItem.STATUS_SENT
            val notSentStatus: Int? = ContactItem.STATUS_NOT_SENT
            // Only these two statuses narrow the query; any other value returns every contact.
            if (status == sentStatus || status == notSentStatus) {
                where = where + " AND status = " + status
            }
            val c: Cursor? = context!!.getContentResolver().query(
                ContactItemTable.Companion.CONTENT_URI, null, where, null, null
            )
            if (c != null) {
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        val item: ContactItem = ContactItem()
                        try {
                            item.loadFromCursor(c)
                            if (item.contactName != null) {
                                contacts.add(item)
                            }
                        } catch (ex: Exception) {
                            ErrorReporter.report(context, ex)
                        }
                        c.moveToNext()
                    }
                }
                c.close()
                return contacts
            }
        } catch (ex: Exception) {
            ErrorReporter.report(context, ex)
        }
        return contacts
    }

    /**
     * Returns a content URI for each non-deleted event in status 4, built as CONTENT_URI/<_id>;
     * only the _id column is fetched. On a caught error the URIs gathered so far are returned.
     */
    fun getFinishedReminderUris(context: Context): MutableList<Uri> {
        val mUri: MutableList<Uri> = ArrayList<Uri>()
        try {
            val sWhere: StringBuilder = StringBuilder()
            sWhere.append("(")
                .append(" (").append("is_deleted").append("<>1) AND ")
                .append("(").append("status").append("=")
                .append(4).append("))")
            val projection: Array<String> = arrayOf("_id")
            val c: Cursor? = context.getContentResolver().query(
                EventUris.Companion.CONTENT_URI, projection, sWhere.toString(),
                null, null
            )
            if (c != null) {
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        val uri: Uri = ContentUris.withAppendedId(
                            EventUris.Companion.CONTENT_URI,
                            c.getLong(c.getColumnIndexOrThrow("_id"))
                        )
                        mUri.add(uri)
                        c.moveToNext()
                    }
                }
                c.close()
            }
        } catch (ex: Exception) {
            ErrorReporter.report(context, ex)
        }
        return mUri
    }

    /**
     * Returns the waiting reminders that are not deleted.
     * If filterOutDueTime is true, only reminders that have not reached
     * their due time are returned.
     */
    fun getActiveReminders(context: Context, filterOutDueTime: Boolean): MutableList<Reminder> {
        val mReminders: MutableList<Reminder> = ArrayList<Reminder>()
        try {
            val sWhere: StringBuilder = StringBuilder()
            sWhere.append("(")
            val currentTime: Long = Calendar.getInstance().getTimeInMillis()
            sWhere.append(" (").append("is_deleted").append("<>1) AND ")
            // With filterOutDueTime the clause becomes "( (is_deleted<>1) AND (sheduleTime>T) AND
            // (status=1))"; without it the time term is omitted, giving "( (is_deleted<>1) AND
            // (status=1))".
            if (filterOutDueTime) {
                sWhere.append("(").append("sheduleTime").append(">")
                    .append(currentTime.toString()).append(") AND ")
            }
            sWhere.append("(").append("status")
                .append("=").append(1).append("))")
            val c: Cursor? = context.getContentResolver().query(
                EventUris.Companion.CONTENT_URI, null, sWhere.toString(),
                null, null
            )
            if (c != null) {
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        // Rows that readReminder cannot turn into a Reminder are skipped rather
                        // than added.
                        val rem: Reminder? = Logger.readReminder(context, c)
                        if (rem != null) {
                            mReminders.add(rem)
                        }
                        c.moveToNext()
                    }
                }
                c.close()
            }
        } catch (ex: Exception) {
            ErrorReporter.report(context, ex)
        }
        return mReminders
    }

    /**
     * Reads events from the due URI that are not in status 4 and whose fireEventOn is not 3,
     * sorted by sheduleTime ascending. No is_deleted term is added in this method.
     */
    fun getPendingReminders(context: Context): MutableList<Reminder> {
        val mReminders: MutableList<Reminder> = ArrayList<Reminder>()
        val sWhere: StringBuilder = StringBuilder("")
        try {
            sWhere.append(" (").append("status").append("<>")
                .append(4).append(")")
            sWhere.append(" AND ")
            sWhere.append(" (").append("fireEventOn").append("<>")
                .append(3).append(")")
            val c: Cursor? = context.getContentResolver().query(
                EventUris.dueUri(), null, sWhere.toString(), null, "sheduleTime"
            )
            if (c != null) {
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        // The !! turns a row for which readReminder returns null into an
                        // exception; the catch handles it, and the reminders read before that row
                        // are still returned.
                        val rem: Reminder = Logger.readReminder(context, c)!!
                        mReminders.add(rem)
                        c.moveToNext()
                    }
                }
                c.close()
            }
        } catch (ex: java.lang.Exception) {
            if (ExperimentFlags.isEnabled("logs_sqlhelper_non_blocking", false)) {
                ErrorReporter.report(context, ex)
            }
        }
        return mReminders
    }

    /**
     * The user is done with the reminder at this URI: its alarms and notification go, and a closed
     * (history) reminder is removed.
     */
    fun markViewed(context: Context, uri: Uri) {
        // A URI that yields no reminder ends the call without any side effect.
        val reminder = getReminderByUri(context, uri) ?: return
        // Alarms for the reminder id are cancelled first, whether or not it is closed;
        // handleReminderRemoval then reads the reminder again from the same URI.
        ReminderScheduler.getInstance().cancelAlarms(context, null, reminder.id)
        if (reminder.isStatusClosed) {
            handleReminderRemoval(context, uri)
        }
    }

    /**
     * True when countDueEvents, given status -1 for buildFilter and this category, is above zero.
     * The -1 returned for an unavailable helper and the 0 returned for an error both give false.
     */
    fun hasPendingEvents(context: Context, categoryId: Int): Boolean {
        return countDueEvents(context, -1, categoryId) > 0L
    }

    companion object {
        @JvmField
        val instance: ReminderDatabase = ReminderDatabase()

        /**
         * Reads the value column of the settings row with the given key, which is bound as a
         * parameter. An empty key, an unavailable helper, a missing key (SQLiteDoneException) or
         * any other caught error yields an empty string.
         */
        @JvmStatic
        fun getSettingValue(context: Context, key: String): String {
            if (key == "") {
                return ""
            }
            var value: String = ""
            try {
                val application: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
                if (!application.databaseHelperService.isAvailable()) {
                    return ""
                }
                val select: String = "select value from settings where key  = ?"
                val appl: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
                val db: SQLiteDatabase? = appl.databaseHelperService.writableDatabase
                val cnt: SQLiteStatement = db!!.compileStatement(select)
                cnt.bindString(1, key)
                value = cnt.simpleQueryForString()
            } catch (ex: Exception) {
                if (ExperimentFlags.isEnabled("logs_sqlhelper_non_blocking", false)) {
                    ErrorReporter.report(context, ex)
                }
            }
            return value
        }

        /**
         * Fills defaults and the modification stamp before toContentValues, so the inserted row
         * carries them. A sync is requested only while the app is not in the foreground, and the
         * !! throws if the provider returns no URI.
         */
        @JvmStatic
        @Synchronized
        fun insertCategory(context: Context, category: CategoryEntry): Uri {
            category.initDefaults()
            category.touchModified()
            val uri: Uri? = context.getContentResolver().insert(
                CategoryUris.CATEGORIES_URI,
                category.toContentValues()
            )
            if (!AppState.isInForeground()) {
                SyncStatus.requestSync(context, false)
            }
            return uri!!
        }

        /**
         * Inserts the contact's values as they are. Unlike the category and reminder inserts it
         * sets no timestamps, requests no sync and returns the resolver's URI, which may be null.
         */
        @JvmStatic
        @Synchronized
        fun insertContact(context: Context, contactItem: ContactItem): Uri? {
            return context.getContentResolver().insert(
                ContactItemTable.Companion.CONTENT_URI,
                contactItem.toContentValues()
            )
        }

        /**
         * Sets timestamps, gives a reminder without a sourceId one made of the current time in
         * milliseconds as decimal text, logs its flags, then inserts it. It follows the same
         * foreground rule for sync and the same !! on the result as insertCategory.
         */
        @JvmStatic
        @Synchronized
        fun insertReminder(context: Context, reminder: Reminder): Uri {
            reminder.initTimestamps()
            reminder.touchModified()
            val sourceId: CharSequence? = reminder.sourceId
            // A null sourceId and a zero-length one both count as missing.
            if (sourceId == null || sourceId.length == 0) {
                reminder.sourceId = Calendar.getInstance().getTimeInMillis().toString()
            }
            Logger.Companion.log(
                "ReminderNotificationDat",
                "insertReminder flags=> " + reminder.flags
            )
            val insertedUri: Uri? = context.getContentResolver().insert(
                EventUris.Companion.CONTENT_URI, reminder.toContentValues()
            )
            if (!AppState.isInForeground()) {
                SyncStatus.requestSync(context, false)
            }
            return insertedUri!!
        }

        /**
         * Loads the first category row at the URI. A null URI, a null cursor, no row or a caught
         * error gives null; handleCategoryRemoval dereferences the result with !!.
         */
        @JvmStatic
        fun getCategoryByUri(context: Context, uri: Uri?): CategoryEntry? {
            var eb: CategoryEntry? = null
            if (uri == null) {
                return null
            }
            try {
                val c: Cursor? = context.getContentResolver().query(uri, null, null, null, null)
                if (c == null) {
                    return null
                }
                if (c.moveToFirst()) {
                    eb = CategoryEntry()
                    eb.loadFromCursor(c)
                }
                c.close()
            } catch (ex: Exception) {
                if (ExperimentFlags.isEnabled("logs_sqlhelper_non_blocking", false)) {
                    ErrorReporter.report(context, ex)
                }
            }
            return eb
        }

        /**
         * Upserts a setting: counts rows with the key, updates them if any exist and inserts a row
         * otherwise, binding both strings as arguments. The count and the write run without a
         * transaction or an availability check, and errors are reported regardless of the
         * experiment flag.
         */
        @JvmStatic
        fun saveSetting(context: Context, key: String, value: String) {
            try {
                val application: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
                val db: SQLiteDatabase = application.databaseHelperService.writableDatabase
                val select: String = "select count(*) from settings where key  = ?"
                val statement: SQLiteStatement = db.compileStatement(select)
                statement.bindString(1, key)
                val qty: Long = statement.simpleQueryForLong()
                if (qty > 0) {
                    val sqlUpdate: String =
                        "update settings set value = ? where key = ?"
                    db.execSQL(sqlUpdate, arrayOf<Any>(value, key))
                } else {
                    val sqlInsert: String =
                        "insert into settings (key,value) values (?,?);"
                    db.execSQL(sqlInsert, arrayOf<Any>(key, value))
                }
            } catch (ex: Exception) {
                ErrorReporter.report(context, ex)
            }
        }

        /**
         * Hard-deletes a category locally through deleteCategoryRow, asks CategorySyncer to delete
         * it remotely, and on local success notifies observers of CATEGORIES_URI/<id>.
         */
        @JvmStatic
        fun deleteCategoryWithNotify(
            context: Context, id: Int,
            categoryUid: String
        ): Boolean {
            val sqlh: ReminderDatabase = instance
            val status: Boolean = sqlh.deleteCategoryRow(context, id.toString())
            val cr: ContentResolver = context.getContentResolver()
            // deleteRemote runs before the local result is checked, so it is called even when the
            // local delete returned false.
            CategorySyncer.deleteRemote(context, categoryUid)
            val uri: Uri = Uri.withAppendedPath(CategoryUris.CATEGORIES_URI, id.toString())
            if (status) {
                cr.notifyChange(uri, null)
                // Observers of the event URI ending in /0 are notified only when countDueEvents
                // finds events for this category id.
                if (sqlh.hasPendingEvents(context, id)) {
                    val rem_uri: Uri = Uri.withAppendedPath(
                        EventUris.Companion.CONTENT_URI, 0.toString()
                    )
                    cr.notifyChange(rem_uri, null)
                }
            }
            return status
        }

        /**
         * Deletes the reminder and its contacts, then on success notifies observers of
         * CONTENT_URI/<id> and runs ReminderCleaner for that URI. A cleaner failure is reported
         * but does not change the returned status.
         */
        @JvmStatic
        fun deleteReminderWithNotify(context: Context, id: Int): Boolean {
            val sqlh: ReminderDatabase = instance
            val status: Boolean = sqlh.deleteReminderRow(context, id.toString())
            val cr: ContentResolver = context.getContentResolver()
            val uri: Uri = Uri.withAppendedPath(EventUris.Companion.CONTENT_URI, id.toString())
            if (status) {
                cr.notifyChange(uri, null)
                try {
                    ReminderCleaner(context, null, uri).clean()
                } catch (ex: Exception) {
                    ErrorReporter.report(context, ex)
                }
            }
            return status
        }

        /**
         * synced chooses between EventUris.syncedUri() and unsyncedUri() as the base the uid is
         * appended to. An empty uid returns null without a query, and only the first row is read.
         */
        @JvmStatic
        fun getReminderByUid(
            context: Context,
            reminderUID: String, synced: Boolean
        ): Reminder? {
            if (reminderUID == "") {
                return null
            }
            var w: Reminder? = null
            try {
                val uri: Uri
                uri = if (synced) {
                    Uri.withAppendedPath(EventUris.syncedUri(), reminderUID)
                } else {
                    Uri.withAppendedPath(
                        EventUris.unsyncedUri(), reminderUID
                    )
                }
                val c: Cursor
                c = context.getContentResolver().query(uri, null, null, null, null)
                    ?: return null
                if (c.moveToFirst()) {
                    w = Logger.readReminder(context, c)
                }
                c.close()
            } catch (ex: Exception) {
                if (ExperimentFlags.isEnabled("logs_sqlhelper_non_blocking", false)) {
                    ErrorReporter.report(context, ex)
                }
            }
            return w
        }

        /**
         * Uses the same filter as getDueUserEntries (not deleted, due by now, status other than
         * 4), but reads from CONTENT_URI instead of the due URI, is typed as Reminder and skips
         * null rows.
         */
        @JvmStatic
        fun getDueReminders(context: Context): MutableList<Reminder> {
            val mReminders: MutableList<Reminder> = ArrayList<Reminder>()
            val sWhere: StringBuilder = StringBuilder()
            sWhere.append("(")
            try {
                val currentTime: Long = Calendar.getInstance().getTimeInMillis()

                sWhere.append(" (").append("is_deleted").append("<>1) AND ")
                sWhere.append(" (").append("sheduleTime").append("<=")
                    .append(currentTime.toString()).append(")")
                sWhere.append(" AND (").append("status")
                    .append("<>").append(4).append("))")

                val c: Cursor? = context.getContentResolver().query(
                    EventUris.Companion.CONTENT_URI, null, sWhere.toString(),
                    null, null
                )
                if (c != null) {
                    if (c.moveToFirst()) {
                        while (!c.isAfterLast()) {
                            val rem: Reminder? = Logger.readReminder(context, c)
                            if (rem != null) {
                                mReminders.add(rem)
                            }
                            c.moveToNext()
                        }
                    }
                    c.close()
                }
            } catch (ex: java.lang.Exception) {
                if (ExperimentFlags.isEnabled("logs_sqlhelper_non_blocking", false)) {
                    ErrorReporter.report(context, ex)
                }
            }
            return mReminders
        }

        /** Optionally filters out the category with id 1; deleted categories are skipped unless includeDeleted. */
        @JvmStatic
        fun getCategories(
            context: Context,
            filterOutDefault: Boolean, includeDeleted: Boolean
        ): ArrayList<CategoryEntry?> {
            val mCategories: ArrayList<CategoryEntry?> = ArrayList<CategoryEntry?>()
            try {
                var where: String? = null
                // When deleted rows are excluded, the row with the default category's fixed uid is
                // still kept even if it is marked deleted.
                if (!includeDeleted) {
                    where = "is_deleted = 0 OR uid = '2f0c9685a3004748b8fd59ea9690760b'"
                }
                val cursor: Cursor? = context.getContentResolver().query(
                    CategoryUris.CATEGORIES_URI, null, where, null, null
                )
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            val category: CategoryEntry? = instance.readCategoryFromCursor(context, cursor)
                            if (category != null) {
                                val categoryId: Int? = category.id
                                // A row is kept unless filterOutDefault is set and its id is 1.
                                // With filterOutDefault true, for example, id 1 is dropped while
                                // id 2 and rows with a null id stay.
                                if (categoryId == null || categoryId != 1 || !filterOutDefault) {
                                    mCategories.add(category)
                                }
                            }
                            cursor.moveToNext()
                        }
                    }
                    cursor.close()
                }
            } catch (ex: Exception) {
                ErrorReporter.report(context, ex)
            }
            return mCategories
        }

        @JvmStatic
        fun getAllContactsForReminder(context: Context, reminderId: Int): ArrayList<ContactItem> {
            // Passes STATUS_ALL, which yields the reminder's full contact list only while it
            // equals neither STATUS_SENT nor STATUS_NOT_SENT.
            return instance.getContactsByStatus(
                context,
                reminderId,
                ContactItem.STATUS_ALL
            )
        }

        @JvmStatic
        fun getNotSentContactsForReminder(
            context: Context,
            reminderId: Int
        ): ArrayList<ContactItem> {
            // Narrows the list to rows whose status equals STATUS_NOT_SENT; rows without a
            // contactName are still dropped.
            return instance.getContactsByStatus(
                context,
                reminderId,
                ContactItem.STATUS_NOT_SENT
            )
        }

        /**
         * Finds events whose uid is null or empty and attaches each one's full contact list. It
         * returns null, not an empty list, when the cursor is null or an exception is caught,
         * while an empty result gives an empty list.
         */
        @JvmStatic
        fun getRemindersWithoutUid(context: Context): MutableList<Reminder>? {
            try {
                val results: MutableList<Reminder> = ArrayList<Reminder>()
                // ifnull maps a null uid to '' so that one comparison covers both null and empty
                // values.
                val sWhere: String = " ifnull(uid, '') = ''"
                val c: Cursor? = context.getContentResolver().query(
                    EventUris.Companion.CONTENT_URI, null, sWhere, null, null
                )
                if (c != null) {
                    if (c.moveToFirst()) {
                        while (!c.isAfterLast()) {
                            val rem: Reminder? = Logger.readReminder(context, c)
                            if (rem != null) {
                                rem.listContacts = getAllContactsForReminder(context, rem.id)
                                results.add(rem)
                            }
                            c.moveToNext()
                        }
                    }
                    c.close()
                    return results
                }
            } catch (ex: Exception) {
                ErrorReporter.report(context, ex)
            }
            return null
        }

        /**
         * Counts the same uid condition as getRemindersWithoutUid directly in SQLite. Returns
         * false when the helper is unavailable or the query throws.
         */
        @JvmStatic
        fun hasEventsWithoutUid(context: Context): Boolean {
            try {
                val application: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
                if (!application.databaseHelperService.isAvailable()) {
                    return false
                }
                val cnt: SQLiteStatement
                val sql: String = "select count(*) from Event where ifnull(uid, '') = ''"
                val appl: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
                cnt = appl.databaseHelperService.writableDatabase.compileStatement(sql)
                return cnt.simpleQueryForLong().toInt() > 0
            } catch (ex: java.lang.Exception) {
                if (ExperimentFlags.isEnabled("logs_sqlhelper_non_blocking", false)) {
                    ErrorReporter.report(context, ex)
                }
            }
            return false
        }

        /**
         * True if any category has id_sync 0 or any event has is_sync 0. The event count is
         * skipped once a category qualifies, and both statements share one database handle.
         */
        @JvmStatic
        fun hasUnsyncedData(context: Context): Boolean {
            try {
                val application: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
                if (!application.databaseHelperService.isAvailable()) {
                    return false
                }
                val appl: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
                val db: SQLiteDatabase = appl.databaseHelperService.writableDatabase
                var sql: String = "select count(*) from Categories where id_sync=0"
                var cnt: SQLiteStatement = db.compileStatement(sql)
                if (cnt.simpleQueryForLong() > 0) {
                    return true
                }
                sql = "select count(*) from Event where is_sync=0"
                cnt = db.compileStatement(sql)
                return cnt.simpleQueryForLong() > 0
            } catch (ex: java.lang.Exception) {
                if (ExperimentFlags.isEnabled("logs_sqlhelper_non_blocking", false)) {
                    ErrorReporter.report(context, ex)
                }
            }
            return false
        }

        /**
         * Returns the largest last_modified among categories already marked synced (id_sync 1).
         * Returns 0 when the helper is unavailable or a query error is caught.
         */
        @JvmStatic
        fun getLastCategorySyncTime(context: Context): Long {
            try {
                val application: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
                if (!application.databaseHelperService.isAvailable()) {
                    return 0
                }
                val cnt: SQLiteStatement
                val sql: String = "select max(last_modified) from Categories where id_sync=1"
                val appl: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
                cnt = appl.databaseHelperService.writableDatabase.compileStatement(sql)
                return cnt.simpleQueryForLong()
            } catch (ex: java.lang.Exception) {
                if (ExperimentFlags.isEnabled("logs_sqlhelper_non_blocking", false)) {
                    ErrorReporter.report(context, ex)
                }
            }
            return 0
        }

        /**
         * Returns the largest last_modified among events with is_sync 1, with the same 0 results
         * for an unavailable helper or a caught error as getLastCategorySyncTime.
         */
        @JvmStatic
        fun getLastEventSyncTime(context: Context): Long {
            try {
                val application: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
                if (!application.databaseHelperService.isAvailable()) {
                    return 0
                }
                val cnt: SQLiteStatement
                val sql: String = "select max(last_modified) from Event where is_sync=1"
                val appl: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
                cnt = appl.databaseHelperService.writableDatabase.compileStatement(sql)
                return cnt.simpleQueryForLong()
            } catch (ex: java.lang.Exception) {
                if (ExperimentFlags.isEnabled("logs_sqlhelper_non_blocking", false)) {
                    ErrorReporter.report(context, ex)
                }
            }
            return 0
        }

        /**
         * Sets id_sync to 1 on the category with this uid, the flag that countUnsyncedCategories
         * and getLastCategorySyncTime read. An unknown uid updates nothing and raises no error.
         */
        @JvmStatic
        fun markCategorySynced(context: Context, categoryUid: String) {
            try {
                val application: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
                if (!application.databaseHelperService.isAvailable()) {
                    return
                }
                val sqlUpdate: String =
                    "update Categories set id_sync =  1  where uid = ?"
                val appl: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
                appl.databaseHelperService.writableDatabase.execSQL(sqlUpdate, arrayOf<Any>(categoryUid))
            } catch (ex: java.lang.Exception) {
                ErrorReporter.report(context, ex)
            }
        }

        /**
         * Writes the reminder's values to CONTENT_URI/<id> as they are. Unlike updateReminder it
         * neither refreshes the modification stamp nor requests a sync, and exceptions propagate.
         */
        @JvmStatic
        fun updateReminderRow(context: Context, reminder: Reminder) {
            val uri: Uri = ContentUris.withAppendedId(EventUris.Companion.CONTENT_URI, reminder.id.toLong())
            context.getContentResolver().update(uri, reminder.toContentValues(), null, null)
        }

        /**
         * Returns -1 for ids of 0 or below, a null cursor or a caught error, 0 when no row has
         * that id, and the flags column otherwise. For example, id 0 gives -1 without a query.
         */
        @JvmStatic
        fun getCategoryFlags(context: Context, categoryId: Int): Int {
            if (categoryId <= 0) {
                return -1
            }
            try {
                val uri: Uri = Uri.withAppendedPath(
                    CategoryUris.CATEGORIES_URI,
                    categoryId.toString()
                )
                val c: Cursor
                c = context.getContentResolver().query(uri, null, null, null, null) ?: return -1
                val flags: Int = if (c.moveToFirst()) c.getInt(c.getColumnIndexOrThrow("flags")) else 0
                c.close()
                return flags
            } catch (ex: Exception) {
                if (ExperimentFlags.isEnabled("logs_sqlhelper_non_blocking", false)) {
                    ErrorReporter.report(context, ex)
                }
            }
            return -1
        }

        /**
         * Resolves a uid to the category _id through the uid URI. -1 covers an empty uid, a null
         * cursor, no matching row and a caught error.
         */
        @JvmStatic
        fun getCategoryIdByUid(context: Context, categoryUID: String): Int {
            if (categoryUID == "") {
                return -1
            }
            try {
                val uri: Uri = Uri.withAppendedPath(CategoryUris.CATEGORIES_UID_URI, categoryUID)
                val c: Cursor
                c = context.getContentResolver().query(uri, null, null, null, null) ?: return -1
                val id: Int = if (c.moveToFirst()) c.getInt(c.getColumnIndexOrThrow("_id")) else -1
                c.close()
                return id
            } catch (ex: Exception) {
                if (ExperimentFlags.isEnabled("logs_sqlhelper_non_blocking", false)) {
                    ErrorReporter.report(context, ex)
                }
            }
            return -1
        }

        /**
         * Ensures the Categories table exists; when it is missing it is created
         * together with the default "General" category.
         */
        @JvmStatic
        fun ensureCategoriesTable(db: SQLiteDatabase) {
            var missingTable: Boolean = false
            try {
                // Selecting one row is a probe: any SQLException it raises is taken to mean the
                // table is missing, and the cursor is closed unread.
                db.rawQuery("select _id from Categories LIMIT 1", null).close()
            } catch (ex: SQLException) {
                missingTable = true
            }
            if (missingTable) {
                val today: Calendar = Calendar.getInstance()
                val flags: Int = Logger.addFlag(0, 169301)

                val createSql: StringBuilder = StringBuilder()
                // time_zone is declared not null, so the seeding insert below has to supply a
                // value for it.
                createSql.append("create table if not exists ")
                    .append("Categories").append(" ( ")
                    .append("_id")
                    .append(" integer primary key autoincrement not null, ")
                    .append("user_id").append(" text, ")
                    .append("uid").append(" text, ")
                    .append("is_deleted").append(" int, ")
                    .append("id_sync").append(" int, ")
                    .append("last_modified").append(" integer, ")
                    .append("creation_date").append(" integer, ")
                    .append("time_zone").append(" text not null, ")
                    .append("label").append(" text, ")
                    .append("ringtone").append(" text, ")
                    .append("icon_name").append(" text, ")
                    .append("is_readonly").append(" integer, ")
                    .append("color").append(" integer, ")
                    .append("color_foreground").append(" integer, ")
                    .append("flags").append(" integer")
                    .append(" );")
                db.execSQL(createSql.toString())

                // The seeded row is 'General', read-only and unsynced (id_sync 0). It carries the
                // fixed uid that getDefaultCategoryId and getCategories look for, and the device's
                // current time zone ID, such as "Europe/Berlin".
                val insertSql: String = "insert into Categories" +
                        " (label,is_readonly,uid,flags,time_zone,id_sync)" +
                        " values ('General',1," +
                        "'2f0c9685a3004748b8fd59ea9690760b'," +
                        flags + ", '" + today.getTimeZone().getID() + "', 0);"

                db.execSQL(insertSql)
            }
        }

        /**
         * Removes a category the user deleted: moves its events to the default category, then
         * either marks the category deleted (for a logged-in user) or hard-deletes it. A URI that
         * loads no category makes the !! throw outside any try block.
         */
        @JvmStatic
        fun handleCategoryRemoval(context: Context, uri: Uri) {
            val category: CategoryEntry? = getCategoryByUri(context, uri)
            // A category already marked deleted is left untouched.
            if (category!!.isDeleted()) {
                return
            }

            var db: SQLiteDatabase? = null
            try {
                // The second path segment is taken as the category id and concatenated into the
                // WHERE clause, while the default id is passed as a bound argument.
                val id: String? = uri.getPathSegments().get(1)
                val app: LifeReminderApp = LifeReminderApp.Companion.getInstance()!!
                db = app.databaseHelperService.writableDatabase
                db!!.beginTransaction()
                db.execSQL(
                    "update Event set category_id = ?"
                            + " where category_id = " + id, arrayOf<Any>(instance.getDefaultCategoryId(context))
                )
                db.setTransactionSuccessful()
            } catch (ex: Exception) {
                ErrorReporter.report(context, ex)
            } finally {
                if (db != null && db.inTransaction()) {
                    db.endTransaction()
                }
            }

            try {
                val userSetting: UserEntry = UserEntry()
                userSetting.loadFromPreferences(context)
                // A logged-in user gets a soft delete saved through updateCategory. Otherwise
                // deleteCategoryWithNotify removes the row, reassigning events again in its own
                // transaction and calling CategorySyncer.deleteRemote.
                if (userSetting.isLoggedIn()) {
                    category.setDeleted(true)
                    ReminderDatabase.updateCategory(context, category)
                } else {
                    ReminderDatabase.deleteCategoryWithNotify(
                        context, category.id!!,
                        category.getUid()!!
                    )
                }
            } catch (ex: Exception) {
                ErrorReporter.report(context, ex)
            }
        }

        /**
         * Removes the reminder at the URI: a logged-in user gets a soft delete through
         * updateReminder, anyone else a hard delete. ReminderCleaner then runs for the URI and the
         * app's database helper is closed; errors are reported.
         */
        @JvmStatic
        fun handleReminderRemoval(context: Context, uri: Uri?) {
            val reminder: Reminder? = instance.getReminderByUri(context, uri)
            if (reminder == null) {
                return
            }
            try {
                val userSetting: UserEntry = UserEntry()
                userSetting.loadFromPreferences(context)
                if (userSetting.isLoggedIn()) {
                    reminder.isDeleted = true
                    ReminderDatabase.updateReminder(context, reminder)
                } else {
                    // On success deleteReminderWithNotify runs ReminderCleaner as well, so in this
                    // branch the cleaner can run twice for the same URI.
                    ReminderDatabase.deleteReminderWithNotify(context, reminder.id)
                }
                ReminderCleaner(context, null, uri).clean()
                LifeReminderApp.getInstance()!!.databaseHelperService.close()
            } catch (ex: Exception) {
                ErrorReporter.report(context, ex)
            }
        }

        /**
         * Stamps the modification time, writes the category to CATEGORIES_URI/<id> and returns the
         * count of updated rows; a null category or a null id throws through !!. A sync is
         * requested while the app is not in the foreground.
         */
        @JvmStatic
        fun updateCategory(context: Context, category: CategoryEntry?): Int {
            category!!.touchModified()
            val catUri: Uri = ContentUris.withAppendedId(
                CategoryUris.CATEGORIES_URI,
                category.id!!.toLong()
            )
            val count: Int = context.getContentResolver().update(
                catUri, category.toContentValues(),
                null, null
            )
            if (!AppState.isInForeground()) {
                SyncStatus.requestSync(context, false)
            }
            return count
        }

        /**
         * Stamps the modification time, logs the flags, writes to CONTENT_URI/<id> and returns the
         * resolver's count. It uses the same foreground rule for sync as updateCategory.
         */
        @JvmStatic
        fun updateReminder(context: Context, reminder: Reminder): Int {
            reminder.touchModified()
            Logger.Companion.log(
                "ReminderNotificationData",
                "updateReminder flags=> " + reminder.flags
            )
            val uri: Uri = ContentUris.withAppendedId(EventUris.Companion.CONTENT_URI, reminder.id.toLong())
            val count: Int = context.getContentResolver().update(
                uri, reminder.toContentValues(),
                null, null
            )
            if (!AppState.isInForeground()) {
                SyncStatus.requestSync(context, false)
            }
            return count
        }
    }
}
