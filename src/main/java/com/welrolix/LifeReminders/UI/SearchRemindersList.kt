package com.welrolix.LifeReminders.UI

import LR.CallActions
import LR.DateTimeUtils
import LR.DonateChecker
import LR.EventUris
import LR.HiddenRowType
import LR.Logger
import LR.ReminderCleaner
import LR.ReminderDatabase
import LR.ReminderRefresher
import LR.ThemeHelper
import LR.ViewVisibilityRules
import android.app.Activity
import android.app.AlertDialog
import android.app.SearchManager
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.format.DateUtils
import android.view.ContextMenu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SimpleCursorAdapter
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdView
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.Services.ReminderScheduler
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Date

class SearchRemindersList : BaseSnackActivity() {

    private var reminderStatus: Int? = null
    private var listView: ListView? = null
    private var searchQuery: String? = ""

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Defaults to 0 when the extra or the whole extras bundle is absent, so the non-null
        // assertion in onSaveInstanceState holds after this point.
        reminderStatus = intent.extras?.getInt("REMINDER_STATUS", 0) ?: 0

        setTheme(ThemeHelper.themeFor(this))
        setContentView(R.layout.dialog_search)

        if (ThemeHelper.themeFor(this) == R.style.DarkAppTheme)
            window.decorView.setBackgroundColor(Color.BLACK)
        else
            window.decorView.setBackgroundColor(Color.WHITE)

        try {
            val intent = intent

            // An intent without data falls back to the reminder content Uri so that ACTION_VIEW
            // below always has a target.
            if (intent.data == null)
                intent.data = EventUris.CONTENT_URI

            if (listView == null)
                listView = findListView()

            if (listView != null) {
                listView!!.setOnCreateContextMenuListener(this)

                val listView = listView
                listView!!.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, id ->
                    onReminderSelected(position, id)
                }
            }

