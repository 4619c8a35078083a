/*
 * Turns stored reminders into system alarms, geofences and notifications, and removes them again.
 * Each time-based reminder gets up to two broadcast alarms aimed at ReminderNotifications: type 0
 * at its schedule time and type 1 at its prealarm time. Setting and cancelling both go through
 * buildIntent and buildRequestCode, so they produce the same action, data, type and request code,
 * and cancelAlarm and cancelAlarms can find the alarm that was set. Location reminders get a
 * geofence instead of alarms. Fixed notification ids mark special cases: -3 when the data carries
 * -1, -5 for the shortcut and -6 for the summary.
 */
package com.welrolix.LifeReminders.Services

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.os.Build
import LR.AlarmHelper
import LR.AnalyticsTracker
import LR.Preferences
import LR.DateTimeUtils
import LR.DeviceCapabilities
import LR.ErrorReporter
import LR.EventUris
import LR.ExperimentFlags
import LR.Logger
import LR.NotificationData
import LR.NotifyHelper
import LR.QuickLaunchNotification
import LR.Reminder
import LR.GeofenceHelper
import LR.ReminderDatabase
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.Receivers.OnPhoneReceiver
import com.welrolix.LifeReminders.Receivers.ReminderNotifications
import java.util.Calendar

class ReminderScheduler {
    companion object {
        private var instance: ReminderScheduler? = null

        @Synchronized
        fun getInstance(): ReminderScheduler {
            if (instance == null) {
                instance = ReminderScheduler()
            }
            return instance!!
        }

        private fun speak(context: Context, text: String) {
            TextToSpeechWorker.enqueueSpeech(context, text)
        }

        private fun postNotification(
            context: Context,
            data: NotificationData,
            silent: Boolean
        ) {
            val notifier = NotifyHelper.getInstance(context.applicationContext)

            val notification = data.buildNotification(context, data.channelId, silent)

            // A data id of -1 means none was assigned, so the generic id -3 is used; any other
            // value, including 0, is kept.
            val notificationId = if (data.notificationId == -1) -3 else data.notificationId


            // Summary data always goes into the single -6 slot, whatever its own id is.
            notifier.showNotification(
                if (data.isSummary) -6 else notificationId,
                notification
            )
            data.scheduleRepeat(context)
        }

        // builds and returns an intent for the reminder ID
        fun buildIntent(
            context: Context, reminderId: Int?, reminderType: Int,
            bForceSilent: Boolean
        ): Intent {
            // A null id throws here through !!, before any intent is built.
            val reminderUri =
                ContentUris.withAppendedId(EventUris.CONTENT_URI, reminderId!!.toLong())

            val intent = Intent(context, ReminderNotifications::class.java)

            // The action is the type as text, so the type-0 and type-1 intents of one reminder
            // differ under filterEquals even though their data is the same.
            intent.action = reminderType.toString()
            intent.putExtra("_ID", reminderId)
            intent.putExtra("reminder_type", reminderType)
            // Extras are not compared by filterEquals, so this flag never decides which pending
            // alarm matches; it only reaches the receiver.
            intent.putExtra("REMINDER_FORCE_SILENCE", bForceSilent)
            // The MIME type field holds the id as text, for example "12", so the type takes part
            // in the match as well.
            intent.setDataAndType(reminderUri, reminderId.toLong().toString())

            return intent
        }
    }


    /// reschedules the given reminder.
    fun rescheduleReminder(context: Context, reminder: Reminder) {
        // Location reminders are re-registered from scratch: the old geofence is removed, then
        // added again with the reminder's current data, and no time alarm is set on this path.
        if (reminder.isFireOnLocation) {
            var locationManager: GeofenceHelper = GeofenceHelper(context)
            locationManager.removeGeofence(reminder)
            locationManager.addGeofence(reminder)

            cancelNotification(context, reminder.id)
        } else {
            cancelNotification(context, reminder.id)
            scheduleReminder(context, reminder, false)
        }
    }


    fun rescheduleAll(context: Context) {
        val reminders: MutableList<Reminder> =
            ReminderDatabase.instance.getActiveReminders(context, false)

        // Cancels notifications and both alarm types for every active reminder, then the alarms
        // worker schedules them all again.
        for (reminder in reminders) {
            cancelNotification(context, reminder!!.id)
            cancelAlarm(context, reminder.id, 1)
            cancelAlarm(context, reminder.id, 0)
        }
        InnitAlarmsWorker.enqueueInitAlarms(context, false, false, false)
    }

