/*
 * Shows a reminder when its broadcast arrives, and builds the list lines used by both reminder and
 * summary notifications. handleReminderIntent looks up the reminder from the intent's data uri.
 * For type 0 reminders set to send directly, it sends the SMS or mail. Otherwise it builds a
 * NotificationData, shows it through ReminderScheduler, may open ReminderView and vibrate, then
 * notifies observers and refreshes widgets. buildNotificationSpans turns the due reminders, latest
 * snooze time first, into date-time-and-label lines, which postSummaryNotification uses for the
 * summary notification with id -6.
 */
package com.welrolix.LifeReminders.Receivers

import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import LR.AlertHelper
import LR.AnalyticsTracker
import LR.Preferences
import LR.CallPermissionChecker
import LR.CategorySyncer
import LR.DateTimeUtils
import LR.DeviceCapabilities
import LR.ErrorReporter
import LR.EventUris
import LR.Logger
import LR.NotificationChannels
import LR.ReminderDatabase
import LR.NotificationData
import LR.NotifyHelper
import LR.Reminder
import androidx.core.app.NotificationCompat
import pub.devrel.easypermissions.EasyPermissions
import LR.ReminderRefresher
import LR.SmsSender
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.Services.ReminderScheduler
import com.welrolix.LifeReminders.UI.ReminderView
import com.welrolix.LifeReminders.Workers.SendMailWorker
import java.util.Calendar

class ReminderNotifications : BroadcastReceiver() {

    public override fun onReceive(context: Context, intent: Intent) {
        handleReminderIntent(context, intent)
    }