            // ACTION_VIEW hands off to the editor and closes this screen at once. Only
            // ACTION_SEARCH sets the query; otherwise it stays "" and the LIKE pattern matches
            // every label.
            if (Intent.ACTION_VIEW == intent.action) {
                openEditor(intent.data)
                finish()
            } else if (Intent.ACTION_SEARCH == intent.action) {
                searchQuery = intent.getStringExtra(SearchManager.QUERY)
                fillData()
            }
        } catch (ex: Exception) {
        }

        hideAdMobIfPurchased()

        // The toolbar is set up outside the try block, so it is installed even when the list or
        // intent handling throws.
        setupToolbar()
    }

    public override fun onResume() {
        super.onResume()
        findViewById<AdView>(R.id.adView).resume()
        fillData()
    }

    public override fun onPause() {
        findViewById<AdView>(R.id.adView).pause()
        super.onPause()
    }

    public override fun onDestroy() {
        findViewById<AdView>(R.id.adView).destroy()
        super.onDestroy()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list is rebuilt only when the child activity reports RESULT_OK; onResume also
        // refills it on return.
        if (resultCode == Activity.RESULT_OK) fillData()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> { finish(); true }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo) {
        menu.add(0, REMINDER_ADAPTER_MENU_EDIT,   0, "Edit Reminder").setIcon(android.R.drawable.ic_menu_edit)
        menu.add(0, REMINDER_ADAPTER_MENU_DELETE, 0, "Delete Reminder").setIcon(android.R.drawable.ic_menu_delete)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("REMINDER_STATUS", reminderStatus!!)
        super.onSaveInstanceState(outState)
    }

    private fun findListView(): ListView = findViewById(R.id.list) as ListView

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_menu_arrow_back_white_24dp)
    }

    private fun fillData() {
        try {
            val c = queryReminders(searchQuery)
            // Column names must match the provider's spelling exactly, including "sheduleTime" and
            // "dissmissTime". The adapter is given no target view ids, so it binds nothing by
            // itself and bindView fills every field.
            val items = arrayOf(
                "_id",
                "actionType",
                "label",
                "status",
                "sheduleTime",
                "eventType",
                "fireEventOn",
                "repeatUnitId",
                "dissmissTime",
                "contactName")
            val notes = SearchCursorAdapter(this, R.layout.shedule_row_search, c, items, null)
            findListView().adapter = notes
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    fun queryReminders(search: String?): Cursor {
        val selection = " a.label LIKE ?"
        // The search text goes in as a bound argument wrapped in % on both sides, so it matches
        // anywhere in the label; a null query becomes the literal text "null" inside the pattern.
        val selectionArgs = arrayOf("%" + search + "%")
        // managedQuery ties the cursor to this activity's lifecycle. Sort order is label first,
        // then the newest schedule time within equal labels.
        return managedQuery(EventUris.JOINED_URI, null, selection, selectionArgs, "label ASC, sheduleTime DESC")
    }

    fun onReminderSelected(position: Int, id: Long) {
        val adapter = listView!!.adapter
        val item = adapter.getItem(position)
        val c = item as Cursor
        val scheduleTime = c.getLong(c.getColumnIndexOrThrow("sheduleTime"))
        val now = Calendar.getInstance()
        // A schedule time equal to now already counts as overdue; overdue rows open straight in
        // ReminderView, while upcoming ones get the quick action dialog.
        val isOverdue = scheduleTime <= now.timeInMillis
        val joinTable = ContentUris.withAppendedId(EventUris.CONTENT_URI, id)
        if (isOverdue) {
            val viewReminder = Intent(this, ReminderView::class.java)
            viewReminder.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            viewReminder.data = joinTable
            startActivityForResult(viewReminder, REQUEST_IGNORED)
        } else {
            showQuickActions(position, id)
        }
    }

    fun showQuickActions(position: Int, id: Long) {
        val joinTable = ContentUris.withAppendedId(EventUris.CONTENT_URI, id)
        val adapter = ViewVisibilityRules.createQuickActionsAdapter(this, joinTable)
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.dialog_QuickAction_Title)
        builder.setAdapter(adapter) { _, selection ->
            val item = adapter.getItem(selection) as HiddenRowType?
            when (item!!.type) {
                HIDDEN_ROW_TYPE_VIEW -> {
                    val viewReminder = Intent(baseContext, ReminderView::class.java)
                    viewReminder.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    viewReminder.data = joinTable
                    startActivityForResult(viewReminder, REQUEST_IGNORED)
                }
                HIDDEN_ROW_TYPE_EDIT -> openEditor(joinTable)
                // Ids are narrowed to Int for the delete and skip paths; a row id above
                // Int.MAX_VALUE would wrap to a different value.
                HIDDEN_ROW_TYPE_DELETE -> confirmDelete(id.toInt())
                HIDDEN_ROW_TYPE_SKIP -> confirmSkip(id.toInt())
                HIDDEN_ROW_TYPE_CALL -> {
                    CallActions.callContact(this, joinTable)
                    // Refills straight after starting the call so any state change made by
                    // performCall shows in the list.
                    fillData()
                }
                HIDDEN_ROW_TYPE_CALL_LOG -> CallActions.openCallLog(this, joinTable)
            }
        }
        builder.setNegativeButton(R.string.bnCancel) { _, _ -> }
        val quickActions = builder.create()
        quickActions.show()
    }

    fun deleteById(id: Int) {
        try {
            // Alarms are cancelled before the row is deleted, so no alarm is left pointing at a
            // missing reminder.
            ReminderScheduler.getInstance().cancelAlarms(this, null, id)
            val joinTable = ContentUris.withAppendedId(EventUris.CONTENT_URI, id.toLong())
            deleteReminder(joinTable)
        } catch (e: IndexOutOfBoundsException) {
        }

    }

    private fun openEditor(joinTable: Uri) {
        val editReminder = Intent(this, ReminderEditor::class.java)
        editReminder.action = Intent.ACTION_EDIT
        editReminder.data = joinTable
        startActivityForResult(editReminder, REQUEST_IGNORED)
    }

    private fun deleteReminder(joinTable: Uri) {
        // ReminderCleaner runs after the provider delete; a failure in it is only logged and the
        // list refresh and ReminderRefresher still run.
        contentResolver.delete(joinTable, null, null)
        try {
            ReminderCleaner(this, null, joinTable).clean()
        } catch (error: Exception) {
            error.printStackTrace()
        }

        fillData()
        ReminderRefresher.refreshAllWidgets(this)
    }

    private fun confirmDelete(id: Int) {
        val alertDialog = AlertDialog.Builder(this)
                .setTitle(R.string.dialog_delete_title)
                .setPositiveButton(R.string.bnYes) { _, _ -> deleteById(id) }
                .setNegativeButton(R.string.bnNo) { _, _ -> }
                .setMessage(R.string.dialog_delete_msg)
                .create()
        alertDialog.show()
    }

    private fun confirmSkip(id: Int) {
        val alertDialog = AlertDialog.Builder(this)
                .setTitle(R.string.dialog_skip_title)
                .setPositiveButton(R.string.bnYes) { _, _ ->
                    lifecycleScope.launch {
                        updateReminder(id)
                    }
                }
                .setNegativeButton(R.string.bnNo) { _, _ -> }
                .setMessage(R.string.dialog_skip_msg)
                .create()
        alertDialog.show()
    }

    fun hideAdMobIfPurchased() {
        val adLayout = findViewById<LinearLayout>(R.id.adMob)
        val ctx = applicationContext
        if (DonateChecker.isDonateUnlocked(ctx)) adLayout.visibility = View.GONE
    }

    // Skips the current occurrence: stores the next instance, then updates or removes this one
    private suspend fun updateReminder(id: Int) {
        val joinTable = ContentUris.withAppendedId(EventUris.CONTENT_URI, id.toLong())
        val oldr = ReminderDatabase.instance.getReminderByUri(this, joinTable)

        // Alarms for this id are cancelled before any early return, so even an already removed
        // reminder ends up with no pending alarm.
        ReminderScheduler.getInstance().cancelAlarms(this, null, id)

        // A reminder already in status 4 has nothing left to skip; the non-null assertion throws
        // inside the coroutine if the row no longer exists.
        if (oldr!!.isStatus(4))
            return

        val current = ReminderDatabase.instance.getReminderByUri(this, joinTable)
        if (current == null || !current.isStatus(4)) {
            val now = Calendar.getInstance().timeInMillis
            // The next occurrence is computed from the current time, not from the old schedule
            // time, so a skip never yields an instance that is already in the past.
            val nextReminderInstance = oldr.rescheduleAsync(now, false)

            if (nextReminderInstance != null && !nextReminderInstance.isStatus(4)) {
                // The new row id is read from the last path segment of the returned Uri; "-1" and
                // "0" are treated as a failed insert and the new instance is then stored but not
                // scheduled.
                val newReminderUri: Uri = contentResolver.insert(EventUris.CONTENT_URI, nextReminderInstance.toContentValues())!!
                val intentId = newReminderUri.lastPathSegment
                if (intentId != "-1" && intentId != "0") {
                    // A segment that does not parse as a number falls back to id 0.
                    nextReminderInstance.id = Logger.parseIntOrDefault(intentId, 0)
                    ReminderScheduler.getInstance().rescheduleReminder(this, nextReminderInstance)
                }
            }

            // With flag bit 8192 set, the skipped row is removed through handleReminderRemoval
            // instead of being updated in place.
            if (Logger.hasFlag(oldr.getCategoryFlagsOrDefault(false), 8192)) {
                ReminderDatabase.handleReminderRemoval(this, joinTable)
            } else {
                contentResolver.update(joinTable, oldr.toContentValues(), null, null)
            }
        }

        // Runs on every path past the status check, including when current was already removed, so
        // oldr's alarms are rebuilt from whatever state rescheduleAsync left it in.
        ReminderScheduler.getInstance().rescheduleReminder(this, oldr)
        contentResolver.notifyChange(joinTable, null)
        fillData()
        ReminderRefresher.refreshAllWidgets(this)
    }

    companion object {
        private const val REQUEST_IGNORED = 1

        private const val REMINDER_ADAPTER_MENU_EDIT = 7
        private const val REMINDER_ADAPTER_MENU_DELETE = 8

        private const val HIDDEN_ROW_TYPE_VIEW = 1
        private const val HIDDEN_ROW_TYPE_EDIT = 2
        private const val HIDDEN_ROW_TYPE_DELETE = 3
        private const val HIDDEN_ROW_TYPE_SKIP = 4
        private const val HIDDEN_ROW_TYPE_CALL = 5
        private const val HIDDEN_ROW_TYPE_CALL_LOG = 7
    }

    class SearchCursorAdapter(
            context: Context,
            layout: Int,
            cursor: Cursor?,
            from: Array<String>?,
            to: IntArray?
    ) : SimpleCursorAdapter(context, layout, cursor, from, to) {

        private val callIcon: Bitmap
        private val msgIcon: Bitmap
        private val taskIcon: Bitmap

        init {
            callIcon = BitmapFactory.decodeResource(context.resources, R.drawable.list_call)
            msgIcon = BitmapFactory.decodeResource(context.resources, R.drawable.list_msg)
            taskIcon = BitmapFactory.decodeResource(context.resources, R.drawable.list_task)
        }

        fun createHolder(view: View): ViewHolder {
            val holder = ViewHolder()
            holder.nameView = view.findViewById(R.id.txtName) as TextView
            holder.categoryView = view.findViewById(R.id.txtCategory) as TextView
            holder.scheduleView = view.findViewById(R.id.txtSheduleTime) as TextView
            holder.iconView = view.findViewById(R.id.ivIcon) as ImageView
            holder.repeatView = view.findViewById(R.id.ivRepeat) as ImageView
            holder.dismissView = view.findViewById(R.id.txtDismissTime) as TextView
            holder.dismissPanel = view.findViewById(R.id.panelDismissTime) as LinearLayout
            holder.dateDiffView = view.findViewById(R.id.txtDateDiff) as TextView
            holder.errorView = view.findViewById(R.id.txtErrorMessage) as TextView
            return holder
        }

        override fun bindView(view: View, context: Context, cursor: Cursor) {

            // A new holder is built on every bind; views are looked up again each time rather than
            // cached on the row view.
            val holder = createHolder(view)

            val scheduleTime = cursor.getLong(cursor.getColumnIndexOrThrow("sheduleTime"))
            val sheduleCal = Calendar.getInstance()
            sheduleCal.timeInMillis = scheduleTime
            val sheduleDateTime = Date(scheduleTime)
            val dateFormatter = android.text.format.DateFormat.getDateFormat(context)
            val timeFormatter = android.text.format.DateFormat.getTimeFormat(context)

            holder.dateDiffView!!.text = DateTimeUtils.formatOverdueDifference(context, Calendar.getInstance().timeInMillis, scheduleTime, true)

            val formattedDate = String.format(
                    "%1s %2s %3s",
                    DateUtils.getDayOfWeekString(sheduleCal.get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_MEDIUM),
                    dateFormatter.format(sheduleDateTime),
                    timeFormatter.format(sheduleDateTime))
            holder.scheduleView!!.text = formattedDate

            val dissmissTime = cursor.getLong(cursor.getColumnIndexOrThrow("dissmissTime"))
            val dismissCal = Calendar.getInstance()
            dismissCal.timeInMillis = dissmissTime
            val dismissDateTime = Date(dissmissTime)
            val dateFormatter1 = android.text.format.DateFormat.getDateFormat(context)
            val timeFormatter1 = android.text.format.DateFormat.getTimeFormat(context)
            val formattedDate1 = String.format(
                    "%1s %2s %3s",
                    DateUtils.getDayOfWeekString(dismissCal.get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_MEDIUM),
                    dateFormatter1.format(dismissDateTime),
                    timeFormatter1.format(dismissDateTime))
            holder.dismissView!!.text = formattedDate1

            // Status 4 marks a removed reminder: it shows the dismiss time panel and hides the
            // overdue difference, and its name is struck through further down.
            if (cursor.getInt(cursor.getColumnIndexOrThrow("status")) == 4) {
                holder.dismissPanel!!.visibility = View.VISIBLE
                holder.dateDiffView!!.visibility = View.GONE
            } else {
                holder.dismissPanel!!.visibility = View.GONE
                holder.dateDiffView!!.visibility = View.VISIBLE
            }

            val isRemoved = cursor.getInt(cursor.getColumnIndexOrThrow("status")) == 4
            val isOverdue = scheduleTime <= Calendar.getInstance().timeInMillis

            val eventType = cursor.getInt(cursor.getColumnIndexOrThrow("actionType"))
            when (eventType) {
                2, 3 -> {
                    holder.iconView!!.setImageBitmap(msgIcon)
                    val displayName = "[" + cursor.getString(cursor.getColumnIndexOrThrow("contactName")) + "] " + cursor.getString(cursor.getColumnIndexOrThrow("label"))
                    holder.nameView!!.text = displayName
                    // "errorMsg" and "CAT_LABEL" are not in the adapter's column list but must
                    // still exist in the joined cursor, or getColumnIndexOrThrow throws while
                    // binding.
                    holder.errorView!!.text = cursor.getString(cursor.getColumnIndexOrThrow("errorMsg"))

                    // The error line is shown only for message types 2 and 3 when text is present;
                    // other types leave its visibility untouched.
                    if (holder.errorView!!.length() > 0)
                        holder.errorView!!.visibility = View.VISIBLE
                    else
                        holder.errorView!!.visibility = View.GONE
                }
                4 -> {
                    holder.iconView!!.setImageBitmap(callIcon)
                    val displayName = "[" + cursor.getString(cursor.getColumnIndexOrThrow("contactName")) + "] " + cursor.getString(cursor.getColumnIndexOrThrow("label"))
                    holder.nameView!!.text = displayName
                }
                else -> {
                    holder.iconView!!.setImageBitmap(taskIcon)
                    holder.nameView!!.text = cursor.getString(cursor.getColumnIndexOrThrow("label"))
                }
            }
            // Rows are recycled, and the red colour and strike-through are only ever added, never
            // reset, so a reused row can keep styling from an earlier item.
            if (isOverdue) holder.nameView!!.setTextColor(Color.RED)
            if (isRemoved) holder.nameView!!.paintFlags = holder.nameView!!.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            holder.categoryView!!.text = cursor.getString(cursor.getColumnIndexOrThrow("CAT_LABEL"))

            // An empty category label hides the category view instead of leaving a blank line.
            if (holder.categoryView!!.text == "") {
                holder.categoryView!!.visibility = View.GONE
            } else {
                holder.categoryView!!.visibility = View.VISIBLE
            }

            val eventAdvance = cursor.getInt(cursor.getColumnIndexOrThrow("fireEventOn"))
            val advanceUnit = cursor.getInt(cursor.getColumnIndexOrThrow("repeatUnitId"))
            // The repeat icon is hidden when fireEventOn is 1, or when it is 2 with repeat unit 0;
            // INVISIBLE keeps its space so the row layout does not shift.
            if (eventAdvance == 2 && advanceUnit == 0 || eventAdvance == 1) {
                holder.repeatView!!.visibility = View.INVISIBLE
            } else {
                holder.repeatView!!.visibility = View.VISIBLE
            }
        }

        class ViewHolder {
            var iconView: ImageView? = null
            var nameView: TextView? = null
            var repeatView: ImageView? = null
            var scheduleView: TextView? = null
            var categoryView: TextView? = null

            var dismissView: TextView? = null
            var dismissPanel: LinearLayout? = null
            var dateDiffView: TextView? = null
            var errorView: TextView? = null

        }
    }

}