    /// cancels the notification for the given reminder.
    fun cancelNotification(context: Context, reminderId: Int?) {
        val notificationHelper = NotifyHelper.getInstance(context)
        val remindersDue = ReminderDatabase.instance.countDueReminders(context)

        // The shortcut id -5 and the id -4 skip the summary logic and are cancelled directly.
        if (reminderId != null && reminderId == -5) {
            notificationHelper.cancelNotification(reminderId)
        } else if (reminderId != null && reminderId == -4) {
            notificationHelper.cancelNotification(reminderId)
        } else {
            // From Android O on, only the -6 summary is touched here. It is reposted with the
            // current due count, or removed when nothing is due or when -6 itself was passed.
            // Example: 3 due with id 12 reposts the summary for 3; 0 due cancels -6.
            if (DeviceCapabilities.isSdkAtLeast(Build.VERSION_CODES.O)) {
                if (remindersDue > 0 && (reminderId == null || reminderId != -6)) {
                    ReminderNotifications.postSummaryNotification(context, remindersDue)
                } else {
                    notificationHelper.cancelNotification(-6)
                }
            } else {
                // Before O the reminder's own notification is cancelled; a null id throws here.
                notificationHelper.cancelNotification(reminderId!!)
            }
        }
    }

    /// Cancels the alarm for the given reminder id.
    fun cancelAlarm(context: Context, reminderId: Int?, reminderType: Int) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // important: pending intents are matched with the .filterEquals() method which only compares Action, Data, Type and Categories.
        // therefore they need to be set properly!
        val intent = buildIntent(context, reminderId, reminderType, false)

