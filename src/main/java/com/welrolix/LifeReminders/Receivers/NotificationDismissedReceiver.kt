/*
 * Posts a reminder notification again after it is dismissed. The reminder id comes from the intent
 * extra, or -1 when that extra is absent. It is used to build an alarm intent and notification
 * data, and ReminderScheduler shows the result unless NotificationData.create returns null.
 */
package com.welrolix.LifeReminders.Receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import LR.NotificationData
import com.welrolix.LifeReminders.Services.ReminderScheduler

class NotificationDismissedReceiver : BroadcastReceiver() {

    public override fun onReceive(context: Context, intent: Intent) {
        val reminderId = intent.getIntExtra("com.welrolix.LifeReminders.EXTRA_NOTIFICATION_ID", -1)
        val alarmIntent = ReminderScheduler.buildIntent(context, reminderId, 0, true)
        val notification = NotificationData.create(context, reminderId, true, alarmIntent)
        if (notification != null) {
            ReminderScheduler.getInstance().showReminder(context, notification)
        }
    }
}
