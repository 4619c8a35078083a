/*
 * A dialog fragment where the user picks a pre-alert or snooze offset in one of three ways: six
 * fixed preset buttons, a typed quantity plus a unit spinner, or a date and then a time from
 * pickers. The arguments built by Factory.newInstance pick the layout and the mode. Button clicks
 * go through selectPreset, which fills amount and unit through applyPreset and then calls
 * closeDialog. The picker path stores the day in pickedDateMillis, opens the time picker, and then
 * combines both into reminderTimeMillis. closeDialog reports the result to a host activity that
 * implements PermissionResultListener, except for a confirmed batch snooze, which submitSnooze
 * first applies to every selected URI.
 */
package com.welrolix.LifeReminders.UI

import LR.AnalyticsTracker
import LR.AppDispatchers
import LR.Preferences
import LR.AppState
import LR.CallActions
import LR.DatePickerFragment
import LR.DeviceCapabilities
import LR.LocaleHelper
import LR.Logger
import LR.SyncStatus
import LR.TimePickerFragment
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.welrolix.LifeReminders.R
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements both the native fragment picker listeners and the material picker listeners, so
 * whichever picker showDatePicker or showTimePicker opens calls back into this dialog.
 */
class ReminderListeners : DialogFragment(), TimePickerFragment.OnTimeSelectedListener, DatePickerFragment.OnDateSelectedListener,
    DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Absolute time chosen through the pickers; it stays 0 when a preset or the typed amount is
     * used, and it is always sent along with amount and unit.
     */
    var reminderTimeMillis: Long = 0
    /**
     * The picked day, carrying the time of day at which it was picked; the time callbacks read
     * only its year, month and day.
     */
    var pickedDateMillis: Long = 0
    private var isBatch = false
    private var isSnooze = false
    private var isReminderPopup = false
    /**
     * Set by onDestroy so that dismissProgress no longer touches the progress dialog afterwards.
     */
    private var destroyed = false
    private lateinit var timeUnitSpinner: Spinner
    private lateinit var presetButton1: Button
    private lateinit var presetButton2: Button
    private lateinit var presetButton3: Button
    private lateinit var presetButton4: Button
    private lateinit var presetButton5: Button
    private lateinit var presetButton6: Button
    private lateinit var setButton: Button
    private lateinit var cancelButton: Button
    private lateinit var clearButton: Button
    private lateinit var selectDateTimeButton: Button
    private lateinit var quantityEdit: EditText
    private lateinit var notifyPopupCheck: CheckBox
    private lateinit var predefLabel: TextView
    private lateinit var customLabel: TextView
    private lateinit var titleLabel: TextView
    /**
     * Created only by submitSnooze; it is null in every other flow.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * URI strings taken from the "selection" argument; when null, submitSnooze snoozes nothing but
     * still reports and dismisses.
     */
    private var selection: ArrayList<String>? = null
    /**
     * amount and unit both 0 means no offset was chosen, which is the state after Clear.
     */
    private var amount = 0
    private var unit = 0

    /**
     * The chained assignments reset all four values to 0, so a recreated fragment starts with no
     * choice.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        unit = 0
        amount = unit
        reminderTimeMillis = 0
        pickedDateMillis = reminderTimeMillis
    }

    /**
     * requireArguments throws if the fragment was built without arguments; the is_reminder_popup
     * flag only chooses which layout is inflated here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val arguments = requireArguments()
        isReminderPopup = arguments.getBoolean("is_reminder_popup")
        return inflater.inflate(if (isReminderPopup) R.layout.dialog_prealert_from_viewer else R.layout.dialog_prealert, container, false)
    }

    /**
     * dismissProgress runs before destroyed is set because it returns early once destroyed is
     * true.
     */
    override fun onDestroy() {
        dismissProgress()
        destroyed = true
        super.onDestroy()
    }

    /**
     * bindViews must run before setSnoozeMode and setClickListeners, since both use lateinit views
     * that would throw if accessed before assignment.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = this.arguments!!
        isReminderPopup = arguments.getBoolean("is_reminder_popup")
        isSnooze = arguments.getBoolean("is_snooze")
        isBatch = arguments.getBoolean("is_batch", false)
        selection = arguments.getStringArrayList("selection")

        bindViews(view)
        setSnoozeMode(isSnooze)
        setClickListeners()
    }

    private fun onCancelClicked(view: View) {
        closeDialog(true)
    }

    /**
     * -1 matches no button id, so applyPreset takes its else branch and closes with amount and
     * unit both 0.
     */
    private fun onClearClicked(view: View) {
        selectPreset(-1)
    }

    /**
     * Passing the Set button's own id makes applyPreset read the typed quantity and the spinner
     * instead of a fixed preset.
     */
    private fun onSetClicked(view: View) {
        selectPreset(view.id)
    }

    private fun onPreset1Clicked(view: View) {
        selectPreset(view.id)
    }

    private fun onPreset2Clicked(view: View) {
        selectPreset(view.id)
    }

    private fun onPreset3Clicked(view: View) {
        selectPreset(view.id)
    }

    private fun onPreset4Clicked(view: View) {
        selectPreset(view.id)
    }

    private fun onPreset5Clicked(view: View) {
        selectPreset(view.id)
    }

    private fun onPreset6Clicked(view: View) {
        selectPreset(view.id)
    }

    private fun onSelectDateTimeClicked(view: View) {
        pickDateTime()
    }

    /**
     * Cancel always reports with saved false. Any completion outside batch snooze reports with
     * saved true. Only a confirmed call with isSnooze and isBatch both true goes to submitSnooze;
     * for example, a preset click in batch snooze mode takes the else branch.
     */
    private fun closeDialog(cancelled: Boolean) {
        if (cancelled || !(isSnooze && isBatch)) {
            val activity = this.activity
            if (activity is PermissionResultListener) {
                activity.onSnoozeSet(amount, unit, reminderTimeMillis, !cancelled)
            }
        } else {
            // A batch snooze is applied by submitSnooze, which closes the dialog itself
            submitSnooze()
            return
        }
        // An IllegalStateException from dismiss is swallowed, so the result already reported to
        // the activity stands.
        try {
            dismiss()
        } catch (ignored: IllegalStateException) {
        }
    }

    /**
     * Does nothing after onDestroy, when no progress dialog was created, or when it is already
     * hidden.
     */
    private fun dismissProgress() {
        if (destroyed) {
            return
        }
        progressDialog?.apply {
            if (isShowing) {
                dismiss()
            }
        }
    }

    /**
     * The default day is now plus five minutes, so at 23:58 the picker opens on the next day. The
     * native fragment is used only when the device supports it and the old-picker preference is
     * off; otherwise the material dialog is shown, limited to the years 1979 to 2037.
     */
    private fun showDatePicker() {
        val currentDate = Calendar.getInstance()
        currentDate.add(Calendar.MINUTE, 5)

        val firstDay = Preferences.getFirstDayOfWeek2(requireContext())

        if (DeviceCapabilities.supportsNativePicker() && (!Preferences.isTimeOldPicker(requireContext()))) {
            val extras = Bundle()
            extras.putInt("YEAR", currentDate.get(Calendar.YEAR))
            extras.putInt("MONTH", currentDate.get(Calendar.MONTH))
            extras.putInt("DAY_OF_MONTH", currentDate.get(Calendar.DAY_OF_MONTH))
            extras.putInt("CALLER_ID", 0)
            extras.putInt("FIRST_DAY_OF_WEEK", firstDay)
            val datePickerFragment = DatePickerFragment()
            datePickerFragment.setListener(this)
            datePickerFragment.arguments = extras
            datePickerFragment.show(parentFragmentManager, "datePicker")
        } else {
            val dialog2 = DatePickerDialog.newInstance(this, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH))
            dialog2.setYearRange(1979, 2037)
            dialog2.setFirstDayOfWeek(firstDay)
            dialog2.show(parentFragmentManager, "datePicker")
        }
    }

    /**
     * Also defaults to now plus five minutes; the 24-hour preference is passed only to the
     * material dialog.
     */
    private fun showTimePicker() {
        val currentTime = Calendar.getInstance()
        currentTime.add(Calendar.MINUTE, 5)

        if (DeviceCapabilities.supportsNativePicker() && (!Preferences.isTimeOldPicker(requireContext()))) {
            val ex = Bundle()
            ex.putInt("HOUR_OF_DAY", currentTime.get(Calendar.HOUR_OF_DAY))
            ex.putInt("MINUTE", currentTime.get(Calendar.MINUTE))
            ex.putInt("CALLER_ID", 0)
            val timePicker = TimePickerFragment()
            timePicker.setListener(this)
            timePicker.arguments = ex
            timePicker.show(parentFragmentManager, "timePicker")
        } else {
            TimePickerDialog.newInstance(this, currentTime.get(Calendar.HOUR_OF_DAY), currentTime.get(Calendar.MINUTE), Preferences.isTime24Hour(requireContext()))
                .show(parentFragmentManager, "timePicker")
        }
    }

    private fun bindViews(view: View) {
        timeUnitSpinner = view.findViewById(R.id.spinnerTimeUnit)
        presetButton1 = view.findViewById(R.id.btnT1)
        presetButton2 = view.findViewById(R.id.btnT2)
        presetButton3 = view.findViewById(R.id.btnT3)
        presetButton4 = view.findViewById(R.id.btnT4)
        presetButton5 = view.findViewById(R.id.btnT5)
        presetButton6 = view.findViewById(R.id.btnT6)
        selectDateTimeButton = view.findViewById(R.id.bnSelectDateTime)
        setButton = view.findViewById(R.id.btnSet)
        cancelButton = view.findViewById(R.id.btnCancel)
        clearButton = view.findViewById(R.id.btnClear)
        notifyPopupCheck = view.findViewById(R.id.chkNotifyPopup)
        quantityEdit = view.findViewById(R.id.txtQte)
        customLabel = view.findViewById(R.id.lblCustom)
        predefLabel = view.findViewById(R.id.lblPredef)
        titleLabel = view.findViewById(R.id.lblTitle)
    }

    private fun setClickListeners() {
        cancelButton.setOnClickListener { onCancelClicked(it) }
        clearButton.setOnClickListener { onClearClicked(it) }
        setButton.setOnClickListener { onSetClicked(it) }
        presetButton1.setOnClickListener { onPreset1Clicked(it) }
        presetButton2.setOnClickListener { onPreset2Clicked(it) }
        presetButton3.setOnClickListener { onPreset3Clicked(it) }
        presetButton4.setOnClickListener { onPreset4Clicked(it) }
        presetButton5.setOnClickListener { onPreset5Clicked(it) }
        presetButton6.setOnClickListener { onPreset6Clicked(it) }
        selectDateTimeButton.setOnClickListener { onSelectDateTimeClicked(it) }
    }

    /**
     * Takes year, month and day from pickedDateMillis and hour and minute from the picker, while
     * seconds and milliseconds keep their current values. A day picked earlier plus 14:30 becomes
     * that day at 14:30. The seconds argument is not used.
     */
    override fun onTimeSet(view: TimePickerDialog, hourOfDay: Int, minute: Int, second: Int) {
        val calendarDate = Calendar.getInstance()
        val pickedDate = Calendar.getInstance()
        pickedDate.timeInMillis = pickedDateMillis
        calendarDate.set(Calendar.YEAR, pickedDate.get(Calendar.YEAR))
        calendarDate.set(Calendar.MONTH, pickedDate.get(Calendar.MONTH))
        calendarDate.set(Calendar.DAY_OF_MONTH, pickedDate.get(Calendar.DAY_OF_MONTH))

        calendarDate.set(Calendar.HOUR_OF_DAY, hourOfDay)
        calendarDate.set(Calendar.MINUTE, minute)

        reminderTimeMillis = calendarDate.timeInMillis
        closeDialog(false)
    }

    /**
     * Same combination as onTimeSet, for the native time picker fragment.
     */
    override fun onTimeSelected(callerId: Int, time: Calendar) {
        val calendarDate = Calendar.getInstance()
        val pickedDate = Calendar.getInstance()
        pickedDate.timeInMillis = pickedDateMillis
        calendarDate.set(Calendar.YEAR, pickedDate.get(Calendar.YEAR))
        calendarDate.set(Calendar.MONTH, pickedDate.get(Calendar.MONTH))
        calendarDate.set(Calendar.DAY_OF_MONTH, pickedDate.get(Calendar.DAY_OF_MONTH))

        calendarDate.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY))
        calendarDate.set(Calendar.MINUTE, time.get(Calendar.MINUTE))

        reminderTimeMillis = calendarDate.timeInMillis
        closeDialog(false)
    }

    /**
     * Stores the day, then chains to the time picker; the dialog closes only once a time is
     * picked, so dismissing the time picker leaves it open.
     */
    override fun onDateSet(datePickerDialog: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val calendarDate = Calendar.getInstance()
        calendarDate.set(Calendar.YEAR, year)
        calendarDate.set(Calendar.MONTH, monthOfYear)
        calendarDate.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        pickedDateMillis = calendarDate.timeInMillis
        showTimePicker()
    }

    /**
     * Native-picker counterpart of onDateSet, with the same chaining into showTimePicker.
     */
    override fun onDateSelected(callerId: Int, selectedDate: Calendar) {
        val calendarDate = Calendar.getInstance()
        calendarDate.set(Calendar.YEAR, selectedDate.get(Calendar.YEAR))
        calendarDate.set(Calendar.MONTH, selectedDate.get(Calendar.MONTH))
        calendarDate.set(Calendar.DAY_OF_MONTH, selectedDate.get(Calendar.DAY_OF_MONTH))
        pickedDateMillis = calendarDate.timeInMillis
        showTimePicker()
    }

    /**
     * Snooze mode hides Clear, shows the date/time button, stretches Cancel across the footer and
     * loads the snooze defaults. Pre-alert mode loads the pre-alert defaults and hides the
     * date/time button.
     */
    private fun setSnoozeMode(snooze: Boolean) {
        if (snooze) {
            clearButton.visibility = View.GONE
            notifyPopupCheck.visibility = View.GONE
            selectDateTimeButton.visibility = View.VISIBLE
            cancelButton.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            titleLabel.setText(R.string.lblSnooze)
            cancelButton.invalidate()
            timeUnitSpinner.setSelection(Preferences.getSnoozeUnit(requireContext()))
            quantityEdit.setText(Preferences.getSnoozeDefault(requireContext()).toString())
            requireView().findViewById<LinearLayout>(R.id.layoutFooter).invalidate()
        } else {
            timeUnitSpinner.setSelection(Preferences.getPrealertUnit(requireContext()))
            quantityEdit.setText(Preferences.getPrealertDefault(requireContext()).toString())
            selectDateTimeButton.visibility = View.GONE
        }
        // Puts the cursor at the end and then selects all text, so typing replaces the prefilled
        // default.
        quantityEdit.setSelection(quantityEdit.text.length)
        quantityEdit.selectAll()
        // The popup checkbox ends up hidden in both modes.
        notifyPopupCheck.visibility = View.GONE
    }

    /**
     * Runs on the IO dispatcher. The sync-running flag is raised while each URI is snoozed, and
     * the change notifications and sync request are sent only after it is cleared.
     */
    private suspend fun saveSelectedUris(list: ArrayList<String>) {
        val ctx = requireContext()
        withContext(AppDispatchers.io) {
            AppState.setSyncRunning(true)

            val arrayList = mutableListOf<Uri>()
            list.forEach {
                val group = Uri.parse(it)
                CallActions.snoozeReminder(ctx, group, unit, amount, reminderTimeMillis)
                arrayList.add(group)
            }

            AppState.setSyncRunning(false)
            arrayList.forEach {
                ctx.contentResolver.notifyChange(it, null)
            }
            SyncStatus.requestSync(ctx, false)
        }
    }

    /**
     * applyPreset must run first so that closeDialog reports the newly chosen amount and unit.
     */
    private fun selectPreset(adapterIndex: Int) {
        applyPreset(adapterIndex)
        closeDialog(false)
    }

    private fun pickDateTime() {
        showDatePicker()
    }

    /**
     * The typed quantity is parsed with 2 passed as the fallback value.
     */
    private fun readInputs() {
        amount = Logger.parseIntOrDefault(quantityEdit.text.toString(), 2)
        // Map the spinner position to the time unit code
        unit = when (timeUnitSpinner.getSelectedItemPosition()) {
            0 -> 12
            1 -> 10
            2 -> 6
            3 -> 3
            else -> 12
        }
    }

    /**
     * index is a view id. The Set button reads the inputs, and each of the six presets sets a
     * fixed pair that uses the same unit codes as readInputs; for example, btnT2 gives amount 15
     * with unit 12.
     */
    private fun applyPreset(index: Int) {
        when (index) {
            R.id.btnSet -> {
                if (isSnooze) {
                    AnalyticsTracker.logEvent(requireContext(), "prealarm_activity", "action_snooze", "set_manual")
                } else {
                    AnalyticsTracker.logEvent(requireContext(), "prealarm_activity", "action_prealarm", "set_manual")
                }
                readInputs()
            }

            R.id.btnT1 -> {
                amount = 5
                unit = 12
            }

            R.id.btnT2 -> {
                amount = 15
                unit = 12
            }

            R.id.btnT3 -> {
                amount = 30
                unit = 12
            }

            R.id.btnT4 -> {
                amount = 1
                unit = 10
            }

            R.id.btnT5 -> {
                amount = 1
                unit = 6
            }

            R.id.btnT6 -> {
                amount = 1
                unit = 3
            }

            else -> {
                unit = 0
                amount = unit
            }
        }
        // Every index other than the Set button, including the -1 used by Clear, is logged as
        // use_preset.
        if (index != R.id.btnSet) {
            if (isSnooze) {
                AnalyticsTracker.logEvent(requireContext(), "prealarm_activity", "action_snooze", "use_preset")
            } else {
                AnalyticsTracker.logEvent(requireContext(), "prealarm_activity", "action_prealarm", "use_preset")
            }
        }
        Logger.log("LR", "unit => $unit")
        Logger.log("LR", "nb =>$amount")
    }

    /**
     * Shows a non-cancelable-looking indeterminate progress dialog, then snoozes the selection in
     * a coroutine on the main dispatcher, reports saved true and dismisses. The progress dialog is
     * closed later by onDestroy through dismissProgress.
     */
    private fun submitSnooze() {
        progressDialog = ProgressDialog.show(context, "Please wait...", "Snoozing reminders...", true)
        // The coroutine is launched only when amount is not -1; otherwise the progress dialog
        // stays up and nothing is reported.
        if (amount != -1) {
            val mainScope = CoroutineScope(AppDispatchers.main)
            mainScope.launch {
                selection?.apply {
                    saveSelectedUris(this)
                }

                if (isBatch) {
                    Intent().putExtra("is_ok", true)
                }

                // The host is notified only after saveSelectedUris returns, so the activity sees
                // the snooze after every URI has been processed.
                activity?.apply {
                    if (this is PermissionResultListener) {
                        onSnoozeSet(amount, unit, reminderTimeMillis, true)
                    }
                }

                try {
                    dismiss()
                } catch (ignored: IllegalStateException) {
                }
            }
        }
    }

    companion object Factory {
        /**
         * Copies the mode flags and the selection from the intent extras into the arguments; a
         * missing flag becomes false, and a missing selection becomes null.
         */
        fun newInstance(title: String?, intent: Intent): ReminderListeners {
            val dlg = ReminderListeners()
            val args = Bundle()
            args.putString("title", title)
            args.putBoolean("is_reminder_popup", intent.getBooleanExtra("is_reminder_popup", false))
            args.putBoolean("is_snooze", intent.getBooleanExtra("is_snooze", false))
            args.putBoolean("is_batch", intent.getBooleanExtra("is_batch", false))
            args.putStringArrayList("selection", intent.getStringArrayListExtra("selection"))
            dlg.arguments = args
            return dlg
        }
    }

    /**
     * Passes super the context wrapped by LocaleHelper.wrapContext instead of the raw one.
     */
    override fun onAttach(context: Context) {
        super.onAttach(LocaleHelper.wrapContext(context, ""))
    }

    /**
     * Implemented by the host activity. saved is false for Cancel and true for every applied
     * choice.
     */
    fun interface PermissionResultListener {
        fun onSnoozeSet(amount: Int, unit: Int, reminderTimeMillis: Long, saved: Boolean)
    }
}
