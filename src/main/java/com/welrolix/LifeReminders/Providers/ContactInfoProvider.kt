/*
 * Serves the ContactInfo table through Android's ContentProvider interface. A shared UriMatcher
 * sorts requests into four forms: contactinfo_all, the contactinfo root, a numeric row id, and uid
 * followed by any text. Every query form reads the same table through one projection map, narrows
 * to an _id or escaped uid when the URI carries one, and sorts by contactName descending by
 * default. Writes go through the writable database from LifeReminderApp's helper service. Only the
 * root form accepts inserts, and each matched update or delete notifies the content resolver with
 * the request URI.
 */
package com.welrolix.LifeReminders.Providers

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.text.TextUtils
import LR.ContactItemTable
import com.welrolix.LifeReminders.Utils.Core.LifeReminderApp

/**
 * Content Provider class for contactinfo
 */
class ContactInfoProvider : ContentProvider() {

    /**
     * Synchronized on the provider instance. Exceptions are not caught, so an unmatched URI
     * reaches the caller as IllegalArgumentException.
     */
    @Synchronized
    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor? {
        var finalSortOrder = sortOrder
        val qb = SQLiteQueryBuilder()

        val reminderDatabase = LifeReminderApp.getInstance()!!.databaseHelperService.writableDatabase

        when (uriMatcher.match(uri)) {
            CONTACTINFO -> {
                qb.tables = "ContactInfo"
                qb.projectionMap = projectionMap

                if (TextUtils.isEmpty(finalSortOrder)) {
                    finalSortOrder = "contactName DESC"
                }
            }

            SINGLE_CONTACTINFO -> {
                qb.tables = "ContactInfo"
                qb.projectionMap = projectionMap

                // The # pattern guarantees digits, so contactinfo/3 restricts the query to _id=3,
                // ANDed with any caller selection.
                qb.appendWhere("_id" + "=" + uri.pathSegments[1])

                if (TextUtils.isEmpty(finalSortOrder)) {
                    finalSortOrder = "contactName DESC"
                }
            }

            // The root form queries the whole table exactly as the contactinfo_all form does.
            CONTACTINFO_ROOT -> {
                if (TextUtils.isEmpty(finalSortOrder)) {
                    finalSortOrder = "contactName DESC"
                }

                qb.tables = "ContactInfo"
                qb.projectionMap = projectionMap
            }

            SINGLE_CONTACTINFO_W_UID -> {
                qb.tables = "ContactInfo"
                qb.projectionMap = projectionMap
                // The uid is free text from the * pattern, so sqlEscapeString quotes it: uid/o'k
                // becomes uid='o''k'.
                qb.appendWhere("uid" + "=" + DatabaseUtils.sqlEscapeString(uri.pathSegments[1]))

                if (TextUtils.isEmpty(finalSortOrder)) {
                    finalSortOrder = "contactName DESC"
                }
            }

            else -> {
                throw IllegalArgumentException("Unknown URI " + uri)
            }
        }

        // Run the query
        val c = qb.query(
            reminderDatabase, projection, selection, selectionArgs, null,
            null, finalSortOrder
        )

        //Ensure this cursor updates if the dataset it is following changes.
        c.setNotificationUri(LifeReminderApp.getInstance()!!.contentResolver, uri)

        return c
    }

    /**
     * The root and uid forms have no MIME type and throw here.
     */
    override fun getType(uri: Uri): String? {
        return when (uriMatcher.match(uri)) {
            CONTACTINFO -> "vnd.android.cursor.dir/vnd.lifereminders.contactinfo_all"
            SINGLE_CONTACTINFO -> "vnd.android.cursor.item/vnd.lifereminders.contactinfo"
            else -> throw IllegalArgumentException("Unknown URI " + uri)
        }
    }

    /**
     * Only the root URI sets the table and base URI. The incoming values are copied so that
     * removing _id leaves the caller's object untouched.
     */
    override fun insert(uri: Uri, initialValues: ContentValues?): Uri {
        var values: ContentValues? = null
        var tableName = ""
        var tableContentUri: Uri? = null
        var autoincrementingFieldName = ""

        when (uriMatcher.match(uri)) {
            CONTACTINFO_ROOT -> {
                tableContentUri = ContactItemTable.CONTENT_URI
                tableName = "ContactInfo"

                autoincrementingFieldName = "contactInfo" // Column allowed to be null when inserting an empty row
                values = if (initialValues != null) {
                    ContentValues(initialValues)
                } else {
                    ContentValues()
                }

                //Invalidate any old _ID that is passed as we are generating a new row
                if (values.containsKey("_id")) {
                    values.remove("_id")
                }
            }
        }

        val reminderDatabase = LifeReminderApp.getInstance()!!.databaseHelperService.writableDatabase

        // The column named in the second argument is written as NULL when values is empty, so an
        // otherwise empty row can still be inserted. insert returns -1 on failure.
        val rowId = reminderDatabase.insert(tableName, autoincrementingFieldName, values)
        // Unlike the category insert, there is no sync check here, and EventCursorHelper's flag is
        // not touched.
        if (rowId > 0) {
            val insertUri = ContentUris.withAppendedId(tableContentUri!!, rowId)
            LifeReminderApp.getInstance()!!.contentResolver.notifyChange(insertUri, null)
            return insertUri
        }

        // On failure the caller gets the base URI with -1 appended, and no notification is sent.
        return ContentUris.withAppendedId(tableContentUri!!, -1)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        var finalSelection = selection
        var qty = 0

        val reminderDatabase = LifeReminderApp.getInstance()!!.databaseHelperService.writableDatabase

        // The collection and root forms pass the caller's selection unchanged, so a null selection
        // deletes every row.
        when (uriMatcher.match(uri)) {
            // Delete a row by table
            CONTACTINFO, CONTACTINFO_ROOT -> qty =
                    reminderDatabase.delete("ContactInfo", finalSelection, selectionArgs)

            SINGLE_CONTACTINFO -> {
                val id = uri.pathSegments[1]
                qty = reminderDatabase.delete(
                    "ContactInfo",
                    "_id" + "=" + id + if (!TextUtils.isEmpty(
                            finalSelection
                        )
                    ) " AND (" + finalSelection + ")" else "",
                    selectionArgs
                )
            }

            SINGLE_CONTACTINFO_W_UID -> {
                val uid = uri.pathSegments[1]
                // For uid/abc with selection status=?, this builds uid='abc' AND (status=?), and
                // the caller's arguments bind only the placeholders inside the parentheses.
                finalSelection = "uid" + "=" + DatabaseUtils.sqlEscapeString(uid) +
                        if (!TextUtils.isEmpty(finalSelection)) " AND (" + finalSelection + ")" else ""
                qty =
                        reminderDatabase.delete("ContactInfo", finalSelection, selectionArgs)
            }

            else -> throw IllegalArgumentException("Unknown URI " + uri)
        }

        // Notify the resolver just in case any cursors are watching for changes (there probably are as we probably came here from a cursor)
        LifeReminderApp.getInstance()!!.contentResolver.notifyChange(uri, null)

        // The notification uses the request URI and is sent even when qty is 0.
        return qty
    }

