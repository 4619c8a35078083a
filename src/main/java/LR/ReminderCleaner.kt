package LR

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.welrolix.LifeReminders.Services.ReminderScheduler

/**
 * Clears what a removed reminder leaves behind: its alarms and its notification.
 */
class ReminderCleaner(private val context: Context, private val intent: Intent?, private val uri: Uri?) {
    fun clean() {
        if (uri == null) return
        // The id is the URI's last path segment, narrowed to Int. A null URI cancels nothing.
        ReminderScheduler.getInstance().cancelAlarms(context, intent, ContentUris.parseId(uri).toInt())
    }
}
