/*
 * Edits one Reminder held in mCurrentEvent. loadEvent builds it from the intent, and onCreate
 * stops with finish when that returns null. bindEvent then finds the form views, fills them from
 * the reminder and wires the buttons to pickers. The picker results, handled in onDateSelected,
 * onTimeSelected and onActivityResult, are written straight into mCurrentEvent and shown again.
 * Only saveEvent copies the text fields and spinners back, using spinner positions as indexes into
 * repeatUnits, categories and PRE_ALARM_UNITS. It then inserts or updates according to isNew,
 * rewrites the contacts, schedules the reminder and refreshes the widgets.
 */
package com.welrolix.LifeReminders.UI

import LR.CategoryEntry
import LR.ConfirmSnackbar
import LR.DatePickerFragment
import LR.DateTimeUtils
import LR.PermissionRequester
import LR.PlaceItemsHelper
import LR.Preferences
import LR.RecurrenceRule
import LR.RecurrenceRuleFactory
import LR.Reminder
import LR.ReminderDatabase
import LR.ReminderRefresher
import LR.ThemeHelper
import LR.TimePickerFragment
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentUris
import android.content.Intent
import android.os.Bundle
import androidx.preference.PreferenceManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.appcompat.widget.Toolbar
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.Services.ReminderScheduler
import com.welrolix.LifeReminders.Utils.Contacts.ContactAccessor
import com.welrolix.LifeReminders.Utils.Core.ContactItem
import java.text.DateFormatSymbols
import java.util.Calendar

/**
 * Creates, edits and duplicates a reminder: ACTION_INSERT (extras REMINDER_TYPE and
 * REMINDER_CATEGORY), ACTION_EDIT and ACTION_DUPLICATE_REMINDER on events/{id}, and the widgets'
 * ACTION_CREATE_{SIMPLE,CALL,SMS}_REMINDER. Save stores it, schedules it and refreshes the widgets.
 */
