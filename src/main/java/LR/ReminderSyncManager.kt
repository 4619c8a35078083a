/*
 * Builds the JSON that the client uploads to the sync server from local rows not yet marked
 * synced, and writes the server's reply back into the local content providers. getSyncDataAndReset
 * or buildSyncPayload gathers unsynced categories and reminders, with each reminder's contact rows
 * nested inside, plus the last-sync timestamps. applySyncResponse then takes both the payload that
 * was sent and the received JSON, upserts each category and reminder, and saves the timestamps.
 * During one response, upsertCategory and upsertReminder record the newest last_modified value and
 * its deletion flag in the four public fields, and applySyncResponse reads them at the end. The
 * companion helpers copy single columns between Cursor, JSONObject and ContentValues.
 */
package LR

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.welrolix.LifeReminders.Services.ReminderScheduler
import com.welrolix.LifeReminders.Utils.Core.ContactItem
import java.util.Calendar
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Has no constructor state. The only state is the four public tracking fields, and nothing in this
 * class resets them, so their values carry over between calls on the same instance.
 */
class ReminderSyncManager() {
    /**
     * The raw last_modified string of the newest reminder seen by upsertReminder. While it is
     * empty, the next reminder always replaces it.
     */
    var latestReminderModified: String = ""
    /**
     * The same tracking value as latestReminderModified, but for categories, written by
     * upsertCategory.
     */
    var latestCategoryModified: String = ""
    /**
     * The is_deleted state of the reminder whose timestamp is held in latestReminderModified.
     * applySyncResponse saves that timestamp as the reminder sync time only when this is true.
     */
    var latestReminderDeleted: Boolean = false
    /**
     * The deletion flag that goes with latestCategoryModified. It decides whether
     * applySyncResponse stores that timestamp or an empty string.
     */
    var latestCategoryDeleted: Boolean = false

