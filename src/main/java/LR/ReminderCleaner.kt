package LR

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationManagerCompat

/**
 * Clears what a removed reminder leaves behind: its notification.
 */
class ReminderCleaner(private val context: Context, private val intent: Intent?, private val uri: Uri?) {
    fun clean() {
        if (uri == null) return
        NotificationManagerCompat.from(context).cancel(ContentUris.parseId(uri).toInt())
    }
}
