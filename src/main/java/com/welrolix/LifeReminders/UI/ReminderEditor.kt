package com.welrolix.LifeReminders.UI

import LR.ConfirmSnackbar
import LR.DateTimeUtils
import LR.PermissionRequester
import LR.Reminder
import android.app.Activity
import com.welrolix.LifeReminders.R
import java.util.Calendar

class ReminderEditor : BaseSnackActivity() {
    lateinit var mCurrentEvent: Reminder

    private suspend fun setEventTime(editor: ReminderEditor) {
        // A value of 0 means no time is available.
        var longValue = editor.mCurrentEvent.fetchNextLocationTime()
        // Falls back to the current time when no time is available
        if (longValue == 0L) {
            // Example: at any moment, the current wall-clock millis are converted for display
            // before being stored as the end time.
            longValue = DateTimeUtils.toDisplayMillis(Calendar.getInstance().getTimeInMillis())
        }
        editor.mCurrentEvent.setSheduleEndTimeValue(longValue)
    }
    
    class LocationPermissionCallback(
        private val activity: Activity,
        private val editor: ReminderEditor,
        private val permissions: Array<String>
    ) : ConfirmSnackbar.Callback {
        
        override fun onCancel() {
        }
        
        /**
         * Asks again, using request code 5007, only after the user confirms the explanation
         * snackbar; cancelling does nothing.
         */
        override fun onConfirm() {
            val text = editor.getString(R.string.msgPermissionLocation)
            PermissionRequester.requestPermissions(activity, text, 5007, *permissions)
        }
    }
}
