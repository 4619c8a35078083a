/*
 * Shows a DatePickerDialog that starts on the YEAR, MONTH and DAY_OF_MONTH arguments, and passes
 * the chosen date to the listener given through setListener. CALLER_ID is handed back unchanged
 * with each selection.
 */
package LR

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.util.Calendar

/**
 * The platform date picker in a dialog fragment; arguments YEAR, MONTH, DAY_OF_MONTH, CALLER_ID
 * and FIRST_DAY_OF_WEEK.
 */
class DatePickerFragment : DialogFragment() {
    interface OnDateSelectedListener {
        fun onDateSelected(callerId: Int, selectedDate: Calendar)
    }

    private var listener: OnDateSelectedListener? = null

    fun setListener(listener: OnDateSelectedListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val dialog = DatePickerDialog(requireContext(), { _, year, month, day ->
            val date = Calendar.getInstance()
            // Only year, month and day are set, with month 0-based as in Calendar; the time of day
            // stays that of the moment the date is picked.
            date.set(year, month, day)
            listener?.onDateSelected(args.getInt("CALLER_ID"), date)
        }, args.getInt("YEAR"), args.getInt("MONTH"), args.getInt("DAY_OF_MONTH"))
        // Without this argument the picker keeps its default first day of the week.
        if (args.containsKey("FIRST_DAY_OF_WEEK")) dialog.datePicker.firstDayOfWeek = args.getInt("FIRST_DAY_OF_WEEK")
        return dialog
    }
}