class ReminderEditor : BaseSnackActivity(), DatePickerFragment.OnDateSelectedListener,
    TimePickerFragment.OnTimeSelectedListener {
    /**
     * The single reminder that every handler reads and changes; it must be set before bindEvent or
     * any picker result runs.
     */
    lateinit var mCurrentEvent: Reminder
    /**
     * Cleared only for ACTION_EDIT; in saveEvent it decides between inserting a new row and
     * updating the stored one.
     */
    private var isNew = true
    /**
     * In the same order as the category spinner's entries, so a spinner position is an index into
     * this list.
     */
    private lateinit var categories: List<CategoryEntry>
    /**
     * In the same order as the repeat spinner; saveEvent reads the chosen unit's id from here.
     */
    private lateinit var repeatUnits: Array<RecurrenceRule>
    /**
     * Seven boxes in day order 0 to 6, the same day numbers that isWeekDaySet and setWeekDayFlag
     * take.
     */
    private val weekDayBoxes = ArrayList<CheckBox>()
    private lateinit var labelEdit: EditText
    private lateinit var commentEdit: EditText
    private lateinit var repeatEveryEdit: EditText
    private lateinit var preAlarmEdit: EditText
    private lateinit var repeatSpinner: Spinner
    private lateinit var categorySpinner: Spinner
    private lateinit var actionSpinner: Spinner
    private lateinit var preAlarmUnitSpinner: Spinner
    private lateinit var endDateCheck: CheckBox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(ThemeHelper.themeFor(applicationContext))
        setContentView(R.layout.reminder_editor)
        setSupportActionBar(findViewById<Toolbar>(R.id.main_toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        if (Preferences.isKeyboardPopupEnabled(this)) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
        // When the URI does not find a stored reminder, loadEvent gives null, so the screen closes
        // without binding any views.
        mCurrentEvent = loadEvent() ?: return finish()
        bindEvent()
    }

    /** The reminder the intent asks for: a stored one, a copy of one, or a new one. */
    private fun loadEvent(): Reminder? {
        val action = intent.action
        if (action == Intent.ACTION_EDIT || action == ACTION_DUPLICATE) {
            // Both edit and duplicate read the reminder named by the intent's URI; a missing row
            // gives null.
            val stored = ReminderDatabase.instance.getReminderByUri(this, intent.data) ?: return null
            // Contacts are loaded separately from the reminder and then attached to it.
            stored.listContacts = ReminderDatabase.getAllContactsForReminder(this, stored.id)
            if (action == Intent.ACTION_EDIT) {
                isNew = false
                return stored
            }
            // Clearing id, uid and sourceId makes the copy save as a new reminder, and its status
            // is open again.
            val copy = stored.copy()
            copy.id = 0
            copy.uid = null
            copy.sourceId = null
            copy.status = Reminder.EVENT_STATUS_OPEN
            // Each copied contact loses its id and uid and goes back to pending, so it is inserted
            // anew and counted as unsent in saveEvent's toSend.
            copy.listContacts?.forEach { it?.id = null; it?.uid = null; it?.status = ContactItem.STATUS_PENDING }
            return copy
        }
        // A new reminder starts with reset settings flags, fires on its alarm and is open.
        val reminder = Reminder()
        reminder.resetSettingsFlags()
        reminder.fireEventOn = Reminder.EVENT_FIRE_ON_ALARM
        reminder.status = Reminder.EVENT_STATUS_OPEN
        reminder.setSheduleTimeValue(DateTimeUtils.nextReminderTime(null, null))
        // Call log and call widget intents make a call reminder, and the SMS widget makes an SMS
        // one. Any other action takes the REMINDER_TYPE extra and falls back to the show action.
        reminder.actionType = when (action) {
            "com.welrolix.reminder.ACTION_CREATE_CALL_REMINDER", "com.welrolix.reminder.CREATE_FROM_CALLLOG" -> Reminder.TYPE_EVENT_ACTION_CALL
            "com.welrolix.reminder.ACTION_CREATE_SMS_REMINDER" -> Reminder.TYPE_EVENT_ACTION_SMS
            else -> intent.getIntExtra("REMINDER_TYPE", Reminder.TYPE_EVENT_ACTION_SHOW)
        }
        // Without a REMINDER_CATEGORY extra, the database's default category is used.
        reminder.categoryId = intent.getIntExtra("REMINDER_CATEGORY", ReminderDatabase.instance.getDefaultCategoryId(this))
        return reminder
    }

    private fun bindEvent() {
        val event = mCurrentEvent
        labelEdit = findViewById(R.id.editLabel)
        commentEdit = findViewById(R.id.editComment)
        repeatEveryEdit = findViewById(R.id.editRepeatEvery)
        preAlarmEdit = findViewById(R.id.editPreAlarm)
        repeatSpinner = findViewById(R.id.spinRepeat)
        categorySpinner = findViewById(R.id.spinCategory)
        actionSpinner = findViewById(R.id.spinAction)
        preAlarmUnitSpinner = findViewById(R.id.spinPreAlarmUnit)
        endDateCheck = findViewById(R.id.chkEndDate)
        labelEdit.setText(event.label)
        commentEdit.setText(event.comment.trim())
        // The field shows a value only above 1, so 0 and 1 both show an empty field; saveEvent
        // reads an empty field as 0.
        repeatEveryEdit.setText(if (event.repeatEvery > 1) event.repeatEvery.toString() else "")

        // The repeat choices are built for the reminder's scheduled time, so they must exist
        // before the spinner that shows them.
        repeatUnits = RecurrenceRuleFactory.getRepeatUnits(this, event.sheduleTime)
        repeatSpinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, repeatUnits.map { it.toString() })
        // An id not in the list gives -1, which is coerced to the first entry.
        repeatSpinner.setSelection(repeatUnits.indexOfFirst { it.id == event.repeatUnit }.coerceAtLeast(0))
        val weekDays = findViewById<LinearLayout>(R.id.layoutWeekDays)
        // shortWeekdays is indexed by Calendar day constants, so toCalendarDay turns day 0 to 6
        // into such an index.
        val names = DateFormatSymbols.getInstance().shortWeekdays
        for (day in 0..6) {
            val box = CheckBox(this)
            box.text = names[event.toCalendarDay(day)]
            box.isChecked = event.isWeekDaySet(day)
            weekDays.addView(box)
            weekDayBoxes.add(box)
        }
        repeatSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The day boxes are shown only while the chosen unit has id 3, the same id for
                // which saveEvent stores the week days.
                weekDays.visibility = if (repeatUnits[position].id == 3) View.VISIBLE else View.GONE
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        categories = ReminderDatabase.getCategories(this, false, false).filterNotNull()
        categorySpinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, categories.map { it.label })
        // A category id that is not in the list selects the first entry.
        categorySpinner.setSelection(categories.indexOfFirst { it.id == event.categoryId }.coerceAtLeast(0))
        // The spinner position is actionType minus 1, clamped to 0..3. For example, actionType 1
        // selects position 0, and any type above 4 selects position 3.
        actionSpinner.setSelection((event.actionType - 1).coerceIn(0, 3))
        endDateCheck.isChecked = event.hasSheduleEndTime
        // The amount shows only when both unit and value are non-zero; otherwise the field is
        // blank.
        preAlarmEdit.setText(if (event.paUnit != 0 && event.paValue != 0) event.paValue.toString() else "")
        // A unit not in PRE_ALARM_UNITS, such as 0, selects the first entry.
        preAlarmUnitSpinner.setSelection(PRE_ALARM_UNITS.indexOf(event.paUnit).coerceAtLeast(0))

        findViewById<Button>(R.id.btnContacts).setOnClickListener {
            // A mail goes to the e-mail address of one contact from the platform picker; the other
            // actions pick phone numbers in ContactSelector.
            if (actionSpinner.selectedItemPosition + 1 == Reminder.TYPE_EVENT_ACTION_MAIL) {
                startActivityForResult(ContactAccessor.getInstance().pickerIntent, PICK_MAIL_CONTACT)
                return@setOnClickListener
            }
            val pick = Intent(this, ContactSelector::class.java)
            // The current contacts go to ContactSelector so that it opens with them already
            // chosen.
            pick.putParcelableArrayListExtra(ContactSelector.SELECTED_VALUES_KEY, ArrayList(event.listContacts?.filterNotNull() ?: listOf()))
            startActivityForResult(pick, PICK_CONTACTS)
        }
        showContacts()
        findViewById<Button>(R.id.btnLocation).setOnClickListener {
            startActivityForResult(Intent(this, PlacesSelectorActivity::class.java), PICK_PLACE)
        }
        showPlace()
        // The pickers are seeded from the reminder at click time. While no end date is set, the
        // end date picker starts at the start date.
        findViewById<Button>(R.id.btnDate).setOnClickListener { pickDate(DATE_CALLER, event.sheduleTime) }
        findViewById<Button>(R.id.btnEndDate).setOnClickListener {
            pickDate(END_DATE_CALLER, if (event.hasSheduleEndTime) event.sheduleEndTime else event.sheduleTime)
        }
        findViewById<Button>(R.id.btnTime).setOnClickListener {
            val time = Calendar.getInstance()
            time.timeInMillis = event.sheduleTime
            val picker = TimePickerFragment()
            // Only hour and minute are passed, and onTimeSelected keeps the date.
            picker.arguments = Bundle().apply {
                putInt("HOUR_OF_DAY", time[Calendar.HOUR_OF_DAY])
                putInt("MINUTE", time[Calendar.MINUTE])
            }
            picker.setListener(this)
            picker.show(supportFragmentManager, "timePicker")
        }
        showDates()
    }

    private fun showContacts() {
        // Several contacts show as one text joined by ", ", for example "Ann, Bob". Without a list
        // the single contactName shows, and without that the button's default label.
        val names = mCurrentEvent.listContacts?.filterNotNull()?.joinToString { it.contactName }
        findViewById<Button>(R.id.btnContacts).text = if (!names.isNullOrEmpty()) names
            else mCurrentEvent.contactName.ifEmpty { getString(R.string.btnContacts) }
    }

    private fun showPlace() {
        // A place name shows only while the reminder fires on location.
        val name = mCurrentEvent.locName.takeIf { mCurrentEvent.isFireOnLocation }
        findViewById<Button>(R.id.btnLocation).text = if (name.isNullOrEmpty()) getString(R.string.btnLocation) else name
    }

    /** The place chosen in "My places": the reminder then fires on arriving there. */
    private fun setPlace(placeId: String) {
        // A place id that the stored places do not know leaves the reminder unchanged.
        val place = PlaceItemsHelper(this, PreferenceManager.getDefaultSharedPreferences(this)).getPlace(placeId) ?: return
        mCurrentEvent.fireEventOn = Reminder.EVENT_FIRE_ON_LOCATION
        mCurrentEvent.locName = place.name
        mCurrentEvent.locLat = place.latitude
        mCurrentEvent.locLgt = place.longitude
        mCurrentEvent.locRadius = place.radius
        showPlace()
    }

    /** The contacts picked in ContactSelector; the first is the one a call reminder calls. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each request code is handled separately, and a place result only sets the place.
        if (requestCode == PICK_PLACE && resultCode == Activity.RESULT_OK) data?.getStringExtra("placeId")?.let { setPlace(it) }
        if (requestCode == PICK_MAIL_CONTACT && resultCode == Activity.RESULT_OK && data != null) {
            val contact = ContactAccessor.getInstance().getContactInfoFromIntent(this, data, false) ?: return
            // A mail reminder keeps its one contact in the single contact fields, so the contact
            // list is cleared.
            mCurrentEvent.listContacts = null
            mCurrentEvent.contactName = contact.displayName
            mCurrentEvent.contactInfo = contact.primaryEmail.toString()
            mCurrentEvent.contactUri = contact.lookupUri.toString()
            showContacts()
        }
        if (requestCode != PICK_CONTACTS || resultCode != Activity.RESULT_OK || data == null) return
        // The selector returns each contact as a string, which ContactItem parses; disabled
        // contacts are dropped.
        val picked = data.getStringArrayListExtra(ContactSelector.SELECTED_VALUES_KEY)!!.map { ContactItem(it) }.filter { it.enabled }
        mCurrentEvent.listContacts = picked
        // With no contact picked, the list becomes empty, but the single contact fields keep their
        // old values.
        picked.firstOrNull()?.let {
            mCurrentEvent.contactInfo = it.contactInfo
            mCurrentEvent.contactName = it.contactName
            mCurrentEvent.contactUri = it.contactUri
        }
        showContacts()
    }

    /**
     * The caller id goes into the picker's arguments and comes back in onDateSelected, where it
     * tells the start date from the end date.
     */
    private fun pickDate(callerId: Int, millis: Long) {
        val date = Calendar.getInstance()
        date.timeInMillis = millis
        val picker = DatePickerFragment()
        picker.arguments = Bundle().apply {
            putInt("YEAR", date[Calendar.YEAR])
            putInt("MONTH", date[Calendar.MONTH])
            putInt("DAY_OF_MONTH", date[Calendar.DAY_OF_MONTH])
            putInt("CALLER_ID", callerId)
        }
        picker.setListener(this)
        picker.show(supportFragmentManager, "datePicker")
    }

    private fun showDates() {
        val event = mCurrentEvent
        findViewById<Button>(R.id.btnDate).text = DateTimeUtils.getDateFormat(this).format(event.sheduleTime)
        findViewById<Button>(R.id.btnTime).text = DateTimeUtils.getTimeFormat(this, false).format(event.sheduleTime)
        // The end date button is blank while the reminder has no end time.
        findViewById<Button>(R.id.btnEndDate).text =
            if (event.hasSheduleEndTime) DateTimeUtils.getDateFormat(this).format(event.sheduleEndTime) else ""
    }

    override fun onDateSelected(callerId: Int, selectedDate: Calendar) {
        val date = Calendar.getInstance()
        // The time of day is taken from the value being changed, so only the date moves. For
        // example, a start at 9:30 on the 5th, with the 12th picked, becomes 9:30 on the 12th.
        date.timeInMillis = if (callerId == END_DATE_CALLER && mCurrentEvent.hasSheduleEndTime) {
            mCurrentEvent.sheduleEndTime
        } else mCurrentEvent.sheduleTime
        date.set(selectedDate[Calendar.YEAR], selectedDate[Calendar.MONTH], selectedDate[Calendar.DAY_OF_MONTH])
        // Picking an end date also turns the end date on and ticks its box.
        if (callerId == END_DATE_CALLER) {
            mCurrentEvent.hasSheduleEndTime = true
            endDateCheck.isChecked = true
            mCurrentEvent.setSheduleEndTimeValue(date.timeInMillis)
        } else {
            mCurrentEvent.setSheduleTimeValue(date.timeInMillis)
        }
        showDates()
    }

    override fun onTimeSelected(callerId: Int, time: Calendar) {
        val date = Calendar.getInstance()
        date.timeInMillis = mCurrentEvent.sheduleTime
        // Only hour and minute change; the date, seconds and milliseconds of the old value stay.
        date[Calendar.HOUR_OF_DAY] = time[Calendar.HOUR_OF_DAY]
        date[Calendar.MINUTE] = time[Calendar.MINUTE]
        mCurrentEvent.setSheduleTimeValue(date.timeInMillis)
        showDates()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_reminder_editor, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_save -> saveEvent()
            // Up goes through onBackPressed, so the cancel confirmation applies to it too.
            android.R.id.home -> onBackPressed()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /** Cancelling leaves the database as it was, after a confirmation when the settings ask for one. */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (!Preferences.isEditorConfirmCancel(this)) {
            return super.onBackPressed()
        }
        // Nothing has been written to the database yet, so finishing after OK drops all edits.
        AlertDialog.Builder(this)
            .setMessage(R.string.editor_confirm_cancel)
            .setPositiveButton(android.R.string.ok) { _, _ -> setResult(Activity.RESULT_CANCELED); finish() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun saveEvent() {
        val event = mCurrentEvent
        val label = labelEdit.text.toString().trim()
        // An empty label stops the save only when the setting asks for the check; otherwise the
        // reminder saves with an empty label.
        if (label.isEmpty() && Preferences.isEditorCheckEmpty(this)) {
            labelEdit.error = getString(R.string.editor_empty_label)
            return
        }
        event.label = label
        // An empty comment is stored as a single space, which bindEvent trims away when the
        // reminder is opened again.
        event.comment = commentEdit.text.toString().ifEmpty { " " }
        val unit = repeatUnits[repeatSpinner.selectedItemPosition].id
        event.setRepeatUnitId(unit)
        event.repeatEvery = repeatEveryEdit.text.toString().toIntOrNull() ?: 0
        // Week days are cleared first and set again only for unit 3, so switching to another unit
        // drops them.
        event.clearWeekDays()
        if (unit == 3) {
            weekDayBoxes.forEachIndexed { day, box -> if (box.isChecked) event.setWeekDayFlag(day) }
        }
        // The box alone is not enough: an end time must also have been picked, so the stored value
        // must be above 0.
        event.hasSheduleEndTime = endDateCheck.isChecked && event.sheduleEndTime > 0
        // The list is in the same order as the adapter built in bindEvent.
        val category = categories[categorySpinner.selectedItemPosition]
        event.categoryId = category.id
        event.categoryUid = category.uid
        // The reverse of the position set in bindEvent: position 0 stores actionType 1.
        event.actionType = actionSpinner.selectedItemPosition + 1
        event.paValue = preAlarmEdit.text.toString().toIntOrNull() ?: 0
        // A blank or 0 amount also saves unit 0, the state that bindEvent shows as a blank field.
        event.paUnit = if (event.paValue == 0) 0 else PRE_ALARM_UNITS[preAlarmUnitSpinner.selectedItemPosition]
        // A saved reminder is open again with no snooze, whatever state it had before.
        event.status = Reminder.EVENT_STATUS_OPEN
        event.clearSnooze()
        // SmsSender sends to this many contacts that are not sent yet.
        event.toSend = event.listContacts?.count { it != null && it.status != ContactItem.STATUS_SENT } ?: 0

        if (isNew) {
            // The insert returns the new row's URI, and its id is taken so the contacts below can
            // point to the reminder.
            event.id = ContentUris.parseId(ReminderDatabase.insertReminder(this, event)).toInt()
        } else {
            ReminderDatabase.updateReminder(this, event)
            // On update, the stored contacts are deleted, and the whole current list is inserted
            // again below.
            ReminderDatabase.instance.deleteContactsForReminder(this, event.id)
        }
        event.listContacts?.filterNotNull()?.forEach {
            it.setReminderId(event.id)
            ReminderDatabase.insertContact(this, it)
        }
        // Scheduling runs after the database write, when the id is already set.
        ReminderScheduler.getInstance().scheduleReminder(this, event, false)
        ReminderRefresher.refreshAllWidgets(applicationContext)
        setResult(Activity.RESULT_OK)
        finish()
    }

    private suspend fun setEventTime(editor: ReminderEditor) {
        var longValue = editor.mCurrentEvent.fetchNextLocationTime()
        // Falls back to the current time when no time is available
        if (longValue == 0L) {
            longValue = DateTimeUtils.toDisplayMillis(Calendar.getInstance().getTimeInMillis())
        }
        editor.mCurrentEvent.setSheduleEndTimeValue(longValue)
    }
    
    /**
     * Confirming the snackbar asks for the given permissions with the location message and request
     * code 5007; cancelling does nothing.
     */
    class LocationPermissionCallback(
        private val activity: Activity,
        private val editor: ReminderEditor,
        private val permissions: Array<String>
    ) : ConfirmSnackbar.Callback {
        
        override fun onCancel() {
        }
        
        override fun onConfirm() {
            val text = editor.getString(R.string.msgPermissionLocation)
            PermissionRequester.requestPermissions(activity, text, 5007, *permissions)
        }
    }

    companion object {
        /**
         * Also read by loadEvent, which makes a copy instead of editing the reminder in place.
         */
        const val ACTION_DUPLICATE = "com.welrolix.reminder.ACTION_DUPLICATE_REMINDER"
        /**
         * Caller ids for the date picker, compared only in onDateSelected.
         */
        private const val DATE_CALLER = 1
        private const val END_DATE_CALLER = 2
        /**
         * Request codes for startActivityForResult, compared only in onActivityResult, so they may
         * share values with the caller ids.
         */
        private const val PICK_CONTACTS = 1
        private const val PICK_PLACE = 2
        private const val PICK_MAIL_CONTACT = 3
        /** The Calendar fields of the snooze_units entries. */
        private val PRE_ALARM_UNITS = listOf(Calendar.MINUTE, Calendar.HOUR, Calendar.DAY_OF_YEAR, Calendar.WEEK_OF_YEAR)
    }
}
