/*
 * Exposes the "user" SQLite table through the ContentProvider API, taking the database from the
 * app instance's DatabaseHelperService on each call. The companion's uriMatcher routes by URI
 * shape. Code 2 (user/#, one row) is the only form that delete, getType, query and update accept,
 * and they throw IllegalArgumentException for anything else. Code 1 (user, the table) is handled
 * only by insert. Each successful write notifies the content resolver so that cursors registered
 * by query refresh.
 */
package LR

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.text.TextUtils
import com.welrolix.LifeReminders.Utils.Core.LifeReminderApp

internal class UserProvider : ContentProvider() {
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val dbHelperService: DatabaseHelperService = LifeReminderApp.getInstance()!!.databaseHelperService
        val s: SQLiteDatabase = dbHelperService.getDatabase()
        when (uriMatcher.match(uri)) {
            2 -> Unit
            else -> throw IllegalArgumentException("Unknown URI " + uri)
        }
        // The path id is bound as the first "?" and the caller's args follow it. For user/7 with
        // selection "userName=?" and args ["bob"], this runs "_id=? AND (userName=?)" with
        // ["7","bob"].
        val delete: Int = s.delete("user", "_id=?" + (if (!TextUtils.isEmpty(selection)) " AND (${selection})" else ""), arrayOf(uri.pathSegments.get(1)) + (selectionArgs ?: arrayOf()))
        // Notifies even when no row matched, for example when the count is 0.
        LifeReminderApp.getInstance()!!.getContentResolver().notifyChange(uri, null)
        return delete
    }

    override fun getType(uri: Uri): String? {
        when (uriMatcher.match(uri)) {
            // The table URI (code 1) gets no type here and throws.
            2 -> return "vnd.android.cursor.dir/vnd.lifereminders.user"
            else -> throw IllegalArgumentException("Unknown URI " + uri)
        }
    }

    override fun insert(uri: Uri, initialValues: ContentValues?): Uri? {
        var values: ContentValues? = null
        var insertId: Long
        var myUri: Uri
        var myUri2: Uri? = null
        var table = ""
        var nullColumnHack = ""
        when (uriMatcher.match(uri)) {
            1 -> {
                myUri = UserUriHolder.CONTENT_URI
                table = "user"
                // If values is empty, SQLite inserts a row with userName set to NULL instead of
                // failing.
                nullColumnHack = "userName"
                if (initialValues != null) {
                    // Works on a copy so that removing _id leaves the caller's ContentValues
                    // untouched.
                    values = ContentValues(initialValues)
                    if (values.containsKey("_id")) {
                        // Dropping _id lets SQLite assign the row id.
                        values.remove("_id")
                    }
                } else {
                    values = ContentValues()
                }
                myUri2 = myUri
            }
        }
        val dbHelperService: DatabaseHelperService = LifeReminderApp.getInstance()!!.databaseHelperService
        insertId = dbHelperService.getDatabase().insert(table, nullColumnHack, values)
        // SQLiteDatabase.insert returns -1 on failure. A positive id yields, for example,
        // .../user/12, and the change is announced. A failure returns a URI ending in -1 with no
        // notification.
        return if (insertId > 0) {
            val reminderUri: Uri = ContentUris.withAppendedId(myUri2!!, insertId)
            LifeReminderApp.getInstance()!!.getContentResolver().notifyChange(reminderUri, null)
            reminderUri
        } else {
            ContentUris.withAppendedId(myUri2!!, -1)
        }
    }

    override fun onCreate(): Boolean {
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sort: String?): Cursor {
        val builder: SQLiteQueryBuilder = SQLiteQueryBuilder()
        val dbHelperService: DatabaseHelperService = LifeReminderApp.getInstance()!!.databaseHelperService
        val db: SQLiteDatabase = dbHelperService.getDatabase()
        when (uriMatcher.match(uri)) {
            2 -> {
                builder.setTables("user")
                builder.setProjectionMap(projectionMap)
                // The id is concatenated directly into the WHERE clause. The # pattern matches
                // only digits.
                builder.appendWhere("_id=${uri.pathSegments.get(1)}")
            }
            else -> throw IllegalArgumentException("Unknown URI " + uri)
        }
        // With no sort given, rows are ordered by userName descending.
        var orderBy: String? = if (TextUtils.isEmpty(sort)) "userName DESC" else sort
        val c: Cursor = builder.query(db, projection, selection, selectionArgs, null, null, orderBy)
        // Ties the cursor to this URI so that notifyChange calls on it reach the cursor's
        // observers.
        c.setNotificationUri(LifeReminderApp.getInstance()!!.getContentResolver(), uri)
        return c
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val dbHelperService: DatabaseHelperService = LifeReminderApp.getInstance()!!.databaseHelperService
        val db: SQLiteDatabase = dbHelperService.getDatabase()
        var count: Int
        when (uriMatcher.match(uri)) {
            // Unlike delete, the id is inlined, so selectionArgs fill only the caller's
            // placeholders.
            2 -> count = db.update("user", values, "_id=${uri.pathSegments.get(1)}" + (if (!TextUtils.isEmpty(selection)) " AND (${selection})" else ""), selectionArgs)
            else -> throw IllegalArgumentException("Unknown URI " + uri)
        }
        LifeReminderApp.getInstance()!!.getContentResolver().notifyChange(uri, null)
        // Only update raises this EventCursorHelper flag; insert and delete do not.
        EventCursorHelper.setDataChanged(true)
        return count
    }

    companion object {
        var projectionMap: HashMap<String, String>
        var uriMatcher: UriMatcher

        init {
            // -1 is the code returned for unmatched URIs, which reach each method's else branch.
            var tempUriMatcher: UriMatcher = UriMatcher(-1)
            var tempHashMap: HashMap<String, String> = HashMap<String, String>()
            // 2: a single user by id, 1: the user table
            tempUriMatcher.addURI("com.welrolix.LifeReminders.Providers.UserProvider", "user/#", 2)
            tempUriMatcher.addURI("com.welrolix.LifeReminders.Providers.UserProvider", "user", 1)
            // Maps every exposed column to itself; query hands this map to SQLiteQueryBuilder to
            // resolve projection names.
            tempHashMap.put("_id", "_id")
            tempHashMap.put("userName", "userName")
            tempHashMap.put("password", "password")
            tempHashMap.put("access_token", "access_token")
            uriMatcher = tempUriMatcher
            projectionMap = tempHashMap
        }
    }
}