    /**
     * Selects every category row whose id_sync column is not 1 and turns each row into a JSON
     * object keyed by column name. The two date columns are converted from epoch millis to strings
     * with formatEventDate. Unlike reminders, no row limit is applied. Any exception is reported,
     * and the array built up to that point is returned.
     */
    fun getUnsyncedCategories(context: Context): JSONArray {
        val categories = JSONArray()
        try {
            val cursor: Cursor? = context.contentResolver.query(
                CategoryUris.CATEGORIES_URI,
                null,
                "id_sync <> 1",
                null,
                null
            )
            if (cursor != null) {
                // moveToFirst returns false on an empty result, so no objects are added and an
                // empty array is returned.
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        val item = JSONObject()
                        // getColumnIndexOrThrow throws when the provider lacks a column. That
                        // lands in the catch below, leaving a partial array.
                        item.put(
                            "uid",
                            cursor.getString(cursor.getColumnIndexOrThrow("uid"))
                        )
                        item.put(
                            "is_deleted",
                            cursor.getInt(cursor.getColumnIndexOrThrow("is_deleted"))
                        )
                        item.put(
                            "last_modified",
                            DateTimeUtils.formatEventDate(cursor.getLong(cursor.getColumnIndexOrThrow("last_modified")))
                        )
                        item.put(
                            "creation_date",
                            DateTimeUtils.formatEventDate(cursor.getLong(cursor.getColumnIndexOrThrow("creation_date")))
                        )
                        item.put(
                            "time_zone",
                            cursor.getString(cursor.getColumnIndexOrThrow("time_zone"))
                        )
                        item.put(
                            "label",
                            cursor.getString(cursor.getColumnIndexOrThrow("label"))
                        )
                        item.put(
                            "ringtone",
                            cursor.getString(cursor.getColumnIndexOrThrow("ringtone"))
                        )
                        item.put(
                            "flags",
                            cursor.getInt(cursor.getColumnIndexOrThrow("flags"))
                        )
                        item.put(
                            "is_readonly",
                            cursor.getInt(cursor.getColumnIndexOrThrow("is_readonly"))
                        )
                        item.put(
                            "color",
                            cursor.getInt(cursor.getColumnIndexOrThrow("color"))
                        )
                        item.put(
                            "color_foreground",
                            cursor.getInt(cursor.getColumnIndexOrThrow("color_foreground"))
                        )
                        item.put(
                            "icon_name",
                            cursor.getString(cursor.getColumnIndexOrThrow("icon_name"))
                        )
                        categories.put(item)
                        cursor.moveToNext()
                    }
                }
                cursor.close()
            }
        } catch (ex: Exception) {
            ErrorReporter.report(context, ex)
        }
        return categories
    }

    /**
     * Reads categories and reminders first, then adds the client clock, both last-modified
     * timestamps, the device registration id, the two arrays, paginate=1 and, only when AppState
     * says so, ignore_deleted=1. Only JSONException is caught here; the two getters catch their
     * own errors. If a put fails, the keys added before it remain in the returned object.
     */
    fun buildSyncPayload(context: Context): JSONObject {
        val data = JSONObject()

        try {
            // Get objects not yet synced
            val categories = this.getUnsyncedCategories(context)
            val reminders = this.getUnsyncedReminders(context)

            // Current time of the client
            val clientCurrentTime = Calendar.getInstance()

            // The client time uses the same formatEventDate format as the row dates inside the
            // arrays.
            data.put("client_current_time", DateTimeUtils.formatEventDate(clientCurrentTime.timeInMillis))
            data.put("last_modified_category", this.getLastModifiedCategory(context))
            data.put("last_modified_reminders", this.getLastModifiedReminders(context))

            Logger.log("SyncGetData", "last_modified_category : " + data.getString("last_modified_category"))
            Logger.log("SyncGetData", "last_modified_reminders :" + data.getString("last_modified_reminders"))

            data.put("device_reg_id", SyncStatus.getDeviceRegId(context))
            data.put("reminders", reminders)
            data.put("categories", categories)
            data.put("paginate", 1)
            if (AppState.isIgnoreDeleted()) {
                data.put("ignore_deleted", 1)
            }
            // Only the category array is logged; the reminder array is not.
            val payload = categories.toString()
            Logger.log("SyncGetData", payload)
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }

        return data
    }

    /**
     * Returns the contact rows whose reminderId equals the given local id. Each row has eight
     * string fields and two int fields. Because reminderId is an Int, concatenating it into the
     * selection needs no quoting. IllegalStateException is swallowed silently, and other
     * exceptions are reported; in both cases the contacts read so far are returned.
     */
    fun getContactInfo(context: Context, reminderId: Int): JSONArray {
        val contacts = JSONArray()
        try {
            val selection = "reminderId=" + reminderId

            val cursor: Cursor? = context.contentResolver.query(
                ContactItemTable.CONTENT_URI,
                null,
                selection,
                null,
                null
            )
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        val contact = JSONObject()
                        putStringColumn(cursor, contact, "uid")
                        putStringColumn(cursor, contact, "lookupKey")
                        putStringColumn(cursor, contact, "contactName")
                        putStringColumn(cursor, contact, "firstName")
                        putStringColumn(cursor, contact, "lastName")
                        putStringColumn(cursor, contact, "contactUri")
                        putStringColumn(cursor, contact, "contactInfo")
                        putIntColumn(cursor, contact, "status")
                        putStringColumn(cursor, contact, "errorMsg")
                        putIntColumn(cursor, contact, "errorCount")
                        contacts.put(contact)
                        cursor.moveToNext()
                    }
                }
                cursor.close()
            }
        } catch (ex: java.lang.IllegalStateException) {
            // ignored
        } catch (ex: Exception) {
            ErrorReporter.report(context, ex)
        }
        return contacts
    }

    /**
     * Selects reminder rows whose is_sync is not 1, reading at most maxCount of them. Each row is
     * turned into a JSON object through the companion put helpers, and its contacts are nested
     * under contact_info. Rows without a usable uid set AppState.skippedItems and are left out.
     * Exceptions are printed and reported, and the partial array is returned.
     */
    fun getUnsyncedReminders(context: Context): JSONArray {
        // If maxCount is 0 or negative, the loop below never runs and the result is empty. For
        // example, with maxCount 2 and rows with uids " ", "a", "b": the blank row uses one slot
        // and is skipped, "a" is added, and the loop stops, giving ["a"].
        val maxCount = Preferences.getDebugSyncMaxItems(context)
        var readCount: Int
        val reminders = JSONArray()
        try {
            val cursor: Cursor? = context.contentResolver.query(
                EventUris.CONTENT_URI,
                null,
                "is_sync <> 1",
                null,
                null
            )
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    readCount = 0
                    // Up to maxCount rows are read. Rows skipped for a blank uid still count toward
                    // the limit.
                    while (!cursor.isAfterLast && (readCount < maxCount)) {
                        readCount++
                        val item = JSONObject()
                        // putString passes the column value straight to JSONObject.put. A null
                        // value there removes the key, so a null uid shows up as a missing "uid"
                        // key in the check further down.
                        putString(cursor, item, "uid")
                        putString(cursor, item, "source_id")
                        putString(cursor, item, "user_id")
                        putString(cursor, item, "category_uid")
                        putInt(cursor, item, "is_deleted")
                        putDate(cursor, item, "last_modified")
                        putDate(cursor, item, "creation_date")
                        putString(cursor, item, "time_zone")
                        putString(cursor, item, "label")
                        putString(cursor, item, "comment")
                        putString(cursor, item, "contactName")
                        putString(cursor, item, "contactUri")
                        putString(cursor, item, "contactInfo")
                        putDate(cursor, item, "sheduleTime")
                        putDate(cursor, item, "sheduleEndTime")
                        putString(cursor, item, "repeatStart")
                        putString(cursor, item, "repeatEnd")
                        putDate(cursor, item, "timeStamp")
                        putInt(cursor, item, "fireEventOn")
                        putDate(cursor, item, "dissmissTime")
                        putDate(cursor, item, "snoozeTime")
                        putInt(cursor, item, "execCount")
                        putInt(cursor, item, "repeatUnitId")
                        putInt(cursor, item, "repeatEvery")
                        putInt(cursor, item, "repeatOn")
                        putInt(cursor, item, "weekDay")
                        putInt(cursor, item, "weekDayPosInMonth")
                        putInt(cursor, item, "messageId")
                        putInt(cursor, item, "eventType")
                        putInt(cursor, item, "notificationSettings")
                        putInt(cursor, item, "actionType")
                        // putBoolean sends true for any non-zero stored int, for example 2 becomes
                        // true.
                        putBoolean(cursor, item, "hasSheduleEndTime")
                        putBoolean(cursor, item, "is_from_dismiss_date")
                        putBoolean(cursor, item, "is_from_dismiss_time")
                        putInt(cursor, item, "status")
                        putInt(cursor, item, "toSend")
                        putInt(cursor, item, "sent")
                        putInt(cursor, item, "flags")
                        putBoolean(cursor, item, "sendDirectSMS")
                        putInt(cursor, item, "sendSmsErrorCount")
                        putInt(cursor, item, "category_id")
                        putInt(cursor, item, "pa_unit")
                        putInt(cursor, item, "pa_value")
                        putString(cursor, item, "media")
                        putString(cursor, item, "errorMsg")
                        putString(cursor, item, "loc_name")
                        putDouble(cursor, item, "loc_lat")
                        putDouble(cursor, item, "loc_lgt")
                        putDouble(cursor, item, "loc_radius")
                        putBoolean(cursor, item, "loc_is_triggered")
                        putBoolean(cursor, item, "loc_in_out")
                        putInt(cursor, item, "loc_unit")

                        // The local _id is used only to look up contacts. It is not added to the
                        // outgoing object.
                        val reminderId =
                            cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
                        item.put("contact_info", this.getContactInfo(context, reminderId))

                        // reminders without a usable uid are skipped
                        if (!item.has("uid") || item.getString("uid").trim { it <= ' ' }
                                .length <= 0) {
                            AppState.skippedItems = true
                        } else {
                            reminders.put(item)
                        }
                        cursor.moveToNext()
                    }
                }
                cursor.close()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            ErrorReporter.report(context, ex)
        }
        return reminders
    }

    /**
     * Builds the payload and, when last_modified_reminders equals the fixed timestamp string
     * below, replaces both companion lists with new empty lists. If the payload lacks that key
     * because building stopped early, getString throws a JSONException, which is printed. The data
     * is returned in either case.
     */
    fun getSyncDataAndReset(context: Context): JSONObject {
        val data = this.buildSyncPayload(context)

        try {
            if (data.getString("last_modified_reminders") == "1969-12-31T20:00:00-0400") {
                unsyncedReminders = ArrayList<Any?>()
                unsyncedCategories = ArrayList<Any?>()
            }
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }

        return data
    }

    /**
     * Prefers the stored preference value and falls back to the database's last category sync
     * time, formatted the same way as the row dates. An empty preference string counts as unset.
     */
    fun getLastModifiedCategory(context: Context): String {
        val categorySyncTime = Preferences.getLastCategorySync(context)
        if (categorySyncTime != "") return categorySyncTime

        val categorySyncTime2 = ReminderDatabase.getLastCategorySyncTime(context)
        return DateTimeUtils.formatEventDate(categorySyncTime2)
    }

    /**
     * Same fallback rule as getLastModifiedCategory, using the reminder preference and the
     * database's event sync time.
     */
    fun getLastModifiedReminders(context: Context): String {
        val eventSyncTime = Preferences.getLastReminderSync(context)
        if (eventSyncTime != "") return eventSyncTime

        val eventSyncTime2 = ReminderDatabase.getLastEventSyncTime(context)
        return DateTimeUtils.formatEventDate(eventSyncTime2)
    }

    // reschedule the reminder and notify observers of its change
    fun saveReminderAndNotify(context: Context, reminder: Reminder) {
        val scheduler =
            ReminderScheduler.getInstance()
        // The alarm is rescheduled first, and the change notification for the reminder's own uri
        // follows.
        scheduler.rescheduleReminder(context, reminder)
        context.contentResolver.notifyChange(reminder.getUri()!!, null)
    }

    /**
     * Linear scan comparing uid with Kotlin ==, returning the first match or null. Two contacts
     * whose uids are both null count as a match.
     */
    fun findMatchingContact(list: ArrayList<ContactItem>, contact: ContactItem): ContactItem? {
        for (candidate in list) {
            if (candidate.uid == contact.uid) {
                return candidate
            }
        }
        return null
    }

    // synchronize the contacts for a reminder: matching items updated,
    // items that are no longer associated get deleted, new items are added.
    fun syncContacts(context: Context, item: JSONObject, reminderId: Int) {
        // contacts from remote
        val remoteContacts = (item.get("contact_info")) as JSONArray

        // contacts associated with current reminder
        val localContacts = ReminderDatabase.getAllContactsForReminder(context, reminderId)
        // Remote contacts are turned into ContactItems tied to the local reminderId. Matching
        // against local contacts is done by uid only.
        val syncContacts = ArrayList<ContactItem>()

        // build list of syncContacts from remote
        for (i in 0..<remoteContacts.length()) {
            val contactData = remoteContacts.getJSONObject(i)
            val contact = ContactItem()

            // uid, lookupKey, contactUri, the three names, contactInfo and status are required,
            // and a missing one throws a JSONException out of syncContacts. errorCount and
            // errorMsg are optional.
            contact.uid = contactData.getString("uid")
            contact.reminderId = reminderId
            contact.lookupKey = contactData.getString("lookupKey")
            contact.contactUri = contactData.getString("contactUri")
            contact.contactName = contactData.getString("contactName")
            contact.firstName = contactData.getString("firstName")
            contact.lastName = contactData.getString("lastName")
            contact.contactInfo = contactData.getString("contactInfo")
            contact.status = contactData.getInt("status")

            if (contactData.has("errorCount")) {
                contact.errorCount = contactData.getInt("errorCount")
            }
            if (contactData.has("errorMsg")) {
                contact.errorMsg = contactData.getString("errorMsg")
            }
            syncContacts.add(contact)
        }

        // remove local contacts not in remote list
        for (localContact in localContacts) {
            // The delete pass runs first. For example, with local {a, b} and remote {b, c}: a is
            // deleted here, then below b is updated and c is inserted.
            val item = this.findMatchingContact(syncContacts, localContact)

            if (item == null) {
                ReminderDatabase.instance.deleteContact(context, localContact)
            }
        }

        // add or update new syncContacts
        for (syncContact in syncContacts) {
            // The lookup goes against the list of local contacts, so a match has a local id to
            // update. Remote entries carry no local id.
            val item = this.findMatchingContact(localContacts, syncContact)

            if (item == null) {
                ReminderDatabase.insertContact(context, syncContact)
            } else {
                // update
                val contactId = item.id
                // The row is updated at its local contact id with the remote values from
                // toContentValues.
                val contactUri = ContentUris.withAppendedId(
                    ContactItemTable.CONTENT_URI,
                    contactId.toLong()
                )
                context.contentResolver.update(
                    contactUri,
                    syncContact.toContentValues(),
                    null,
                    null
                )
            }
        }
    }

    /**
     * Requires both JSON objects to hold categories and reminders arrays; getJSONArray throws
     * before anything is written if either is missing. Steps in order: read has_more_data, collect
     * the sent uids, mark sync running, upsert categories, then upsert reminders, clear the
     * running flag, save the sync timestamps, notify the collected uris, and refresh widgets.
     * Exceptions from upsertReminder are reported per item and the loop goes on. Exceptions from
     * upsertCategory leave this method.
     */
    fun applySyncResponse(context: Context, sentData: JSONObject, receicedData: JSONObject) {
        // Get changes
        val categoriesRef = receicedData.getJSONArray("categories")
        val eventsRef = receicedData.getJSONArray("reminders")
        val categories = sentData.getJSONArray("categories")
        val events = sentData.getJSONArray("reminders")

        // check whether the server has more data to send
        var more = false
        // Without the key, more stays false. getBoolean accepts a JSON boolean or the strings
        // "true" and "false", and throws a JSONException for other values. The string comparison
        // forces false whenever the value reads as "false".
        if (receicedData.has("has_more_data")) {
            more = receicedData.getBoolean("has_more_data")
            if (receicedData.getString("has_more_data") == "false") {
                more = false
            }
        }
        AppState.setHasMoreData(more)

        // Get objects sent to the server
        val categoriesSent = ArrayList<String?>()
        // Uids of the categories this client sent. For these, upsertCategory only marks the local
        // row synced and does not overwrite it.
        for (i in 0..<categories.length()) {
            if (categories.getJSONObject(i).has("uid")) {
                categoriesSent.add(categories.getJSONObject(i).getString("uid"))
            }
        }

        val remindersSentUIDs = ArrayList<String?>()
        // Uids of the sent reminders. A server reminder whose uid is in this list goes through the
        // mark-synced path of upsertReminder.
        for (i in 0..<events.length()) {
            if (events.getJSONObject(i).has("uid")) {
                remindersSentUIDs.add(events.getJSONObject(i).getString("uid"))
            } else {
                AppState.skippedItems = true
            }
        }

        // The running flag is raised only around the database writes. It is cleared before the
        // timestamps are saved and before observers are notified.
        AppState.setSyncRunning(true)

        // Add the retrieved data to the database
        val updatedUris = ArrayList<Uri?>()
        Logger.log("SyncGetData", "Starting sync")

        Logger.log("SyncGetData", "category count : " + categoriesRef.length())

        for (i in 0..<categoriesRef.length()) {
            val item = categoriesRef.getJSONObject(i)
            // item.getString("uid") throws if a server category has no uid.
            val updatedUri = this.upsertCategory(
                context,
                item,
                categoriesSent.contains(item.getString("uid"))
            )
            updatedUris.add(updatedUri)
        }

        Logger.log("SyncGetData", "reminders count : " + eventsRef.length())

        for (i in 0..<eventsRef.length()) {
            val item = eventsRef.getJSONObject(i)
            // The server has info about these reminders;
            // on the client side we just need to set the is_Sync flag
            val isInSentList = if (item.has("uid")) remindersSentUIDs.contains(item.getString("uid")) else false

            var update: Reminder? = null
            try {
                update = this.upsertReminder(context, item, isInSentList)
            } catch (ex: Exception) {
                ErrorReporter.report(context, ex)
            }

            // Only reminders the client did not send are rescheduled and notified. A sent reminder
            // comes back marked synced, but it is neither rescheduled nor added to updatedUris
            // here.
            if (update != null && !isInSentList) {
                if (update.isNeedAlarmUpdate) {
                    this.saveReminderAndNotify(context, update)
                }
                updatedUris.add(update.getUri())
            }
        }


        // By this point the latest* fields hold the newest item seen in this response. The newest
        // timestamp is saved only when that item was a deletion; otherwise an empty string is
        // saved, and the getters above treat an empty string as unset.
        AppState.setSyncRunning(false)
        // update timestamps of last received reminders and categories
        Preferences.setLastReminderSync(
            context,
            if (this.latestReminderDeleted) this.latestReminderModified else ""
        )
        Preferences.setLastCategorySync(
            context,
            if (this.latestCategoryDeleted) this.latestCategoryModified else ""
        )

        // update UI
        for (uri in updatedUris) {
            // Notifications are sent only after every write is done, so observers see the final
            // state of the batch.
            context.contentResolver.notifyChange(uri!!, null)
        }

        ReminderRefresher.refreshAllWidgets(context)
    }

    /**
     * Looks up the local id by uid, where -1 means not present. It then updates the
     * latest-category tracking and takes one of three paths: delete, mark synced, or a full insert
     * or update. The returned uri is built from the local id. For example, a deleted uid "x" that
     * is unknown locally calls deleteCategoryWithNotify with -1 and returns a uri ending in -1.
     */
    fun upsertCategory(context: Context, item: JSONObject, alreadySynced: Boolean): Uri? {
        val values = ContentValues()

        val categoryUid = item.getString("uid")
        val categoryId = ReminderDatabase.getCategoryIdByUid(context, categoryUid)
        if (categoryId != -1) {
            // _id is set only for an existing row, so on insert the provider assigns the id.
            values.put("_id", categoryId)
        }

        val deletedFlag = item.getString("is_deleted")
        // getString turns numbers and booleans into strings, so 1, "1", true and "TRUE" all count
        // as deleted. "0", "false" and any other value do not.
        val isDeleted =
            deletedFlag.lowercase(Locale.ROOT) == "1" || deletedFlag.lowercase(Locale.ROOT) == "true"

        // Uses a strict greater-than. For two categories with equal timestamps, the first one's
        // deletion flag is kept.
        if (this.latestCategoryModified == "" ||
            DateTimeUtils.parseEventDate(
                context,
                item.getString("last_modified"),
                true
            ) > DateTimeUtils.parseEventDate(context, this.latestCategoryModified, true)
        ) {
            this.latestCategoryModified = item.getString("last_modified")
            this.latestCategoryDeleted = isDeleted
        }

        // If the category is marked as deleted, then delete it from the local db as well
        if (isDeleted) {
            ReminderDatabase.deleteCategoryWithNotify(context, categoryId, categoryUid)
            return Uri.withAppendedPath(CategoryUris.CATEGORIES_URI, categoryId.toString())
        }

        // the category was sent by this client: just mark it as synced
        if (alreadySynced) {
            ReminderDatabase.markCategorySynced(context, item.getString("uid"))
            return Uri.withAppendedPath(CategoryUris.CATEGORIES_URI, categoryId.toString())
        }

        // Full write path. id_sync=1 keeps getUnsyncedCategories from sending this row back.
        values.put("uid", item.getString("uid"))
        values.put("is_deleted", isDeleted)
        values.put("id_sync", 1)
        values.put("last_modified", DateTimeUtils.parseEventDate(context, item.getString("last_modified"), true))
        values.put("creation_date", DateTimeUtils.parseEventDate(context, item.getString("creation_date"), true))
        values.put("time_zone", item.getString("time_zone"))
        values.put("label", item.getString("label"))
        // Optional keys are written only when present, so on update a missing key leaves the
        // stored column unchanged.
        if (item.has("flags")) {
            values.put("flags", item.getString("flags"))
        }
        if (item.has("ringtone")) {
            values.put("ringtone", item.getString("ringtone"))
        }
        // is_readonly, label, time_zone and both dates are required, and a missing one throws a
        // JSONException.
        values.put("is_readonly", item.getString("is_readonly"))
        if (item.has("color")) {
            values.put("color", item.getString("color"))
        }
        if (item.has("color_foreground")) {
            values.put("color_foreground", item.getString("color_foreground"))
        }
        if (item.has("icon_name")) {
            values.put("icon_name", item.getString("icon_name"))
        }

        // Insert returns the uri the provider gives; the update path builds its uri from the local
        // id.
        if (categoryId == -1) {
            return context.contentResolver.insert(CategoryUris.CATEGORIES_URI, values)
        }
        val categoryUri = ContentUris.withAppendedId(CategoryUris.CATEGORIES_URI, categoryId.toLong())
        context.contentResolver.update(categoryUri, values, null, null)
        return Uri.withAppendedPath(CategoryUris.CATEGORIES_URI, categoryId.toString())
    }

    /**
     * Finds the local reminder by old_id when given, otherwise by uid. It updates the
     * latest-reminder tracking, then either deletes, marks synced, or writes every field and syncs
     * contacts. It returns the local Reminder with isNeedAlarmUpdate set, or null when the server
     * deletes a reminder the client does not have.
     */
    fun upsertReminder(context: Context, item: JSONObject, alreadySynced: Boolean): Reminder? {
        val values = ContentValues()
        var updateSyncStatus = alreadySynced
        var update: Reminder?

        var sourceId = ""
        if (item.has("source_id")) {
            sourceId = item.getString("source_id")
        }

        var oldUID = ""
        if (item.has("old_id")) {
            oldUID = item.getString("old_id")
        }

        // Stays 0 when the server sends no last_modified.
        var lastModified: Long = 0
        if (item.has("last_modified")) {
            lastModified = DateTimeUtils.parseEventDate(
                context,
                item.getString("last_modified"),
                true
            )
        }

        // When old_id is present, the row is found by the old uid, and fillContentValues then
        // writes the new uid. That is why the reminder is read again by item's uid at the end.
        if (oldUID == "") oldUID = item.getString("uid")
        update = ReminderDatabase.getReminderByUid(
            context,
            oldUID,
            false
        )

        // An equal last_modified means the server holds the same version, so even a reminder this
        // client did not send is only marked synced. For example, both values at 5000 lead here.
        if (update != null && (update.lastModified == lastModified)) {
            Logger.log(
                "SyncGetData",
                "updateReminder : (reminder.get_LastModified() == lastModified) ==> just mark as sync "
            )
            updateSyncStatus = true
        }

        values.put("source_id", sourceId)

        // An alarm update is only needed if the reminder does not exist on the
        // client yet, or if its sheduleTime is missing or differs.
        val needAlarmUpdate: Boolean
        // sheduleTime is parsed with inTimezoneUTC false, the same flag fillContentValues uses.
        // For example, a stored value of 1000 and a parsed value of 1000 give false, while 1000
        // against 2000 gives true.
        if (update != null) {
            values.put("_id", update.id)
            needAlarmUpdate =
                if (item.has("sheduleTime")) update.sheduleTime != DateTimeUtils.parseEventDate(
                    context,
                    item.getString("sheduleTime"),
                    false
                ) else true
        } else {
            needAlarmUpdate = true
        }

        val deletedFlag = item.getString("is_deleted")
        val isDeleted =
            deletedFlag.lowercase(Locale.ROOT) == "1" || deletedFlag.lowercase(Locale.ROOT) == "true"

        // Same newest-timestamp rule as upsertCategory: a strict greater-than against the stored
        // string, both parsed as UTC.
        if (this.latestReminderModified == "" ||
            DateTimeUtils.parseEventDate(
                context,
                item.getString("last_modified"),
                true
            ) > DateTimeUtils.parseEventDate(context, this.latestReminderModified, true)
        ) {
            this.latestReminderModified = item.getString("last_modified")
            this.latestReminderDeleted = isDeleted
        }

        // If the reminder is marked as deleted, then delete it from the local db as well
        if (isDeleted) {
            // When the reminder is known locally, the row is deleted and the in-memory object is
            // returned with the alarm flag set, so applySyncResponse can reschedule it if it was
            // not sent.
            if (update == null) return null  // nothing to delete
            ReminderDatabase.deleteReminderWithNotify(context, update.id)
            update.isNeedAlarmUpdate = true
            return update
        }

        // Mark-synced path. Only isSync changes, and the local row is rewritten from the local
        // object; the server's other fields are ignored.
        if (update != null && updateSyncStatus) {
            update.isSync = true

            ReminderDatabase.updateReminderRow(context, update)
            update.isNeedAlarmUpdate = true
            return update
        }

        // category_uid is required. When no local category matches, category_id is left out of the
        // values and only a log line is written.
        val categoryUid = item.getString("category_uid")
        val categoryId = ReminderDatabase.getCategoryIdByUid(context, categoryUid)

        if (categoryId != -1) {
            values.put("category_id", categoryId)
        } else {
            Logger.log(
                "SyncGetData",
                "Category not found for reminder " + item.getString("label")
            )
        }

        // When this preference is true, fillContentValues stores sendDirectSMS as false instead of
        // the server's value.
        val autoSend = Preferences.isSyncAutoSendDisabled(context)
        fillContentValues(context, item, values, isDeleted, autoSend)

        // A new row is read back through the uri the provider returns, so its id is available for
        // contacts.
        var uri: Uri?
        if (update == null) {
            uri = context.contentResolver.insert(EventUris.CONTENT_URI, values)
            update = ReminderDatabase.instance.getReminderByUri(context, uri)
        } else {
            uri = ContentUris.withAppendedId(EventUris.CONTENT_URI, update.id.toLong())
            context.contentResolver.update(uri, values, null, null)
        }

        // insert contacts
        if (item.has("contact_info") && (update != null)) {
            // Contacts are keyed by the local reminder id, not by the uid.
            this.syncContacts(context, item, update.id)
        }

        val localReminderUid = item.getString("uid")
        // Read again after the writes so the result reflects the stored row, including any uid
        // changed through old_id.
        update = ReminderDatabase.getReminderByUid(context, localReminderUid, false)

        // set need_Alarm_Update flag after contacts synced
        if (update != null) update.isNeedAlarmUpdate = needAlarmUpdate
        return update
    }

    companion object {
        /**
         * Both lists start as null and are replaced with new empty lists by getSyncDataAndReset.
         */
        @JvmField
        var unsyncedReminders: MutableList<*>? = null

        @JvmField
        var unsyncedCategories: MutableList<*>? = null

        /**
         * Copies server reminder fields into ContentValues under the same column names. Keys
         * absent from item are skipped, so an update keeps those columns. last_modified and
         * creation_date are parsed as UTC, while schedule, stamp, dismiss and snooze times use
         * false.
         */
        fun fillContentValues(
            context: Context,
            item: JSONObject,
            values: ContentValues,
            isDeleted: Boolean,
            disableDirectSms: Boolean
        ) {
            if (item.has("uid"))
            values.put("uid", item.getString("uid"))

            values.put("is_deleted", isDeleted)
            // is_sync=1 is set on every write, so getUnsyncedReminders does not send the row back.
            values.put(
                "is_sync",
                1
            )
            copyTimestamp(
                context,
                item,
                values,
                "last_modified"
            )
            copyTimestamp(
                context,
                item,
                values,
                "creation_date"
            )
            copyString(
                item,
                values,
                "time_zone"
            )

            copyString(
                item,
                values,
                "user_id"
            )
            copyString(
                item,
                values,
                "category_uid"
            )
            copyString(
                item,
                values,
                "label"
            )
            copyString(
                item,
                values,
                "contactName"
            )
            copyString(
                item,
                values,
                "contactUri"
            )
            copyString(
                item,
                values,
                "contactInfo"
            )
            copyTimestamp(
                context,
                item,
                values,
                "sheduleTime",
                false
            )
            copyTimestamp(
                context,
                item,
                values,
                "sheduleEndTime",
                false
            )
            copyTimestamp(
                context,
                item,
                values,
                "timeStamp",
                false
            )
            copyInt(
                item,
                values,
                "fireEventOn"
            )

            copyTimestamp(
                context,
                item,
                values,
                "dissmissTime",
                false
            )
            copyTimestamp(
                context,
                item,
                values,
                "snoozeTime",
                false
            )

            copyInt(
                item,
                values,
                "execCount"
            )
            copyInt(
                item,
                values,
                "repeatUnitId"
            )
            copyInt(
                item,
                values,
                "repeatEvery"
            )
            copyInt(
                item,
                values,
                "repeatOn"
            )
            copyInt(
                item,
                values,
                "weekDay"
            )
            copyInt(
                item,
                values,
                "weekDayPosInMonth"
            )
            copyInt(
                item,
                values,
                "messageId"
            )
            copyInt(
                item,
                values,
                "eventType"
            )
            copyInt(
                item,
                values,
                "notificationSettings"
            )
            copyInt(
                item,
                values,
                "actionType"
            )
            copyBoolean(
                item,
                values,
                "hasSheduleEndTime"
            )
            copyBoolean(
                item,
                values,
                "is_from_dismiss_date"
            )
            copyBoolean(
                item,
                values,
                "is_from_dismiss_time"
            )
            copyInt(
                item,
                values,
                "status"
            )
            copyInt(
                item,
                values,
                "flags"
            )
            // sendDirectSMS is only touched when the server sends it. In that case
            // disableDirectSms decides between false and the server's value.
            if (item.has("sendDirectSMS")) {
                // if sync auto-sending of SMS is disabled, fill this value locally to prevent auto-sending
                if (disableDirectSms) {
                    values.put("sendDirectSMS", false)
                } else {
                    copyBoolean(
                        item,
                        values,
                        "sendDirectSMS"
                    )
                }
            }
            copyInt(
                item,
                values,
                "sendSmsErrorCount"
            )
            copyString(
                item,
                values,
                "comment"
            )

            copyInt(
                item,
                values,
                "pa_unit"
            )
            copyInt(
                item,
                values,
                "pa_value"
            )

            copyString(
                item,
                values,
                "media"
            )
            copyString(
                item,
                values,
                "errorMsg"
            )
            copyInt(
                item,
                values,
                "toSend"
            )
            copyInt(
                item,
                values,
                "sent"
            )

            // getLong converts numbers and numeric strings. Anything else is swallowed in copyLong
            // and the column is left unchanged.
            copyLong(
                item,
                values,
                "repeatStart"
            )
            copyLong(
                item,
                values,
                "repeatEnd"
            )

            // Location reminder values
            copyString(
                item,
                values,
                "loc_name"
            )
            copyDouble(
                item,
                values,
                "loc_lat"
            )
            copyDouble(
                item,
                values,
                "loc_lgt"
            )
            copyDouble(
                item,
                values,
                "loc_radius"
            )
            copyInt(
                item,
                values,
                "loc_unit"
            )
            // An Int is stored as sent, Boolean true becomes 1, and every other value becomes 0.
            // For example, the string "1" is stored as 0.
            if (item.has(
                    "loc_in_out"
                )
            ) {
                var enterOutSet = 1
                val enterOutSetObject = item.get("loc_in_out")


                if (enterOutSetObject is Int) {
                    enterOutSet = enterOutSetObject
                } else if ((enterOutSetObject is Boolean) && (enterOutSetObject == true)) {
                    enterOutSet = 1
                } else {
                    enterOutSet = 0
                }

                values.put(
                    "loc_in_out",
                    enterOutSet
                )
            }

            copyBoolean(
                item,
                values,
                "loc_is_triggered"
            )
        }


        /**
         * Copies an int column into the JSON under the same key.
         */
        fun putInt(cursor: Cursor, item: JSONObject, key: String) {
            item.put(key, cursor.getInt(cursor.getColumnIndexOrThrow(key)))
        }

        /**
         * Converts a stored epoch-millis column into a formatted date string under the same key.
         */
        fun putDate(cursor: Cursor, item: JSONObject, key: String) {
            item.put(
                key,
                DateTimeUtils.formatEventDate(cursor.getLong(cursor.getColumnIndexOrThrow(key)))
            )
        }

        @JvmStatic
        fun putStringColumn(cursor: Cursor, contact: JSONObject, column: String) {
            contact.put(column, cursor.getString(cursor.getColumnIndexOrThrow(column)))
        }

        /**
         * Copies a string column unchanged; a null value removes the key, as described in
         * getUnsyncedReminders.
         */
        fun putString(cursor: Cursor, item: JSONObject, key: String) {
            item.put(key, cursor.getString(cursor.getColumnIndexOrThrow(key)))
        }

        /**
         * Copies a double column, used for the location fields.
         */
        fun putDouble(cursor: Cursor, item: JSONObject, key: String) {
            item.put(key, cursor.getDouble(cursor.getColumnIndexOrThrow(key)))
        }

        /**
         * Same as putInt, exposed as a static method for Java callers.
         */
        @JvmStatic
        fun putIntColumn(cursor: Cursor, contact: JSONObject, column: String) {
            contact.put(column, cursor.getInt(cursor.getColumnIndexOrThrow(column)))
        }

        /**
         * Stores true for any non-zero int, so the server receives JSON booleans.
         */
        fun putBoolean(cursor: Cursor, item: JSONObject, key: String) {
            item.put(key, cursor.getInt(cursor.getColumnIndexOrThrow(key)) != 0)
        }

        /**
         * A value that is present but cannot be converted to a double is dropped silently, leaving
         * the column unchanged.
         */
        fun copyDouble(
            item: JSONObject,
            values: ContentValues,
            key: String
        ) {
            try {
                if (!item.has(key)) return

                values.put(key, item.getDouble(key))
            } catch (ex: java.lang.Exception) {
            }
        }

        /**
         * Used for repeatStart and repeatEnd. Conversion failures are swallowed.
         */
        fun copyLong(item: JSONObject, values: ContentValues, key: String) {
            try {
                if (!item.has(key)) return

                values.put(key, item.getLong(key))
            } catch (ex: java.lang.Exception) {
            }
        }

        /**
         * Defaults to UTC parsing. There is no catch here, unlike copyInt, so anything
         * parseEventDate throws reaches the caller and stops fillContentValues.
         */
        fun copyTimestamp(
            context: Context,
            item: JSONObject,
            values: ContentValues,
            key: String,
            inTimezoneUTC: Boolean = true
        ) {
            if (!item.has(key)) return

            val value = item.getString(key)
            values.put(key, DateTimeUtils.parseEventDate(context, value, inTimezoneUTC))
        }

        /**
         * Only JSON booleans and Ints are copied, with an Int counting as true when non-zero. The
         * string "true", a Long or a JSON null leave the column unchanged.
         */
        fun copyBoolean(item: JSONObject, values: ContentValues, key: String) {
            if (!item.has(key)) return

            val value = item.get(key)

            if (value is Boolean) {
                values.put(key, value)
            } else if (value is Int) {
                values.put(key, value != 0)
            }
        }

        /**
         * getString turns numbers and booleans into their string form before storing them.
         */
        fun copyString(item: JSONObject, values: ContentValues, key: String) {
            if (!item.has(key)) return

            values.put(key, item.getString(key))
        }

        /**
         * getInt converts doubles and numeric strings, cutting off any fraction. A failure is
         * swallowed and the column is left unchanged.
         */
        fun copyInt(item: JSONObject, values: ContentValues, key: String) {
            try {
                if (!item.has(key)) return
                values.put(key, item.getInt(key))
            } catch (ex: java.lang.Exception) {
            }
        }
    }
}
