/*
 * Records the sent and delivered results of reminder SMS messages. For a sent result, the intent's
 * data uri names a contact row, which leads to its reminder. On failure, the contact and the
 * reminder get the error text, the reminder is snoozed and rescheduled, and a status notification
 * is shown. On success, the message is copied to the sent folder, the contact is marked done, and
 * the reminder's toSend and sent counts each move by one until the last recipient completes the
 * reminder. A delivered result only updates the contact's message.
 */
package com.welrolix.LifeReminders.Receivers

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.telephony.SmsManager
import LR.Preferences
import LR.CallActions
import LR.EventUris
import LR.Logger
import LR.ReminderDatabase
import LR.SmsSender
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.Services.ReminderScheduler
import com.welrolix.LifeReminders.Utils.Core.ContactItem

class OnReminderSmsReceiver : BroadcastReceiver() {

    /**
     * Maps the current broadcast's result code to readable text. Codes that are not listed, such
     * as RESULT_CANCELED, return defaultMessage.
     */
    fun getResultMessage(defaultMessage: String): String {
        return when (resultCode) {
            Activity.RESULT_OK -> "Message Sent"
            SmsManager.RESULT_ERROR_GENERIC_FAILURE -> "Generic failure cause"
            SmsManager.RESULT_ERROR_RADIO_OFF -> "Failed because radio was explicitly turned OFF"
            SmsManager.RESULT_ERROR_NULL_PDU -> "Failed because no pdu provided"
            SmsManager.RESULT_ERROR_NO_SERVICE -> "Failed because service is currently unavailable"
            else -> defaultMessage
        }
    }

    // stores the sent message in the system's sent sms folder
    fun saveToSentFolder(context: Context, address: String, body: String) {
        // Only the address and body columns are written.
        val values = ContentValues()
        values.put("address", address)
        values.put("body", body)
        context.contentResolver.insert(Uri.parse("content://sms/sent"), values)
    }

    public override fun onReceive(context: Context, intent: Intent) {
        if ("com.welrolix.sendsms.SMS_SENT" == intent.action) {
            // This value comes from the SMS interval preference and is passed as the second
            // argument of the snooze below.
            val errorStatus = Preferences.getSmsInterval(context)
            val data = intent.data
            // Each missing link returns silently: no contact row for the uri, no cursor, or no
            // readable reminder.
            val contactItem = ReminderDatabase.instance.getContactByUri(context, data) ?: return
            val reminderUri = ContentUris.withAppendedId(EventUris.CONTENT_URI, contactItem.reminderId!!.toLong())
            val cursor = context.contentResolver.query(reminderUri, null, null, null, null) ?: return
            cursor.moveToFirst()
            val reminder = Logger.readReminder(context, cursor)
            // The cursor is closed right after its one reminder is read, before any row is
            // updated.
            cursor.close()
            if (reminder == null) return

            val number = contactItem.contactInfo
            // The text is rebuilt from the contact and the reminder label, both to reject an empty
            // message and, on success, to store it in the sent folder.
            val message = SmsSender.buildSmsText(context, contactItem.resolveLookupKey(), reminder.label)
            if (number == "" || message == "") return

            // With an empty default, an unlisted failure code leaves resultMessage empty, so the
            // contact and the reminder store an empty error text.
            val resultMessage = getResultMessage("")
            if (resultCode != Activity.RESULT_OK) {
                // incrementSendError is called only while the count is zero; later failures for
                // the same reminder do not call it again.
                if (reminder.sendSmsErrorCount == 0) {
                    reminder.incrementSendError()
                }
                contactItem.setErrorMsg(resultMessage)
                contactItem.setStatus(ContactItem.STATUS_FAILED)
                reminder.errorMsg = resultMessage
                context.contentResolver.update(data!!, contactItem.toContentValues(), null, null)
                // The snooze changes are written to the reminder's row below before
                // scheduleReminder uses the reminder.
                reminder.snooze(12, errorStatus, 0L)
                ReminderNotifications.showStatusNotification(context, reminder, "", resultMessage)
                context.contentResolver.update(reminderUri, reminder.toContentValues(), null, null)
                // The snoozed reminder's alarm tries again.
                ReminderScheduler.getInstance().scheduleReminder(context, reminder, false)
            } else {
                saveToSentFolder(context, number, message)
                contactItem.setErrorMsg(resultMessage)
                contactItem.setStatus(ContactItem.STATUS_DONE)
                context.contentResolver.update(data!!, contactItem.toContentValues(), null, null)
                // Example: with toSend 3 and sent 0, one success gives remaining 2 and sent 1, so
                // only the row is updated. The third success gives remaining 0 and sent 3, which
                // completes the reminder.
                val remaining = reminder.toSend - 1
                reminder.toSend = remaining
                val sent = reminder.sent + 1
                reminder.sent = sent
                if (remaining > 0) {
                    ReminderDatabase.updateReminder(context, reminder)
                } else {
                    // The last recipient passes the reminder's uri to
                    // CallActions.launchReminderUpdate. The status text below is shown only when
                    // SMS notifications are enabled.
                    CallActions.launchReminderUpdate(context, reminder.getUri()!!, false)
                    val smsSentMessage: String
                    // A single recipient is named; several are counted as "sent / total".
                    if (sent <= 1) {
                        // A number made only of spaces or control characters gets the fixed text
                        // instead of the template.
                        if (number.trim { it <= ' ' } == "") {
                            smsSentMessage = "Sms sent"
                        } else {
                            smsSentMessage = String.format(context.getText(R.string.sms_sent).toString(), number)
                        }
                    } else {
                        // Example: sent 3 with remaining 0 fills the template with " 3 / 3".
                        smsSentMessage = String.format(
                            context.getText(R.string.sms_sent).toString(),
                            " $sent / ${sent + remaining}"
                        )
                    }
                    if (Preferences.isSmsNotificationEnabled(context)) {
                        ReminderNotifications.showStatusNotification(context, reminder, "", smsSentMessage)
                    }
                }
            }
        } else if ("com.welrolix.sendsms.SMS_DELIVERED" == intent.action) {
            val data = intent.data
            val contactItem = ReminderDatabase.instance.getContactByUri(context, data) ?: return
            // Result codes other than OK and CANCELED keep the contact's previous message, but the
            // row is still written back.
            when (resultCode) {
                Activity.RESULT_OK -> contactItem.setErrorMsg("SMS delivered ")
                Activity.RESULT_CANCELED -> contactItem.setErrorMsg("SMS Canceled ")
            }
            context.contentResolver.update(data!!, contactItem.toContentValues(), null, null)
        }
    }
}
