/*
 * Serves the Categories table through Android's ContentProvider interface, choosing each
 * operation's behaviour from a shared UriMatcher that recognises three URI forms: the whole
 * collection, a numeric row id, and a uid text segment. query hands the work to queryCursor, which
 * builds a SQLiteQueryBuilder limited to the mapped columns, sorts by label when no order is
 * given, and registers the request URI as the cursor's notification URI. insert, update and delete
 * all write through the writable database from LifeReminderApp's helper service and then set
 * EventCursorHelper's data-changed flag. update and delete always notify the content resolver,
 * while insert notifies only on success outside a sync.
 */
package com.welrolix.LifeReminders.Providers

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.text.TextUtils
import LR.Preferences
import LR.AppState
import LR.ErrorReporter
import LR.ReminderDatabase
import LR.CategoryUris
import LR.EventCursorHelper
import com.welrolix.LifeReminders.Utils.Core.LifeReminderApp

class CategoryProvider : ContentProvider() {

    /**
     * Synchronized on the provider instance, so concurrent queries run one at a time. Any
     * exception from queryCursor, including an unknown URI, comes back as a null cursor. The
     * exception is passed to ErrorReporter only when verbose logging is enabled in Preferences.
     */
    @Synchronized
    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        return try {
            queryCursor(uri, projection, selection, selectionArgs, sortOrder)
        } catch (e: Exception) {
            val context = LifeReminderApp.getInstance()!!
            if (Preferences.isVerboseLoggingEnabled(context)) {
                ErrorReporter.report(
                    LifeReminderApp.getInstance()!!,
                    e
                )
            }
            null
        }
    }

    /**
     * Unlike query, this throws IllegalArgumentException for an unmatched URI and never returns
     * null. Every matched branch points at the same table and projection map and differs only in
     * the WHERE restriction it appends.
     */
    fun queryCursor(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor {
        val qb = SQLiteQueryBuilder()

        // If no sort order is specified use the default.
        var sortOrderVar = sortOrder

        // Reads use the same writable handle from the helper service that the write methods use.
        val ldb = LifeReminderApp.getInstance()!!.databaseHelperService.writableDatabase
        val result: Cursor

        when (uriMatcher.match(uri)) {
            CATEGORIES -> {
                qb.tables = "Categories"
                // With a projection map set, each requested column is looked up in it, and a null
                // projection selects every mapped column.
                qb.projectionMap = projectionMap
                if (TextUtils.isEmpty(sortOrderVar)) sortOrderVar =
                    "label ASC"
            }

            SINGLE_CATEGORY -> {
                qb.tables = "Categories"
                qb.projectionMap = projectionMap
                // The # pattern guarantees this segment is digits, so categories/12 adds _id=12,
                // which is ANDed with any caller selection.
                qb.appendWhere("_id" + "=" + uri.pathSegments[1])
                if (TextUtils.isEmpty(sortOrderVar)) sortOrderVar =
                    "label ASC"
            }

            MATCH_TYPE_W_UID -> {
                qb.tables = "Categories"
                qb.projectionMap = projectionMap
                // The * pattern accepts any text, so the uid is quoted and escaped:
                // categories_uid/ab'c becomes uid='ab''c'.
                val whereAppend = "uid" + "=" + DatabaseUtils.sqlEscapeString(uri.pathSegments[1])
                qb.appendWhere(whereAppend)
                if (TextUtils.isEmpty(sortOrderVar)) sortOrderVar =
                    "label ASC"
            }

            else -> throw IllegalArgumentException("Unknown URI $uri")
        }

        // Run the query
        result = qb.query(ldb, projection, selection, selectionArgs, null, null, sortOrderVar)
        //Ensure this cursor updates if the dataset it is following changes.
        result.setNotificationUri(
            LifeReminderApp.getInstance()!!.contentResolver,
            uri
        )

        return result
    }

    /**
     * Only the collection and numeric-id forms have MIME types. A uid URI falls to the else branch
     * and throws.
     */
    override fun getType(uri: Uri): String? {
        return when (uriMatcher.match(uri)) {
            CATEGORIES -> "vnd.android.cursor.dir/vnd.lifereminders.category"
            SINGLE_CATEGORY -> "vnd.android.cursor.item/vnd.lifereminders.category"
            else -> throw IllegalArgumentException("Unknown URI $uri")
        }
    }

    /**
     * Only the collection URI sets the table and base URI. The caller's values are copied, so
     * removing _id does not change the ContentValues the caller holds.
     */
    override fun insert(uri: Uri, initialValues: ContentValues?): Uri {
        var tableName = ""
        var contentUri: Uri? = null
        var nullColumnHack = ""
        var values: ContentValues? = null

        when (uriMatcher.match(uri)) {
            CATEGORIES -> {
                contentUri = CategoryUris.CATEGORIES_URI
                tableName = "Categories"
                // When values is empty, SQLite needs at least one named column, so an otherwise
                // empty row is inserted with label set to NULL.
                nullColumnHack = "label" // Column allowed to be null when inserting an empty row
                values =
                    if (initialValues != null) ContentValues(initialValues) else ContentValues()

                // Drop any passed _id so the database assigns a new one
                if (values.containsKey("_id")) values.remove("_id")
            }
        }

        val ldb: SQLiteDatabase?
        ldb = LifeReminderApp.getInstance()!!.databaseHelperService.writableDatabase

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        val id = ldb.insert(tableName, nullColumnHack, values)

        // The flag is set whether or not the insert succeeded.
        EventCursorHelper.setDataChanged(true)

        // A row URI is returned and a notification sent only when no sync is in progress and the
        // id is positive. In every other case, including a successful insert during a sync, the
        // caller gets the base URI with -1 appended and no notification goes out.
        if (!AppState.isSyncing() && id > 0) {
            //If record is added successfully
            val insertUri = ContentUris.withAppendedId(
                contentUri!!,
                id
            )
            LifeReminderApp.getInstance()!!.contentResolver.notifyChange(insertUri, null)
            return insertUri
        }

        return ContentUris.withAppendedId(contentUri!!, -1)
    }

    /**
     * Only single-category URIs are handled here; the collection and uid forms throw.
     */
    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        var finalSelection = selection
        val ldb: SQLiteDatabase?
        ldb = LifeReminderApp.getInstance()!!.databaseHelperService.writableDatabase

        var count =
            0 // init updated rows confirmation to 0 (assume update failed until we know otherwise)

        when (uriMatcher.match(uri)) {
            SINGLE_CATEGORY -> {
                val uidItId = uri.pathSegments[1]
                // For categories/5 with selection color=?, this builds _id=5 AND (color=?). The
                // parentheses keep an OR inside the caller's clause from widening the match past
                // that id.
                finalSelection = "_id" + "=" + uidItId +
                        if (!TextUtils.isEmpty(finalSelection))
                            " AND ($finalSelection)"
                        else ""

                count = ldb.update(
                    "Categories", values, finalSelection,
                    selectionArgs
                )
            }

            else -> {
                throw IllegalArgumentException("Unknown URI $uri")
            }
        }

        // Notify the resolver just in case any cursors are watching for changes (there probably are as we probably came here from a cursor)
        LifeReminderApp.getInstance()!!.contentResolver.notifyChange(uri, null)

        EventCursorHelper.setDataChanged(true)

        return count
    }

    /**
     * The count returned is the number of rows deleted, or 0 if none matched.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        var finalSelection = selection
        val ldb: SQLiteDatabase?
        ldb = LifeReminderApp.getInstance()!!.databaseHelperService.writableDatabase

        var count = 0 // init updated rows confirmation to 0 (assume update failed until we know otherwise)

        when (uriMatcher.match(uri)) {
            CATEGORIES -> { // delete all
                // For the collection URI the caller's selection is used as given, so a null
                // selection deletes every category.
                count = ldb.delete("Categories", finalSelection, selectionArgs)
            }

            SINGLE_CATEGORY -> {
                // Move the events of the deleted category to the default category
                val categoryId = ReminderDatabase.instance.getDefaultCategoryId(LifeReminderApp.getInstance()!!)
                // categoryId holds the default category's id and newDefaultId holds the id from
                // the URI of the category being deleted.
                val newDefaultId = uri.pathSegments[1]

                // A value of -1 means no default category was found, and events keep their current
                // category_id.
                if (categoryId != -1) {
                    // This runs before the delete so that events move to the default category
                    // while the old category row still exists.
                    ldb.execSQL("update Event set category_id = $categoryId where category_id = $newDefaultId");
                }

                // The id restriction and any caller selection are combined the same way as in
                // update.
                count = ldb.delete(
                    "Categories",
                    "_id" + "=" + newDefaultId + if (!TextUtils.isEmpty(
                            finalSelection
                        )
                    )
                        " AND ($finalSelection)"
                    else
                        "", selectionArgs
                )
            }

            else -> {
                throw IllegalArgumentException("Unknown URI $uri")
            }
        }
        // Notify the resolver just in case any cursors are watching for changes (there probably are as we probably came here from a cursor)
        LifeReminderApp.getInstance()!!.contentResolver.notifyChange(uri, null)

        // As in update, the resolver is notified and the flag is set even when no row was deleted.
        EventCursorHelper.setDataChanged(true)

        return count
    }

    /**
     * No setup is done here. Each operation fetches the database from LifeReminderApp when it is
     * called, so the application instance must already exist.
     */
    override fun onCreate(): Boolean {
        return true
    }

    companion object {
        /**
         * These codes only need to be distinct within this matcher; UriMatcher returns them from
         * match().
         */
        private const val CATEGORIES = 7
        private const val SINGLE_CATEGORY = 8
        private const val MATCH_TYPE_W_UID = 9

        /**
         * The matcher is built once in the companion initialiser and shared by every provider
         * instance.
         */
        private var uriMatcher = UriMatcher(UriMatcher.NO_MATCH)

        init {
            uriMatcher.addURI(
                "com.welrolix.LifeReminders.Providers.CategoryProvider",
                "categories", CATEGORIES
            )
            uriMatcher.addURI(
                "com.welrolix.LifeReminders.Providers.CategoryProvider",
                "categories/#", SINGLE_CATEGORY
            )
            // Here * matches one path segment of any text, while # in the previous pattern matches
            // only digits.
            uriMatcher.addURI(
                "com.welrolix.LifeReminders.Providers.CategoryProvider",
                "categories_uid/*", MATCH_TYPE_W_UID
            )
        }

        /**
         * This is an identity map. Its entries define the full set of columns a query may request.
         */
        private var projectionMap: HashMap<String, String> = HashMap()

        init {
            projectionMap["_id"] = "_id"
            projectionMap["uid"] = "uid"
            projectionMap["user_id"] = "user_id"
            projectionMap["is_deleted"] = "is_deleted"
            projectionMap["id_sync"] = "id_sync"
            projectionMap["creation_date"] = "creation_date"
            projectionMap["last_modified"] = "last_modified"
            projectionMap["time_zone"] = "time_zone"
            projectionMap["color"] = "color"
            projectionMap["color_foreground"] = "color_foreground"
            projectionMap["icon_name"] = "icon_name"
            projectionMap["label"] = "label"
            projectionMap["ringtone"] = "ringtone"
            projectionMap["flags"] = "flags"
            projectionMap["is_readonly"] = "is_readonly"
        }
    }
}
