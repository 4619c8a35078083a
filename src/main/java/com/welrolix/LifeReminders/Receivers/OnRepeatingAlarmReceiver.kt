/*
 * Handles the repeating-alarm broadcast in two stages. First it runs ReminderCleaner on the
 * intent. Then, if the device can show notifications, it posts again the reminder named by the
 * intent's data uri. The notification is filled from the stored reminder and marked as a
 * non-ongoing repeating alarm of type 0, and any earlier notification for the same id is cancelled
 * before the new one is shown. Each stage has its own catch, so a failure in the cleaner does not
 * stop the notification.
 */
package com.welrolix.LifeReminders.Receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import LR.DeviceCapabilities
import LR.ReminderCleaner
import LR.ReminderDatabase
import LR.NotificationData
import com.welrolix.LifeReminders.Services.ReminderScheduler

/**
 * [BroadcastReceiver] implementation that is triggered by a repeating alarm
 */
class OnRepeatingAlarmReceiver : BroadcastReceiver() {

    public override fun onReceive(context: Context, intent: Intent) {
        if ("com.welrolix.reminder.REPEATING_ALARM" != intent.action) {
            return

        }
        try {
            ReminderCleaner(context, intent, null).clean()
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }

        try {
            val canShowNotifications = DeviceCapabilities.canShowNotifications(context)
            if (canShowNotifications) {
                val _uri = intent.data
                // If no reminder matches the uri, the method ends without a notification.
                var r = ReminderDatabase.instance.getReminderByUri(context, _uri) ?: return
                val notification = NotificationData()
                notification.setId(r.id)
                notification.setCustomNotification(r.isCustomNotification)
                notification.setCategoryUid(r.categoryUid)
                notification.setLabel(r.label)
                notification.setMedia(r.media)
                notification.setActionType(r.actionType)
                notification.setComment(r.comment)
                notification.setScheduleTime(r.sheduleTime)
                notification.setOngoing(false)
                notification.setReminderType(0)
                notification.setRepeatingAlarm(true)
                // The notification id is the reminder id, so every alarm for one reminder uses the
                // same id.
                notification.setNotificationId(r.id.toLong())
                notification.applyCategoryFlags(context, r.getCategoryFlagsOrDefault(false))
                notification.setUri(_uri)
                notification.setSourceIntent(intent)
                ReminderScheduler.getInstance().cancelNotification(context, r.id)
                ReminderScheduler.getInstance().showReminder(context, notification)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
