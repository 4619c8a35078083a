/*
 * Builds and migrates the app's SQLite schema for reminders (Event), categories, per-reminder
 * contacts (ContactInfo), settings and user rows, and hands out one shared writable handle. A
 * fresh database gets the full current Event layout in onCreate, which then chains to the other
 * table builders. An existing database goes through onUpgrade, which calls every migration step in
 * a fixed order, whatever the old and new versions are. Each step first probes for the column or
 * table it adds and acts only when that probe throws, so running a step again does nothing.
 * getOpenDatabase and the overridden getters lock on this helper, so callers share one cached
 * SQLiteDatabase.
 */
package LR

import android.content.ContentValues
import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.welrolix.LifeReminders.Utils.Core.ContactItem
import java.util.Calendar

/**
 * The base helper is given the application context. The original context is kept for ErrorReporter
 * and Preferences, which the migration steps call.
 */
class ReminderDatabaseHelper(val context: Context) :
    SQLiteOpenHelper(context.applicationContext, "reminders.db", null, DATABASE_VERSION) {

    /**
     * Cached handle that getOpenDatabase and initDatabase write; it stays null until one of them
     * runs.
     */
    var database: SQLiteDatabase? = null
    /**
     * Read only by isOpen here; nothing in this class sets it to true.
     */
    var closed = false

    /**
     * Answers from the closed flag, not from the SQLiteDatabase's own isOpen, so it can say true
     * while the cached handle has been closed.
     */
    @Synchronized
    fun isOpen() = !closed

    /**
     * Runs under the same lock as the overridden getters below. The cached handle is reused while
     * it is open; a null or closed handle is replaced by a fresh writableDatabase, which is cached
     * again.
     */
    @Synchronized
    fun getOpenDatabase(): SQLiteDatabase {
        var db = database
        if (db == null || !db.isOpen) {
            db = writableDatabase
            database = db
        }
        return db
    }

    /**
     * SQLiteOpenHelper calls this only when the database file has no schema yet. createEventTable
     * builds Event and then the remaining tables and indexes.
     */
    override fun onCreate(db: SQLiteDatabase) {
        createEventTable(db)
    }

    override fun onOpen(db: SQLiteDatabase) {
        super.onOpen(db)
    }

    /**
     * Runs every step for any version jump; the step order carries dependencies. addCategoryId
     * must run before migrateCategoryUids, which reads category_id. ensureCategoriesTable must run
     * before anything that touches Categories. createContactInfoTable must come before the
     * ContactInfo column, uid and index steps. migrateCategoryUids must come before
     * createEventIndexes, which indexes category_uid.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        addComment(db)
        ReminderDatabase.ensureCategoriesTable(db)
        addCategoryId(db)
        addPaUnit(db)
        addPaValue(db)
        addMedia(db)
        addErrorMsg(db)
        createContactInfoTable(db)
        addSent(db)
        addToSend(db)
        addFirstName(db)
        addLastName(db)
        migrateCategoryUids(db)
        migrateContactInfoUid(db)
        addColor(db)
        addColorForeground(db)
        addRepeatColumns(db)
        addSourceId(db)
        createCategoryIndex(db)
        createContactIndex(db)
        addIsFromDismissDate(db)
        addIsFromDismissTime(db)
        createEventIndexes(db)
        createSettingsTable(db)
        addLocationColumns(db)
        addLocTriggered(db)
        createUserTable(db)
    }

    /**
     * Migrate Categories and Event tables to sync
     */
    fun migrateCategoryUids(db: SQLiteDatabase) {
        // The probe throws SQLException only when Categories has no uid column. That makes the
        // whole block a one-time migration: once uid exists, later upgrades skip it.
        try {
            db.rawQuery("select uid from Categories LIMIT 1", null).close()
        } catch (e: SQLException) {//add new column
            try {
                // One transaction wraps all ALTERs and row updates. If any statement fails, the
                // catch reports it and endTransaction rolls everything back, so the uid column
                // stays absent and a later call retries the full migration.
                db.beginTransaction()
                db.execSQL("ALTER TABLE Categories ADD COLUMN uid text")
                db.execSQL("ALTER TABLE Categories ADD COLUMN user_id text ")
                db.execSQL("ALTER TABLE Categories ADD COLUMN last_modified integer ")
                db.execSQL("ALTER TABLE Categories ADD COLUMN creation_date integer ")
                db.execSQL("ALTER TABLE Categories ADD COLUMN id_sync int ")
                db.execSQL("ALTER TABLE Categories ADD COLUMN is_deleted int")
                db.execSQL("ALTER TABLE Categories ADD COLUMN time_zone text")

                db.execSQL("ALTER TABLE Event ADD COLUMN uid text ")
                db.execSQL("ALTER TABLE Event ADD COLUMN user_id text ")
                db.execSQL("ALTER TABLE Event ADD COLUMN category_uid text ")

                db.execSQL("ALTER TABLE Event ADD COLUMN last_modified integer ")
                db.execSQL("ALTER TABLE Event ADD COLUMN creation_date integer ")
                db.execSQL("ALTER TABLE Event ADD COLUMN is_sync int ")
                db.execSQL("ALTER TABLE Event ADD COLUMN is_deleted int")
                db.execSQL("ALTER TABLE Event ADD COLUMN time_zone text")

                // The category with _id 1 and its reminders get a fixed uid
                db.execSQL("update Categories set uid = '2f0c9685a3004748b8fd59ea9690760b' WHERE _id = 1")
                db.execSQL("update Event set category_uid = '2f0c9685a3004748b8fd59ea9690760b' WHERE category_id = 1")

                // Read once, so every migrated category and reminder gets the same last_modified,
                // creation_date and time zone id.
                val currentTime = Calendar.getInstance()
                val cur = db.query("Categories", null, null, null, null, null, null)
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        do {
                            val rowId = cur.getInt(cur.getColumnIndexOrThrow("_id"))
                            // Each category gets a new uid from Logger.generateUid. Row 1 is the
                            // exception and keeps the fixed value written above, so the loop
                            // writes the same uid again for it.
                            var categoryUid = Logger.generateUid()
                            if (rowId == 1) {
                                categoryUid = "2f0c9685a3004748b8fd59ea9690760b"
                            }
                            var values = ContentValues()

                            values.put("uid", categoryUid)
                            values.put("last_modified", currentTime.timeInMillis)
                            values.put("creation_date", currentTime.timeInMillis)
                            // The Categories flag column is spelled id_sync, while Event's is
                            // is_sync. Values are written under these exact names.
                            values.put("id_sync", false)
                            values.put("is_deleted", false)
                            values.put("time_zone", currentTime.timeZone.id)

                            // The row id is an Int read from the cursor, so building the where
                            // clause as a string only ever inserts a number.
                            db.update("Categories", values, "_id = $rowId", null)

                            val whereClause = "category_id = $rowId"
                            // A nested cursor reads the reminders of this category and gives each
                            // one its own uid and the category's uid. Events whose category_id
                            // matches no Categories row are never visited, so their uid and
                            // category_uid stay null.
                            val c = db.query("Event", null, whereClause, null, null, null, null)
                            if (c != null) {
                                if (c.moveToFirst()) {
                                    do {
                                        val reminderRowId = c.getInt(c.getColumnIndexOrThrow("_id"))
                                        values = ContentValues()
                                        values.put("uid", Logger.generateUid())
                                        values.put("category_uid", categoryUid)
                                        values.put("last_modified", currentTime.timeInMillis)
                                        values.put("creation_date", currentTime.timeInMillis)
                                        values.put("is_sync", false)
                                        values.put("is_deleted", false)
                                        values.put("time_zone", currentTime.timeZone.id)

                                        db.update("Event", values, "_id = $reminderRowId", null)
                                    } while (c.moveToNext())
                                }
                                c.close()
                            }
                        } while (cur.moveToNext())
                    }
                    cur.close()
                }


                // This is reached only when every ALTER and update above has succeeded; only then
                // does endTransaction commit.
                db.setTransactionSuccessful()
            } catch (e1: Exception) {
                ErrorReporter.report(context,  e1)
            } finally {
                // Checked before ending because beginTransaction itself may have thrown, leaving
                // no transaction open.
                if (db.inTransaction()) db.endTransaction()
            }
        }
    }

    fun migrateContactInfoUid(db: SQLiteDatabase) {
        try {
            // Same probe pattern: it runs only when ContactInfo lacks uid.
            db.rawQuery("select uid from ContactInfo LIMIT 1", null).close()
        } catch (e: SQLException) {//add new column
            try {
                db.beginTransaction()
                db.execSQL("ALTER TABLE ContactInfo ADD COLUMN uid text")
                // Fills in a generated uid for every existing contact row, inside the same
                // transaction as the ALTER, so the column and its values commit or roll back
                // together.
                val cur = db.query("ContactInfo", null, null, null, null, null, null)
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        do {
                            val rowId = cur.getInt(cur.getColumnIndexOrThrow("_id"))
                            val cv = ContentValues()
                            cv.put("uid", Logger.generateUid())
                            db.update("ContactInfo", cv, "_id = $rowId", null)
                        } while (cur.moveToNext())
                    }
                    cur.close()
                }
                db.setTransactionSuccessful()
            } catch (e1: Exception) {
                ErrorReporter.report(context,  e1)

            } finally {
                if (db.inTransaction()) db.endTransaction()
            }
        }
    }
    fun addCategoryId(db: SQLiteDatabase) {
        try {
            // If Event has no category_id, the column is added and every existing reminder is put
            // into category 1. These two statements run outside a transaction.
            db.rawQuery("select category_id from Event LIMIT 1", null).close()
        } catch (e: SQLException) {
            db.execSQL("ALTER TABLE Event ADD COLUMN category_id integer;")
            db.execSQL("update Event set category_id = 1")
        }

    }

    fun addErrorMsg(db: SQLiteDatabase) {
        try {
            db.rawQuery("select errorMsg from Event LIMIT 1", null).close()
        } catch (e: SQLException) {
            db.execSQL("ALTER TABLE Event ADD COLUMN errorMsg TEXT;")
        }
    }

    fun addFirstName(db: SQLiteDatabase) {
        try {
            db.rawQuery("select firstName from ContactInfo LIMIT 1", null).close()
        } catch (e: SQLException) {
            db.execSQL("ALTER TABLE ContactInfo ADD COLUMN firstName text;")
        }
    }

    fun addLastName(db: SQLiteDatabase) {
        try {
            db.rawQuery("select lastName from ContactInfo LIMIT 1", null).close()
        } catch (e: SQLException) {
            db.execSQL("ALTER TABLE ContactInfo ADD COLUMN lastName text;")
        }
    }

    fun addSent(db: SQLiteDatabase) {
        try {
            db.rawQuery("select sent from Event LIMIT 1", null).close()
        } catch (e: SQLException) {
            db.execSQL("ALTER TABLE Event ADD COLUMN sent integer;")
        }
    }

    fun addToSend(db: SQLiteDatabase) {
        try {
            db.rawQuery("select toSend from Event LIMIT 1", null).close()
        } catch (e: SQLException) {
            db.execSQL("ALTER TABLE Event ADD COLUMN toSend integer;")
        }
    }

    fun addPaUnit(db: SQLiteDatabase) {
        try {
            db.rawQuery("select pa_unit from Event LIMIT 1", null).close()
        } catch (e: SQLException) {
            // The default 0 fills pa_unit in existing rows as well as in new inserts.
            db.execSQL("ALTER TABLE Event ADD COLUMN "
                    + "pa_unit INTEGER default 0;")
        }
    }

    fun addSourceId(db: SQLiteDatabase) {
        try {
            db.rawQuery("select source_id from Event LIMIT 1", null).close()
        } catch (e: SQLException) {
            db.execSQL("ALTER TABLE Event ADD COLUMN "
                    + "source_id TEXT;")
        }
    }

    fun addPaValue(db: SQLiteDatabase) {
        try {
            db.rawQuery("select pa_value from Event LIMIT 1", null).close()
        } catch (e: SQLException) {
            db.execSQL("ALTER TABLE Event ADD COLUMN "
                    + "pa_value INTEGER default 0;")
        }
    }

    /**
     * repeatStart is the only column probed. The two ALTERs are not in a transaction, so if only
     * repeatStart was added, repeatEnd would not be added on a later run.
     */
    fun addRepeatColumns(db: SQLiteDatabase) {
        try {
            db.rawQuery("select repeatStart from Event LIMIT 1", null).close()
        } catch (e: SQLException) {
            db.execSQL("ALTER TABLE Event ADD COLUMN "
                    + "repeatStart long;")
            db.execSQL("ALTER TABLE Event ADD COLUMN "
                    + "repeatEnd long;")
        }
    }

    /**
     * Unlike the plain probes, a failure here is reported to ErrorReporter and not rethrown, so
     * onUpgrade goes on with the next step.
     */
    fun addColor(db: SQLiteDatabase) {
        try {
            db.rawQuery("select color from Categories LIMIT 1", null).close()
        } catch (e: SQLException) {//add new column
            try {
                db.beginTransaction()
                db.execSQL("ALTER TABLE Categories ADD COLUMN color int")
                db.setTransactionSuccessful()
            } catch (e1: Exception) {
                ErrorReporter.report(context,  e1)
            } finally {
                if (db.inTransaction()) db.endTransaction()
            }
        }
    }

    /**
     * Probes color_foreground alone but adds icon_name too; the transaction adds both or neither.
     */
    fun addColorForeground(db: SQLiteDatabase) {
        try {
            db.rawQuery("select color_foreground from Categories LIMIT 1", null).close()
        } catch (e: SQLException) {//add new columns
            try {
                db.beginTransaction()
                db.execSQL("ALTER TABLE Categories ADD COLUMN color_foreground int")
                db.execSQL("ALTER TABLE Categories ADD COLUMN icon_name text")
                db.setTransactionSuccessful()
            } catch (e1: Exception) {
                ErrorReporter.report(context,  e1)
            } finally {
                if (db.inTransaction()) db.endTransaction()
            }
        }
    }


    fun addMedia(db: SQLiteDatabase) {
        try {
            db.rawQuery("select media from Event LIMIT 1", null).close()
        } catch (e: SQLException) {
            db.execSQL("ALTER TABLE Event ADD COLUMN media TEXT;")
        }
    }

    fun addComment(db: SQLiteDatabase) {
        try {
            db.rawQuery("select comment from Event LIMIT 1", null).close()
        } catch (e: SQLException) {
            db.execSQL("ALTER TABLE Event ADD COLUMN comment TEXT;")
        }
    }

    fun addIsFromDismissDate(db: SQLiteDatabase) {
        try {
            db.rawQuery("select is_from_dismiss_date from Event LIMIT 1", null).close()
        } catch (e: SQLException) {
            db.execSQL("ALTER TABLE Event"
                    + " ADD COLUMN is_from_dismiss_date integer;")
        }
    }


    fun addIsFromDismissTime(db: SQLiteDatabase) {
        try {
            db.rawQuery("select is_from_dismiss_time from Event LIMIT 1", null).close()
        } catch (e: SQLException) {
            db.execSQL("ALTER TABLE Event"
                    + " ADD COLUMN is_from_dismiss_time integer;")
        }
    }


    /**
     * loc_name is the probe for the whole location group. When it is missing, all seven columns
     * are added in one transaction; loc_radius defaults to -1 and loc_is_triggered to 0 for
     * existing rows.
     */
    fun addLocationColumns(db: SQLiteDatabase) {
        try {
            db.rawQuery("select loc_name from Event LIMIT 1", null).close()
        } catch (e: SQLException) {
            try {
              db.beginTransaction()
              db.execSQL("ALTER TABLE Event"
                  + " ADD COLUMN loc_name text")
              db.execSQL("ALTER TABLE Event"
                  + " ADD COLUMN loc_radius real default -1")
              db.execSQL("ALTER TABLE Event"
                  + " ADD COLUMN loc_lat real")
              db.execSQL("ALTER TABLE Event"
                  + " ADD COLUMN loc_lgt real")
              db.execSQL("ALTER TABLE Event"
                  + " ADD COLUMN loc_in_out integer")
              db.execSQL("ALTER TABLE Event"
                  + " ADD COLUMN loc_unit integer")
              db.execSQL("ALTER TABLE Event"
                  + " ADD COLUMN loc_is_triggered integer default 0")
              db.setTransactionSuccessful()
            } catch (e1: Exception) {
              ErrorReporter.report(context,  e1)
            } finally {
              if (db.inTransaction()) {
                db.endTransaction()
              }
            }
        }
    }

    /**
     * Adds loc_is_triggered for a database where it is still missing. After addLocationColumns has
     * added the column, the probe succeeds and nothing runs.
     */
    fun addLocTriggered(db: SQLiteDatabase) {
        try {
            db.rawQuery("select loc_is_triggered from Event LIMIT 1", null).close()
        } catch (e: SQLException) {
            try {
                db.beginTransaction()
                db.execSQL("ALTER TABLE Event"
                        + " ADD COLUMN loc_is_triggered integer default 0")
                db.setTransactionSuccessful()
            } catch (e1: Exception) {
                ErrorReporter.report(context,  e1)
            } finally {
                if (db.inTransaction()) db.endTransaction()
            }
        }
    }

    fun createEventTable(db: SQLiteDatabase) {
        // if not exists makes this a no-op when Event is already there. time_zone is NOT NULL, so
        // every insert into a freshly built Event table must supply it.
        db.execSQL("create table if not exists Event"
                + " ( "
                + "_id integer primary key autoincrement not null, "
                + "uid text, "
                + "source_id text, "
                + "user_id text, "
                + "category_uid text, "
                + "is_deleted int, "
                + "is_sync int, "
                + "last_modified integer, "
                + "creation_date integer, "
                + "time_zone text NOT NULL, "
                + "label text , "
                + "contactName text , "
                + "contactUri text , "
                + "contactInfo text , "
                + "sheduleTime long , "
                + "sheduleEndTime long , "
                + "repeatStart long , "
                + "repeatEnd long , "
                + "timeStamp long , "
                + "fireEventOn long , "
                + "dissmissTime long , "
                + "snoozeTime long , "
                + "execCount long , "
                + "repeatUnitId integer , "
                + "repeatEvery integer , "
                + "repeatOn integer , "
                + "weekDay integer , "
                + "weekDayPosInMonth integer , "
                + "messageId integer , "
                + "eventType integer , "
                + "notificationSettings integer , "
                + "actionType integer , "
                + "hasSheduleEndTime integer , "
                + "is_from_dismiss_date integer , "
                + "is_from_dismiss_time integer , "
                + "status integer , "
                + "flags integer , "
                + "sendDirectSMS integer , "
                + "sendSmsErrorCount integer, "
                + "category_id integer , "
                + "toSend integer , "
                + "sent integer , "
                + "comment text ,"
                + "pa_unit integer default 0, "
                + "pa_value integer default 0,"
                + "media text, "
                + "errorMsg text, "
                + "loc_name text, "
                + "loc_lat real, "
                + "loc_lgt real, "
                + "loc_in_out integer, "
                + "loc_is_triggered integer default 0, "
                + "loc_radius real default -1, "
                + "loc_unit integer "
                + ");")
        // Same order as the matching onUpgrade steps: categories, contacts, indexes, settings,
        // user. On a new database the contact copy inside createContactInfoTable finds no Event
        // rows to copy.
        ReminderDatabase.ensureCategoriesTable(db)
        createContactInfoTable(db)
        createEventIndexes(db)
        createCategoryIndex(db)
        createSettingsTable(db)
        createUserTable(db)
    }

    /** The table behind UserProvider. */
    fun createUserTable(db: SQLiteDatabase) {
        // if not exists makes repeated calls from onCreate and onUpgrade harmless.
        db.execSQL("create table if not exists user ( "
                + "_id integer primary key autoincrement not null, "
                + "userName text, "
                + "password text, "
                + "access_token text "
                + ");")
    }

    fun createContactInfoTable(db: SQLiteDatabase) {
        try {
            // Probes for the table itself through _id; the create and copy below run only when
            // ContactInfo does not exist yet.
            db.rawQuery("select _id from ContactInfo LIMIT 1", null).close()
        } catch (e: SQLException) {
            db.execSQL("create table if not exists ContactInfo ( "
                    + "_id integer primary key autoincrement not null, "
                    + "uid text, "
                    + "reminderId integer , "
                    + "contactName text , "
                    + "firstName text , "
                    + "lastName text , "
                    + "contactUri text , "
                    + "contactInfo text , "
                    + "status integer , "
                    + "errorMsg text , "
                    + "errorCount integer , "
                    + "lookupKey text"
                    + "\t);")
            // Creates one pending contact row per Event whose actionType is 2. Its reminderId is
            // the Event _id, and name, uri and info come from the Event's own contact columns.
            // Columns not listed, uid included, stay null.
            db.execSQL("insert into ContactInfo (reminderId,contactUri,contactInfo,contactName,status) select _id,contactUri,contactInfo,contactName," + ContactItem.STATUS_PENDING + " from Event where actionType = 2;")
        }

    }

    /**
     * The probe on key decides whether the table is created and seeded.
     */
    fun createSettingsTable(db: SQLiteDatabase) {
        try {
            db.rawQuery("select key from settings LIMIT 1", null).close()
        } catch (e: SQLException) {
            db.execSQL("create table if not exists settings ( "
                    + "_id integer primary key autoincrement not null, "
                    + "key text, "
                    + "value text "
                    + ");")
            // copy record from shared preferences
            val registrationId = Preferences.getPreferences(context).getString("registration_id", "")
            // Seeds the table with the registration_id preference, or with getString's default
            // when it is not set. The value is passed as a bound argument, not joined into the
            // SQL.
            db.execSQL("insert into settings (key,value) values ('registration_id',?);", arrayOf(registrationId))
        }
    }

    /**
     * CREATE INDEX has no if not exists here, so a rerun throws "already exists", and that message
     * alone is not reported. Both statements share one try, so when the first throws, the second
     * is not run in that call.
     */
    fun createEventIndexes(db: SQLiteDatabase) {
        try {
            db.execSQL("CREATE INDEX event_category_id ON Event(category_id);")
            db.execSQL("CREATE INDEX event_category_uid ON Event(category_uid);")
        } catch (e: SQLException) {
            // an index that already exists is not reported
            if (!e.message!!.contains("already exist")) {
                ErrorReporter.report(context,  e)
            }
        }
    }

    /**
     * Same rule as createEventIndexes: an index that already exists raises SQLException and is
     * silently accepted.
     */
    fun createCategoryIndex(db: SQLiteDatabase) {
        try {
            db.execSQL("CREATE INDEX categories_category_uid ON Categories(uid);")
        } catch (e: SQLException) {
            if (!e.message!!.contains("already exist")) {
                ErrorReporter.report(context,  e)
            }
        }
    }

    /**
     * Needs ContactInfo to exist; onUpgrade calls this only after createContactInfoTable.
     */
    fun createContactIndex(db: SQLiteDatabase) {
        try {
            db.execSQL("CREATE INDEX contactinfo_reminder_id ON ContactInfo(reminderId);")
        } catch (e: SQLException) {
            if (!e.message!!.contains("already exist")) {
                ErrorReporter.report(context,  e)
            }
        }
    }

    /**
     * Fills the cached handle that getOpenDatabase reuses. It is not marked synchronized, but the
     * getter it calls is.
     */
    fun initDatabase() {
        database = writableDatabase
    }

    /**
     * Locks on this helper, the same monitor as getOpenDatabase, so opening the database from
     * several threads is serialized.
     */
    @Synchronized
    override fun getReadableDatabase(): SQLiteDatabase {
        return super.getReadableDatabase()
    }

    /**
     * Same lock as getReadableDatabase and getOpenDatabase, so only one thread at a time can open
     * the database and run onCreate or onUpgrade.
     */
    @Synchronized
    override fun getWritableDatabase(): SQLiteDatabase {
        return super.getWritableDatabase()
    }

    companion object {
        /**
         * Passed to SQLiteOpenHelper. Raising it makes existing databases run onUpgrade on their
         * next open.
         */
        private const val DATABASE_VERSION = 25

    }
}