    /**
     * Only the root, numeric-id and uid forms are handled. contactinfo_all falls to the else
     * branch and throws.
     */
    override fun update(
        uri: Uri, values: ContentValues?, selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        val reminderDatabase = LifeReminderApp.getInstance()!!.databaseHelperService.writableDatabase

        var count =
            0 // init updated rows confirmation to 0 (assume update failed until we know otherwise)

        when (uriMatcher.match(uri)) {
            // For the root form the caller's selection is used as given, so a null selection
            // updates every row with values.
            CONTACTINFO_ROOT -> count = reminderDatabase.update(
                "ContactInfo",
                values,
                selection,
                selectionArgs
            )

            // The row id from the path is combined with any caller selection, with that selection
            // kept in parentheses.
            SINGLE_CONTACTINFO -> {
                val id = uri.pathSegments[1]
                count = reminderDatabase.update(
                    "ContactInfo",
                    values,
                    "_id" + "=" + id + if (!TextUtils.isEmpty(selection)) " AND (" + selection + ")" else "",
                    selectionArgs
                )
            }

            // This matches every row carrying the escaped uid, so more than one row can be
            // updated.
            SINGLE_CONTACTINFO_W_UID -> {
                val uid = uri.pathSegments[1]
                count = reminderDatabase.update(
                    "ContactInfo",
                    values,
                    "uid" + "=" + DatabaseUtils.sqlEscapeString(uid) + if (!TextUtils.isEmpty(selection)) " AND (" + selection + ")" else "",
                    selectionArgs
                )
            }

            else -> throw IllegalArgumentException("Unknown URI " + uri)
        }

        // Notify the resolver just in case any cursors are watching for changes (there probably are as we probably came here from a cursor)
        LifeReminderApp.getInstance()!!.contentResolver.notifyChange(uri, null)

        // This is the number of rows the update changed.
        return count
    }

    /**
     * No setup is done here. The database comes from LifeReminderApp on each call.
     */
    override fun onCreate(): Boolean {
        return true
    }

    companion object {
        /**
         * These values only need to be distinct within this provider's matcher.
         */
        private const val CONTACTINFO = 7
        private const val SINGLE_CONTACTINFO = 8
        //used for inserts, queries and updates on the whole table.
        private const val CONTACTINFO_ROOT = 9
        //used to match all records with the given uid.
        private const val SINGLE_CONTACTINFO_W_UID = 10

        /**
         * Built once in the companion initialiser and shared by all instances.
         */
        private var uriMatcher = UriMatcher(UriMatcher.NO_MATCH)

        init {
            uriMatcher.addURI(
                "com.welrolix.LifeReminders.Providers.ContactInfoProvider",
                "contactinfo_all", CONTACTINFO
            )
            uriMatcher.addURI(
                "com.welrolix.LifeReminders.Providers.ContactInfoProvider",
                "contactinfo/#", SINGLE_CONTACTINFO
            )
            uriMatcher.addURI(
                "com.welrolix.LifeReminders.Providers.ContactInfoProvider",
                "contactinfo", CONTACTINFO_ROOT
            )
            // pathSegments[1] of a matching URI is the text after uid/.
            uriMatcher.addURI(
                "com.welrolix.LifeReminders.Providers.ContactInfoProvider",
                "uid/*", SINGLE_CONTACTINFO_W_UID
            )

        }

        /**
         * This is an identity map. With it set on the query builder, requests are limited to the
         * listed columns.
         */
        private var projectionMap: HashMap<String, String> = HashMap()

        init {
            projectionMap["_id"] = "_id"
            projectionMap["uid"] = "uid"
            projectionMap["lookupKey"] = "lookupKey"
            projectionMap["contactInfo"] = "contactInfo"
            projectionMap["contactName"] = "contactName"
            projectionMap["firstName"] = "firstName"
            projectionMap["lastName"] = "lastName"
            projectionMap["contactUri"] = "contactUri"
            projectionMap["reminderId"] = "reminderId"
            projectionMap["errorMsg"] = "errorMsg"
            projectionMap["errorCount"] = "errorCount"
            projectionMap["status"] = "status"
        }
    }
}
