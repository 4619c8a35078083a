package LR

import android.app.PendingIntent
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import com.welrolix.LifeReminders.Receivers.OnReminderSmsReceiver
import com.welrolix.LifeReminders.Receivers.ReminderNotifications
import com.welrolix.LifeReminders.Utils.Core.ContactItem
import com.welrolix.LifeReminders.R

/**
 * This class handle the SMS sending of a reminder to its contacts.
 *
 *
 * All the SMS are sent with PendingIntent to be notified when they are sent and, if enabled,
 * delivered. If an error occur, an Error is registered.
 */
@Suppress("DEPRECATION")
object SmsSender {
    /**
     * Every name row for the lookup key is read in given-name order, and the last row overwrites
     * earlier ones. A null cursor throws at the non-null assertion.
     */
    fun loadContactItem(context: Context, lookup: String): ContactItem {
        val result = ContactItem()
        // No lookup key, return an empty item
        if (lookup == "") {
            return result
        }

        // A null projection returns every column.
        val projection = null
        val whereClause = StructuredName.MIMETYPE + " = ? " + " AND " +
                ContactsContract.Data.LOOKUP_KEY + " = ?"
        val args = arrayOf(StructuredName.CONTENT_ITEM_TYPE, lookup)
        val sort = StructuredName.GIVEN_NAME

        context.contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, whereClause, args, sort).use { cursor ->
            while (cursor!!.moveToNext()) {
                val first = cursor.getString(
                    cursor.getColumnIndexOrThrow(StructuredName.GIVEN_NAME)
                )
                val last = cursor.getString(
                    cursor.getColumnIndexOrThrow(StructuredName.FAMILY_NAME)
                )
                result.contactName = cursor.getString(
                    cursor.getColumnIndexOrThrow(StructuredName.DISPLAY_NAME)
                )
                result.firstName = first
                result.lastName = last
            }
        }

