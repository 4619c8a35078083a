/*
 * Sends one reminder email in the background through WorkManager and writes the outcome back onto
 * the stored reminder. enqueueMail packs the reminder URI, recipient, subject and body into input
 * Data under the companion keys. doWork reads them back into a MailInfo, builds an EmailSender
 * with the configured mail user as sender, and sends. On success, sendMail updates or removes the
 * reminder, reschedules it and shows a status notification. On a failed result or an exception,
 * handleRetry snoozes the reminder or, once its error count reaches five, gives up and notifies.
 */
package com.welrolix.LifeReminders.Workers

import android.content.Context
import android.net.Uri
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import LR.AnalyticsTracker
import LR.Preferences
import LR.EmailSender
import LR.ErrorReporter
import LR.Logger
import LR.MailInfo
import LR.Reminder
import LR.ReminderDatabase
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.Services.ReminderScheduler
import com.welrolix.LifeReminders.Receivers.ReminderNotifications
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SendMailWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            // A missing URI key gives a null Uri, which MailInfo receives as is.
            val reminderUriString = inputData.getString(KEY_REMINDER_URI)
            val reminderUri = reminderUriString?.let { Uri.parse(it) }

            val mailInfo = MailInfo(reminderUri)
            mailInfo.setTo(inputData.getString(KEY_MAIL_TO))
            mailInfo.setSubject(inputData.getString(KEY_MAIL_SUBJECT))
            mailInfo.setMessage(inputData.getString(KEY_MAIL_MESSAGE))

            // All spaces are stripped from the stored mail user before it becomes the sender, so
            // "a b" becomes "ab".
            val mailSender = Preferences.getMailUser(applicationContext).replace(" ", "")

            val emailSender = EmailSender().apply {
                // Only the single To value is used, wrapped in a one-element array.
                recipients = arrayOf(mailInfo.getTo())
                sender = mailSender
                subject = mailInfo.getSubject()
                body = mailInfo.getMessage()
            }

            AnalyticsTracker.logEvent(applicationContext, "cat_send_message", "send_mail", "send_mail")

            try {
                val resultMap = emailSender.sendEmail(applicationContext)
                // Comparing with true sends a null isSuccess result, if one is returned, down the
                // failure branch.
                if (resultMap.isSuccess() == true) {
                    sendMail(mailInfo)
                    Result.success()
                } else {
                    // A failed send ends this work request; handleRetry snoozes the reminder,
                    // whose own error count and snooze carry any further attempt.
                    handleRetry(mailInfo, resultMap.getError() ?: "")
                    Result.failure()
                }
            } catch (e: Exception) {
                ErrorReporter.report(applicationContext, e)
                handleRetry(mailInfo, e.toString())
                Result.failure()
            }
        }
    }

    private suspend fun sendMail(mailInfo: MailInfo) {
        withContext(Dispatchers.IO) {
            // The elvis return leaves only the withContext block, so a reminder that no longer
            // exists makes sendMail do nothing.
            val reminder: Reminder = ReminderDatabase.instance.getReminderByUri(applicationContext, mailInfo.getReminderUri()) ?: return@withContext

            // The fields are set before rescheduleIfNeeded, so that call sees status 4 and an
            // empty error message.
            reminder.apply {
                status = 4
                errorMsg = ""
            }
            // A reminder returned by rescheduleIfNeeded is inserted only when its status differs
            // from 4; a null result inserts nothing.
            reminder.rescheduleIfNeeded(false)?.also { updatedReminder ->
                if(updatedReminder.status != 4) {
                    ReminderDatabase.insertReminder(applicationContext, updatedReminder)
                }
            }

            val msg = String.format(applicationContext.getText(R.string.email_sent).toString(), reminder.contactName)
            // If the category flags contain bit 8192, the reminder goes through
            // handleReminderRemoval instead of being updated; rescheduling and the notification
            // run in both cases.
            if (Logger.hasFlag(reminder.getCategoryFlagsOrDefault(false), 8192)) {
                ReminderDatabase.handleReminderRemoval(applicationContext, reminder.getUri())
            } else {
                ReminderDatabase.updateReminder(applicationContext, reminder)
            }
            ReminderScheduler.getInstance().rescheduleReminder(applicationContext, reminder)
            ReminderNotifications.showStatusNotification(applicationContext, reminder, msg, msg)
        }
    }

    private suspend fun handleRetry(mailInfo: MailInfo, errorMsg: String) {
        withContext(Dispatchers.IO) {
            val reminder = ReminderDatabase.instance.getReminderByUri(applicationContext, mailInfo.getReminderUri()) ?: return@withContext

            // Below five recorded errors the reminder is snoozed for another try; at five or more
            // the count is cleared and the user is told. For example, a count of 4 snoozes and
            // rises to 5, and the next failure gives up.
            if (reminder.sendSmsErrorCount < 5) {
                // Snoozing comes first so rescheduleReminder works from the snoozed reminder.
                reminder.snooze(12, 5, 0L)
                ReminderScheduler.getInstance().rescheduleReminder(applicationContext, reminder)

                // updateReminder then saves the snooze, the error text and the raised count in one
                // write.
                reminder.apply {
                    this.errorMsg = errorMsg
                    incrementSendError()
                }
                ReminderDatabase.updateReminder(applicationContext, reminder)
            } else {
                // The give-up message names contactInfo, while the success message uses
                // contactName.
                val msg = String.format(applicationContext.getText(R.string.email_error_nomore_tries).toString(), reminder.contactInfo)
                reminder.clearSendError()
                ReminderDatabase.updateReminder(applicationContext, reminder)
                ReminderNotifications.showStatusNotification(applicationContext, reminder, msg, msg)
            }
        }
    }

    companion object {
        /**
         * These keys are the only link between buildInputData and doWork, so both sides must use
         * the same strings.
         */
        private const val KEY_REMINDER_URI = "key_reminder_uri"
        private const val KEY_MAIL_TO = "key_mail_to"
        private const val KEY_MAIL_SUBJECT = "key_mail_subject"
        private const val KEY_MAIL_MESSAGE = "key_mail_message"

        /**
         * Erzeugt das Data-Objekt für den Mail-Worker.
         */
        fun buildInputData(reminderUri: String, to: String, subject: String, message: String): Data {
            return Data.Builder()
                .putString(KEY_REMINDER_URI, reminderUri)
                .putString(KEY_MAIL_TO, to)
                .putString(KEY_MAIL_SUBJECT, subject)
                .putString(KEY_MAIL_MESSAGE, message)
                .build()
        }

        /**
         * Enqueue einer Mail-Worker Anfrage.
         */
        fun enqueueMail(context: Context, reminderUri: String, to: String, subject: String, message: String) {
            val inputData = buildInputData(reminderUri, to, subject, message)
            // No constraints or unique name are set, so each call enqueues an independent one-time
            // request with linear backoff starting at 10000 ms.
            val workRequest = OneTimeWorkRequest.Builder(SendMailWorker::class.java)
                .setInputData(inputData)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10000L, TimeUnit.MILLISECONDS)
                .build()
            WorkManager.getInstance(context).enqueue(workRequest)
        }
    }
}
