package LR

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import com.welrolix.LifeReminders.R
import android.content.Context
import androidx.core.app.NotificationManagerCompat

/**
 * Posts and cancels the app's notifications.
 */
class NotifyHelper private constructor(private val context: Context) {
    fun showNotification(id: Int, notification: Notification) {
        NotificationManagerCompat.from(context).notify(id, notification)
    }

    fun cancelNotification(id: Int) {
        NotificationManagerCompat.from(context).cancel(id)
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): NotifyHelper = NotifyHelper(context.applicationContext)

        /** The id of the channel with these alerts for a category ("" for the app's own). */
        @JvmStatic
        fun channelFor(categoryUid: String, sound: Boolean, vibrate: Boolean, led: Boolean): String =
            "lr_" + categoryUid.ifEmpty { "app" } + "_" + (if (sound) "s" else "") + (if (vibrate) "v" else "") + (if (led) "l" else "")

        /** Creates the channel once; its alerts can't change afterwards, which is why they are in its id. */
        @JvmStatic
        fun ensureChannel(context: Context, channelId: String, sound: Boolean, vibrate: Boolean, led: Boolean) {
            // Before Android 8 there are no channels; the notification itself carries the alerts.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val manager = context.getSystemService(NotificationManager::class.java)
            if (manager.getNotificationChannel(channelId) != null) return
            // Importance is also fixed at creation: HIGH only with sound or vibration.
            val importance = if (sound || vibrate) NotificationManager.IMPORTANCE_HIGH else NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel(channelId, context.getString(R.string.app_name), importance)
            // A channel plays the default sound unless it is cleared here.
            if (!sound) channel.setSound(null, null)
            channel.enableVibration(vibrate)
            channel.enableLights(led)
            manager.createNotificationChannel(channel)
        }
    }
}