        return result
    }

    /**
     * Replace the first name variable in the SMS text
     *
     * @param context   the current context
     * @param lookupKey the lookupkey associated with the recipient
     * @param smsData   the text to convert
     * @return text with replaced variables
     */
    fun buildSmsText(context: Context, lookupKey: String, smsData: String): String {
        val item = loadContactItem(context, lookupKey)
        return replaceFirstName(smsData, item)
    }

    /** Reports the invalid contact  */
    private fun reportInvalidContact(context: Context, invalidContactName: String, reminderUri: Uri) {
        val failReason: String
        val phoneNumber = invalidContactName

        failReason = "Invalid contact information [$phoneNumber]. Message can't be sent!"

        val reminder = ReminderDatabase.instance.getReminderByUri(context, reminderUri)
        reminder!!
        reminder.errorMsg = failReason
        ReminderDatabase.updateReminder(context, reminder)
        ReminderNotifications.showStatusNotification(context, reminder, failReason, failReason)
    }

    private fun replaceFirstName(text: String, item: ContactItem): String {
        // The first name is preferred, then the display name, then an empty string. Every
        // occurrence is replaced, and case must match exactly.
        val name = item.firstName ?: item.contactName ?: ""
        return if (text.contains("[FIRST_NAME]", false))
            text.replace("[FIRST_NAME]", name, false)
        else
            text
    }

    /**
     * Send sms to the contacts of the reminder that did not get it yet
     *
     *
     * While send errors are counted, each call adds 1 to the send errors counter. If the
     * counter is above the allowed tries, the reminder is updated and the event is logged.
     *
     * @param context    App context
     * @param reminderId Related reminder ID
     */
    fun sendReminder(context: Context, reminderId: Int) {
        val uri = ContentUris.withAppendedId(EventUris.CONTENT_URI, reminderId.toLong())
        // A reminder that no longer exists is skipped silently.
        val reminder = ReminderDatabase.instance.getReminderByUri(context, uri) ?: return

        // Update the reminder when error count exceeds the allowed tries
        if (reminder.sendSmsErrorCount != 0) {
            reminder.incrementSendError()
            ReminderDatabase.updateReminder(context, reminder)

            if (reminder.sendSmsErrorCount > Preferences.getSmsTries(context)) {
                CallActions.launchReminderUpdate(context, reminder.getUri(), false)
                // The progress is shown as sent over total. With 2 sent and 3 still to send, it
                // reads " 2 / 5".
                val message = String.format(context.getText(R.string.sms_sent).toString(), " " + reminder.sent + " / " + (reminder.sent + reminder.toSend))
                ReminderNotifications.showStatusNotification(context, reminder, message, message)
                return
            }
            // A retry sends again to the contacts whose message failed.
            for (contact in ReminderDatabase.instance.getContactsByStatus(context, reminderId, ContactItem.STATUS_ALL)) {
                if (contact.status == ContactItem.STATUS_FAILED) {
                    contact.setStatus(ContactItem.STATUS_PENDING)
                    context.contentResolver.update(contact.getContentUri()!!, contact.toContentValues(), null, null)
                }
            }
        }
        // A null count to send counts as zero, and the reminder is only updated.
        if ((reminder.toSendIfSms ?: 0) <= 0) {
            CallActions.launchReminderUpdate(context, reminder.getUri(), false)
            return
        }

        val items = ReminderDatabase.getNotSentContactsForReminder(context, reminderId)

        // With nothing to send, state 0 and the error text mark the reminder as not sendable.
        if (items.isEmpty()) {
            reminder.toSend = 0
            reminder.errorMsg = "No contact selected"
            ReminderDatabase.updateReminder(context, reminder)
            return
        }

        // One SMS goes to each contact not yet reached. The reminder label is the shared template,
        // filled in per contact in sendSms.
        for (contactItem in items) {
            AnalyticsTracker.logEvent(context, "cat_send_message", "send_sms", "send_sms")
            val phoneNumber = contactItem.contactInfo
            val smsText = reminder.label
            val reminderId = reminder.id
            val itemId = contactItem.id
            val lookup = contactItem.resolveLookupKey()
            sendSms(context, phoneNumber, smsText, reminderId, itemId, lookup)
        }
    }

    /**
     * Returns false only on unexpected errors. A rejected argument is recorded on the reminder,
     * and the call still returns true.
     */
    private fun sendSms(context: Context, number: String, text: String, remimderId: Int,
               itemId: Int, lookupKey: String): Boolean {
        val smsManager = SimRepository.getSmsManager(context)
        val reminderUri = ContentUris.withAppendedId(EventUris.CONTENT_URI, remimderId.toLong())
        val contactUri = ContentUris.withAppendedId(ContactItemTable.CONTENT_URI, itemId.toLong())
        val smsText = buildSmsText(context, lookupKey, text)
        /*
		 * Binds the contact uri to the Intents in order to be able to retrieve the associated
		 * item in the sent and delivered broadcasts.
		 */

        /** Sending  */
        val smsSent = Intent(context, OnReminderSmsReceiver::class.java)
        smsSent.action = "com.welrolix.sendsms.SMS_SENT"
        // The contact URI is part of the Intent's identity. So with request code 0 and
        // update-current, each contact still gets its own PendingIntent and does not overwrite
        // another's.
        smsSent.setDataAndType(contactUri, "vnd.android.cursor.item/vnd.welrolix.reminder")
        val flag = DeviceCapabilities.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)
        val sentPI = PendingIntent.getBroadcast(context, 0, smsSent, flag)

        /** Receiving  */
        val smsDelivered = Intent(context, OnReminderSmsReceiver::class.java)
        smsDelivered.action = "com.welrolix.sendsms.SMS_DELIVERED"
        smsDelivered.setDataAndType(contactUri, "vnd.android.cursor.item/vnd.welrolix.reminder")
        val flag2 = DeviceCapabilities.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)
        val deliverPI = PendingIntent.getBroadcast(
            context,
            0,
            smsDelivered,
            flag2
        )

        /** Send, with delivery report only when enabled  */
        try {
            // Long texts are split into parts, and the single sent intent and single delivery
            // intent are given for the whole message.
            val messages = smsManager.divideMessage(smsText)
            val sentIntents = ArrayList<PendingIntent?>()
            val deliverIntents = ArrayList<PendingIntent?>()
            sentIntents.add(sentPI)
            deliverIntents.add(deliverPI)
            smsManager.sendMultipartTextMessage(
                number,
                null,
                messages,
                sentIntents,
                if (Preferences.isSmsDeliveryReportEnabled(context)) deliverIntents else null
            )
        } catch (e: IllegalArgumentException) {
            // SmsManager rejects an empty destination or empty parts with
            // IllegalArgumentException, which is treated here as invalid contact data.
            reportInvalidContact(context, number, reminderUri)
        } catch (e: Exception) {
            ErrorReporter.report(context, e)
            return false
        }

        return true
    }
}
