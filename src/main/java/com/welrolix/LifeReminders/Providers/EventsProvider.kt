/*
 * Exposes the Event table, with category data joined from Categories, through Android's
 * ContentProvider interface. query is synchronized and hands off to queryByUriMatch, which matches
 * the URI against uriMatcher and routes it to a helper for that URI shape. Each helper gets a
 * readable database from LifeReminderApp's databaseHelperService, and most attach a notification
 * URI to the cursor. insert, update and delete handle only the events collection (update and
 * delete also handle a single event id) and write through the writable database. They notify the
 * content resolver unless AppState reports a sync in progress. Query failures go to ErrorReporter
 * with the call arguments, and the caller gets null.
 */
package com.welrolix.LifeReminders.Providers

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.text.TextUtils
import LR.AppState
import LR.ErrorReporter
import LR.EventCursorHelper
import LR.EventUris
import LR.Logger
import com.welrolix.LifeReminders.Utils.Core.LifeReminderApp
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

/**
 * The database is fetched from the LifeReminderApp singleton on every call rather than held in a
 * field, so each method needs that instance to exist when it runs.
 */
class EventsProvider : ContentProvider() {

    /**
     * The integer codes only need to be distinct, because they are compared solely against
     * uriMatcher results in the when branches below.
     */
    companion object {
        private val EVENTS = 1
        private val EVENT_ID = 2
        private val EVENTS_CATEGORIES = 9
        private val EVENTS_BY_CATEGORY_ID = 10
        private val EVENTS_LIST = 11
        private val EVENTS_BY_DATETIME = 12
        private val EVENTS_SEARCH = 13
        private val EVENTS_SEARCH_SUGGEST_QUERY = 14
        private val EVENT_SOURCE_ID = 16
        private val EVENT_UID = 15
        /**
         * All paths share one authority; "#" accepts only a numeric segment and "*" accepts any
         * text. A URI matching none of them yields NO_MATCH, which ends up in each when's else
         * branch.
         */
        private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI("com.welrolix.LifeReminders.Providers.EventsProvider", "events", EVENTS)
            addURI("com.welrolix.LifeReminders.Providers.EventsProvider", "events_list", EVENTS_LIST)
            addURI("com.welrolix.LifeReminders.Providers.EventsProvider", "search_suggest_query", EVENTS_SEARCH_SUGGEST_QUERY)
            addURI("com.welrolix.LifeReminders.Providers.EventsProvider", "events_search", EVENTS_SEARCH)
            addURI("com.welrolix.LifeReminders.Providers.EventsProvider", "events/#", EVENT_ID)
            addURI("com.welrolix.LifeReminders.Providers.EventsProvider", "events_categories", EVENTS_CATEGORIES)
            addURI("com.welrolix.LifeReminders.Providers.EventsProvider", "events_by_categories/#", EVENTS_BY_CATEGORY_ID)
            addURI("com.welrolix.LifeReminders.Providers.EventsProvider", "events_by_date", EVENTS_BY_DATETIME)
            addURI("com.welrolix.LifeReminders.Providers.EventsProvider", "reminder_uid/*", EVENT_UID)
            addURI("com.welrolix.LifeReminders.Providers.EventsProvider", "reminder_sourceid/*", EVENT_SOURCE_ID)
        }
        /**
         * Every requested column maps to itself. SQLiteQueryBuilder uses the map to validate
         * projections and throws IllegalArgumentException for a column that is not a key; a null
         * projection selects all mapped columns. A key put twice just keeps the later value.
         */
        private val projectionMap = HashMap<String, String?>().apply {
            put("_id", "_id")
            put("uid", "uid")
            put("source_id", "source_id")
            put("user_id", "user_id")
            put("is_deleted", "is_deleted")
            put("is_sync", "is_sync")
            put("creation_date", "creation_date")
            put("last_modified", "last_modified")
            put("time_zone", "time_zone")
            put("category_uid", "category_uid")

            put("_id", "_id")
            put("label", "label")
            put("comment", "comment")
            put("contactName", "contactName")
            put("contactUri", "contactUri")
            put("contactInfo", "contactInfo")
            put("sheduleTime", "sheduleTime")
            put("repeatStart", "repeatStart")
            put("repeatEnd", "repeatEnd")
            put(
                "sheduleEndTime", "sheduleEndTime"
            )
            put("timeStamp", "timeStamp")
            put("fireEventOn", "fireEventOn")
            put("dissmissTime", "dissmissTime")
            put("snoozeTime", "snoozeTime")
            put("execCount", "execCount")
            put("repeatUnitId", "repeatUnitId")
            put("repeatEvery", "repeatEvery")
            put("repeatOn", "repeatOn")
            put("weekDay", "weekDay")
            put("weekDayPosInMonth", "weekDayPosInMonth")
            put("messageId", "messageId")
            put("eventType", "eventType")
            put(
                "notificationSettings",
                "notificationSettings"
            )
            put("actionType", "actionType")
            put(
                "hasSheduleEndTime",
                "hasSheduleEndTime"
            )
            put(
                "is_from_dismiss_date",
                "is_from_dismiss_date"
            )
            put(
                "is_from_dismiss_time",
                "is_from_dismiss_time"
            )
            put("status", "status")
            put("flags", "flags")
            put("sendDirectSMS", "sendDirectSMS")
            put("sendSmsErrorCount", "sendSmsErrorCount")
            put("category_id", "category_id")
            put("pa_unit", "pa_unit")
            put("pa_value", "pa_value")
            put("media", "media")
            put("errorMsg", "errorMsg")
            put("toSend", "toSend")
            put("sent", "sent")
            put("loc_unit", "loc_unit")

            put("loc_name", "loc_name")
            put("loc_lat", "loc_lat")
            put("loc_lgt", "loc_lgt")
            put("loc_radius", "loc_radius")
            put("loc_in_out", "loc_in_out")
            put("loc_is_triggered", "loc_is_triggered")
        }
    }

    /**
     * Computes the defaults once. orderBy is passed to every helper that sorts, while whereClause
     * is used only for the categories query.
     */
    private fun queryByUriMatch(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {

        val orderBy = sortOrderOrDefault(sortOrder)
        val whereClause = selection.orPlaceholder()

        return when (uriMatcher.match(uri)) {
            EVENTS -> queryAllEvents(uri, projection, selection, selectionArgs, orderBy)
            EVENT_UID -> queryByUid(uri, projection, selection, selectionArgs, orderBy)
            EVENT_ID -> queryEventById(uri, projection, selection, selectionArgs, orderBy)
            EVENT_SOURCE_ID -> queryBySourceId(uri, projection, selection, selectionArgs, orderBy)
            EVENTS_CATEGORIES -> queryCategories(whereClause)
            // Segment 1 is the numeric id from events_by_categories/#.
            EVENTS_BY_CATEGORY_ID -> queryEventsByCategory(selection, uri.pathSegments[1], orderBy)
            // The events list and events search URIs share one query; they differ only in the
            // selection the caller passes.
            EVENTS_LIST, EVENTS_SEARCH -> queryEventsList(selection, selectionArgs, orderBy)
            EVENTS_BY_DATETIME -> queryEventsByDateTime()
            // A null selection throws here, and query turns that into a reported error and a null
            // result.
            EVENTS_SEARCH_SUGGEST_QUERY -> querySearch(selection!!, selectionArgs, orderBy)
            else -> null
        }
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either one sorts newest schedule time
     * first.
     */
    private fun sortOrderOrDefault(sortOrder: String?): String? {
        return if (TextUtils.isEmpty(sortOrder)) {
            "sheduleTime DESC"
        } else sortOrder
    }

    /**
     * Queries the whole Event table through the builder, so the projection is checked against
     * projectionMap, and the caller's selection and arguments are bound as given.
     */
    private fun queryAllEvents(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val result: Cursor
        val db = LifeReminderApp.getInstance()!!.databaseHelperService.readableDatabase

        val qb = SQLiteQueryBuilder()
        qb.tables = "Event"

        qb.projectionMap = projectionMap
        val c = qb.query(
            db, projection, selection, selectionArgs, null, null, sortOrder
        )

        // Make sure that potential listeners are getting notified
        c.setNotificationUri(
            LifeReminderApp.getInstance()!!.contentResolver,
            uri
        )
        result = c

        return result
    }

    /**
     * Builds one row per category with its event count in NB. Up to two synthetic rows are placed
     * before the grouped rows: an "all" row (label '0') counting events with sheduleTime at or
     * before now and status other than 4, and a "late" row (label '-1') counting events matching
     * the selection with fireEventOn=3 and status other than 4.
     */
    private fun queryCategories(selection: String): Cursor {
        val db = LifeReminderApp.getInstance()!!.databaseHelperService.readableDatabase

        //get missed number
        val missedCursor = db.rawQuery(
            "select count(*) as 'NB' from Event where sheduleTime<=" + Calendar.getInstance().timeInMillis + " and status<>4",
            null
        )
        // Stays 0 if the count query returns no row.
        var NB1 = 0
        if (missedCursor.moveToFirst()) {
            NB1 = missedCursor.getInt(missedCursor.getColumnIndexOrThrow("NB"))
        }
        missedCursor.close()


        //get late number
        val lateCursor =
            db.rawQuery("select count(*) as 'NB' from Event where " + selection.replace(
                "SHOW_LATE",
                ""
            ) + " and fireEventOn=3 and status<>4", null)
        var NB2 = 0
        if (lateCursor.moveToFirst()) {
            NB2 = lateCursor.getInt(lateCursor.getColumnIndexOrThrow("NB"))
        }
        lateCursor.close()

        // The counts are written into the SQL as literals, so each synthetic row needs no table.
        // Each fragment ends with "union" so it can be placed directly before the main SELECT.
        var allUnion = "select " + AppState.getAllCategoryId() + " as '_id','0' as 'label', " + NB1 + " as 'NB' union "
        var lateUnion = "select " + AppState.getLateCategoryId() + " as '_id','-1' as 'label', " + NB2 + " as 'NB' union "

        // The all row is dropped when there are no missed events or when the caller is filtering
        // on status=4.
        if (NB1 == 0 || selection.contains("status=4")) allUnion = ""

        // A selection starting with SHOW_LATE also suppresses the all row. Every occurrence of the
        // marker is stripped, not just the prefix, so the rest can serve as the WHERE clause.
        val sel2 = if (selection.startsWith("SHOW_LATE")) {
            allUnion = ""
            selection.replace("SHOW_LATE", "")
        } else {
            selection
        }


        // With NB1=5 and NB2=0, the final SQL starts with the all row and has no late row.
        if (NB2 <= 0) lateUnion = ""

        //execute query
        val c = db.rawQuery(
            "$lateUnion${allUnion}SELECT b._id as '_id', b.label as 'label' , count(*) as 'NB' FROM Event a inner join Categories b on a.category_id=b._id where " + sel2 + " group by  b._id, b.label order by b.label"
            ,
            null
        )

        return c
    }

    /**
     * Restricts the builder to the numeric id from events/#. SQLiteQueryBuilder ANDs this appended
     * condition with the caller's selection, so both must hold.
     */
    private fun queryEventById(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val result: Cursor
        val db = LifeReminderApp.getInstance()!!.databaseHelperService.readableDatabase
        val qb = SQLiteQueryBuilder()

        qb.tables = "Event"
        qb.projectionMap = projectionMap

        uri.run {
            qb.appendWhere("_id=" + pathSegments[1])
        }

        val c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder)

        // Make sure that potential listeners are getting notified
        c.setNotificationUri(
            LifeReminderApp.getInstance()!!.contentResolver,
            uri
        )
        result = c

        return result
    }

    /**
     * Deletes by the caller's selection on the collection URI, where a null selection deletes
     * every row. On events/# it deletes that id, narrowed by any selection. Returns the number of
     * rows removed.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val db = LifeReminderApp.getInstance()!!.databaseHelperService.writableDatabase

        val count = when (uriMatcher.match(uri)) {
            EVENTS -> db.delete(
                "Event", selection, selectionArgs
            )
            EVENT_ID -> {
                val eventId = uri.pathSegments[1]
                // For events/7 with selection "status=4", the clause becomes "_id=7 AND
                // (status=4)". The parentheses keep an OR inside the caller's selection from
                // escaping the id restriction.
                db.delete(
                    "Event", "_id=" + eventId + if (!TextUtils.isEmpty(
                            selection
                        )
                    ) " AND ($selection)" else "", selectionArgs
                )
            }
            else -> throw IllegalArgumentException("Unknown URI $uri")
        }

        // While AppState reports syncing, observers are not notified of the deletion.
        if (!AppState.isSyncing()) LifeReminderApp.getInstance()!!.contentResolver.notifyChange(uri, null)

        // Logger.flush runs after every delete, whatever the row count.
        Logger.flush(LifeReminderApp.getInstance()!!)

        return count
    }

    private fun queryBySourceId(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val result: Cursor
        val db = LifeReminderApp.getInstance()!!.databaseHelperService.readableDatabase
        val qb = SQLiteQueryBuilder()
        qb.tables = "Event"
        qb.projectionMap = projectionMap

        uri.run {
            qb.appendWhere("source_id=")
            // appendWhereEscapeString quotes the segment as a SQL string literal. For example,
            // reminder_sourceid/abc gives source_id='abc', which is then ANDed with the caller's
            // selection.
            qb.appendWhereEscapeString(pathSegments[1])
        }

        val c = qb.query(
            db, projection, selection, selectionArgs, null, null, sortOrder
        )

        // Make sure that potential listeners are getting notified
        c.setNotificationUri(
            LifeReminderApp.getInstance()!!.contentResolver,
            uri
        )
        result = c

        return result
    }

    private fun queryByUid(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val result: Cursor
        val db = LifeReminderApp.getInstance()!!.databaseHelperService.readableDatabase
        val qb = SQLiteQueryBuilder()
        qb.tables = "Event"
        qb.projectionMap = projectionMap

        uri.run {
            qb.appendWhere("uid=")
            qb.appendWhereEscapeString(pathSegments[1])
        }

        val c = qb.query(
            db, projection, selection, selectionArgs, null, null, sortOrder
        )

        // Make sure that potential listeners are getting notified
        c.setNotificationUri(
            LifeReminderApp.getInstance()!!.contentResolver,
            uri
        )
        result = c

        return result
    }

    /**
     * Builds the list rows with category label, colours and icon. It joins on category_uid, unlike
     * queryEventsByCategory, which joins on category_id. The selection and sortOrder are inserted
     * as text, and selectionArgs bind any ? placeholders in the selection.
     */
    private fun queryEventsList(selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        var c: Cursor? = null
        // If the readable database is not open, no query runs and null is returned.
        if (LifeReminderApp.getInstance()!!.databaseHelperService.readableDatabase.isOpen) {
            c = LifeReminderApp.getInstance()!!.databaseHelperService.readableDatabase.rawQuery("SELECT a._id as '_id' , actionType as 'actionType' , a.label as 'label', media as 'media' , errorMsg as 'errorMsg', loc_name as 'loc_name', loc_is_triggered as 'loc_is_triggered', fireEventOn as 'fireEventOn', status as 'status', sheduleTime as 'sheduleTime' , eventType as 'eventType', fireEventOn as 'fireEventOn', repeatUnitId as 'repeatUnitId' , snoozeTime as 'snoozeTime', dissmissTime as 'dissmissTime', contactName as 'contactName', category_id as 'category_id',  b.label as 'CAT_LABEL',  b.color_foreground as 'CAT_COLOR_FOREGROUND',   b.icon_name as 'CAT_ICON_NAME',color as 'CAT_COLOR' FROM Event a left outer join Categories b on a.category_uid=b.uid where " + selection + " order by " + sortOrder,
                selectionArgs
            )

            // Make sure that potential listeners are getting notified
            c?.setNotificationUri(
                LifeReminderApp.getInstance()!!.contentResolver,
                EventUris.CONTENT_URI
            )
        }
        return c
    }

    /**
     * Ignores the URI, projection, selection and sort entirely; the cursor comes from
     * EventCursorHelper.createCursor with fixed arguments.
     */
    private fun queryEventsByDateTime(): Cursor {
        return EventCursorHelper.createCursor(
            LifeReminderApp.getInstance()!!,
            false,
            -1
        )
    }

    /**
     * Synchronized means queries on one provider instance run one at a time; insert, update and
     * delete are not synchronized. Any exception from a helper is reported together with the
     * call's arguments, and the caller receives null instead of an exception.
     */
    @Synchronized
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return try {
            queryByUriMatch(uri, projection, selection, selectionArgs, sortOrder)
        } catch (e: Exception) {
            val extraData: List<String> = ArrayList<String>().apply {
                add(
                    "uri => $uri"
                )
                val projectionString: String = projection?.toString() ?: ""
                add("projection => $projectionString")
                add("selection => ${selection ?: ""}")
                val selectionArgsString: String = selectionArgs?.toString() ?: ""
                add("selectionArgs => $selectionArgsString")
                add("sortOrder => ${sortOrder ?: ""}")
            }
            val context = LifeReminderApp.getInstance()!!
            ErrorReporter.report(context, e, extraData)
            null
        }
    }

    /**
     * Turns a null or empty selection into an always-true predicate, so strings like "where " + x
     * or "AND " + x still form valid SQL.
     */
    private fun String?.orPlaceholder(): String = this?.takeIf(String::isNotEmpty) ?: " 1 = 1 "

    /**
     * Returns at most 10 matching events, wrapped by EventCursorHelper.buildSearchCursor. rawQuery
     * receives no bind arguments, so any ? in the selection is first replaced by text built from
     * selectionArgs[0]. That means selectionArgs must be non-null whenever the selection contains
     * ?.
     */
    private fun querySearch(selection: String, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val db = LifeReminderApp.getInstance()!!.databaseHelperService.readableDatabase

        val sel = if (selection.contains("?")) substituteSearchArg(selection, selectionArgs!![0]) else selection

        //execute query
        val c = db.rawQuery("SELECT _id as '_id' , actionType as 'actionType' , status as 'status' , _id ,label, sheduleTime  FROM Event where " + sel + " order by " + sortOrder + " LIMIT 10 ",
            null
        )

        val context: Context = LifeReminderApp.getInstance()!!
        return EventCursorHelper.buildSearchCursor(context, c)
    }

    /**
     * Walks the selection one character at a time, flipping inQuote at each apostrophe. Inside a
     * quoted literal, ? becomes the argument with apostrophes doubled. Outside, it becomes
     * sqlEscapeString(arg), which also adds the surrounding quotes. For example, with arg Bob's,
     * "label like '%?%'" gives "label like '%Bob''s%'" and "label = ?" gives "label = 'Bob''s'".
     * Every ? receives the same argument.
     */
    private fun substituteSearchArg(selection: String, arg: String): String {
        val sb = StringBuilder()
        var inQuote = false
        for (ch in selection) {
            when (ch) {
                '\'' -> {
                    inQuote = !inQuote
                    sb.append(ch)
                }
                '?' -> sb.append(if (inQuote) arg.replace("'", "''") else DatabaseUtils.sqlEscapeString(arg))
                else -> sb.append(ch)
            }
        }
        return sb.toString()
    }

    /**
     * Picks one of three filters by category id. The late id uses the caller's selection plus
     * fireEventOn=3 and status other than 4. The all id uses only sheduleTime at or before now,
     * fireEventOn other than 3 and status other than 4, and ignores the selection. Any other id
     * uses category_id equal to the id AND the selection.
     */
    private fun queryEventsByCategory(selection: String?, categoryId: String, sortOrder: String?): Cursor {
        val db = LifeReminderApp.getInstance()!!.databaseHelperService.readableDatabase

        // With events_by_categories/12 and a null selection, this gives " where category_id=12 AND
        // 1 = 1 ".
        var _selection = " where category_id=$categoryId AND ${selection.orPlaceholder()}"

        // The ids are compared as strings, because categoryId is the raw path segment.
        if (categoryId == AppState.getAllCategoryId().toString()) {
            _selection = " where sheduleTime<=" + Calendar.getInstance().timeInMillis + " AND fireEventOn<>3 and status<>4"
        }

        //execute query
        val c = db.rawQuery("SELECT a._id as '_id' , actionType as 'actionType' , a.label as 'label', status as 'status', errorMsg as 'errorMsg', sheduleTime as 'sheduleTime' , eventType as 'eventType', fireEventOn as 'fireEventOn', snoozeTime as 'snoozeTime', loc_name as 'loc_name', loc_in_out as 'loc_in_out', loc_is_triggered as 'loc_is_triggered', loc_radius as 'loc_radius', repeatUnitId as 'repeatUnitId' , media as 'media' , dissmissTime as 'dissmissTime', contactName as 'contactName', category_id as 'category_id',  b.color as 'CAT_COLOR' ,  b.color_foreground as 'CAT_COLOR_FOREGROUND', b.icon_name as 'CAT_ICON_NAME' ,  b.label as 'CAT_LABEL' FROM Event a left outer join Categories b on a.category_id=b._id" +
                (if (categoryId == AppState.getLateCategoryId().toString()) " where ${selection.orPlaceholder()} AND fireEventOn=3 and status<>4" else _selection) +
                " order by $sortOrder",
            null
        )

        // Make sure that potential listeners are getting notified
        c.setNotificationUri(
            LifeReminderApp.getInstance()!!.contentResolver,
            EventUris.CONTENT_URI
        )

        return c
    }

    /**
     * Only the collection URI and a single event URI have MIME types, as a directory type and an
     * item type. Every other URI throws IllegalArgumentException.
     */
    override fun getType(uri: Uri): String {
        return when (uriMatcher.match(uri)) {
            EVENTS -> "vnd.android.cursor.dir/vnd.lifereminders.event"
            EVENT_ID -> "vnd.android.cursor.item/vnd.lifereminders.event"
            else -> throw IllegalArgumentException("Unknown URI $uri")
        }
    }

    /**
     * Inserts into Event only for the collection URI. The caller's ContentValues is copied before
     * _id is removed, so SQLite assigns the row id and the caller's object stays unchanged.
     */
    override fun insert(uri: Uri, initialValues: ContentValues?): Uri? {
        var initialValues = initialValues
        var table = ""
        val nullColumnHack: String
        var myUri: Uri? = null
        if (uriMatcher.match(uri) == EVENTS) {
            myUri = EventUris.CONTENT_URI
            table = "Event"
            // SQLiteDatabase uses this column for an explicit NULL when the values are empty, so
            // an empty insert still creates a row.
            nullColumnHack = "label"
            // Make a copy
            initialValues = if (initialValues != null) {
                ContentValues(initialValues)
            } else {
                ContentValues()
            }

            if (initialValues.containsKey("_id")) {
                initialValues.remove("_id")
            }
        } else {
            nullColumnHack = ""
            initialValues = null
        }


        val db = LifeReminderApp.getInstance()!!.databaseHelperService.writableDatabase

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        val rowId = db.insert(table, nullColumnHack, initialValues)
        // When not syncing, a row was created and sync is enabled, observers are notified and the
        // new URI is returned at once; this path skips Logger.flush.
        if (!AppState.isSyncing() && rowId > 0 && LifeReminderApp.getInstance()!!.databaseHelperService.isSyncEnabled()) {
            val newEventUri = ContentUris.withAppendedId(
                myUri!!, rowId
            )
            LifeReminderApp.getInstance()!!.contentResolver.notifyChange(newEventUri, null)
            return newEventUri
        }

        Logger.flush(LifeReminderApp.getInstance()!!)

        // Every other path flushes Logger first, and notifies only if not syncing and a row was
        // created.
        if (!AppState.isSyncing() && rowId > 0) LifeReminderApp.getInstance()!!.contentResolver.notifyChange(ContentUris.withAppendedId(myUri!!, rowId), null)
        return ContentUris.withAppendedId(myUri!!, rowId)
    }

    /**
     * Nothing is initialised here; each call gets the database from LifeReminderApp when it needs
     * it.
     */
    override fun onCreate(): Boolean {
        return true
    }

    /**
     * Works like delete, but updates rows. On events/7 with a null selection the clause is just
     * "_id=7", and with a selection it becomes "_id=7 AND (selection)". Returns the number of rows
     * changed.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val db = LifeReminderApp.getInstance()!!.databaseHelperService.writableDatabase
        val count = when (uriMatcher.match(uri)) {
            EVENTS -> db.update("Event", values, selection, selectionArgs)
            EVENT_ID -> {
                val eventId = uri.pathSegments[1]
                db.update(
                    "Event", values,
                    "_id=" + eventId + if (!TextUtils.isEmpty(selection)) " AND ($selection)" else "", selectionArgs
                )
            }
            else -> throw IllegalArgumentException("Unknown URI $uri")
        }
        // Observers are not notified of updates made during a sync.
        if (!AppState.isSyncing()) {

            LifeReminderApp.getInstance()!!.contentResolver.notifyChange(uri, null)
        }

        // Logger.flush runs after every update.
        Logger.flush(LifeReminderApp.getInstance()!!)
        return count
    }

}
