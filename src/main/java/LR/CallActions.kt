/*
 * Handles actions on a fired reminder: closing it and creating its next occurrence, dialing its
 * contact, and snoozing it. launchReminderUpdate and launchReminderUpdateWithType run
 * updateReminderContacts on a new IO coroutine, then refresh widgets, schedule backup work and
 * bump the ad counter. updateReminderContacts sets the sync-running flag through AppState, and
 * each of its return paths clears it through endUpdate. closeReminder reschedules the reminder
 * with ReminderScheduler and cancels the notification whose id is the uri's numeric id.
 */
package LR

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.CallLog
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.welrolix.LifeReminders.R
import com.welrolix.LifeReminders.Services.ReminderScheduler
import com.welrolix.LifeReminders.Utils.Core.ContactItem
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object CallActions {
    /**
     * Loads the reminder and picks how to reschedule it. If that yields a follow-up, the follow-up
     * is inserted as a new row with copies of the contacts, and the original is saved. isDismiss
     * goes to both reschedule calls, and when it is false a location reminder's triggered flag is
     * cleared.
     */
    private suspend fun updateReminderContacts(context: Context, actionId: Int?, userPressedCloseReminder: Uri, isDismiss: Boolean) {
        AppState.setSyncRunning(true)
        // With no reminder found the update still ends here, so the running flag does not stay
        // set.
        val reminder = ReminderDatabase.instance.getReminderByUri(context, userPressedCloseReminder) ?: run {
            endUpdate(context)
            return
        }
        val locA = reminder.isFireOnLocation
        if (locA && !isDismiss) {
            reminder.isLocationTriggered = false
        }
        // actionId 0 with status 4 only closes the reminder: nothing is rescheduled or written to
        // the database.
        if (actionId == 0 && reminder.isStatus(4)) {
            closeReminder(userPressedCloseReminder, context, reminder)
            endUpdate(context)
            return
        }

        // Contacts are read before rescheduling so they can be copied to the follow-up.
        val contacts = ReminderDatabase.getAllContactsForReminder(context, reminder.id)
        var refreshedReminder: Reminder? = null

        // actionId 1 reschedules from the current time. Null, 0 or any other value uses
        // rescheduleIfNeeded instead.
        if (actionId == 1) {
            val now = Calendar.getInstance().timeInMillis
            refreshedReminder = reminder.rescheduleAsync(now, isDismiss);
        } else {
            refreshedReminder = reminder.rescheduleIfNeeded(isDismiss)
        }

        reminder.clearSendError()

        // Closing comes before the group check, so the notification is cancelled even when the
        // reminder is then removed.
        closeReminder(userPressedCloseReminder, context, reminder)

        // flag 8192 on a closed reminder: remove it instead of creating a follow-up
        val groupClosed = Logger.hasFlag(reminder.getCategoryFlagsOrDefault(false), 8192)
        if (groupClosed && reminder.isStatusClosed) {
            ReminderDatabase.handleReminderRemoval(context, reminder.getUri()!!)
            endUpdate(context)
            return
        }

        // No follow-up: the original is saved with its cleared send error and location flag, then
        // closed again.
        if (refreshedReminder == null) {
            ReminderDatabase.updateReminder(context, reminder)
            closeReminder(userPressedCloseReminder, context, reminder)
            endUpdate(context)
            return
        }

        // For SMS reminders the original's contacts go back to pending with no error, and its sent
        // count resets to 0. The follow-up's toSend becomes the contact count, so 3 contacts give
        // toSend 3.
        if (reminder.isActionSms) {
            refreshedReminder.toSend = contacts.size
            reminder.sent = 0
            for (contact in contacts) {
                contact.errorMsg = ""
                contact.status = ContactItem.STATUS_PENDING
                val uriContact = contact.getContentUri()
                context.contentResolver.update(uriContact!!, contact.toContentValues(), null, null)
            }
        }
        val insertedUri: Uri = ReminderDatabase.insertReminder(context, refreshedReminder)

        // The new row id is the inserted uri's last path segment, so a uri ending in /42 gives 42.
        // A non-numeric segment throws NumberFormatException.
        val rId = insertedUri.lastPathSegment!!.toInt()

        // Each contact is copied to the new reminder as pending. Its error message and status
        // history are not carried over.
        for (contact in contacts) {
            val newC = ContactItem()
            newC.reminderId = rId
            newC.contactInfo = contact.contactInfo
            newC.contactName = contact.contactName
            newC.contactUri = contact.contactUri
            newC.lookupKey = contact.lookupKey
            newC.status = ContactItem.STATUS_PENDING
            ReminderDatabase.insertContact(context, newC)
        }

        // update and close the previous reminder
        ReminderDatabase.updateReminder(context, reminder)
        // The running flag is cleared before the last closeReminder, so that reschedule and cancel
        // run with the flag already off.
        endUpdate(context)
        closeReminder(userPressedCloseReminder, context, reminder)
    }

    /** Ends an update: the running flag is cleared and a sync asked for, on every way out. */
    private fun endUpdate(context: Context) {
        AppState.setSyncRunning(false)
        SyncStatus.requestSync(context, false)
    }

    /**
     * A null uri is ignored. The call returns at once, and the widget refresh, backup scheduling
     * and counter increment run only after the update finishes.
     */
    fun launchReminderUpdate(context: Context, uri: Uri?, isLocationPreAlert: Boolean) {
        if (uri == null) {
            return
        }
        val scope = CoroutineScope(SupervisorJob() + AppDispatchers.io)
        scope.launch {
            updateReminderContacts(context, 0, uri, isLocationPreAlert)
            ReminderRefresher.refreshAllWidgets(context)
            BackupHelper(context).scheduleBackupWork()
            AdManager.incrementCounter(context)
        }
    }

    /**
     * Like launchReminderUpdate, but the caller's actionId picks the reschedule path and the uri
     * must be non-null.
     */
    fun launchReminderUpdateWithType(context: Context, actionId: Int?, mUridata: Uri, isLocationPreAlert: Boolean) {
        val scope = CoroutineScope(SupervisorJob() + AppDispatchers.io)
        scope.launch {
            updateReminderContacts(context, actionId, mUridata, isLocationPreAlert)
            ReminderRefresher.refreshAllWidgets(context)
            BackupHelper(context).scheduleBackupWork()
            AdManager.incrementCounter(context)
        }
    }

    /**
     * Does nothing when the uri is null or matches no reminder.
     */
    fun callContact(context: Context, userPressedCloseReminder: Uri?) {
        if (userPressedCloseReminder == null) {
            return
        }
        val reminder: Reminder = ReminderDatabase.instance.getReminderByUri(context, userPressedCloseReminder) ?: return
        dialNumber(context, reminder.contactInfo)
    }

    /**
     * Without CALL_PHONE a toast is shown and nothing is dialed. Otherwise ACTION_CALL places the
     * call directly to "tel:" plus contactInfo.
     */
    fun dialNumber(context: Context, contactInfo: String) {
        val permission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE)
        if (permission != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, R.string.msgPermissionCallAndContacts, Toast.LENGTH_SHORT).show()
            return
        }
        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$contactInfo"))
        context.startActivity(intent)
    }

    /** Opens the phone's call log. */
    fun openCallLog(context: Context, reminderUri: Uri) {
        context.startActivity(Intent(Intent.ACTION_VIEW, CallLog.Calls.CONTENT_URI))
    }

    /**
     * The close update starts even when dialing was refused for lack of permission, since
     * dialNumber only shows a toast.
     */
    fun callAndTrack(context: Context, userPressedCloseReminder: Uri?) {
        if (userPressedCloseReminder == null) {
            return
        }
        val reminder: Reminder = ReminderDatabase.instance.getReminderByUri(context, userPressedCloseReminder) ?: return
        dialNumber(context, reminder.contactInfo)
        launchReminderUpdate(context, userPressedCloseReminder, false)
        AnalyticsTracker.logEvent(context, "reminder_action", "exec_call", "exec_call")
    }

    /**
     * Runs on the caller's thread and does nothing if no reminder matches. The snoozed reminder is
     * saved before it is rescheduled, and its notification id is the uri's numeric id cut to Int.
     */
    fun snoozeReminder(context: Context, m_UriData: Uri, minutes: Int, format: Int, time: Long) {
        val reminder: Reminder = ReminderDatabase.instance.getReminderByUri(context, m_UriData) ?: return
        reminder.snooze(minutes, format, time)
        ReminderDatabase.updateReminder(context, reminder)

        val schedulerInternal = ReminderScheduler;
        schedulerInternal.getInstance().rescheduleReminder(context, reminder)

        schedulerInternal.getInstance().cancelNotification(context, ContentUris.parseId(m_UriData).toInt())
        ReminderRefresher.refreshAllWidgets(context)
        AdManager.incrementCounter(context)
        BackupHelper(context).scheduleBackupWork()
        AnalyticsTracker.logEvent(context, "reminder_action", "snooze_reminder", "snooze_reminder")
    }

    /**
     * The notification id comes from ContentUris.parseId truncated to Int, and so must match the
     * id the notification was posted with.
     */
    private fun closeReminder(userPressedCloseReminder: Uri, context: Context, reminder: Reminder) {
        val schedulerInternal = ReminderScheduler;
        schedulerInternal.getInstance().rescheduleReminder(context, reminder)

        schedulerInternal.getInstance().cancelNotification(context, ContentUris.parseId(userPressedCloseReminder).toInt())
        AnalyticsTracker.logEvent(context, "reminder_action", "close_reminder", "close_reminder")

    }
}
