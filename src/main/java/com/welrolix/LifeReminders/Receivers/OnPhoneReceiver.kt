package com.welrolix.LifeReminders.Receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import LR.Preferences
import com.welrolix.LifeReminders.Services.ReminderScheduler

/**
 * After a phone call ends, offers a reminder about the call when call reminders are on.
 */
class OnPhoneReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Only an IDLE that follows OFFHOOK or RINGING counts, so a missed call also offers a
        // reminder. An IDLE without a call is ignored.
        when (intent.getStringExtra(TelephonyManager.EXTRA_STATE)) {
            TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_RINGING -> inCall = true
            TelephonyManager.EXTRA_STATE_IDLE -> {
                if (!inCall) return
                inCall = false
                if (showingReminder || !Preferences.isCallReminderEnabled(context)) return
                // Set before scheduling so further IDLE broadcasts offer nothing until
                // setShowingReminder(false) clears it.
                showingReminder = true
                ReminderScheduler.getInstance().createCallLogReminder(context)
            }
        }
    }

    companion object {
        /**
         * Held only in memory, so a new process starts with no call in progress.
         */
        private var inCall = false
        /** A call-log reminder is offered and its alarm not yet fired. */
        private var showingReminder = false

        @JvmStatic
        fun setShowingReminder(value: Boolean) {
            showingReminder = value
        }

        @JvmStatic
        fun setFireCallReminderNow(value: Boolean) {
            showingReminder = value
        }
    }
}
