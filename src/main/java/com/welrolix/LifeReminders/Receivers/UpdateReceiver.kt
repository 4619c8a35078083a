/*
 * Reacts to the broadcast it receives, without checking the action, but only when notifications
 * can be shown. It enqueues alarm initialisation, records the welcome screen as shown, shows the
 * call log notification and refreshes widgets. Any exception from these steps goes to
 * ErrorReporter instead of leaving onReceive.
 */
package com.welrolix.LifeReminders.Receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import LR.Preferences
import LR.DeviceCapabilities
import LR.ErrorReporter
import LR.ReminderRefresher
import com.welrolix.LifeReminders.Services.InnitAlarmsWorker
import com.welrolix.LifeReminders.Services.ReminderScheduler

class UpdateReceiver : BroadcastReceiver() {

    public override fun onReceive(context: Context, intent: Intent) {
        try {
            val canShowNotifications = DeviceCapabilities.canShowNotifications(context)
            if (!canShowNotifications) return

            InnitAlarmsWorker.enqueueInitAlarms(context, true, false, true)
            Preferences.setWelcomeShown(context, true, false)

            ReminderScheduler.getInstance().showCallLogNotification(context, false)

            ReminderRefresher.refreshAllWidgets(context)
        }
        catch (e : Exception)
        {
            ErrorReporter.report(context, e)
        }
    }
}
