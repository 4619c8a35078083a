/*
 * Shows a TimePickerDialog seeded from its arguments, in 12- or 24-hour form by the app
 * preference. It reports the picked time, with the caller id, to the listener set through
 * setListener.
 */
package LR

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.util.Calendar

/**
 * The platform time picker in a dialog fragment; arguments HOUR_OF_DAY, MINUTE and CALLER_ID.
 */
class TimePickerFragment : DialogFragment() {
    interface OnTimeSelectedListener {
        fun onTimeSelected(callerId: Int, time: Calendar)
    }

    private var listener: OnTimeSelectedListener? = null

    fun setListener(listener: OnTimeSelectedListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        return TimePickerDialog(requireContext(), { _, hour, minute ->
            val time = Calendar.getInstance()
            time[Calendar.HOUR_OF_DAY] = hour
            time[Calendar.MINUTE] = minute
            listener?.onTimeSelected(args.getInt("CALLER_ID"), time)
        }, args.getInt("HOUR_OF_DAY"), args.getInt("MINUTE"), Preferences.isTime24Hour(requireContext()))
    }
}