        // The request code is part of a PendingIntent's identity too, so it must come from
        // buildRequestCode with the same id and type used when scheduling.
        val pi = PendingIntent.getBroadcast(
            context, buildRequestCode(reminderId!!, reminderType), intent,
            DeviceCapabilities.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)
        )

        alarmManager.cancel(pi)
    }

    /// cancel all scheduled alarms for a given reminder id.
    fun cancelAlarms(context: Context, intent: Intent?, reminderId: Int?) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager


        // Both alarms are cancelled with copies of the caller's intent, with the action set per
        // alarm type, so it must match the scheduled intents' data and type; without one, the
        // intents the scheduler builds are used.
        run {
            // cancel prealarm if any
            var pi = PendingIntent.getBroadcast(
                context, buildRequestCode(reminderId!!, 1), intent?.let { Intent(it).setAction(1.toString()) } ?: buildIntent(context, reminderId, 1, false),
                DeviceCapabilities.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)
            )

            alarmManager.cancel(pi)

            // cancel normal alarm
            pi = PendingIntent.getBroadcast(
                context, buildRequestCode(reminderId, 0), intent?.let { Intent(it).setAction(0.toString()) } ?: buildIntent(context, reminderId, 0, false),
                DeviceCapabilities.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)
            )

            alarmManager.cancel(pi)
        }

        // Runs after both alarms are cancelled. On Android O and later this refreshes the summary
        // rather than removing the reminder's own notification.
        cancelNotification(context, reminderId)
    }


    fun buildRequestCode(reminderId: Int, reminderType: Int): Int {
        // Concatenates id and type as decimal text and parses the result. For example, id 12 with
        // type 1 gives 121, and id -4 with type 2 gives -42.
        val s = String.format("%d%d", reminderId, reminderType)
        var requestCode: Int

        try {
            requestCode = s.toInt()
        } catch (t: Exception) {
            // When the text does not fit an Int, parsing fails and the bare type becomes the code.
            // For example, id 999999999 with type 0 gives 9999999990, which does not fit.
            requestCode = reminderType
        }

        Logger.log(
            "ReminderService", String.format(
                "reminderId = %d, reminderType = %d, requestCode = %d",
                reminderId,
                reminderType,
                requestCode
            )
        )

        return requestCode
    }

    /**
     * Each nullable flag is unwrapped with !!, so a null flag throws as soon as any reminder is
     * processed. With no active reminders, nothing throws.
     */
    fun scheduleAll(
        context: Context, isBoot: Boolean?, isShutdown: Boolean?, isTimeChanged: Boolean?
    ) {
        val reminders = ArrayList<Reminder?>()
        reminders.addAll(ReminderDatabase.instance.getActiveReminders(context, false))


        val notifyMissedReminders = Preferences.isBootNotificationSound(context)
        val notifier = NotifyHelper.getInstance(context)

        // Remove the summary notification - it is re-applied based on schedule!
        notifier.cancelNotification(-6)

        for (reminder in reminders) {
            var isFireImediately = false

            // Outside boot, or on boot with missed-reminder notification enabled, an overdue
            // reminder fires immediately only when the time was changed. On boot with that
            // preference off, every overdue reminder fires immediately. Example: boot, preference
            // off, due 5 minutes ago gives true.
            if (!isBoot!! || notifyMissedReminders) {
                if (isTimeChanged!!)
                    isFireImediately = reminder!!.sheduleTime < Calendar.getInstance().timeInMillis
            } else {
                isFireImediately = reminder!!.sheduleTime < Calendar.getInstance().timeInMillis
            }

            // skip this reminder if sheduled in the past, unless it fires on location
            if (isShutdown!! && reminder!!.sheduleTime < Calendar.getInstance().timeInMillis && !reminder!!.isFireOnLocation) {
                // Only when shutting down: a past reminder that does not fire on location gets
                // neither a notification cancel nor a new alarm.
                continue
            }

            notifier.cancelNotification(reminder!!.id)

            // isFireImediately goes into the intents' force-silence extra, not into the alarm
            // time; the alarm is still set for sheduleTime.
            scheduleReminder(context, reminder, isFireImediately)

            Logger.log(
                "ReminderService",
                "Reminders sheduled for : " + DateTimeUtils.formatRelativeTime(
                    context,
                    reminder!!.sheduleTime,
                    true,
                    true
                )
            )
        }
    }

    // schedules any coming reminder based on it's settings, prealarm setting and general schedule settings.


    fun scheduleReminder(context: Context, reminder: Reminder, isFireImmediately: Boolean?) {
        // Closed or deleted reminders have both alarm types removed and nothing new set, so this
        // call also tears down a finished reminder.
        if (reminder!!.isStatusClosed || reminder!!.isDeleted) {
            // Cleans up should this reminder be stopped
            cancelAlarm(context, reminder.id, 1)
            cancelAlarm(context, reminder.id, 0)
        } else {

            Logger.log(
                "ReminderService", String.format(
                    "Creating normal reminder for dt => %s",
                    DateTimeUtils.formatDateTime(context, reminder.sheduleTime, false)
                )
            )

            if (reminder.isFireOnLocation) {
                var locationManager: GeofenceHelper = GeofenceHelper(context)
                locationManager.removeGeofence(reminder)
                locationManager.addGeofence(reminder)
            } else {


                // Type 0 is the main alarm; its request code and intent must match what
                // cancelAlarm builds with type 0.
                var requestCode = buildRequestCode(reminder.id, 0)

                // Standardnotification - no need to decide on prealarm or not
                var pIntent = PendingIntent.getBroadcast(
                    context,
                    requestCode,
                    buildIntent(context, reminder.id, 0, isFireImmediately!!),
                    DeviceCapabilities.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)
                )

                // shedule the normal alarm
                AlarmHelper.setAlarm(context, reminder.sheduleTime, pIntent)


                // A paTime of 0 means no prealarm; any other value is passed to setAlarm the same
                // way as sheduleTime.
                val preAlarm = reminder.paTime

                if (preAlarm != 0L) {
                    DateTimeUtils.formatDateTime(context, preAlarm, false)
                    Logger.log(
                        "ReminderService",
                        String.format(
                            "Creating prealarm for dt => %s",
                            DateTimeUtils.formatDateTime(context, preAlarm, false)
                        )
                    )

                    Logger.log("ReminderService", String.format("preAlarm = %d", preAlarm))

                    // Type 1 gives a different request code and action, so the prealarm does not
                    // replace the main alarm. Example: id 12 gives 120 for the main alarm and 121
                    // here.
                    requestCode = buildRequestCode(reminder.id, 1)

                    pIntent = PendingIntent.getBroadcast(
                        context,
                        requestCode,
                        buildIntent(context, reminder.id, 1, isFireImmediately),
                        DeviceCapabilities.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)
                    )

                    // schedule prealarm notification
                    AlarmHelper.setAlarm(context, preAlarm, pIntent)
                }
            }
        }
    }

    /// Schedules an alarm to pull the call log at the given time.
    fun scheduleCallLogAlarm(context: Context, callLogAlarmTime: Long) {
        // The request code of id -4 and type 2, as cancelAlarm builds it, is shared by every
        // call-log alarm, so a new call replaces the pending one.
        val pi = PendingIntent.getBroadcast(
            context, buildRequestCode(-4, 2),
            buildIntent(context, -4, 2, false),
            DeviceCapabilities.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)
        )

        AlarmHelper.setAlarm(context, callLogAlarmTime, pi)
    }


    // Creates a callLogReminder and sets up all stuff accordingly
    fun createCallLogReminder(context: Context) {
        val nData = NotificationData()
        nData.isCallLog = true
        nData.reminderType = -4
        nData.title = context.getText(R.string.create_call_reminder_from_log).toString()
        nData.priority = -4
        nData.sound = -2
        nData.icon = ""
        nData.action = "com.welrolix.reminder.CREATE_FROM_CALLLOG"
        nData.time = -4L

        nData.prepare(context, 1)

        // Shown through showReminder before the alarm is set, so it gets the same security-error
        // retry.
        showReminder(context, nData)

        // The duration is in seconds: with 30, the call-log alarm fires 30 seconds from now.
        val secondsToFire = Preferences.getCallReminderDuration(context)


        var calCurrentTime = Calendar.getInstance()
        calCurrentTime.timeInMillis = System.currentTimeMillis()
        calCurrentTime.add(Calendar.SECOND, secondsToFire)


        // The receiver flag is set before the alarm is scheduled, so it is already true whenever
        // that alarm can fire.
        OnPhoneReceiver.setFireCallReminderNow(true)

        // Scheduling retrieval of broadcast
        scheduleCallLogAlarm(context, calCurrentTime.timeInMillis)
    }

    /// shows a notification to install the call log shortcut.
    fun showCallLogNotification(context: Context, bForce: Boolean) {
        // Shown when the status-bar shortcut preference is on or the caller forces it; otherwise
        // nothing happens.
        if (!(Preferences.isShortcutInStatusBar(context) || bForce)) {
            return
        }

        val notification = QuickLaunchNotification().buildNotification(context)

        NotifyHelper.getInstance(context.applicationContext).showNotification(
            -5,
            notification
        )
    }


    // updates or cancels the notification for the given data.
    fun updateNotification(context: Context, notificationData: NotificationData) {
        val notifier = NotifyHelper.getInstance(context)
        val channelId = notificationData.channelId

        val notification = notificationData.buildNotification(context, channelId, false)

        // Same id mapping as postNotification: -1 becomes -3, and summary data becomes -6.
        var notificationId =
            if (notificationData.notificationId == -1) -3 else notificationData.notificationId


        if (notificationData.isSummary) {
            notificationId = -6
        }

        val isCancelOnly = notificationData.isCancelOnly

        // A cancel-only update removes whatever holds that id and shows nothing, even though a
        // notification was built above.
        if (isCancelOnly) {
            notifier.cancelNotification(notificationId)
        } else {
            notifier.showNotification(notificationId, notification)
        }

        // isAlarm is unwrapped with !!, so a null throws after the notification work is done.
        // Speech uses spokenText here, while showReminder uses alarmSpeech.
        if (notificationData.isAlarm!!) {
            speak(context, notificationData.spokenText)
        }
    }

    // shows a reminder notification and speaks the reminder if requested
    fun showReminder(context: Context, notificationData: NotificationData) {
        var shown = false
        var forceSpeechMode: Boolean


        try {
            // The stored security-error flag is passed as the silent argument.
            forceSpeechMode = Preferences.hasNotificationSecurityError(context)
            postNotification(context, notificationData, forceSpeechMode)
            shown = true
        } catch (e: SecurityException) {
            // Recording the error here is what makes the retry below run, this time with silent
            // true. Example: the first post throws SecurityException while the flag is false; the
            // flag is set, and the retry posts silently.
            Preferences.setHasNotificationSecurityError(context, true)
            AnalyticsTracker.logEvent(context, "errors", "misc_error", "storage_security_error", true)

            if (ExperimentFlags.isEnabled("report_minor_exceptions", false)) {
                ErrorReporter.report(context, e)
            }
        } catch (t: Exception) {
            // Other failures are reported but leave the flag unchanged, so they are retried only
            // if a security error was recorded earlier.
            ErrorReporter.report(context, t)
        }


        // retry once a notification security error has been recorded
        if (!shown && Preferences.hasNotificationSecurityError(context)) {
            try {
                forceSpeechMode = Preferences.hasNotificationSecurityError(context)
                postNotification(context, notificationData, forceSpeechMode)
            } catch (e: Exception) {
                ErrorReporter.report(context, e)
            }

        }

        if (notificationData.isAlarm!!) {
            speak(context, notificationData.alarmSpeech)
        }
    }
}