    companion object {
        /**
         * The array is sized from the unsorted list, but every slot is overwritten in sorted
         * order, latest effectiveSnoozeTime first. With no due reminders, the array is empty.
         */
        fun buildNotificationSpans(context: Context): Array<Spannable> {
            val list = ReminderDatabase.getDueReminders(context)

            val result = Array<Spannable>(list.size) { SpannableString("") }

            val orderedList = list.sortedByDescending { it.effectiveSnoozeTime }
            for (i in 0 until orderedList.size) {
                result[i] = formatReminderText(
                    context,
                    orderedList[i].effectiveSnoozeTime,
                    orderedList[i].shortLabel
                )
            }
            return result
        }

        fun formatReminderText(
            context: Context,
            reminderTimeInMilis: Long,
            title: String?
        ): Spannable {
            // %1s and %2s are minimum widths, not argument positions, so the date and the time
            // appear whole with one space between them.
            val dateTime = String.format(
                "%1s %2s",
                DateTimeUtils.getDateFormat(context).format(reminderTimeInMilis),
                DateTimeUtils.getTimeFormat(context, false).format(reminderTimeInMilis)
            )
            val text = "$dateTime $title"
            val spannableStr = SpannableString(text)

            // Bold covers the date-time. Italics run from just after the separating space to one
            // character before the end. Example: a date-time of length 10 with the title "Call"
            // gives a text of length 15, so italics cover indices 11 to 13, "Cal". A one-character
            // title gets no italics, and a null title appears as "null".
            spannableStr.setSpan(StyleSpan(Typeface.BOLD), 0, dateTime.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val titleStart = dateTime.length + 1
            val titleEnd = text.length - 1
            if (titleEnd > titleStart) {
                spannableStr.setSpan(
                    StyleSpan(Typeface.ITALIC),
                    titleStart,
                    titleEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannableStr
        }

        fun handleReminderIntent(context : Context, intent: Intent) {

            Logger.log("ReminderNotifications", "ReminderNotifications onReceive")

            // Returns early when there is no uri, or when the uri is the bare content uri, which
            // names no single reminder.
            val _data = intent.data ?: return
            if (_data == EventUris.CONTENT_URI)
                return

            // The id is taken from the second path segment; a uri with fewer segments names none.
            val reminderId = _data.pathSegments.getOrNull(1) ?: return
            // REMINDER_FORCE_SILENCE sets the notification's force-silence flag and is also passed
            // to CategorySyncer.shouldAlert. reminder_type defaults to 0, the only type for which
            // direct SMS and mail sending apply.
            val isCanceled = (intent.getBooleanExtra("REMINDER_FORCE_SILENCE", false))
            val reminderType = (intent.getIntExtra("reminder_type", 0))

            if (Logger.isNumeric(reminderId)) {
                val reminder_id = Logger.parseIntOrDefault(reminderId, 0)

                // Id -4 is handled without a database lookup: its alarm and notification are
                // cancelled and the phone receiver's showing flag is cleared. A non-numeric id
                // skips this check.
                when (reminder_id) {
                    -4 -> {
                        ReminderScheduler.getInstance().cancelAlarm(context, reminder_id, 2)
                        ReminderScheduler.getInstance().cancelNotification(context, reminder_id)
                        OnPhoneReceiver.setShowingReminder(false)
                        return
                    }
                }
            }

            ReminderRefresher.refreshAllWidgets(context)
            Logger.log("ReminderNotifications", "_uri " + _data)
            val r = ReminderDatabase.instance.getReminderByUri(context, _data)
            // An id of 0 is treated the same as a missing row.
            if (r == null || r.id == 0) {
                Logger.log("ReminderNotifications", "reminder not found in db")
                return
            }

            // With status flag 4 set, only an analytics event is logged; nothing is sent or shown.
            if (Logger.hasFlag(r.status, 4))
            {
                AnalyticsTracker.logEvent(context, "errors", "misc_error", "duplication_notification", true)
            }
            else {
                if (reminderType == 0) {
                    // Direct SMS needs the call permission check plus SEND_SMS and READ_CONTACTS.
                    // Without the last two, the error text is stored on the reminder. Every path
                    // in this block returns, so a direct SMS reminder never reaches the
                    // notification below.
                    if (r.isActionSms && r.isSendDirectSMS) {
                        if (!CallPermissionChecker.isGranted(context))
                            return

                        if (!EasyPermissions.hasPermissions(context, "android.permission.SEND_SMS", "android.permission.READ_CONTACTS")) {
                            val errorMsg = context.getString(R.string.msgPermissionSMS)
                            r.errorMsg = errorMsg
                            ReminderDatabase.updateReminder(context, r)
                            return
                        }

                        if (!Logger.hasFlag(r.status, 4))
                            SmsSender.sendReminder(context, r.id)

                        return
                    }

                    // Mail reminders use isSendDirectSMS as their direct-send switch too. The mail
                    // goes through SendMailWorker and no notification is built.
                    if (r.isActionMail && r.isSendDirectSMS) {
                        if (!Logger.hasFlag(r.status, 4))
                            SendMailWorker.enqueueMail(context, r.getUri().toString(), r.contactInfo, r.label, r.comment)

                        return
                    }
                }

                if (CategorySyncer.shouldAlert(context, r.flags, isCanceled)) {
                    AlertHelper.alert(context)
                }

                val notification = NotificationData()
                notification.setId(r.id)
                notification.setCategoryUid(r.categoryUid)
                notification.setCustomNotification(r.isCustomNotification)
                notification.setLabel(r.label)
                notification.setMedia(r.media)
                notification.setChannelsEnabled(NotificationChannels.isEnabled(context))
                notification.setActionType(r.actionType)

                // Without channels, the notification's only line is the reminder's label. With
                // channels, it lists every due reminder.
                var spannables : Array<Spannable> = arrayOf(SpannableString(r.label))
                if (NotificationChannels.isEnabled(context)) {
                    spannables = buildNotificationSpans(context)
                }
                
                notification.setComment(r.comment)
                notification.setLines(spannables)
                notification.setScheduleTime(r.sheduleTime)
                notification.setReminderType(reminderType)
                notification.setNotificationId(r.id.toLong())
                notification.setUri(intent.data)
                notification.setForceSilence(isCanceled)
                notification.applyCategoryFlags(context, r.getCategoryFlagsOrDefault(false))

                // remove the summary notification
                if (NotificationChannels.isEnabled(context)) {
                    // -6 is the id postSummaryNotification gives the summary notification.
                    ReminderScheduler.getInstance().cancelNotification(context, -6)
                }
                ReminderScheduler.getInstance().showReminder(context, notification)

                // The popup needs both isPopupEnabled and isPopupAllowed. If ReminderView fails to
                // start, the error is reported and the vibration and refresh steps below still
                // run.
                if (notification.isPopupEnabled() && notification.isPopupAllowed()) {
                    //open the reminder view
                    try {
                        val serviceIntent = Intent(context, ReminderView::class.java)
                        serviceIntent.data = notification.getUri()
                        serviceIntent.putExtra("reminder_type", reminderType)
                        serviceIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

                        //start activity
                        context.startActivity(serviceIntent)
                    }
                    catch (ex : Exception){
                        ErrorReporter.report(context, ex)
                    }
                }

                // vibrate device if the ongoing vibration setting is set
                if (Preferences.isVibrateOngoingEnabled(context)) {
                    // When ongoing vibration is on, getRepetitive must return a non-null value or
                    // !! throws.
                    val repitative = notification.getRepetitive()!!
                    if (repitative == true)
                        DeviceCapabilities.vibrate(context)
                }

                // Observers of this reminder's row are told it changed, and widgets are refreshed
                // again afterwards.
                val notifyUri = ContentUris.withAppendedId(EventUris.CONTENT_URI, r.id.toLong())
                context.contentResolver.notifyChange(notifyUri, null)
                ReminderRefresher.refreshAllWidgets(context)
            }
        }

        /** A plain notification about the reminder's sending (SMS sent or failed); the title defaults to its label. */
        fun showStatusNotification(context: Context, reminder: Reminder, title: String, text: String) {
            // The channel is obtained and ensured with an empty name and all flags false before
            // the builder uses its id.
            val channelId = NotifyHelper.channelFor("", false, false, false)
            NotifyHelper.ensureChannel(context, channelId, false, false, false)
            val notification = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title.ifEmpty { reminder.label })
                .setContentText(text)
                .setAutoCancel(true)
                .build()
            // The reminder id passed here is the same number handleReminderIntent sets as the
            // reminder's notification id.
            NotifyHelper.getInstance(context).showNotification(reminder.id, notification)
        }

        /**
         * Builds the summary notification from all due reminders. Its comment is the first line.
         * Its uri points to the single due reminder when reminderCount is 1 and is null otherwise.
         * ReminderScheduler updates it under id -6.
         */
        fun postSummaryNotification(context: Context, reminderCount: Int) {
            val notification = NotificationData()
            notification.setId(-6)
            notification.setLabel("")
            notification.setChannelsEnabled(NotificationChannels.isEnabled(context))
            notification.setActionType(-3)

            val spannables = buildNotificationSpans(context)

            notification.setLines(spannables)
            // Empty when no reminders are due.
            notification.setComment(spannables.firstOrNull()?.toString() ?: "")
            notification.setScheduleTime(Calendar.getInstance().timeInMillis)
            notification.setReminderType(-6)
            notification.setNotificationId(-6L)
            if (reminderCount == 1) {
                // reminderCount must agree with the due list, because a count of 1 with no due
                // reminders makes [0] throw.
                notification.setUri(ReminderDatabase.getDueReminders(context)[0].getUri())
            }
            else
                notification.setUri(null)
            notification.applyCategoryFlags(context, 0)

            ReminderScheduler.getInstance().updateNotification(context, notification)
        }
    }
}
