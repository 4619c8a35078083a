/*
 * Restores reminder state after the device boots, in three steps: it enqueues the
 * alarm-initialisation worker, asks ReminderScheduler for the call log notification, and refreshes
 * all widgets. Any other broadcast action returns without doing anything.
 */
package com.welrolix.LifeReminders.Receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import LR.ReminderRefresher
import com.welrolix.LifeReminders.Services.InnitAlarmsWorker
import com.welrolix.LifeReminders.Services.ReminderScheduler

class OnBootReceiver : BroadcastReceiver() {

    public override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
            InnitAlarmsWorker.enqueueInitAlarms(context, true, false, false)
            ReminderScheduler.getInstance().showCallLogNotification(context, false)
            ReminderRefresher.refreshAllWidgets(context)
        }
        return
    }

    companion object
}
